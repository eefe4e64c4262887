/*
 * Builds an address row in code rather than from a layout: a vertical column with the place name
 * above its distance, beside a fixed-width frame holding a star icon. bind fills the texts and
 * picks a filled or outlined star by asking the app's FavoritesManager whether the place is near a
 * favorite. The star frame is package-visible so AddressListAdapter can attach its click handler.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.components.fontawesome.TextAwesome;
import com.cyridor.bluegrass.app.R;
import com.cyridor.geocode.DistanceFormat;

final class AddressItemView extends LinearLayout
  {
  final AddressListAdapter adapter;
  private TextView         nameView, 
                           distanceView;
  FrameLayout					favoriteFrame;
  private TextAwesome      favoriteIcon;

  public AddressItemView(AddressListAdapter adapter, Context context, AddressEntry entry)
    {
    super(context);
    this.adapter = adapter;
    this.setOrientation(LinearLayout.HORIZONTAL);
    setBackgroundResource(R.drawable.background_list_item);
    
    // name and distance column
    LinearLayout nameLayout = new LinearLayout(context); 
    nameLayout.setOrientation(LinearLayout.VERTICAL);

    nameView = new TextView(context);
    nameView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
    nameView.setTextColor(getResources().getColor(R.color.brand_text_title));
    nameView.setTextSize(16);
    nameView.setPadding(10, 10, 0, 0);
    

    distanceView = new TextView(context);
    distanceView.setPadding(10, 0, 0, 10);
    distanceView.setTextColor(getResources().getColor(R.color.brand_text));

    nameLayout.addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    nameLayout.addView(distanceView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    // Width 0 with weight 1 gives the name column all the width left after the star frame.
    this.addView(nameLayout, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

    // favorite button
    favoriteFrame = new FrameLayout(context);
    // The frame is 80 pixels wide and as tall as the row.
    LayoutParams params = new LayoutParams(80, LayoutParams.FILL_PARENT);
    favoriteFrame.setLayoutParams(params);
    
    favoriteIcon = new TextAwesome(context);
    favoriteIcon.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
    favoriteIcon.setPadding(12, 16, 0, 0);
    favoriteIcon.setContentDescription(this.getResources().getString(R.string.Unknown));
    favoriteIcon.setTextColor(getResources().getColor(R.color.brand_text_title));
    // The star stays filled only until bind, at the end of the constructor, sets the icon from the
    // favorites check.
    favoriteIcon.setText(R.string.fa_star);
    favoriteIcon.setTextSize(24);
    favoriteFrame.addView(favoriteIcon, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
    this.addView(favoriteFrame);
    
    bind(entry,context);
    }

  public void bind(AddressEntry entry, Context context)
    {
    this.nameView.setText(entry.place.name);
    // The star shows favorites as they are when the row is bound and changes only when bind runs
    // again.
    if (this.adapter.app.getFavoritesManager().isNearFavorite(entry.place.coords.toGeoPoint())) {
    	// is in favorites, show the filled star
    	favoriteIcon.setText(R.string.fa_star);
    } else {
    	// not in favorites, show just the border.
    	favoriteIcon.setText(R.string.fa_star_o);
    }
    
    // The text reads as the distance label, a colon, and the distance formatted by DistanceFormat.
    distanceView.setText(String.format("%s: %s", context.getResources().getString(R.string.distance),DistanceFormat.format(entry.distance)));
    }
  }
