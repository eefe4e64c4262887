/*
 * Lists vehicle types for selection. The list passed in is kept and sorted in place, with id 0
 * first and the rest by seat count, and getView binds each entry to a VehicleTypeItemView. A tap
 * on a row reports that entry's VehicleTypeInfo to the VehicleTypeListener. The DateSelection is
 * shared with the item views, which read its provider to highlight the chosen type.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyridor.datatypes.DateSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class VehicleTypeAdapter extends BaseAdapter {
	private ArrayList<VehicleTypeEntry> items;
  VehicleTypeListener listener;
  private Context context;
  DateSelection selected;

  /**
   * Example: 4 and 7 seats give 4 - 7 = -3, so the 4-seat type comes first; an entry with id 0 is
   * placed before any other.
   */
  private Comparator<VehicleTypeEntry> comparator = new Comparator<VehicleTypeEntry>()  
  {
    @Override  
    public int compare(VehicleTypeEntry object1, VehicleTypeEntry object2)   
    {
      if (object1.vehicleType.id == 0) {
        return -1;
      } else if (object2.vehicleType.id == 0) {
        return 1;
      }
      
      return (object1.vehicleType.seats - object2.vehicleType.seats);
    }
  };
	
  public VehicleTypeAdapter(Context context, VehicleTypeListener listener, ArrayList<VehicleTypeEntry> vehicleTypes, DateSelection selected) {
    super();
    this.context = context;
    this.listener = listener;
    this.items = vehicleTypes;
    Collections.sort(this.items, comparator);
    this.selected = selected;
  }
  
  public VehicleTypeEntry getVehicleType(int position) {
    return items.get(position);
  }
  
  /**
   * Re-sorts the same list after its contents change outside the adapter, then redraws.
   */
  public void sortItems()
  {
  	Collections.sort(items,comparator);
  	notifyDataSetChanged();
  }

  
  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return getVehicleType(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    VehicleTypeItemView view = (VehicleTypeItemView) convertView;
    if (convertView == null) {
      getVehicleType(position);
      view = new VehicleTypeItemView(this, context);
    }
    view.bind(getVehicleType(position));
    // The listener is reset on each call because a recycled view may now show another position.
    view.setOnClickListener(new View.OnClickListener() { 
        @Override 
        public void onClick(View v) 
        {
          listener.onVehicleTypeSelected(getVehicleType(position).vehicleType);
        } 
    }); 
    return view;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }


}
