/*
 * Lists every entry of CountryCodes.countryList. When one is tapped, its name, ISO code and dial
 * code go back to the calling activity in a RESULT_OK intent. onCreate fills the adapter with two
 * index-aligned lists, names as titles and ISO codes as subtitles. The click listener reads both
 * back by position and uses the ISO code to look up the dial code in CountryCodes.countriesByIso.
 * Back and a selection both close with the same slide-out animation when the view_animations flag
 * is on.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyridor.app.adapters.TextListAdapter;
import com.cyridor.app.duration.CountryCodes;
import com.cyridor.app.duration.CountryEntry;
import com.cyridor.bluegrass.app.R;

import java.util.ArrayList;

/**
 * Country selection page. The selected country is returned to the caller.
 * */
public class CountrySelectionActivity extends Activity
{
	private ListView countryListView;
	private TextListAdapter countryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Alpha 0, so the window background is fully transparent.
		ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
		getWindow().setBackgroundDrawable(colorDrawable);
		setContentView(R.layout.activity_country_selection);

		countryAdapter = new TextListAdapter(this);
		countryListView = (ListView) findViewById(R.id.countryListView);
		countryListView.setAdapter(countryAdapter);
		countryListView.setOnItemClickListener(new CountryClickListener(this));

		// Entry i of names and isoCodes come from the same CountryEntry, which keeps title and
		// subtitle paired at each position.
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> isoCodes = new ArrayList<String>();

		for (CountryEntry ce : CountryCodes.countryList)
		{
			names.add(ce.name);
			isoCodes.add(ce.isoCode);
		}
		countryAdapter.setItems(names, isoCodes);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes without calling setResult, so the caller receives Android's default
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			if (getResources().getBoolean(R.bool.view_animations))
			{
				overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	static final class CountryClickListener implements AdapterView.OnItemClickListener
	{

		CountryClickListener(CountrySelectionActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			com.cyridor.app.adapters.TextListAdapter adapter = (TextListAdapter) ((ListView) parent).getAdapter();
			String countryName = adapter.getTitle(position);
			String countryCode = adapter.getSubtitle(position);
			// The subtitle holds the ISO code, and that code is the key into countriesByIso for
			// the dial code.
			int phoneCode = CountryCodes.countriesByIso.get(countryCode).dialCode;

			Intent result = new Intent();
			result.putExtra("country_name", countryName);
			result.putExtra("country_code", countryCode);
			result.putExtra("phone_code", phoneCode);
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();

			// overridePendingTransition runs after finish() so that it sets the closing animation
			// for this page.
			if (activity.getResources().getBoolean(R.bool.view_animations))
			{
				activity.overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
			}
		}

		final CountrySelectionActivity activity;
	}
}
