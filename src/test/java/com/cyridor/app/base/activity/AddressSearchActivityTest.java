/*
 * Drives AddressSearchActivity with places lookups answered by PlacesShadow, whose canned places
 * and recorded queries are reset before each test. A signed-in user has one favourite and one
 * recent place, listed before any search; a search adds its matches above them. Choosing a row
 * either returns the address to the screen that opened the search for a result or, when nothing
 * opened it that way, starts NewRideFragmentActivity with it. The star on a match row adds it to
 * the server's favourites after a confirm dialog.
 */
package com.cyridor.app.base.activity;

import static com.cyridor.app.base.activity.HailActivityTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.address.AddressStop;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class AddressSearchActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	@Before
	public void noPlaces() {
		PlacesShadow.reset();
	}

	/** Signs in with the favourite "Home" kept on the server and the recent place "Airport Road 9". */
	static CyriDorAppBase signInWithPlaces(DispatchServer server) throws Exception {
		DispatchServer.User ann = server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+358401234567");
		ann.phoneStatus = 1;
		// Set on the stub account before sign-in, so the session loads Home from the server.
		ann.favorites = new JSONObject().put("locs", new JSONArray().put(new JSONObject().put("name", "Home")
				.put("coords", new JSONArray().put(24950000).put(60160000))));
		CyriDorAppBase app = HailActivityTest.app();
		app.getSession().login("ann@example.com", "secret1");
		DispatchRule.await(() -> app.getSession().isLoggedIn());
		// As a booking keeps its addresses.
		app.getRecentLocations().addRecent("Airport Road 9", new GeoPoint(24.9633, 60.3172));
		return app;
	}

	static void search(AddressSearchActivity search, String text) {
		((EditText) search.findViewById(R.id.addressEditText)).setText(text);
		search.findViewById(R.id.addressSearchButton).performClick();
	}

	/** A result row: the address text column, then the star. */
	static ViewGroup row(ListView list, int position) {
		return (ViewGroup) list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reads the text of the first view inside the row's first column.
	 */
	static String text(ListView list, int position) {
		return ((TextView) ((ViewGroup) row(list, position).getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void typedAddressIsFoundStarredAndReturnedToTheHailScreen() throws Exception {
		PlacesShadow.places.add(PlacesShadow.place("Main Street 1", 60.1700, 24.9400));
		signInWithPlaces(dispatch.server);
		HailActivity hail = HailActivityTest.quickRide(HailActivity.class).get();
		hail.findViewById(R.id.editButton).performClick();
		Intent open = shadowOf(hail).getNextStartedActivityForResult().intent;
		AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, open).setup().get();
		ListView list = search.findViewById(R.id.resultsListView);
		// Favourites and recent places are there before any search: two headers each.
		assertEquals(6 - 1, list.getAdapter().getCount());

		search(search, "main");
		await(() -> list.getAdapter().getCount() == 6);
		// Types 1, 2 and 3 mark the match, the favourite Home and the recent place at positions 1,
		// 3 and 5.
		assertEquals(1, list.getAdapter().getItemViewType(1));
		assertEquals(2, list.getAdapter().getItemViewType(3));
		assertEquals(3, list.getAdapter().getItemViewType(5));

		// The result row's star adds it to the favourites on the server.
		row(list, 1).getChildAt(1).performClick();
		AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> dispatch.server.user("ann@example.com").favorites.optJSONArray("locs").length() == 2);
		// Stored longitude then latitude in millionths of a degree: 24.94 and 60.17 of Main Street
		// 1.
		assertArrayEquals(new int[] { 24940000, 60170000 }, new int[] {
				dispatch.server.user("ann@example.com").favorites.getJSONArray("locs").getJSONObject(1).getJSONArray("coords").getInt(0),
				dispatch.server.user("ann@example.com").favorites.getJSONArray("locs").getJSONObject(1).getJSONArray("coords").getInt(1) });

		// Picking the match finishes the search with RESULT_OK and the Address in the "address"
		// extra.
		list.performItemClick(null, 1, 1);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		Intent picked = shadowOf(search).getResultIntent();
		assertEquals("Main Street 1", ((Address) picked.getParcelableExtra("address")).getAddressLine(0));
		// Handing that result back to the hail screen puts the address into its top bar.
		shadowOf(hail).receiveResult(open, Activity.RESULT_OK, picked);
		await(() -> ((TextView) hail.findViewById(R.id.topBarAddressTextView)).getText().toString().contains("Main Street 1"));
	}

	@Test
	public void searchAroundThePickupMergesNearAndFarMatchesAndAFavouriteStartsANewRide() throws Exception {
		PlacesShadow.places.add(PlacesShadow.place("Main Street 1", 60.1700, 24.9400));
		PlacesShadow.places.add(PlacesShadow.place("Main Street 1, Turku", 60.4518, 22.2666));
		CyriDorAppBase app = signInWithPlaces(dispatch.server);
		// Station Square becomes stop 0, the pickup the first lookup centres on.
		app.getRoutePlanner().setStop(new AddressStop(PlacesShadow.place("Station Square", 60.1710, 24.9410)), 0);
		AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class).setup().get();
		ListView list = search.findViewById(R.id.resultsListView);

		search(search, "Main Street");
		await(() -> list.getAdapter().getCount() == 7);
		// Each match once, whichever of the two lookups found it.
		assertEquals(new HashSet<>(Arrays.asList("Main Street 1", "Main Street 1, Turku")), new HashSet<>(Arrays.asList(text(list, 1), text(list, 2))));
		// Exactly two lookups are recorded for this one search.
		assertEquals(2, PlacesShadow.queries.size());
		Object[] near = PlacesShadow.queries.get(0);
		// The first lookup is bounded to 0.125 degrees on each side of the pickup: entries 1 to 4
		// are its south, west, north and east edges.
		assertEquals(60.1710 - 0.125, (double) near[1], 1e-6);
		assertEquals(24.9410 - 0.125, (double) near[2], 1e-6);
		assertEquals(60.1710 + 0.125, (double) near[3], 1e-6);
		assertEquals(24.9410 + 0.125, (double) near[4], 1e-6);

		// Opened by no screen, a chosen favourite starts a new ride from it.
		list.performItemClick(null, 4, 4);
		// The search was built with no intent, so instead of returning a result it starts a new
		// ride.
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(NewRideFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Home", ((Address) next.getParcelableExtra("address")).getAddressLine(0));
	}
}
