/*
 * Checks the share flow from a ride that is on its way to a Facebook post. The ride tracker starts
 * the share screen for the Facebook network, and the screen lists one card of messages for the
 * ride. The test compares the count of published requests before and after each tap: a tap while
 * signed out of Facebook posts nothing, and a tap after a test session with publish permission
 * posts twice and finishes the screen. The active Facebook session is closed after each test.
 */
package com.cyridor.app.base.activity;

import static com.cyridor.app.base.activity.RideTrackerActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.bluegrass.app.R;
import com.cyridor.social.SocialNetwork;
import com.cyridor.stub.DispatchRule;
import com.facebook.Request;
import com.facebook.Session;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialShareStatusActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	@After
	public void signOutOfFacebook() {
		// The active session is static, so closing it stops the session opened by the test from
		// reaching later tests.
		Session.getActiveSession().closeAndClearTokenInformation();
	}

	@Test
	public void sharesTheRideOnFacebookOnceSignedIn() throws Exception {
		// Sets up a booked ride that is on its way, on the dispatch server, and returns its
		// tracker screen.
		RideTrackerActivity tracker = RideTrackerActivityTest.trackRideOnItsWay(dispatch.server);
		tracker.findViewById(R.id.shareRideButton).performClick();
		Intent started = shadowOf(tracker).getNextStartedActivity();
		assertEquals(SocialShareStatusActivity.class.getName(), started.getComponent().getClassName());
		// The "network" extra tells the share screen which social network to post to.
		assertEquals(SocialNetwork.FACEBOOK, started.getSerializableExtra("network"));
		SocialShareStatusActivity share = Robolectric.buildActivity(SocialShareStatusActivity.class, started).setup().get();

		// The ride is on its way: one card, with a "booked" and a "waiting" message to tap.
		ListView list = (ListView) share.findViewById(R.id.socialNetworksListView);
		assertEquals(1, list.getAdapter().getCount());
		ViewGroup card = (ViewGroup) list.getAdapter().getView(0, null, list);
		TextView booked = (TextView) card.findViewById(R.id.shareInfoText);
		// The booked message is the localized prefix, a space, then ride details that include the
		// company name.
		assertTrue(booked.getText().toString().startsWith(share.getString(R.string.facebook_i_booked_a_ride) + " "));
		assertTrue(booked.getText().toString().contains("Acme Taxi"));

		// Not signed in to Facebook: the tap asks for a sign-in and nothing is posted.
		int before = Request.getPublishedForTest().size();
		booked.performClick();
		await(() -> true);
		assertEquals(before, Request.getPublishedForTest().size());
		assertFalse(share.isFinishing());

		// A test session with the publish_actions permission, so the next tap can post.
		Session.openForTest("Ann Lee", Arrays.asList("publish_actions"));
		booked.performClick();
		await(share::isFinishing);
		List<JSONObject> posted = Request.getPublishedForTest().subList(before, Request.getPublishedForTest().size());
		// The first post carries the ride object, whose title is the company name; the second is
		// the book action, whose path ends in ":book".
		assertEquals(2, posted.size());
		JSONObject object = new JSONObject(posted.get(0).getString("object"));
		assertEquals("Acme Taxi", object.getString("title"));
		assertTrue(object.getJSONObject("data").getString("booking_description").contains("Acme Taxi"));
		assertTrue(posted.get(1).getString("path").endsWith(":book"));
	}
}
