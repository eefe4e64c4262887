/*
 * Eases the speed shown on the ride tracker's speedometer towards a new value over 42 steps, each
 * posted 70 ms apart on a handler. The first value after construction or reset is shown at once.
 * Later values start from whatever is showing and glide to the new target.
 */
package com.cyridor.app.base.activity;

import android.os.Handler;

final class SmoothAnimator {

	boolean animating;
	float current;
	Handler handler;
	int step;
	float target;
	float start;
	Runnable stepRunnable;
	final RideTrackerActivity activity;
	
	SmoothAnimator(final RideTrackerActivity rideTrackerActivity) {
		activity = rideTrackerActivity;
		this.handler = new Handler();
		this.animating = false;
		this.target = 0.0F;
		this.start = 0.0F;
		this.current = 0.0F;
		this.step = 0;
		stepRunnable = new StepRunnable(this);
	}

	/**
	 * After reset, the next animateTo takes the immediate-display branch again.
	 */
	public final void reset() {
		animating = false;
		activity.speedTextView.setText("");
	}

	/**
	 * A new target while already animating cancels the pending step and restarts the glide from
	 * the current value, so a run of updates never jumps.
	 */
	public final void animateTo(final float value) {
		if (animating) {
			start = current;
			target = value;
			handler.removeCallbacks(stepRunnable);
			step = 0;
			handler.postDelayed(stepRunnable, 70L);
		} else {
			animating = true;
			current = value;
			target = value;
			start = value;
			// Setting step to 42 makes the run below compute f = 43/42. With start and target both
			// equal to value, the result is value itself: for 30, 43/42·30 − 1/42·30 = 30. Step
			// then exceeds 42, so nothing is reposted.
			step = 0x2a;
			handler.removeCallbacks(stepRunnable);
			stepRunnable.run();
		}
	}

	static final class StepRunnable implements Runnable 
		{

			final SmoothAnimator owner;
			StepRunnable(SmoothAnimator smoothanimator) 
			{
				owner = smoothanimator;
			}

			@Override
			public final void run() {

				owner.step++;
				float f = (float) owner.step / 42F;
				SmoothAnimator smoothanimator = owner;
				smoothanimator.current
					=f * owner.target+ (1.0F - f) * owner.start;
				owner.activity.setSpeedSpeedometer(owner.current);

				if (owner.step < 42) {
					// With a 70 ms delay a full glide lasts about 42 × 70 ms ≈ 2.9 s.
					owner.handler.postDelayed(owner.stepRunnable, 70L);
				}
			}
		}
}
