/*
 * Lists the user's saved favorite places and hands the tapped one back to the caller, or opens a
 * new ride with it when the activity was not started for a result. Favorites come from the app's
 * FavoritesManager. loadFavorites passes them to the adapter together with a reference location
 * fix, and updateViews then chooses which of three layout groups to show. The activity registers
 * as a FavoritesListener in onResume and unregisters in onPause, so change notifications with
 * flags 0 or 4 reload and redraw the list only while it is in the foreground.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyridor.app.account.FavoritesListener;
import com.cyridor.app.account.FavoritesManager;
import com.cyridor.app.adapters.FavoritesAdapter;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.address.AddressStop;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.geocode.LocationFix;
import com.cyridor.geocode.NamedPlace;

import java.util.List;

/**
 * Favorites list. Returns the selected favorite to the caller.
 * */
public class FavoriteSelectionActivity extends Activity implements FavoritesListener
{
	/**
	 * appBase and requestType are package-private so FavoriteClickListener can read them.
	 */
	CyriDorAppBase appBase;
	private ListView favoriteListView;
	private FavoritesAdapter favoriteAdapter;
	/**
	 * Comes from the "type" extra. A value of 1 takes the location fix from stop 0 (the pickup)
	 * instead of the last device location.
	 */
	int requestType = 0;

	/* Shows either the favorites list, the "no favorites" notice or the "not logged in" notice */
	private void updateViews()
	{
		// Login is checked first. When the user is logged out, the list and the no-favorites group
		// are both hidden, whatever the adapter holds.
		if (appBase.getSession().isLoggedIn())
		{
			findViewById(R.id.notLoggedInLinearLayout).setVisibility(View.GONE);
			if (!favoriteAdapter.getFavorites().isEmpty())
			{
				findViewById(R.id.favoriteListView).setVisibility(View.VISIBLE);
				findViewById(R.id.noFavoritesLinearLayout).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.favoriteListView).setVisibility(View.GONE);
				findViewById(R.id.noFavoritesLinearLayout).setVisibility(View.VISIBLE);
			}
		}
		else
		{
			findViewById(R.id.favoriteListView).setVisibility(View.GONE);
			findViewById(R.id.noFavoritesLinearLayout).setVisibility(View.GONE);
			findViewById(R.id.notLoggedInLinearLayout).setVisibility(View.VISIBLE);
		}
	}

	private void loadFavorites(List<NamedPlace> favorites)
	{
		// The device location is always read first. For requestType 1 it is replaced by the fix of
		// route stop 0, which must therefore already hold a node.
		LocationFix locationFix = new LocationFix(appBase.getLocationProvider().getLocation());

		if (requestType == 1)
		{
			locationFix = appBase.getRoutePlanner().getStop(0).getNode().getFix();
		}

		favoriteAdapter.setFavorites(favorites, locationFix);
	}

	@Override
	public final void onFavoritesChanged(int flag)
	{
		// Flags 0 and 4 both re-read the manager's favorites and refresh the views. Every other
		// flag is ignored.
		switch (flag)
		{
		case 0:
			loadFavorites(appBase.getFavoritesManager().getFavorites().locations);
			updateViews();
			return;
		case 4:
			loadFavorites(appBase.getFavoritesManager().getFavorites().locations);
			updateViews();
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
		getWindow().setBackgroundDrawable(colorDrawable);
		setContentView(R.layout.activity_favorite_selection);

		/* Don't show any of the layout groups */
		findViewById(R.id.favoriteListView).setVisibility(View.GONE);
		findViewById(R.id.noFavoritesLinearLayout).setVisibility(View.GONE);
		findViewById(R.id.notLoggedInLinearLayout).setVisibility(View.GONE);

		// Requires the application class to be CyriDorAppBase.
		appBase = (CyriDorAppBase) getApplicationContext();
		favoriteAdapter = new FavoritesAdapter(this);
		favoriteListView = (ListView) findViewById(R.id.favoriteListView);
		favoriteListView.setAdapter(favoriteAdapter);
		favoriteListView.setOnItemClickListener(new FavoriteClickListener(this));

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// Bundle.getInt returns 0 for a missing key, so requestType then stays 0.
			requestType = bundle.getInt("type");
		}

		// Favorites are loaded only when the user is logged in and the list is non-null and
		// non-empty. Otherwise the adapter is left as constructed, and updateViews shows one of
		// the notices.
		if (!appBase.getSession().isLoggedIn() || appBase.getFavoritesManager().getFavorites().locations == null || appBase.getFavoritesManager().getFavorites().locations.isEmpty())
		{
		}
		else
		{
			loadFavorites(appBase.getFavoritesManager().getFavorites().locations);
		}
		updateViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes without setting a result, so a waiting caller gets RESULT_CANCELED.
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

	@Override
	protected void onPause()
	{
		// Pairs with addListener in onResume, so the manager does not call back into a paused
		// activity.
		appBase.getFavoritesManager().removeListener(this);

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		appBase.getFavoritesManager().addListener(this);

		super.onResume();
	}

	static final class FavoriteClickListener implements AdapterView.OnItemClickListener
	{

		FavoriteClickListener(FavoriteSelectionActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			NamedPlace favorite = ((FavoritesAdapter) ((ListView) parent).getAdapter()).getFavorite(position);
			activity.appBase.getFavoritesManager();
			// Converts the favorite into an Address, which is wrapped as a stop node and also sent
			// on as the "address" extra.
			Address address = FavoritesManager.toAddress(favorite);
			AddressStop node = new AddressStop(address);

			// The holder is built with requestType. hasNode() after setNode decides whether the
			// address counts as usable.
			StopHolder holder = new StopHolder(activity.requestType);
			holder.setNode(node);
			if (!holder.hasNode())
			{
				// On an unusable address the user sees a toast, the route planner's stop for this
				// requestType is set to null, and the page stays open.
				Toast.makeText(activity, R.string.invalid_address, Toast.LENGTH_SHORT).show();
				activity.appBase.getRoutePlanner().setStop(null, activity.requestType);
			}
			else
			{
				Intent intent = new Intent();
				intent.putExtra("address", address);
				intent.putExtra("type", activity.requestType);

				// getCallingActivity() is null when the page was opened with startActivity instead
				// of startActivityForResult, so no caller is waiting for a result.
				if (activity.getCallingActivity() == null)
				{
					/* No caller waits for a result: open a new ride with the address instead */
					Intent result = new Intent(activity, NewRideFragmentActivity.class);
					result.putExtra("address", address);
					activity.startActivity(result);
					if (activity.getResources().getBoolean(R.bool.view_animations))
					{
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					// Finishing after startActivity takes this page off the back stack behind the
					// new ride screen.
					activity.finish();
				}
				else
				{
					// The result carries the address and the requestType it was chosen for.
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
}
