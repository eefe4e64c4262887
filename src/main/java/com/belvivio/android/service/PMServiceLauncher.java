package com.belvivio.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belvivio.android.callback.InitListener;
import com.belvivio.android.listener.PaymentCallback;
import com.belvivio.android.listener.ServiceRequest;
import com.belvivio.android.factory.PMFactory;
import com.belvivio.android.factory.PMPaymentParams;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Entry point that binds to {@link PMService} and starts its tasks:
 * initialization, check, sync and payment.
 */
public final class PMServiceLauncher {

	/**
	 * Holds PaymentCallback and InitListener objects together. The set drops duplicates, and
	 * copy-on-write lets tasks iterate while listeners are added.
	 */
	private static CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<Object>();

	/**
	 * Return an iterator over the registered listeners.
	 * 
	 * @return the iterator on result callbacks.
	 */
	/* package */static Iterator<Object> listenerIterator() {
		// The iterator is a snapshot: listeners added later are not seen, and remove() is
		// unsupported.
		return listeners.iterator();
	}

	/**
	 * Application context.
	 */
	/* package */Context context;

	/**
	 * Connection implementation.
	 */
	/* package */ServiceConnectionImpl connection;

	/**
	 * Service to be run.
	 */
	/* package */ServiceAction action;

	/**
	 * Service.
	 */
	/* package */PMService service;

	/**
	 * Start check task.
	 * 
	 * @param pContext
	 *            application context.
	 */
	public static void startCheck(final Context pContext) {
		// Each start call builds a fresh launcher and binding; nothing is shared between calls.
		PMServiceLauncher launcher = new PMServiceLauncher(pContext, new CheckAction(pContext));
		launcher.connect();
	}

	/**
	 * Start a new Payment task.
	 * 
	 * @param pContext
	 *            application context.
	 * @param factory
	 *            factory handed to the task.
	 * @param params
	 *            payment params.
	 * @param environment
	 *            service environment.
	 * @param deviceId
	 *            id handed to the task.
	 */
	public static void startPayment(final Context pContext, final PMFactory factory, final PMPaymentParams params,
			final Environment environment, final String deviceId) {
		PMServiceLauncher launcher = new PMServiceLauncher(pContext, new PaymentAction(pContext, factory, params,
				deviceId, environment));
		launcher.connect();
	}

	/**
	 * Initialize the service.
	 * 
	 * @param pContext
	 *            android context.
	 * @param pEnvironment
	 *            service environment.
	 * @param pMerchantPublicKey
	 *            BelviVio merchant public key.
	 */
	public static void startInit(final Context pContext, final Environment pEnvironment, final String pMerchantPublicKey) {
		// Backend and device id are not passed; InitAction supplies null for both, so InitTask
		// loads or registers the device id itself.
		PMServiceLauncher launcher = new PMServiceLauncher(pContext, new InitAction(pContext, pEnvironment,
				pMerchantPublicKey));
		launcher.connect();
	}

	/**
	 * Static instance of bridge merchant business.
	 */
	private static LockedItem backend;

	/**
	 * Set the backend used by the service.
	 * 
	 * @param pCallback
	 *            backend callback.
	 */
	public static synchronized void setBackend(final ServiceRequest pCallback) {
		// Replaces any previous backend; a null callback is passed straight into a new LockedItem.
		backend = new LockedItem(pCallback);
	}

	/**
	 * Add a new listener for billing result call backs.
	 * 
	 * @param pCallback
	 *            the call back.
	 */
	public static void addListener(final PaymentCallback pCallback) {
		// There is no remove method, so listeners stay registered for the life of the process.
		listeners.add(pCallback);
	}

	/**
	 * Add a new listener for initialization.
	 * 
	 * @param pCallback
	 *            callback.
	 */
	public static void addListener(final InitListener pCallback) {
		listeners.add(pCallback);
	}

	/**
	 * Return current instance of callback behavior.
	 * 
	 * @return the instance; can be <code>NULL</code>
	 */
	/*package*/ static LockedItem getBackend() {
		// Null until setBackend runs; InitTask calls it as its first step.
		return backend;
	}

	/**
	 * Start sync task.
	 * 
	 * @param pContext
	 *            underlying context.
	 */
	public static void startSync(final Context pContext) {
		PMServiceLauncher launcher = new PMServiceLauncher(pContext, new SyncAction(pContext));
		launcher.connect();
	}

	/**
	 * Check wether application is initialized.
	 * 
	 * @return <code>TRUE</code> if initialized; <code>FALSE</code> otherwise.
	 */
	public static boolean isInitialized() {
		return PMService.initialized;
	}

	/**
	 * Construct the connector between service and masters.
	 * 
	 * @param pContext
	 *            context of the current activity.
	 * @param pAction
	 *            what to do when connected with service.
	 */
	private PMServiceLauncher(final Context pContext, final ServiceAction pAction) {
		// Only the application context is kept, so the launcher never holds an Activity; a null
		// application context is rejected as well.
		if (pContext == null || pContext.getApplicationContext() == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
		this.context = pContext.getApplicationContext();
		this.action = pAction;
	}

	/**
	 * Connect service; throws runtime exception if the service or the internet
	 * permission is not declared.
	 */
	private void connect() {
		Intent i = new Intent(context, PMService.class);
		// Fails fast when the manifest does not declare the service.
		if (context.getPackageManager().queryIntentServices(i, 0).isEmpty()) {
			throw new RuntimeException("You have not declared " + PMService.class.getName() + " as service in your manifest file!");
		}
		if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
			throw new RuntimeException("You have not declared  "
					+ "<uses-permission android:name=\"android.permission.INTERNET\" /> in your manifest file!");
		}
		// The service is started as well as bound, so it outlives the unbind in UnbindRunnable; it
		// stops itself in finishTask.
		context.startService(i);
		i = new Intent(context, PMService.class);
		connection = new ServiceConnectionImpl(this);
		// Once connected, onServiceConnected runs the action.
		context.getApplicationContext().bindService(i, connection, Context.BIND_AUTO_CREATE);

	}

}
