package com.cyridor.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.address.AddressStop;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.devicetracker.datatypes.E6Point;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.LocationFix;
import com.cyridor.geocode.NamedPlace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages showing a list of addresses that contain favorite/unfavorite stars next to each item
 */
public final class AddressResultsAdapter extends BaseAdapter {
  /**
   * Sorted nearest first. setAddresses replaces the whole array, and it is never null.
   */
  AddressResultEntry[] entries = new AddressResultEntry[] {};
  private Context context;
  CyriDorAppBase app;
  
  /**
   * Generate an object to manage a list of addresses each with a favorite star next to it
   * @param context Android context
   */
  public AddressResultsAdapter(Context context) {
    this.context = context;
    // Assumes the application object is a CyriDorAppBase; any other type makes the cast throw.
    this.app = (CyriDorAppBase) context.getApplicationContext();
  }

  /**
   * Retrieve the address at the specified index in the List
   * @param pos Index of the address to retrieve
   * @return The address located at the specified index
   */
  public final Address getAddress(int pos) {
    return entries[pos].address;
  }

  /**
   * Retrieves the list of addresses in the List as a single list
   * @return The addresses in the List
   */
  public final ArrayList<Address> getAddresses() {
    ArrayList<Address> list = new ArrayList<Address>();
    for (int i=0; i<entries.length; ++i) {
      list.add(entries[i].address);
    }
    return list;
  }

  /**
   * Sets the address results to be placed in the list, ordered by distance
   * 
   * @param addresses
   *          The addresses to create the List out of
   * @param here
   *          The location the distances are measured from
   */
  public final void setAddresses(List<Address> addresses, final LocationFix here) {
    // Rebuilt from scratch each time. Addresses without both latitude and longitude are dropped,
    // so getCount can be smaller than the input size.
    List<AddressResultEntry> orderedentries = new ArrayList<AddressResultEntry>();
    for (Address address : addresses) {
      // exclude addresses with bad coords
      if (address.hasLongitude() && address.hasLatitude()) {
          // GeoPoint takes longitude first here, as everywhere in these adapters.
          orderedentries.add(new AddressResultEntry(AddressResultsAdapter.this, address, here.distanceTo(new GeoPoint(address.getLongitude(),address.getLatitude()))));
      }
    }
    // Stable sort, so addresses at equal distance keep their input order.
    Collections.sort(orderedentries);
    entries = new AddressResultEntry[orderedentries.size()];
    entries = orderedentries.toArray(entries);
    // Runs after entries is replaced, so attached lists redraw with the new rows.
    notifyDataSetChanged();
  }

  public final int getCount() {
    return entries.length;
  }

  /**
   * Returns the position itself, not the Address; use getAddress for the data.
   */
  public final Object getItem(final int position) {
    return position;
  }

  public final long getItemId(final int position) {
    return position;
  }

  public final View getView(final int position, final View convertView, final ViewGroup group) {

    AddressResultView view;

    // Recycled rows are rebound, not rebuilt. convertView can be cast to AddressResultView because
    // this adapter has only one view type.
    if (convertView == null) {
      view = new AddressResultView(this, context, entries[position]);
    } else {
      view = (AddressResultView) convertView;
      view.bind(entries[position], context);
    }

    // Set on every call, so a recycled row's star acts on its current position, not the one it was
    // first built for.
    view.starContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read at click time from the current entries array.
            final Address address = entries[position].address;
            final AddressStop stop = new AddressStop(address);
            StopHolder holder = new StopHolder(0);
            holder.setNode(stop);
            // An address that StopHolder rejects cannot become a favorite; a short toast is shown
            // instead.
            if (!holder.hasNode()) {
                Toast.makeText(group.getContext(),R.string.invalid_address,Toast.LENGTH_SHORT).show();
                return;
            }

            // Whether the star adds or removes depends on whether a favorite already lies near
            // these coordinates.
            if (app.getFavoritesManager().isNearFavorite(new GeoPoint(address.getLongitude(), address.getLatitude()))) {
                AlertDialog.Builder builder=new AlertDialog.Builder(group.getContext());
                builder.setTitle(group.getContext().getResources().getString(R.string.remove_favorite_q));
                builder.setPositiveButton(group.getContext().getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        // Removal uses a NamedPlace rebuilt from the address description and
                        // coordinates.
                        NamedPlace place = new NamedPlace();
                        place.name = stop.describe();
                        place.coords = new E6Point(new GeoPoint(address.getLongitude(), address.getLatitude()));
                        app.getFavoritesManager().removeFavorite(place);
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
            } else {
                AlertDialog.Builder builder=new AlertDialog.Builder(group.getContext());
                builder.setTitle(group.getContext().getResources().getString(R.string.add_to_favorites_q));
                builder.setPositiveButton(group.getContext().getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        app.getFavoritesManager().addFavorite(new AddressStop(address).describe(),address);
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
