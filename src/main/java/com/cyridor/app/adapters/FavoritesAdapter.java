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
import java.util.Collections;
import java.util.List;

/** FavoritesAdapter is used for managing a list of favorite locations */
public final class FavoritesAdapter extends BaseAdapter {
  /**
   * Sorted nearest first. setFavorites replaces the whole array, and it is never null.
   */
  FavoriteEntry[] entries = new FavoriteEntry[] {};
  private Context context;

    /**
     * Generate an adapter to hold a list of favorites
     * @param context Android context
     */
  public FavoritesAdapter(Context context) {
    this.context = context;
  }


  /**
   * Retrieve the i'th favorite in the list
   * @param pos The index of a favorite in the list
   * @return The favorite at the specified index
   */
  public final NamedPlace getFavorite(int pos) {
    return entries[pos].favorite;
  }

    /**
     * Retrieve the full list of favorite locations in the list
     * @return List of the favorites in the list
     */
  public final ArrayList<NamedPlace> getFavorites() {
    ArrayList<NamedPlace> list = new ArrayList<NamedPlace>();
    for (int i = 0; i < entries.length; ++i) {
        list.add(entries[i].favorite);
    }
    return list;
  }

  /**
   * Sets the favorites to be placed in the list, ordered by distance
   * 
   * @param favorites The favorites to create the List out of
   * @param here The location the distances are measured from
   */
  public final void setFavorites(List<NamedPlace> favorites, final LocationFix here) {
    List<FavoriteEntry> orderedentries = new ArrayList<FavoriteEntry>();
    for (NamedPlace favorite : favorites) {
        ((CyriDorAppBase) context.getApplicationContext()).getFavoritesManager();
        // Converted to an Address only to check and read its coordinates; the entry keeps the
        // NamedPlace.
        Address address=FavoritesManager.toAddress(favorite);
        // add favorites, but exclude addresses with bad coords
        if (address.hasLongitude() && address.hasLatitude()) {
          // Distance is measured from here, and GeoPoint takes longitude first.
          orderedentries.add(new FavoriteEntry(FavoritesAdapter.this, favorite, here.distanceTo(new GeoPoint(address.getLongitude(),address.getLatitude()))));
        }
    }

    // Stable sort, so favorites at equal distance keep their input order.
    Collections.sort(orderedentries);
    entries = new FavoriteEntry[orderedentries.size()];
    entries = orderedentries.toArray(entries);
    notifyDataSetChanged();
  }

  public final int getCount() {
    return entries.length;
  }

  /**
   * Returns the position, not the favorite; use getFavorite for the data.
   */
  public final Object getItem(final int position) {
    return position;
  }

  public final long getItemId(final int position) {
    return position;
  }

  public final View getView(final int position, final View convertView, final ViewGroup group) {

    FavoriteItemView view;

    if (convertView == null) {
      view = new FavoriteItemView(this, context, entries[position]);
    } else {
      // The cast holds because this adapter has only one view type.
      view = (FavoriteItemView) convertView;
      view.bind(entries[position], context);
    }

    // Set on every call, so a recycled row's star acts on its current position.
    view.starContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read at click time from the current entries array.
            final NamedPlace place=entries[position].favorite;

            // Every row here is already a favorite, so the star only offers removal.
            AlertDialog.Builder builder=new AlertDialog.Builder(group.getContext());
            builder.setTitle(group.getContext().getResources().getString(R.string.remove_favorite_q));
            builder.setPositiveButton(group.getContext().getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    ((CyriDorAppBase) group.getContext().getApplicationContext()).getFavoritesManager().removeFavorite(place);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(group.getContext().getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    dialog.dismiss();
                }
            });
            AlertDialog ad=builder.create();
            ad.show();
        }
    });

    return view;

  }

  /**
   * SectionedPlacesAdapter places this single type after the header type.
   */
  public final int getViewTypeCount() {
    return 1;
  }


}
