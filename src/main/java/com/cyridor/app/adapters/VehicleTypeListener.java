/*
 * Callback that VehicleTypeAdapter invokes with the VehicleTypeInfo of a tapped row.
 */
package com.cyridor.app.adapters;

import com.cyridor.app.account.VehicleTypeInfo;

public interface VehicleTypeListener {
	public void onVehicleTypeSelected(VehicleTypeInfo provider);
}
