package com.cyridor.app.duration;

import static org.junit.Assert.assertEquals;

import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.VehicleState;

import org.junit.Test;

public class StatusTextMapperTest {

	static int text(int status, int state, int vehicle) {
		VehicleState s = new VehicleState();
		s.status = status;
		s.state = state;
		s.vehicle = vehicle;
		return StatusTextMapper.jobStatusResId(s);
	}

	@Test
	public void jobStateToStatusText() {
		StatusTextMapper.populate();
		// Active (0x10000): no state yet tells whether a vehicle is assigned; then the ride's state.
		assertEquals(R.string.job_vehicle_unassigned, text(0x10000, 0, 0));
		assertEquals(R.string.job_vehicle_assigned, text(0x10000, 0, 12));
		assertEquals(R.string.job_state_callout, text(0x10000, 1, 12));
		assertEquals(R.string.job_state_waiting, text(0x10000, 2, 12));
		assertEquals(R.string.job_state_pob, text(0x10000, 3, 12));
		assertEquals(R.string.job_state_delivered, text(0x10000, 4, 12));
		assertEquals(0, text(0x10000, 5, 12));
		// The active bit wins over the cancel bits; any cancel bit is cancelled; neither is closed.
		assertEquals(R.string.job_state_callout, text(0x30000, 1, 12));
		assertEquals(R.string.job_status_canceled, text(0x20000, 1, 12));
		assertEquals(R.string.job_status_canceled, text(0x80000, 0, 0));
		assertEquals(R.string.job_status_closed, text(0, 4, 12));
	}
}
