/*
 * Renders one tracked job for ActiveJobAdapter: from and to addresses, status, relative scheduled
 * time and an optional info line. The constructor inflates the layout, applies brand colours and
 * padding, then calls bind. The adapter calls bind again on recycled rows. bind changes nothing
 * when the tracked job or its job is null, so the row keeps whatever it showed last.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.account.TrackedJob;
import com.cyridor.app.duration.StatusTextMapper;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.Leg;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.timing.TimeFormat;

final class JobListItemView extends LinearLayout {

	private TextView toDetailText;
	private TextView infoText;
	private TextView statusText;
	private TextView whenText;
	private TextView fromText;
	private TextView toText;
	private LinearLayout infoLayout;
	final ActiveJobAdapter adapter;

	public JobListItemView(ActiveJobAdapter adapter, Context context, TrackedJob trackedJob) {
		super(context);
		this.adapter = adapter;

		this.setOrientation(LinearLayout.VERTICAL);
		inflate(context, R.layout.view_job_list_item, this);

		fromText = (TextView) this.findViewById(R.id.from);
		toText = (TextView) this.findViewById(R.id.to);
		whenText = (TextView) this.findViewById(R.id.when);
		infoText = (TextView) this.findViewById(R.id.info);
		statusText = (TextView) this.findViewById(R.id.li_job_status_tv);
		// This looks up the same id as toText, so the visibility set in bind shows or hides the
		// destination text itself.
		toDetailText = (TextView) this.findViewById(R.id.to);

		infoLayout = (LinearLayout) this.findViewById(R.id.qj_item_info_layout);

		this.setBackgroundColor(getResources().getColor(R.color.brand_background_section));
		this.setPadding(5, 5, 5, 5);

		fromText.setTextColor(getResources().getColor(R.color.brand_text_title));
		toText.setTextColor(getResources().getColor(R.color.brand_text_title));
		whenText.setTextColor(getResources().getColor(R.color.brand_text_title));
		infoText.setTextColor(getResources().getColor(R.color.brand_text_title));
		statusText.setTextColor(getResources().getColor(R.color.brand_text_title));

		bind(trackedJob);
	}

	public final void bind(TrackedJob trackedJob) {
		if (trackedJob != null) {
			if (trackedJob.job != null) {
				RoutedJob routedJob = trackedJob.job;

				Leg leg = trackedJob.job.route;
				if (leg != null) {
					fromText.setText(leg.fromText);
					toText.setText(leg.toText);
				}

				// The destination is hidden when there is no leg or the leg's destination is not
				// set; INVISIBLE keeps its space.
				this.toDetailText.setVisibility(leg != null && routedJob.route.to.isSet() ? View.VISIBLE : View.INVISIBLE);

				statusText.setText(StatusTextMapper.jobStatusResId(routedJob.vehicleState));
				whenText.setText(TimeFormat.formatRelativeTime(routedJob.scheduledTime, trackedJob.timezoneOffset));
				if (routedJob.extra != null) {
					infoText.setText(routedJob.extra.info);
				}
				// The info area is taken out of the layout (GONE) when there is no extra or its
				// info text is empty.
				infoLayout.setVisibility(routedJob.extra == null || routedJob.extra.info.length() <= 0 ? View.GONE : View.VISIBLE);
			}
		}
	}
}
