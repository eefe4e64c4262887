package com.belvivio.android.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is the service backend of the SDK. It manages the long-running
 * tasks. The tasks are started through {@link PMServiceLauncher}.
 */
public class PMService extends Service {

	/**
	 * Volatile static flag to signal if service is initialized.
	 */
	static volatile boolean initialized = false;
	
	/**
	 * Merchant public key stored in service instance.
	 */
	static String publicKey;
	
	/**
	 * Device id running the service.
	 */
	static String deviceId;
	
	/**
	 * Connection mode running the service.
	 */
	static Environment environment;

	/**
	 * Binder.
	 */
	private LocalBinder binder = new LocalBinder(this);

	/**
	 * Actual running task collection synchronized.
	 */
	private Collection<ServiceTask<?>> runningTasks = Collections.synchronizedList(new ArrayList<ServiceTask<?>>());

	/**
	 * Lock
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * Start new task.
	 * 
	 * @param task
	 *            new task.
	 */
	final void startTask(final ServiceTask<?> task) {
		// The task is registered before its thread starts, so finishTask never runs for a task
		// missing from the list.
		lock.lock();
		try {
			runningTasks.add(task);
		} finally {
			lock.unlock();
		}
		// Service and thread are assigned before start(), so the task's run can see both.
		task.service = this;
		task.thread = new Thread(task);
		task.thread.start();
	}

	/**
	 * Remove task from collection; stops the service once no task is left running.
	 * 
	 * @param task
	 *            running task.
	 */
	final void finishTask(final ServiceTask<?> task) {
		lock.lock();
		try {
			runningTasks.remove(task);
		} finally {
			lock.unlock();
		}
		// Stops only when every remaining task reports done; a single unfinished task returns
		// early and keeps the service alive.
		lock.lock();
		try {
			for (ServiceTask<?> serviceTask : runningTasks) {
				if (!serviceTask.done) {
					return;
				}
			}
		} finally {
			lock.unlock();
		}
		stopForeground(true);
		stopSelf();
	}

	@Override
	public IBinder onBind(final Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Notification no = new Notification(0, "BelviVio Transaction Service", System.currentTimeMillis());
		no.flags |= Notification.FLAG_NO_CLEAR;
		// Foreground with a non-clearable notification keeps the service alive while tasks run;
		// startForeground rejects an id of 0.
		startForeground(1893, no);
	}

}
