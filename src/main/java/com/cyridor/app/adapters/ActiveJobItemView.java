/*
 * Shows one active job as a row: booking number, relative scheduled time, status text and pick-up
 * and drop-off addresses. The constructor inflates the layout, looks up the text views once and
 * then calls bind. An adapter can call bind again to reuse the row for another entry.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.duration.StatusTextMapper;
import com.cyridor.bluegrass.app.R;
import com.cyridor.timing.TimeFormat;

public final class ActiveJobItemView extends LinearLayout {
	private TextView whenText;
	private TextView bookedText;
	private TextView statusText;
	private TextView pickUpText;
	private TextView dropOffText;
	private LinearLayout dropOffLayout;
	final RecentAdapter adapter;

	public ActiveJobItemView(RecentAdapter adapter, Context context, ActiveJobEntry activeJobEntry) {
		super(context);
		this.adapter = adapter;
		inflate(context, R.layout.view_active_job_list_item, this);
		this.bookedText = (TextView)findViewById(R.id.bookedTextView);
		this.whenText = (TextView)findViewById(R.id.whenTextView);
		this.statusText = (TextView)findViewById(R.id.statusTextView);
		this.pickUpText = (TextView)findViewById(R.id.pickUpTextView);
		this.dropOffLayout = (LinearLayout)findViewById(R.id.dropOffView);
		this.dropOffText = (TextView)findViewById(R.id.dropOffTextView);
        this.setClickable(true);
        this.setFocusable(true);
        this.setBackgroundResource(android.R.drawable.menuitem_background);
        bind(activeJobEntry);
	}

	public final void bind(ActiveJobEntry jobEntry) {
		// Job id 42 is shown as "#42".
		bookedText.setText("#" + Long.toString(jobEntry.job.job.id));
		whenText.setText(TimeFormat.formatRelativeTime(jobEntry.job.job.scheduledTime, jobEntry.job.timezoneOffset));
		statusText.setText(StatusTextMapper.jobStatusResId(jobEntry.job.job.vehicleState));
		pickUpText.setText(jobEntry.job.job.route.fromText);
		// INVISIBLE rather than GONE keeps the space of the drop-off area. When it is hidden, a
		// recycled row keeps its previous drop-off text underneath.
		if (jobEntry.job.job.route.to.isSet()){
			dropOffText.setText(jobEntry.job.job.route.toText);
			dropOffLayout.setVisibility(View.VISIBLE);
		}else{
			dropOffLayout.setVisibility(View.INVISIBLE);
		}
	}
}
