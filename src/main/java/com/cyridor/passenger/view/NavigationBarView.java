/*
 * Hosts a top bar with a title, a left and a right button and a progress bar, all inflated from
 * one layout, and animates those parts in and out. The button hide methods fade a button out, and
 * their animation listeners then call the matching show method, so the button fades straight back
 * in. Hiding the left button also fades the title out and back and calls every registered
 * Refreshable in between. setProgress scales its argument against the total stored by
 * setProgressTotal and does nothing until setProgressEnabled(true) has been called.
 */
package com.cyridor.passenger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyridor.bluegrass.app.R;
import com.cyridor.passenger.view.listener.Refreshable;

import java.util.ArrayList;

public class NavigationBarView extends FrameLayout {
	private TextView titleView;
	private Button leftButton;
	private Button rightButton;
	/**
	 * Denominator for setProgress; it must be non-zero before setProgress runs with progress
	 * enabled, or the integer division throws ArithmeticException.
	 */
	private int progressTotal;
	private boolean progressEnabled;
	
	/**
	 * Called in insertion order by refreshListeners; a listener added twice is called twice.
	 */
	private ArrayList<Refreshable> listeners = new ArrayList<Refreshable>();
	
	public NavigationBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public NavigationBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public NavigationBarView(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * All three constructors end here. In the layout editor isInEditMode is true and the lookups
	 * are skipped, so titleView and both buttons stay null there.
	 */
	private void initView(Context context) {
		inflate(context, R.layout.view_navigation_bar, this);
		if (!this.isInEditMode()) {
			this.titleView = (TextView) this.findViewById(R.id.navigationBarTitle);
			this.leftButton = (Button) this.findViewById(R.id.navigationBarButtonLeft);
			this.rightButton = (Button) this.findViewById(R.id.navigationBarButtonRight);
		}
	}
	
	
	/**
	 * Fades the title from opaque to transparent over 300 ms; fill-after on both the alpha and the
	 * set holds it at alpha 0 after the end instead of snapping back.
	 */
	public final void hideTitle() {
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new DecelerateInterpolator());
		fadeOut.setDuration(300);
		fadeOut.setFillAfter(true);
		
		AnimationSet fadeSet = new AnimationSet(true);
		fadeSet.addAnimation(fadeOut);
		fadeSet.setFillAfter(true);
		titleView.startAnimation(fadeSet);
	}
	
	/**
	 * overrideOffset picks the delay before the 300 ms fade-in: false waits 300 ms, so the title
	 * is fully shown at 600 ms; true waits 100 ms, so it is done at 400 ms.
	 */
	public final void showTitle(boolean overrideOffset) {
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		fadeIn.setDuration(300);
		
		if (!overrideOffset) {
			fadeIn.setStartOffset(300);
		} else {
			fadeIn.setStartOffset(100);
		}
		
		fadeIn.setFillAfter(true);
		AnimationSet fadeSet = new AnimationSet(true);
		fadeSet.addAnimation(fadeIn);
		fadeSet.setFillAfter(true);
		
		titleView.startAnimation(fadeSet);
	}
	
	public final void setProgressTotal(int total) {
		this.progressTotal = total;
	}
	
	/**
	 * Maps progress onto the bar's own range: with getMax 100, progressTotal 4 and progress 1,
	 * 100*1/4 gives 25. Multiplying before dividing leaves integer truncation to the last step.
	 * The bar is looked up again on every call.
	 */
	public final void setProgress(int progress) {
		ProgressBar bar = (ProgressBar) this.findViewById(R.id.progressBar);
		if (this.progressEnabled) {
			bar.setProgress((bar.getMax() * progress) / this.progressTotal);
		}
	}
	
