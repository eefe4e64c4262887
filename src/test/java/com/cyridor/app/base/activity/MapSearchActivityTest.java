/*
 * Checks the map search screen opened from the new-ride pickup button. The user pans the map, the
 * address under the centre is looked up, the favourite star is added and removed through its
 * confirm dialog, and the point is returned as the pickup. The server's favourites list shows each
 * step. The result intent is fed back to the new-ride screen, and the destination's search is
 * checked to start from the destination field's own text.
 */
package com.cyridor.app.base.activity;

import static com.cyridor.app.base.activity.HailActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridor.bluegrass.app.Bluegrass;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesShadow.class)
public class MapSearchActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	@Before
	public void noPlaces() {
		// Each test starts from the places shadow's reset state.
		PlacesShadow.reset();
	}

	/**
	 * The signed-in account's favourite locations, read from the stub server's record.
	 */
	JSONArray favourites() {
		return dispatch.server.user("ann@example.com").favorites.optJSONArray("locs");
	}

	@Test
	public void pickedPointIsStarredAndReturnedAsThePickup() throws Exception {
		PlacesShadow.places.add(PlacesShadow.place("Main Street 1", 60.1700, 24.9400));
		HailActivityTest.signIn(dispatch.server);
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		menu.findViewById(R.id.mainMenuNewRideButton).performClick();
		NewRideFragmentActivity ride = Robolectric.buildActivity(NewRideFragmentActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ride.findViewById(R.id.pickupLocationButton).performClick();
		// The map search is started for a result, so the pick comes back through receiveResult
		// below.
		Intent open = shadowOf(ride).getNextStartedActivityForResult().intent;
		assertEquals(MapSearchActivity.class.getName(), open.getComponent().getClassName());
		MapSearchActivity pick = Robolectric.buildActivity(MapSearchActivity.class, open).setup().get();

		// The centre at 60.1701 is slightly off the place's 60.1700, which shows the result
		// returns the camera centre, not the place's own coordinates.
		HailActivityTest.mapOf(pick).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.1701, 24.9401), 15));
		TextView address = pick.findViewById(R.id.topBarAddressTextView);
		Button star = pick.findViewById(R.id.favoriteButton);
		// The star enables only after the address lookup, so the await also waits on it.
		await(() -> address.getText().toString().contains("Main Street 1") && star.isEnabled());

		// The star adds the point to the favourites, and a second tap takes it away.
		star.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> favourites().length() == 1);
		// Coordinates are stored as integer millionths of a degree, with latitude at index 1:
		// 60.1701 × 1,000,000 = 60,170,100.
		assertEquals(60170100, favourites().getJSONObject(0).getJSONArray("coords").getInt(1));
		// The button's label switches to the fa_star string once the point is a favourite.
		assertEquals(pick.getString(R.string.fa_star), star.getText().toString());
		star.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> favourites().length() == 0);

		// Tapping the pin row returns the centre point as the result and finishes the screen.
		pick.findViewById(R.id.setPinLinearLayout).performClick();
		assertTrue(pick.isFinishing());
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(60.1701, result.getDoubleExtra("coords_lat", 0), 1e-6);
		assertEquals(24.9401, result.getDoubleExtra("coords_lon", 0), 1e-6);
		assertEquals("Main Street 1", ((Address) result.getParcelableExtra("address")).getAddressLine(0));
		// The result is handed back to the new-ride screen, as the system does for a
		// startActivityForResult call.
		shadowOf(ride).receiveResult(open, Activity.RESULT_OK, result);
		await(() -> ((EditText) ride.findViewById(R.id.pickupEditText)).getText().toString().contains("Main Street 1"));

		// The destination's map search starts from the destination's text, not the pickup's.
		ride.findViewById(R.id.destinationLocationButton).performClick();
		Intent destination = shadowOf(ride).getNextStartedActivityForResult().intent;
		// The address extra equals the destination field's text, so the search starts from the
		// destination rather than from the pickup just chosen.
		assertEquals(((EditText) ride.findViewById(R.id.destinationEditText)).getText().toString(), destination.getStringExtra("address"));
	}
}
