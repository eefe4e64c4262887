/*
 * Base for background jobs run as a Runnable: run checks initialization, calls load, and then
 * delivers results. Delivery happens in two steps: first directly on the running thread to the
 * backend request from PMServiceLauncher, under its lock, and then by posting the runnable from
 * createCallback to the main-thread Handler for each registered listener. Subclasses set their
 * result fields and error in load, and createCallback reads them, so load must finish before any
 * delivery. done and service.finishTask mark the end.
 */
package com.belvivio.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;

abstract class ServiceTask<T> implements Runnable {
    protected PMError error;
    private Handler handler;
    PMService service;
    volatile boolean done;
    Context context;
    Thread thread;

    protected abstract Runnable createCallback(T callback);

    protected abstract void load() throws PMError;

    protected abstract boolean requiresInit();

    public ServiceTask(final Context context) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void run() {
        boolean success = true;
        this.done = false;
        // Without initialization, load is skipped and NOT_INIT becomes the error that
        // createCallback sees.
        if (requiresInit() && !PMService.initialized) {
            this.error = new PMError(ErrorType.NOT_INIT);
            success = false;
        }
        if (success) {
            try {
                this.load();
            } catch (PMError error) {
                this.error = error;
            }
        }
        try {
            LockedItem ri = PMServiceLauncher.getBackend();
            if (ri != null && ri.item != null) {
                try {
                    ri.lock.lock();
                    // A backend request of the wrong type throws ClassCastException from the
                    // subclass cast, and it is stored as an INTERNAL error before the listeners
                    // are served. Other runtime exceptions mark the task done and finish it before
                    // propagating, with the lock released in finally.
                    this.createCallback((T) ri.item).run();
                } catch (ClassCastException ex) {
                    throw new PMError(ErrorType.INTERNAL, "Internal error #3");
                } catch (RuntimeException ex2) {
                    this.done = true;
                    this.service.finishTask(this);
                    throw ex2;
                } finally {
                    ri.lock.unlock();
                }
            }
        } catch (PMError error) {
            this.error = error;
        }
        Iterator<Object> iterator = PMServiceLauncher.listenerIterator();
        while (iterator.hasNext()) {
            try {
                // Listeners of another callback type fail the cast and are skipped by the empty
                // catch, and a null runnable is not posted.
                final Runnable runnable = this.createCallback((T) iterator.next());
                if (null != runnable) {
                    this.handler.post(runnable);
                }
            } catch (ClassCastException ex3) {
            }
        }
        this.done = true;
        this.service.finishTask(this);
    }
}
