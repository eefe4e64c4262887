package com.cyridor.app.adapters;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.components.fontawesome.TextAwesome;
import com.cyridor.bluegrass.app.R;
import com.cyridor.geocode.DistanceFormat;

/**
 * Drop in layout to show a favorite's name and distance with a favorite star
 */
final class FavoriteItemView extends LinearLayout {
  final FavoritesAdapter owner;
  private TextAwesome starIcon;
  FrameLayout starContainer;
  private TextView nameText;
  private TextView distanceText;

  /**
   * Show a particular favorite with favorite star
   * @param owner Owning adapter where the favorite list is located
   * @param context Android context
   * @param entry Favorite and related information
   */
  public FavoriteItemView(FavoritesAdapter owner, Context context, FavoriteEntry entry) {
    super(context);
    this.owner = owner;

    setOrientation(HORIZONTAL);
    setBackgroundResource(R.drawable.background_list_item);

    LinearLayout subview = new LinearLayout(context);
    subview.setOrientation(VERTICAL);

    nameText = new TextView(context);
    nameText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
    nameText.setTextColor(getResources().getColor(R.color.brand_text_title));
    nameText.setTextSize(16);
    nameText.setPadding(10, 10, 0, 0);

    distanceText = new TextView(context);
    distanceText.setPadding(10, 0, 0, 10);
    distanceText.setTextColor(getResources().getColor(R.color.brand_text));

    subview.addView(nameText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    subview.addView(distanceText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    // Zero width with weight 1 lets the name column fill the space left of the star.
    this.addView(subview, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

    starContainer = new FrameLayout(context);
    // Fixed 80 px star area at full row height, the same as the address rows.
    starContainer.setLayoutParams(new LinearLayout.LayoutParams(80, LayoutParams.MATCH_PARENT));

    starIcon = new TextAwesome(context);
    starIcon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    starIcon.setPadding(12, 16, 0, 0);
    starIcon.setContentDescription(this.getResources().getString(R.string.Unknown));
    starIcon.setTextColor(getResources().getColor(R.color.brand_text_title));
    // Always the filled star, since every row shown is a favorite; bind never changes it.
    starIcon.setText(R.string.fa_star);
    starIcon.setTextSize(24);

    starContainer.addView(starIcon, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    this.addView(starContainer);

    // The same binding is used for recycled rows, so new and rebound views show the same content.
    bind(entry, context);
  }

  /**
   * Shows the name of the favorite and its distance
   * @param entry Contains the favorite that is bound to the view
   * @param context Android context
   */
  public final void bind(FavoriteEntry entry, Context context) {
    nameText.setText(entry.favorite.name);

    // Shows the distance label from resources, then the formatted distance.
    distanceText.setText(String.format("%s: %s", context.getResources().getString(R.string.distance), DistanceFormat.format(entry.distance)));
  }

}
