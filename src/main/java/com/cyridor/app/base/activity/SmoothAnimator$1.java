package com.cyridor.app.base.activity;

final class SmoothAnimator$1 implements Runnable 
	{

		final SmoothAnimator owner;
		SmoothAnimator$1(SmoothAnimator smoothanimator) 
		{
			owner = smoothanimator;
		}

		@Override
		public final void run() {

			owner.step++;
			// f runs from 1/42 to 1. At step 21, current is halfway between start and target.
			float f = (float) owner.step / 42F;
			SmoothAnimator smoothanimator = owner;
			smoothanimator.current
				=f * owner.target+ (1.0F - f) * owner.start;
			owner.activity.setSpeedSpeedometer(owner.current);
			
			// Stops after step 42, where current equals target.
			if (owner.step < 42) {
				owner.handler.postDelayed(owner.stepRunnable, 70L);
			}
		}
	}
