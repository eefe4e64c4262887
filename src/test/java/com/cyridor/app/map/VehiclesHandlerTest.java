/*
 * Checks that VehiclesHandler still looks up a vehicle it does not yet know after a vehicle-info
 * reply has already arrived. The stub server knows vehicle 13 of company 7, the handler is fed a
 * reply that names only vehicle 12, and a later request for vehicle 13 must eventually be answered
 * from the server.
 */
package com.cyridor.app.map;

import static org.junit.Assert.assertNull;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.devicetracker.api.request.VehicleRequest;
import com.cyridor.stub.DispatchRule;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VehiclesHandlerTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	@Test
	public void anUnknownVehicleIsLookedUpAfterAReplyAnsweredTheWholeQueue() throws Exception {
		dispatch.server.addCompany(7, "Acme Taxi", 3, 0);
		dispatch.server.addVehicle(7, 13, 60.1705, 24.9405);
		CyriDorAppBase app = (CyriDorAppBase) RuntimeEnvironment.getApplication();
		VehiclesHandler vehicles = new VehiclesHandler(app.getNetworkErrorHandler());

		assertNull(vehicles.getDevice(7, 12));
		// A reply naming vehicle 12 comes before the queued lookup runs.
		vehicles.onResult(VehicleRequest.GET_VEHICLEINFOS.path, null, new JSONObject(
				"{co:[{cid:7,name:'Acme Taxi',vs:[{cid:7,vid:12,callsign:'A12',tags:{}}]}]}"));
		// Each advance of the main looper by one second lets queued lookups and their replies be
		// processed.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		assertNull(vehicles.getDevice(7, 13));
		DispatchRule.await(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return vehicles.getDevice(7, 13) != null;
		});
	}
}
