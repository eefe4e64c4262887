package com.cyridor.app.base.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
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
		// A color of 0 is fully transparent, so the window draws no background of its own.
		ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
		getWindow().setBackgroundDrawable(colorDrawable);
		setContentView(R.layout.activity_country_selection);

		countryAdapter = new TextListAdapter(this);
		countryListView = (ListView) findViewById(R.id.countryListView);
		countryListView.setAdapter(countryAdapter);
		countryListView.setOnItemClickListener(new CountrySelectionActivity$1(this));

		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> isoCodes = new ArrayList<String>();

		// Names and ISO codes are filled in step, so position i holds the same country in both
		// lists. The click listener reads the ISO code back as the subtitle.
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
		// Finishing without setResult leaves the caller with RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			if (getResources().getBoolean(R.bool.view_animations))
			{
				// Must follow finish() directly to replace the default close animation.
				overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
