/*
 * Pairs a ServiceRequest with a ReentrantLock, which ServiceTask.run holds while it calls the
 * request's callback. The no-argument constructor leaves both fields null.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.ServiceRequest;

import java.util.concurrent.locks.ReentrantLock;

public final class LockedItem {
    public ReentrantLock lock;
    public ServiceRequest item;

    public LockedItem(ServiceRequest element) {
        lock = new ReentrantLock();
        item = element;
    }

    public LockedItem() {}
}
