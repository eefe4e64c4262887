/*
 * Lists places around a location fix. setPlaces drops each place whose converted Address lacks
 * latitude or longitude, measures the rest from the fix and stores them in an array that getView
 * binds to AddressItemView rows. Each row's star frame opens a confirmation dialog that adds the
 * place to, or removes it from, the app-wide FavoritesManager reached through the application
 * context. Positions index the filtered array, so they can differ from indexes in the list passed
 * to setPlaces.
 */
package com.cyridor.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyridor.app.account.FavoritesManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.LocationFix;
import com.cyridor.geocode.NamedPlace;

import java.util.ArrayList;
import java.util.List;

public final class AddressListAdapter extends BaseAdapter {

  AddressEntry[] entries = new AddressEntry[0];
  private Context context;
  /**
   * Read by AddressItemView.bind for the favorites check.
   */
  CyriDorAppBase app;
  
  public AddressListAdapter(Context context) {
    super();
    this.context = context;
    // The application context must be a CyriDorAppBase, or this cast throws ClassCastException.
    this.app = ((CyriDorAppBase)context.getApplicationContext());
  }

  public NamedPlace getPlace(int position) {
    return entries[position].place;
  }
  
  /**
   * Input order is kept; nothing is sorted by distance.
   */
  public void setPlaces(List<NamedPlace> places, LocationFix coords) {
    List<AddressEntry> tmp_entries = new ArrayList<AddressEntry>();
    for (NamedPlace p : places) {
          CyriDorAppBase app = ((CyriDorAppBase)context.getApplicationContext());
          app.getFavoritesManager();
          Address a = FavoritesManager.toAddress(p);
          
          // Only show places with LatLng coordinates
          if (!a.hasLongitude() || !a.hasLatitude())
            continue; 
          
          // The distance comes from LocationFix.distanceTo, measured against a GeoPoint built from
          // the Address coordinates.
          AddressEntry entry = new AddressEntry(this, p, coords.distanceTo(new GeoPoint(a.getLongitude(), a.getLatitude())));
          tmp_entries.add(entry);
    }
    this.entries = new AddressEntry[tmp_entries.size()];
    this.entries = tmp_entries.toArray(this.entries);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return entries.length;
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    AddressItemView view;
    if (convertView == null) {
      view = new AddressItemView(this,context, entries[position]);
    } else {
      view = (AddressItemView) convertView;
      view.bind(entries[position],context);
    }
    // A new listener is set on every call because a recycled view may now show another position.
    // The listener reads entries[position] only when clicked, so it sees the array set by the
    // latest setPlaces.
    view.favoriteFrame.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			final NamedPlace place = entries[position].place;
			// The same near-favorite check that chose the star in bind decides whether the dialog
			// offers removal or addition.
			if (app.getFavoritesManager().isNearFavorite(place.coords.toGeoPoint()))
			{
				// already favorites, ask to remove
				AlertDialog.Builder alert = new AlertDialog.Builder(parent.getContext());
				alert.setTitle(parent.getContext().getResources().getString(R.string.remove_favorite_q));
				alert.setPositiveButton(parent.getContext().getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Removal gets a new NamedPlace that carries only the name and coordinates
						// of the clicked place.
						NamedPlace a = new NamedPlace();
						a.name = place.name;
						a.coords = place.coords;
						app.getFavoritesManager().removeFavorite(a);
						dialog.dismiss();
					}
				});
				alert.setNegativeButton(parent.getContext().getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.dismiss();
	                }
	            });
				alert.create().show();
			}
			else
			{
				// not favorites, add it
				AlertDialog.Builder alert = new AlertDialog.Builder(parent.getContext());
				alert.setTitle(parent.getContext().getResources().getString(R.string.add_to_favorites_q));
				alert.setPositiveButton(parent.getContext().getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The place is saved under its name at its coordinates; the row's star is
						// not redrawn here.
						app.getFavoritesManager().addFavoriteAt(place.name, place.coords.toGeoPoint());
						dialog.dismiss();
					}
				});
				alert.setNegativeButton(parent.getContext().getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.dismiss();
	                }
	            });
				alert.create().show();
			}
		}
	});
    
    return view;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }
}
