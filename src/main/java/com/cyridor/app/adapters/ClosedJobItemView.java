/*
 * Shows one closed job as a row: booking number, a relative time, price, distance, duration,
 * status and addresses. The constructor inflates the layout, looks up each view and calls bind.
 * ClosedJobAdapter calls bind again to reuse a recycled row for another entry. The price, distance
 * and duration texts are cleared on every bind and then filled only when their data is present.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.duration.StatusTextMapper;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.Job;
import com.cyridor.geocode.DistanceFormat;
import com.cyridor.timing.TimeFormat;

public final class ClosedJobItemView extends LinearLayout {
	private TextView whenText;
	private TextView closedText;
	private TextView priceText;
	private TextView statusText;
	private TextView pickUpText;
	private TextView dropOffText;
	private TextView durationText;
	private TextView distanceText;
	private LinearLayout dropOffLayout;
	final ClosedJobAdapter adapter;

	public ClosedJobItemView(ClosedJobAdapter adapter, Context context, ClosedJobEntry closedJobEntry) {
		super(context);
		this.adapter = adapter;
		inflate(context, R.layout.view_closed_job_list_item, this);
		this.closedText = (TextView)findViewById(R.id.closedTextView);
		this.whenText = (TextView)findViewById(R.id.whenTextView);
		this.priceText = (TextView)findViewById(R.id.priceTextView);
		this.durationText = (TextView)findViewById(R.id.durationTextView);
		this.distanceText = (TextView)findViewById(R.id.distanceTextView);
		this.statusText = (TextView)findViewById(R.id.statusTextView);
		this.pickUpText = (TextView)findViewById(R.id.pickUpTextView);
		this.dropOffLayout = (LinearLayout)findViewById(R.id.dropOffView);
		this.dropOffText = (TextView)findViewById(R.id.dropOffTextView);
        this.setClickable(true);
        this.setFocusable(true);
        this.setBackgroundResource(android.R.drawable.menuitem_background);
        bind(closedJobEntry);
	}

	public final void bind(ClosedJobEntry closedJobEntry) {
		closedText.setText("#" + Long.toString(closedJobEntry.job.job.id));

		// Prefer the start time, then the scheduled time, then the creation time
		Job job = closedJobEntry.job.job;
		// If the start, scheduled and filed times are all 0, when stays null and the time text is
		// cleared.
		CharSequence when = null;
		if (job.timings.start != 0L) {
			when = TimeFormat.formatRelativeTime(job.timings.start, (int) job.timezoneOffset);
		} else if (job.scheduledTime != 0L) {
			when = TimeFormat.formatRelativeTime(job.scheduledTime, (int) job.timezoneOffset);
		} else if (job.filedTime != 0L) {
			when = TimeFormat.formatRelativeTime(job.filedTime, (int) job.timezoneOffset);
		}
		whenText.setText(when);
		// These are cleared first because a recycled row still holds the previous job's values,
		// and the blocks below set them only when there is data.
		priceText.setText("");
		durationText.setText("");
		distanceText.setText("");

        // An account whose tcat is 19 gets neither the fare text nor the paid amount.
        boolean showPrice = (closedJobEntry.job.job.account.tcat != 19);
		
		if (closedJobEntry.job.job.extra.fare != null && showPrice){
			String priceFormat = "%s %s %.2f";
			// A "~" prefix marks a non-fixed fare. For example, type 0, currency "USD" and
			// amount 12.5 give "~ USD 12.50". A fixed fare gives " USD 12.50", with a leading
			// space.
			String prepend = (closedJobEntry.job.job.extra.fare.type == 0) ? "~" : "";
			String priceText = String.format(priceFormat, prepend, closedJobEntry.job.job.extra.fare.currency, closedJobEntry.job.job.extra.fare.price);
			this.priceText.setText(priceText);
		}
		
		// A positive ppaid replaces the fare text set above, without the "~" marker. With no fare
		// the currency is an empty string, so the text starts with a space.
		if (closedJobEntry.job.job.account.ppaid > 0 && showPrice){
			String priceFormat = "%s %.2f";
			String currency = "";
			if (closedJobEntry.job.job.extra.fare != null) {
				currency = closedJobEntry.job.job.extra.fare.currency;
			}
			String priceText = String.format(priceFormat, currency, closedJobEntry.job.job.account.ppaid);
			this.priceText.setText(priceText);
		}

		//Distance
		if (closedJobEntry.job.job.route != null && closedJobEntry.job.job.route.distance > 0) {
			this.distanceText.setText(DistanceFormat.format(closedJobEntry.job.job.route.distance));
		}
		
		//Duration
		if (closedJobEntry.job.job.timings != null && closedJobEntry.job.job.timings.dropoff > 0 && closedJobEntry.job.job.timings.start > 0) {
			long serverTime = closedJobEntry.job.job.timings.dropoff - closedJobEntry.job.job.timings.start;
			if (serverTime > 0) {
				this.durationText.setText(TimeFormat.formatDuration((int) (serverTime / 1000)));
			}
		}
		
		statusText.setText(StatusTextMapper.jobStatusResId(closedJobEntry.job.job.vehicleState));
		pickUpText.setText(closedJobEntry.job.job.route.fromText);

		// INVISIBLE keeps the drop-off area's space. When it is hidden, a recycled row keeps its
		// previous drop-off text underneath.
		if (closedJobEntry.job.job.route.to.isSet()){
			dropOffLayout.setVisibility(View.VISIBLE);
			dropOffText.setText(closedJobEntry.job.job.route.toText);
		}else{
			dropOffLayout.setVisibility(View.INVISIBLE);	
		}
	}
}
