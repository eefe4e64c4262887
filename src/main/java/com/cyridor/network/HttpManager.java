/*
 * Singleton dispatcher thread that holds a queue of RequestTasks and two HttpSender threads
 * sharing one cookie store. enqueue adds to the queue under its lock. run polls every 2 ms and
 * hands the head task to each idle sender in turn. Senders post finished tasks to the Handler
 * created here, and the task's run calls complete, which fires the callback and drops references.
 */
package com.cyridor.network;

import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;

public final class HttpManager extends Thread {
	private static HttpManager instance = null;
	private Handler handler;
	private final ArrayList<RequestTask> pending;
	private final ArrayList<HttpSender> senders;
	private int inFlight;

	private HttpManager() {
		// The Handler binds to the thread that first calls getInstance, so that thread needs a
		// Looper, and all completions run on it.
		handler = new Handler();
		pending = new ArrayList<RequestTask>();
		senders = new ArrayList<HttpSender>();
		inFlight = 0;
		this.setName("httpManager");

		CookieStore store = null;

		// all senders share the cookie store of the first one
		for (int i = 0; i < 2; i++) {
			HttpSender sender = new HttpSender(handler);
			if (store == null) {
				store = sender.getCookieStore();
			} else {
				sender.setCookieStore(store);
			}
			sender.start();
			senders.add(sender);
		}
	}

	public static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
			instance.start();
		}
		return instance;
	}

	/**
	 * Runs on the Handler's thread. Nulling task.sender is also the signal that lets the sender
	 * clear its current task.
	 */
	public final void complete(RequestTask task) {
		task.callback.onComplete();
		task.request = null;
		task.callback = null;
		task.manager = null;
		task.sender = null;
		inFlight--;
	}

	public final void enqueue(HttpUriRequest request, ResponseHandler callback) {
		synchronized (pending) {

			RequestTask rt = new RequestTask(request, callback, this);
			pending.add(rt);
		}
	}

	@Override
	public final void run() {
		while (true) {
			synchronized (pending) {
				int idx = 0;
				// Each pass walks the senders once, and every idle sender takes the queue head.
				// Example: with three pending and both senders idle, two are dispatched and one
				// waits for a later pass.
				while (!pending.isEmpty()) {
					if (idx < senders.size()) {
						HttpSender sender = senders.get(idx);
						if (!sender.isBusy()) {
							boolean sent = sender.offer(pending.get(0));
							if (sent) {
								pending.remove(0);
								inFlight++;
							}
						}
						idx++;
					} else {
						break;
					}
				}
			}

			try {
				sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
