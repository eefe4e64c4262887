package com.cyridor.app.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyridor.app.adapters.TextListAdapter;
import com.cyridor.app.duration.CountryCodes;
import com.cyridor.bluegrass.app.R;

final class CountrySelectionActivity$1 implements AdapterView.OnItemClickListener
{
	
	CountrySelectionActivity$1(CountrySelectionActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		com.cyridor.app.adapters.TextListAdapter adapter = (TextListAdapter) ((ListView) parent).getAdapter();
		String countryName = adapter.getTitle(position);
		String countryCode = adapter.getSubtitle(position);
		// The lookup result is used without a check, so every ISO code in the list must be a key
		// in countriesByIso.
		int phoneCode = CountryCodes.countriesByIso.get(countryCode).dialCode;
		
		// The caller reads the result through these three extra keys.
		Intent result = new Intent();
		result.putExtra("country_name", countryName);
		result.putExtra("country_code", countryCode);
		result.putExtra("phone_code", phoneCode);
		// The result is set before finish() so it is delivered to the caller.
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
		
		if (activity.getResources().getBoolean(R.bool.view_animations))
		{
			activity.overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
		}
	}
	
	final CountrySelectionActivity activity;
}
