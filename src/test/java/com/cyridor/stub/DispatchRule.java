package com.cyridor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.network.HttpManager;
import com.cyridor.network.HttpSender;
import com.mapquest.stub.DirectionsServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the dispatch-server and directions stand-ins for one test on the hosts and ports that the
 * app calls, which the hosts file that surefire names maps to this machine.
 */
public class DispatchRule extends ExternalResource {

	public final DispatchServer server = new DispatchServer();
	public final DirectionsServer directions = new DirectionsServer();

	@Override
	protected void before() throws Throwable {
		server.start("server.dispatch.example", 80);
		directions.start("open.mapquestapi.com", 80);
	}

	/**
	 * Signs out, which ends the app's polls, and lets every answer still on its way reach this
	 * test's main looper: an answer lost with it would keep its HTTP sender busy for later tests.
	 */
	@Override
	protected void after() {
		CyriDorAppBase app = (CyriDorAppBase) RuntimeEnvironment.getApplication();
		if (app.getSession().isLoggedIn()) {
			app.getSession().logout();
		}
		await(() -> {
			try {
				Field pending = HttpManager.class.getDeclaredField("pending"), senders = HttpManager.class.getDeclaredField("senders");
				pending.setAccessible(true);
				senders.setAccessible(true);
				return ((List<?>) pending.get(HttpManager.getInstance())).isEmpty()
						&& ((List<?>) senders.get(HttpManager.getInstance())).stream().noneMatch(sender -> ((HttpSender) sender).isBusy());
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		server.stop();
		directions.stop();
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
