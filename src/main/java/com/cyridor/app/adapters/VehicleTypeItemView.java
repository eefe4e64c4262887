/*
 * Shows one vehicle type as a card inflated from a layout: name, seats, luggage and, when above
 * zero, wheelchair capacity. bind also marks the card as chosen, with a blue-bordered background
 * and a visible check. It does so when the card's id matches the provider of the adapter's
 * DateSelection, or when no provider is set and the id is 0. The view is created once and rebound
 * by VehicleTypeAdapter for each position it shows.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.bluegrass.app.R;

public final class VehicleTypeItemView extends LinearLayout {
  final VehicleTypeAdapter adapter;
  private LinearLayout borderLayout;
  private LinearLayout checkLayout;
  private TextView nameView;
  private TextView seatsView;
  private TextView bagsView;
  private LinearLayout wheelchairLayout;
  private TextView wheelchairsView;
  
  public VehicleTypeItemView(VehicleTypeAdapter abstractChoiceAdapter, Context context) {
    super(context);
    this.adapter = abstractChoiceAdapter;
    this.inflate(context, R.layout.view_vehicle_type_list_item, this);
    borderLayout = (LinearLayout) findViewById(R.id.view_vehicle_type_list_item_border_linear_layout);
    checkLayout = (LinearLayout) findViewById(R.id.view_vehicle_type_list_item_check_linear_layout);
    nameView = (TextView) findViewById(R.id.view_vehicle_type_list_item_vehicle_name_text_view);
    seatsView = (TextView) findViewById(R.id.view_vehicle_type_list_item_maximum_seats_text_view);
    bagsView = (TextView) findViewById(R.id.view_vehicle_type_list_item_maximum_bags_text_view);
    wheelchairLayout = (LinearLayout) findViewById(R.id.view_vehicle_type_list_item_wheelchair_linear_layout);
    wheelchairsView = (TextView) findViewById(R.id.view_vehicle_type_list_item_maximum_wheelchairs_text_view);
    
    setClickable(true);
    setFocusable(true);
    setBackgroundResource(android.R.drawable.menuitem_background);
  }

  public void bind(VehicleTypeEntry entry) {
    nameView.setText(entry.vehicleType.name);
    seatsView.setText(Integer.toString(entry.vehicleType.seats));
    bagsView.setText(Integer.toString(entry.vehicleType.luggage));
    // For zero or fewer wheelchairs, INVISIBLE rather than GONE hides the wheelchair views but
    // keeps their space in the layout.
    if (entry.vehicleType.wheelchairs > 0)
    {
    	wheelchairsView.setText(Integer.toString(entry.vehicleType.wheelchairs));
		wheelchairLayout.setVisibility(View.VISIBLE);
		wheelchairsView.setVisibility(View.VISIBLE);
	} else
	{
		wheelchairLayout.setVisibility(View.INVISIBLE);
		wheelchairsView.setVisibility(View.INVISIBLE);	
	}
    
    // Example: with no provider set, only the entry with id 0 is highlighted; with a provider of
    // id 3, only the entry with id 3 is.
    if ((adapter.selected.provider != null && adapter.selected.provider.id == entry.vehicleType.id) || (adapter.selected.provider == null && entry.vehicleType.id == 0))
    {
    	// View.setBackground exists from API level 16; older releases need setBackgroundDrawable.
    	if (Build.VERSION.SDK_INT >= 16)
	    {
			borderLayout.setBackground(getResources().getDrawable(R.drawable.container_dropshadow_blue_border));
		} else
		{
			borderLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.container_dropshadow_blue_border));
		}
    	checkLayout.setVisibility(View.VISIBLE);
    } else
    {
    	if (Build.VERSION.SDK_INT >= 16)
	    {
			borderLayout.setBackground(getResources().getDrawable(R.drawable.container_dropshadow));
		} else
		{
			borderLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.container_dropshadow));
		}
    	checkLayout.setVisibility(View.INVISIBLE);
    }
  }
}
