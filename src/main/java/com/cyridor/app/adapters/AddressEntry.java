/*
 * Holds one place for the address list, with its distance from the location fix given to
 * AddressListAdapter.setPlaces.
 */
package com.cyridor.app.adapters;

import com.cyridor.geocode.NamedPlace;

public final class AddressEntry {
  final AddressListAdapter adapter;
  public NamedPlace        place;
  public float             distance;

  public AddressEntry(AddressListAdapter adapter, NamedPlace place, float distance) {
    this.adapter = adapter;
    this.place = place;
    this.distance = distance;
  }
}
