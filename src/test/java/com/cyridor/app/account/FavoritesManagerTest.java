/*
 * Checks FavoritesManager against the stub dispatch server: adding is refused with a toast while
 * signed out, the server's favourites load on sign-in, a point within about 25 m of a favourite
 * counts as that favourite, and each add or remove writes the list back to the server. Server
 * coordinates are longitude then latitude in millionths of a degree, as 24950000, 60160000 for
 * Home.
 */
package com.cyridor.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.NamedPlace;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	private final CyriDorAppBase app = (CyriDorAppBase) RuntimeEnvironment.getApplication();

	/**
	 * The favourites list last stored on the server for the test user; optJSONArray gives null if
	 * there is none.
	 */
	JSONArray saved() {
		return dispatch.server.user("ann@example.com").favorites.optJSONArray("locs");
	}

	/**
	 * NamedPlace takes longitude first, so this helper swaps its latitude, longitude arguments
	 * into that order.
	 */
	static NamedPlace at(double lat, double lon) {
		NamedPlace place = new NamedPlace();
		place.coords.setDegrees(lon, lat);
		return place;
	}

	@Test
	public void favouritesWithinTwentyFiveMetresCountAsOne() throws Exception {
		FavoritesManager favourites = app.getFavoritesManager();
		DispatchServer.User ann = dispatch.server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+358401234567");
		ann.favorites = new JSONObject().put("locs", new JSONArray().put(new JSONObject().put("name", "Home")
				.put("coords", new JSONArray().put(24950000).put(60160000))));

		// Signed out: nothing is kept and nothing is sent.
		favourites.addFavoriteAt("Office", new GeoPoint(24.94, 60.17));
		assertEquals(app.getString(R.string.favorites_must_be_logged_in), ShadowToast.getTextOfLatestToast());
		assertTrue(favourites.getFavorites().locations.isEmpty());

		app.getSession().login("ann@example.com", "secret1");
		DispatchRule.await(() -> app.getSession().isLoggedIn());
		assertEquals("Home", favourites.getFavorites().locations.get(0).name);
		// 0.0002 degrees of latitude is about 22 m, 0.0003 about 33 m.
		assertTrue(favourites.isNearFavorite(new GeoPoint(24.95, 60.1602)));
		assertFalse(favourites.isNearFavorite(new GeoPoint(24.95, 60.1603)));

		// The server replaces its object on each save, so an identity change shows an upload
		// arrived; the count staying at 1 then shows the point 22 m from Home added no second
		// entry.
		JSONObject fromSignIn = ann.favorites;
		favourites.addFavoriteAt("Home door", new GeoPoint(24.95, 60.1602));
		DispatchRule.await(() -> ann.favorites != fromSignIn);
		assertEquals(1, saved().length());
		favourites.addFavoriteAt("Office", new GeoPoint(24.94, 60.17));
		DispatchRule.await(() -> saved().length() == 2);
		assertEquals("Office", saved().getJSONObject(1).getString("name"));

		// Removing near Home takes Home away and keeps the office.
		favourites.removeFavorite(at(60.1601, 24.95));
		DispatchRule.await(() -> saved().length() == 1);
		assertEquals("Office", saved().getJSONObject(0).getString("name"));
		JSONObject beforeMiss = ann.favorites;
		// Office lies 0.01 degrees of latitude, about 1.1 km, from this point, so the save that
		// follows still holds one entry.
		favourites.removeFavorite(at(60.18, 24.94));
		DispatchRule.await(() -> ann.favorites != beforeMiss);
		assertEquals(1, saved().length());
	}
}
