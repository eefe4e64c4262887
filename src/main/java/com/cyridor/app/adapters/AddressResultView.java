package com.cyridor.app.adapters;

import android.content.Context;
import android.location.Address;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.components.fontawesome.TextAwesome;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.DistanceFormat;

/**
 * Drop in layout to show the address and a favorite star
 */
final class AddressResultView extends LinearLayout {
  /**
   * Gives access to the app's settings manager for the favorite check.
   */
  final AddressResultsAdapter owner;
  private TextAwesome starIcon;
  FrameLayout starContainer;
  private TextView addressText;
  private TextView distanceText;

  /**
   * Show a particular address with favorite star
   * @param owner Owning adapter where the address list is located
   * @param context Android context
   * @param entry Address and related information
   */
  public AddressResultView(AddressResultsAdapter owner, Context context, AddressResultEntry entry) {
    super(context);
    this.owner = owner;

    setOrientation(HORIZONTAL);
    setBackgroundResource(R.drawable.background_list_item);

    LinearLayout subview = new LinearLayout(context);
    subview.setOrientation(VERTICAL);

    addressText = new TextView(context);
    addressText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
    addressText.setTextColor(getResources().getColor(R.color.brand_text_title));
    addressText.setTextSize(16);
    addressText.setPadding(10, 10, 0, 0);

    distanceText = new TextView(context);
    distanceText.setPadding(10, 0, 0, 10);
    distanceText.setTextColor(getResources().getColor(R.color.brand_text));

    subview.addView(addressText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    subview.addView(distanceText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    // Zero width with weight 1 lets the text column take all the space left of the star.
    this.addView(subview, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

    starContainer = new FrameLayout(context);
    // Fixed 80 px tap area for the star, at full row height.
    starContainer.setLayoutParams(new LinearLayout.LayoutParams(80, LayoutParams.MATCH_PARENT));

    starIcon = new TextAwesome(context);
    starIcon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    starIcon.setPadding(12, 16, 0, 0);
    starIcon.setContentDescription(this.getResources().getString(R.string.Unknown));
    starIcon.setTextColor(getResources().getColor(R.color.brand_text_title));
    // Placeholder; bind always replaces it with the filled or the outline star.
    starIcon.setText(R.string.fa_star);
    starIcon.setTextSize(24);

    starContainer.addView(starIcon, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    this.addView(starContainer);

    // The same binding is used for recycled rows, so new and rebound views look the same.
    bind(entry, context);
  }

  /**
   * Binds the address fields into this view. Displays all address lines in different lines of text
   * @param entry Contains the address that is bound to the view
   * @param context Android context
   */
  public final void bind(AddressResultEntry entry, Context context) {
    Address address = entry.address;
    String descrip = "";

    if (address != null) {

      // for each address line add line break
      for (int i = 0; i <= address.getMaxAddressLineIndex(); ++i) {
        descrip += address.getAddressLine(i);
        if (i < address.getMaxAddressLineIndex()) descrip += "\n";
      }

    }

    addressText.setText(descrip);
    
    // Filled star when a favorite lies near this address, outline star otherwise.
    if (address != null && owner.app.getFavoritesManager().isNearFavorite(new GeoPoint(address.getLongitude(), address.getLatitude()))) {
        starIcon.setText(R.string.fa_star);
    } else {
        starIcon.setText(R.string.fa_star_o);            
    }

    distanceText.setText(String.format("%s: %s", context.getResources().getString(R.string.distance), DistanceFormat.format(entry.distance)));
  }

}
