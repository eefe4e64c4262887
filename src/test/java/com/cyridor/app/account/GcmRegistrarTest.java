/*
 * Checks GcmRegistrar on sign-in, using the sign-in helpers of GatewayRegistrarTest: the
 * registration id it obtains, the copy kept in its preferences together with the app version code,
 * the "notify" JSON built from it, and what happens without Play Services. The id lives in a
 * static field, so each test starts and ends with it cleared, and Play Services availability is
 * set back to SUCCESS afterwards.
 */
package com.cyridor.app.account;

import static com.cyridor.app.payment.gateway.GatewayRegistrarTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.cyridor.app.payment.gateway.GatewayRegistrarTest;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push registration on sign-in. */
@RunWith(RobolectricTestRunner.class)
public class GcmRegistrarTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	@Before
	public void noIdYet() {
		GcmRegistrar.registrationId = null;
	}

	@After
	public void reset() {
		GooglePlayServicesUtil.setAvailabilityForTest(ConnectionResult.SUCCESS);
		GcmRegistrar.registrationId = null;
	}

	@Test
	public void signingInRegistersWithTheSenderIdAndKeepsTheIdForBookings() throws Exception {
		GatewayRegistrarTest.signIn(dispatch.server, 2);
		DispatchRule.await(() -> GcmRegistrar.getRegistrationId() != null && !GcmRegistrar.getRegistrationId().isEmpty());
		// The expected id is a fresh register call with the same sender id taken from resources.
		String expected = GoogleCloudMessaging.getInstance(app()).register(app().getString(R.string.gcm_project_number));
		assertEquals(expected, GcmRegistrar.getRegistrationId());
		SharedPreferences kept = GcmRegistrar.getPreferences(app());
		DispatchRule.await(() -> expected.equals(kept.getString("registration_id", null)));
		assertEquals(GcmRegistrar.getAppVersionCode(app()), kept.getInt("appVersion", -1));

		// What a card booking sends as its "notify".
		JSONObject notify = GcmRegistrar.toJson();
		assertEquals(1, notify.getInt("platform"));
		assertEquals(expected, notify.getString("data"));

		// Kept ids are reused only for the same app version.
		GatewayRegistrarTest.signOut();
		// Written while signed out, so the next sign-in finds this id and uses it without
		// registering.
		kept.edit().putString("registration_id", "APA91kept").commit();
		app().getSession().login("ann@example.com", "secret1");
		DispatchRule.await(() -> "APA91kept".equals(GcmRegistrar.getRegistrationId()));
		GatewayRegistrarTest.signOut();
		// With appVersion no longer matching the app's version code, the kept id is dropped and a
		// new registration yields the expected id.
		kept.edit().putInt("appVersion", 12345).commit();
		app().getSession().login("ann@example.com", "secret1");
		DispatchRule.await(() -> expected.equals(GcmRegistrar.getRegistrationId()));
	}

	@Test
	public void withoutPlayServicesNoIdIsSoughtAndSigningInStillWorks() throws Exception {
		GooglePlayServicesUtil.setAvailabilityForTest(ConnectionResult.SERVICE_MISSING);
		GatewayRegistrarTest.signIn(dispatch.server, 2);
		assertTrue(app().getSession().isLoggedIn());
		assertNull(GcmRegistrar.getRegistrationId());
		// toJson gives an object with no keys at all.
		assertTrue(GcmRegistrar.toJson().length() == 0);
	}
}
