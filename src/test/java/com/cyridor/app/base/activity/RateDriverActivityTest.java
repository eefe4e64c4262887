/*
 * Tests the driver rating screen for a closed ride that already has a stored rating and comment.
 * closedRide books a ride through RideTrackerActivityTest's helpers, assigns Bob Ray's taxi,
 * closes it and writes the earlier rating directly onto the server's job. rate opens the screen
 * the way a closed booking's row does and waits until the form and the driver's name are showing.
 * The tests check how the stored value is read back as stars, the photo enlargement, and what is
 * saved when the form is submitted.
 */
package com.cyridor.app.base.activity;

import static com.cyridor.app.base.activity.RideTrackerActivityTest.app;
import static com.cyridor.app.base.activity.RideTrackerActivityTest.await;
import static com.cyridor.app.base.activity.RideTrackerActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateDriverActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	/** A ride with Bob Ray's taxi, closed, rated earlier with the given stored value. */
	DispatchServer.Job closedRide(int storedRating) throws Exception {
		RideTrackerActivityTest.signedInWithTaxi(dispatch.server);
		long jobId = RideTrackerActivityTest.book();
		dispatch.server.assignVehicle(jobId, 12);
		dispatch.server.setJobState(jobId, DispatchServer.CLOSED, 4);
		DispatchServer.Job job = dispatch.server.jobs().get(jobId);
		// The rating and comment are set on the server's job object after closing, so the screen
		// reads them back when it loads.
		job.rating = storedRating;
		job.comment = "Earlier";
		return job;
	}

	/** The rating screen as a closed booking's row starts it. */
	static RateDriverActivity rate(long jobId) {
		Intent intent = new Intent(app(), RateDriverActivity.class).putExtra("jobid", jobId);
		RateDriverActivity screen = Robolectric.buildActivity(RateDriverActivity.class, intent).setup().get();
		// The form only becomes visible once the job has loaded, and the driver's name may arrive
		// separately, so the test waits for both.
		await(() -> screen.findViewById(R.id.input_linear_layout).getVisibility() == View.VISIBLE
				&& text(screen, R.id.vinfo_driver_name).length() > 0);
		return screen;
	}

	@Test
	public void readsBackAndSavesTheDriversRating() throws Exception {
		DispatchServer.Job job = closedRide(90);
		RateDriverActivity screen = rate(job.id);
		assertEquals("Bob Ray", text(screen, R.id.vinfo_driver_name));
		assertEquals("Earlier", text(screen, R.id.rating_comment_field));

		// The driver's photo shows, and a tap opens it enlarged.
		await(() -> screen.findViewById(R.id.vinfo_driver_image_full).hasOnClickListeners());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.vinfo_driver_image_full).getVisibility());
		assertNotNull(((ImageView) screen.findViewById(R.id.vinfo_driver_image)).getDrawable());
		screen.findViewById(R.id.vinfo_driver_image_full).performClick();
		Intent enlarge = shadowOf(screen).getNextStartedActivity();
		// The enlarged view receives the avatar file name that was set on the vehicle in
		// signedInWithTaxi.
		assertEquals("bob.png", enlarge.getStringExtra("avatar"));
		DriverEnlargeActivity photo = Robolectric.buildActivity(DriverEnlargeActivity.class, enlarge).setup().get();
		await(() -> photo.findViewById(R.id.vinfo_driver_image_full).getVisibility() == View.VISIBLE);

		// 90 is read back as 4 stars (stars x 20, the rest dropped) and saved as 80.
		((EditText) screen.findViewById(R.id.rating_comment_field)).setText("Quick and friendly");
		screen.findViewById(R.id.rating_submit_button).performClick();
		await(screen::isFinishing);
		assertEquals(80, job.rating);
		assertEquals("Quick and friendly", job.comment);
	}

	@Test
	public void aRatingBelowOneStarMustBeChosenAgain() throws Exception {
		// A stored 10 is less than one star at 20 each, so no stars are read back and submit
		// starts out disabled.
		DispatchServer.Job job = closedRide(10);
		RateDriverActivity screen = rate(job.id);
		assertFalse(screen.findViewById(R.id.rating_submit_button).isEnabled());

		screen.findViewById(R.id.starButton4).performClick();
		assertTrue(screen.findViewById(R.id.rating_submit_button).isEnabled());
		screen.findViewById(R.id.rating_submit_button).performClick();
		await(screen::isFinishing);
		// After tapping starButton4, 100 is saved, which is five stars at 20 each.
		assertEquals(100, job.rating);
	}
}
