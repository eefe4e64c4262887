package com.cyridor.app.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyridor.app.account.FavoritesManager;
import com.cyridor.app.adapters.FavoritesAdapter;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.address.AddressStop;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.geocode.NamedPlace;

final class FavoriteSelectionActivity$1 implements AdapterView.OnItemClickListener
{
	
	FavoriteSelectionActivity$1(FavoriteSelectionActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		NamedPlace favorite = ((FavoritesAdapter) ((ListView) parent).getAdapter()).getFavorite(position);
		activity.appBase.getSettingsManager();
		Address address = FavoritesManager.toAddress(favorite);
		AddressStop node = new AddressStop(address);
		
		// The holder is keyed by the same request type the caller passed in.
		StopHolder holder = new StopHolder(activity.requestType);
		holder.setNode(node);
		// If setNode keeps no node, the favorite is an invalid address. The booking stop for this
		// type is then cleared, and the page stays open.
		if (!holder.hasNode())
		{
			Toast.makeText(activity, R.string.invalid_address, Toast.LENGTH_SHORT).show();
			activity.appBase.getBookingManager().setStop(null, activity.requestType);
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("address", address);
			// The type is echoed back so the caller knows which stop the address is for.
			intent.putExtra("type", activity.requestType);
			
			// getCallingActivity is null when the page was started without startActivityForResult.
			if (activity.getCallingActivity() == null)
			{
				/* No caller waits for a result: open a new ride with the address instead */
				Intent result = new Intent(activity, NewRideFragmentActivity.class);
				result.putExtra("address", address);
				activity.startActivity(result);
				// The slide animation must follow startActivity directly.
				if (activity.getResources().getBoolean(R.bool.view_animations))
				{
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				activity.finish();
			}
			else
			{
				// The result is set before finish() so the caller receives the address.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				
				if (activity.getResources().getBoolean(R.bool.view_animations))
				{
					activity.overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
				}
			}
		}
	}
	
	final FavoriteSelectionActivity activity;
}