	/**
	 * Sets the bar to GONE only while progress is disabled; with progress enabled the call leaves
	 * the bar as it is.
	 */
	public final void hideProgress() {
		ProgressBar bar = (ProgressBar) this.findViewById(R.id.progressBar);
		if (!this.progressEnabled) {
			bar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Slides the left button in from 25 px right of its place while fading it in. With
	 * overrideOffset false the slide starts at 200 ms and the fade at 300 ms; with true the slide
	 * starts at once and the fade at 100 ms.
	 */
	public final void showLeftButton(boolean overrideOffset) {
		Animation exposeButton = new TranslateAnimation(25, 0, 0, 0);
		exposeButton.setInterpolator(new AccelerateInterpolator());
		exposeButton.setDuration(300);
		if (!overrideOffset) {
			exposeButton.setStartOffset(200);
		}
		
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		fadeIn.setDuration(300);
		if (!overrideOffset) {
			fadeIn.setStartOffset(300);
		} else {
			fadeIn.setStartOffset(100);
		}
		fadeIn.setFillAfter(true);
		
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(exposeButton);
		animationSet.addAnimation(fadeIn);
		animationSet.setFillAfter(true);
		
		leftButton.startAnimation(animationSet);
	}
	
	/**
	 * The translate from 0 to 0 moves nothing, so only the 300 ms fade-out shows. The button is
	 * disabled before the animation starts, so it takes no clicks while fading.
	 */
	public final void hideLeftButton() {
		Animation exposeButton = new TranslateAnimation(0, 0, 0, 0);
		exposeButton.setInterpolator(new DecelerateInterpolator());
		exposeButton.setDuration(300);
		
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new DecelerateInterpolator());
		fadeOut.setDuration(300);
		
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(exposeButton);
		animationSet.addAnimation(fadeOut);
		animationSet.setFillAfter(true);
		
		leftButton.setEnabled(false);
		
		final NavigationBarView self = this;
				
		animationSet.setAnimationListener(new AnimationListener() {

			// Listeners refresh while the button and the title are both faded out, then both fade
			// back in after the short 100 ms delay.
			@Override
			public void onAnimationEnd(Animation arg0) {
				self.refreshListeners();
				self.showLeftButton(true);
				self.showTitle(true);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			// The title fades out over the same 300 ms as the button.
			@Override
			public void onAnimationStart(Animation arg0) {
				self.hideTitle();
			}
			
		});
		
		leftButton.startAnimation(animationSet);
	}
	
	/**
	 * Mirror of showLeftButton, sliding in from 25 px to the left with the same delays.
	 */
	public final void showRightButton(boolean overrideOffset) {
		Animation exposeButton = new TranslateAnimation(-25, 0, 0, 0);
		exposeButton.setInterpolator(new AccelerateInterpolator());
		exposeButton.setDuration(300);
		if (!overrideOffset) {
			exposeButton.setStartOffset(200);
		}
		
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		fadeIn.setDuration(300);
		if (!overrideOffset) {
			fadeIn.setStartOffset(300);
		} else {
			fadeIn.setStartOffset(100);
		}
		fadeIn.setFillAfter(true);
		
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(exposeButton);
		animationSet.addAnimation(fadeIn);
		animationSet.setFillAfter(true);
		
		rightButton.startAnimation(animationSet);
	}
	
	/**
	 * Like hideLeftButton, but it touches neither the title nor the listeners; at the end the
	 * right button fades straight back in through showRightButton(true).
	 */
	public final void hideRightButton() {
		Animation exposeButton = new TranslateAnimation(0, 0, 0, 0);
		exposeButton.setInterpolator(new DecelerateInterpolator());
		exposeButton.setDuration(300);
		
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new DecelerateInterpolator());
		fadeOut.setDuration(300);
		
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(exposeButton);
		animationSet.addAnimation(fadeOut);
		animationSet.setFillAfter(true);
		
		rightButton.setEnabled(false);
				
		animationSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				showRightButton(true);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationStart(Animation arg0) {}
			
		});
		
		rightButton.startAnimation(animationSet);
	}
	
	public final void setProgressEnabled(boolean enabled) {
		this.progressEnabled = enabled;
	}
	
	public final void addListener(Refreshable listener) {
		listeners.add(listener);
	}
	
	/**
	 * A listener that adds a listener during this loop makes the iterator throw
	 * ConcurrentModificationException.
	 */
	public final void refreshListeners() {
		for (Refreshable l :listeners) {
			l.refresh();
		}
	}
	
	/**
	 * Both getters return null in layout-editor mode, since initView skips the lookups there.
	 */
	public final Button getLeftButton() {
		return this.leftButton;
	}
	
	public final Button getRightButton() {
		return this.rightButton;
	}
}
