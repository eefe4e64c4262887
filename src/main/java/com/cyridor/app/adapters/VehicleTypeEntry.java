/*
 * Wraps a VehicleTypeInfo as a list entry: compareTo orders by seat count, equals matches entries
 * with the same id, and toString gives the id.
 */
package com.cyridor.app.adapters;

import com.cyridor.app.account.VehicleTypeInfo;

public final class VehicleTypeEntry implements Comparable {
  public VehicleTypeInfo vehicleType;

  public VehicleTypeEntry(VehicleTypeInfo vehicleType) {
    this.vehicleType = vehicleType;
  }

  @Override
  public int compareTo(Object another) {
    VehicleTypeEntry e = (VehicleTypeEntry) another;
    if (this.vehicleType.seats > e.vehicleType.seats)
      return 1;
    if (this.vehicleType.seats < e.vehicleType.seats)
      return -1;
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    // For other types, and for entries with different ids, the result falls back to Object.equals,
    // which is identity.
    if (!(o instanceof VehicleTypeEntry))
      return super.equals(o);
    long id1 = ((VehicleTypeEntry) o).vehicleType.id;
    long id2 = this.vehicleType.id;
    if (id2 == id1)
      return true;
    return super.equals(o);
  }
  
  @Override
  public String toString() {
    return Integer.toString(vehicleType.id);
  }
}
