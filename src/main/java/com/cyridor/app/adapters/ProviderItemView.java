/*
 * Shows one provider's fare option: its name, price and minutes left, or a reason text when the
 * provider cannot be used. The constructor inflates the layout, stores the reason and the
 * listener, finds the views and calls bind. bind reads unsupportedReason to choose between the
 * clickable style and the greyed, unclickable one. That is why ProviderListAdapter sets the field
 * on a recycled view before calling bind again.
 */
package com.cyridor.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.account.FareOption;
import com.cyridor.app.base.AppConfig;
import com.cyridor.bluegrass.app.R;

public final class ProviderItemView extends LinearLayout {
	private TextView providerText;
	private TextView priceText;
	private TextView timeText;
	private LinearLayout priceLayout;
	private LinearLayout timeLayout;
	private TextView unsupportedText;
	private ImageView nextImage;
	private LinearLayout backgroundLayout;
	long jobId = 0;
	JobSelectListener listener;

	String unsupportedReason = null;

	public ProviderItemView(Context context, FareOption fareOption, boolean hideTimeLeft, long now, JobSelectListener listener, String unsupportedReason) {
		super(context);

		this.setOrientation(VERTICAL);

		inflate(context, R.layout.view_provider_list_item_new, this);

		// The adapter replaces it before it binds a recycled view.
		this.unsupportedReason = unsupportedReason;

		providerText = (TextView) this.findViewById(R.id.pliProviderText);
		priceLayout = (LinearLayout) this.findViewById(R.id.pliPriceTextLinearLayout);
		priceText = (TextView) this.findViewById(R.id.pliPriceText);
		timeLayout = (LinearLayout) this.findViewById(R.id.pliTimeTextLinearLayout);
		timeText = (TextView) this.findViewById(R.id.pliTimeText);
		unsupportedText = (TextView) this.findViewById(R.id.pliUnsupportedTextView);
		nextImage = (ImageView) this.findViewById(R.id.pliNextImageView);
		this.listener = listener;
		backgroundLayout = (LinearLayout) this.findViewById(R.id.pliBackgroundLinearLayout);

        this.setClickable(true);
        this.setFocusable(true);
        this.setBackgroundResource(android.R.drawable.menuitem_background);

		bind(fareOption, hideTimeLeft, now);
	}

	@SuppressLint("NewApi")
	public final void bind(FareOption fareOption, boolean hideTimeLeft, long now) {

		// jobId is kept in a field so the click listener reports the id of the option last bound,
		// not the one bound at construction.
		jobId = fareOption.provider.id;
		providerText.setText(fareOption.provider.name);

		// INVISIBLE rather than GONE keeps the price area's space. Format example: type 0
		// gives "~ USD 12.50".
		if (fareOption.fare != null && !AppConfig.hidePriceBeforeBooking) {
			String priceFormat = "%s %s %.2f";
			String prepend = (fareOption.fare.type == 0) ? "~" : "";

			priceLayout.setVisibility(View.VISIBLE);
			String priceText = String.format(priceFormat, prepend, fareOption.fare.currency, fareOption.fare.price);
			this.priceText.setText(priceText);
		}else {
			priceLayout.setVisibility(View.INVISIBLE);
		}

		if (fareOption.slot != null && !hideTimeLeft) {
			timeLayout.setVisibility(View.VISIBLE);
			// Integer division truncates: a difference of 330000 gives 330 after /1000 and 5 after
			// /60. A slot time already past gives a negative number.
			long minutes = (fareOption.slot.ewhen - now)/1000/60;
			String time = getResources().getString(R.string.timeleft_in_text) + " " + String.valueOf(minutes) + " " + getResources().getString(R.string.timeleft_min_text);
			timeText.setText(time);
		}else {
			timeLayout.setVisibility(View.INVISIBLE);
		}

		// This branch runs after the price and time blocks, so an unsupported option hides both
		// even if they were just made visible.
		if (unsupportedReason == null) {

			// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				backgroundLayout.setBackground(getResources().getDrawable(R.drawable.container_dropshadow));
			} else {
				backgroundLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.container_dropshadow));
			}

			nextImage.setVisibility(View.VISIBLE);

			unsupportedText.setVisibility(View.INVISIBLE);

			this.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (listener != null) {
						listener.onSelect(jobId);
					}
				}
			});
		}else{

			if (Build.VERSION.SDK_INT >= 16) {
				backgroundLayout.setBackground(getResources().getDrawable(R.drawable.container_dropshadow_grey));
			} else {
				backgroundLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.container_dropshadow_grey));
			}
			nextImage.setVisibility(View.INVISIBLE);
			unsupportedText.setVisibility(View.VISIBLE);
			unsupportedText.setText(unsupportedReason);
			timeLayout.setVisibility(View.INVISIBLE);
			priceLayout.setVisibility(View.INVISIBLE);
			// Removing the listener stops a recycled row from still reporting taps for an option
			// that is now unsupported.
			this.setOnClickListener(null);

		}
	}
}
