package com.belvivio.android.service;

import com.belvivio.android.callback.InitListener;

/**
 * This class is the thread runnable to return the InitTask result
 * with callbacks.
 * 
 */
final class CallbackRunnable implements Runnable {

	/**
	 * Init task to be complete.
	 */
	private InitTask task;
	
	/**
	 * Callback.
	 */
	private InitListener callback;

	/**
	 * Construct the runnable.
	 * @param pTask init task.
	 * @param pCallback merchant callback.
	 */
	CallbackRunnable(
			final InitTask pTask,
			final InitListener pCallback) {
		this.task = pTask;
		this.callback = pCallback;
	}

	@Override
	public final void run() {
		// The outcome comes from this task's own result, not from the shared static flag,
		// which may reflect another init run.
		if (task.error == null){
			callback.onSuccess();
		} else {
			callback.onError(task.error);
		}
	}

}
