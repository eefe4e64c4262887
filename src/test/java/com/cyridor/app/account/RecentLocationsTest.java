/*
 * Checks that recent locations are kept per signed-in user with the newest first, that a new
 * address close to an existing one takes its place, and that the list is empty after signing out
 * and comes back after signing in again.
 */
package com.cyridor.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.NamedPlace;
import com.cyridor.stub.DispatchRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentLocationsTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	private final CyriDorAppBase app = (CyriDorAppBase) RuntimeEnvironment.getApplication();

	void signIn() {
		app.getSession().login("ann@example.com", "secret1");
		DispatchRule.await(() -> app.getSession().isLoggedIn());
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (NamedPlace place : app.getRecentLocations().getStore().locations) {
			names.add(place.name);
		}
		return names;
	}

	@Test
	public void bookedAddressesAreKeptNewestFirstAcrossSessions() {
		dispatch.server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+358401234567");
		signIn();
		// As bookings keep their addresses; the third lies 11 m from the first.
		app.getRecentLocations().addRecent("Main Street 1", new GeoPoint(24.9400, 60.1700));
		app.getRecentLocations().addRecent("Airport Road 9", new GeoPoint(24.9633, 60.3172));
		// 0.0001 degrees of latitude, about 11 m, from Main Street 1: it replaces that entry and
		// goes to the front, so two entries remain.
		app.getRecentLocations().addRecent("Main Street 1 B", new GeoPoint(24.9400, 60.1701));
		assertEquals(List.of("Main Street 1 B", "Airport Road 9"), names());

		app.getSession().logout();
		assertTrue(names().isEmpty());
		signIn();
		// The same order returns, so the list outlives the session.
		assertEquals(List.of("Main Street 1 B", "Airport Road 9"), names());
	}
}
