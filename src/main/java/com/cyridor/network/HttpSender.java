/*
 * Worker thread that runs one RequestTask at a time on its own DefaultHttpClient. HttpManager
 * hands it a task through offer, which sets current. run picks the task up while it is ready,
 * executes it with up to two tries, and lets the task's handler parse each response. It then posts
 * the task to the Handler. current is only cleared after HttpManager.complete has nulled
 * task.sender, so the sender stays busy until the callback has run.
 */
package com.cyridor.network;

import android.os.Handler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpSender extends Thread {
	private final DefaultHttpClient client;
	private RequestTask current;
	private Handler handler;
	private final Object lock;
	static int sentCount = 0;
	static int failedCount = 0;

	protected HttpSender(Handler handler) {
		this.client = new DefaultHttpClient();
		this.lock = new Object();
		this.handler = handler;
		this.setName("httpSender");

		BasicHttpParams httpParameters = new BasicHttpParams();
		// The connect and socket read timeouts are both 15 s.
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 15000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		client.setParams(httpParameters);

		// These parameters set UTF-8 for request content and header elements.
		client.getParams().setParameter("http.protocol.content-charset","UTF-8");
		client.getParams().setParameter("http.protocol.element-charset","UTF-8");
		
		ConnectionKeepAliveStrategy strategy = new KeepAliveStrategy(this);

		this.client.setKeepAliveStrategy(strategy);
	}

	public final void setCookieStore(CookieStore store) {
		this.client.setCookieStore(store);
	}

	/**
	 * This reads current without the lock; offer re-checks it under the lock before accepting.
	 */
	public final boolean isBusy() {
		return this.current != null;
	}

	public final boolean offer(RequestTask task) {

		boolean accepted = false;
		synchronized (lock) {
			if (this.current == null) {
				accepted = true;
				this.current = task;
				this.current.sender = this;
			}
		}
		return accepted;
	}

	public final CookieStore getCookieStore() {
		return client.getCookieStore();
	}

	@Override
	public final void run() {

		// The poll interval is 1 ms after picking up a task and returns to 10 ms once a finished
		// task is released.
		int sleep = 10;

		while (true) {
			RequestTask task = null;
			synchronized (lock) {
				if (this.current != null) {
					// HttpManager.complete nulls task.sender on the Handler thread, which marks
					// the task finished and this sender free.
					if (this.current.sender != this) {
						this.current = null;
						sleep = 10;
					} else {
						// ready is set in RequestTask's constructor and cleared here, so a task is
						// executed only once even though it stays in current until completion.
						if (this.current.ready) {
							sleep = 1;
							this.current.ready = false;
							task = this.current;
						}
					}
				}
			}

			if (task != null) {
				long started = System.currentTimeMillis();
				int errorCode = 0;
				int status = 0;
				// Up to two tries are made; an exception or a nonzero status from handleResponse
				// counts as a failure. Example: if the first try throws IOException (errorCode 2)
				// and the second returns 0, the result is success.
				int tries = 0;
				boolean success = false;
				while (true) {
					try {
						synchronized( client ) {
							started = System.currentTimeMillis();
							HttpResponse response = client.execute(task.request);
							// The handler returns 0 when the reply is usable, otherwise a flag
							// such as 32768 or 16384.
							status = task.handleResponse(response, 0);
							if (response.getEntity() != null) {
								// Consuming the entity frees the connection so the client can
								// reuse it.
								response.getEntity().consumeContent();
							}
							//If its ok, 0 is returned. Otherwise an Error Status Flag
							if( status == 0) {
								success = true;
							} 
							if (!success) {
								try {
									// After a rejected reply the thread waits 300 ms before the
									// next try, while still holding the client's lock.
									Thread.sleep(300);
								} catch (InterruptedException e) {
								}

							}
						}
					} catch (ClientProtocolException e) {
						errorCode = 1;
					} catch (IOException e) {
						errorCode = 2;
					} catch (OutOfMemoryError e) {
						throw e;
					} catch (NullPointerException e) {
						// On NullPointerException the request is aborted and retrying stops with
						// success false, so the failure call and the post below still happen.
						task.request.abort();
						break;
					}
					if (success) {
						break;
					} else {
						tries++;
						if (tries >= 2) {
							break;
						}
					}
				}
				if (!success) {
					// On failure the handler is called again with a null response and errorCode (1
					// protocol, 2 I/O, 0 if only the reply was rejected); this last call sets the
					// state that onComplete reports.
					task.handleResponse(null, errorCode );

				}

				// Posting moves the task to the Handler thread, where run calls
				// HttpManager.complete and then the handler's onComplete.
				this.handler.post(task);

			}
			try {
				sleep(sleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
