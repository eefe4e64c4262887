package com.cyridor.bluegrass.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.stub.DispatchRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the app against the dispatch-server stand-in and prints
 * the main menu's visible buttons and texts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenu {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	@Test
	public void start() {
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		// The condition holds at once, so this idles the main looper a single time, running what
		// start-up has posted so far without waiting for any answer.
		DispatchRule.await(() -> true);
		System.out.println("== " + menu.getString(R.string.app_name) + ": main menu ==");
		print(menu.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden or gone group is skipped together with all its children, whatever their own
		// visibility.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			System.out.println(view instanceof Button ? "[" + text + "]" + (view.isEnabled() ? "" : " (disabled)") : text);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
