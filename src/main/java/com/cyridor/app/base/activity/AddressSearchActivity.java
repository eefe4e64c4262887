/*
 * Lets the user pick an address for a trip stop. The text in the input is sent to a geocoder, and
 * the matches are shown in one list together with the user's favorites and recent places. When the
 * pickup stop has a node, two geocoder searches run, one limited to a box around it and one open.
 * onForwardResult then merges the two answers using the merging flag and pendingAddresses.
 * Choosing a row either returns the address and requestType to the calling activity or, for
 * favorites and history rows with no caller, opens the new-ride screen. Favorites and recents
 * changes trigger list refreshes through listeners held only while the activity is resumed.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.account.FavoritesListener;
import com.cyridor.app.account.RecentLocationsListener;
import com.cyridor.app.adapters.AddressListAdapter;
import com.cyridor.app.adapters.AddressResultsAdapter;
import com.cyridor.app.adapters.FavoritesAdapter;
import com.cyridor.app.adapters.SectionedPlacesAdapter;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.address.AddressStop;
import com.cyridor.datatypes.address.LocationNode;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.GeocodeCallback;
import com.cyridor.geocode.GeocoderService;
import com.cyridor.geocode.LocationFix;
import com.cyridor.geocode.NamedPlace;

import java.util.List;

public class AddressSearchActivity extends Activity implements RecentLocationsListener, FavoritesListener, GeocodeCallback {
	/**
	 * The application object, cast in onCreate. All route, location, session and storage services
	 * come from it.
	 */
	CyriDorAppBase app;
	EditText addressInput;
	ImageView backspaceImage;
	
    private FavoritesAdapter favoritesAdapter;
    private AddressListAdapter historyAdapter;
    
	private AddressResultsAdapter searchResultsAdapter;
	private SectionedPlacesAdapter resultsAdapter;
	private ListView resultsList;
	private Button searchButton;


	private GeocoderService geocoder = null;
	/**
	 * Which stop the search is for, taken from the launch intent's type extra and 0 unless given.
	 * The value 1 centres the lists on the pickup's fix, and the value is returned with the chosen
	 * address.
	 */
	int requestType = 0;
	
	/**
	 * currentQuery is the last searched or restored text and is saved as address. currentStop is
	 * the pickup node at the last search and decides whether one or two answers are expected.
	 * pendingAddresses and merging hold the first of two answers until the second arrives.
	 */
	private String currentQuery;
	private LocationNode currentStop;
	private List<Address> pendingAddresses;
	private boolean merging = false;
	
	/**
	 * Reads the input text and queues geocoder lookups with this activity as callback. How many
	 * are queued depends on whether the pickup stop has a node now, and onForwardResult relies on
	 * that count through currentStop.
	 */
	final void searchAddress() {
		this.currentStop = app.getRoutePlanner().getStop(0).getNode();
		
		if(currentStop != null){
			new GeoPoint(1.0, 1.0);
			
			//Set the location specific corners of the bounds
			GeoPoint center = currentStop.getFix().getPosition();
			// The box reaches 0.125 degrees each way from the pickup. For example, lon 10.0 and
			// lat 50.0 give southwest (9.875, 49.875) and northeast (10.125, 50.125). Both a
			// bounded and an open search are queued, so onForwardResult is called twice.
			GeoPoint northeast = new GeoPoint(center.lon + 0.125, center.lat + 0.125);
			GeoPoint southwest = new GeoPoint(center.lon - 0.125, center.lat - 0.125);
			
			currentStop.getFix();
			
			currentQuery = getAddressText();
			geocoder.enqueueBoundedForward(currentQuery, southwest, northeast, this, 0);
			geocoder.enqueueForward(currentQuery, this, 0);
		}else{
			currentQuery = getAddressText();
			geocoder.enqueueForward(currentQuery, AddressSearchActivity.this, 0);
		}
		// Status 1 only shows the searching toast; the list is updated when the answers arrive.
		showStatus(1);
	}

	
	@Override
	public final void onReverseResult(Address address, GeoPoint location, Object param) {
	}
	
	/**
	 * With two searches, the answers are not told apart: whichever comes first is stored, and the
	 * second is merged into it.
	 */
	@Override
	public final void onForwardResult(List<Address> addresses) {
		if (currentStop == null) {
			//Only the plain forward search was enqueued, so we just display all the addresses that were found
			showAddresses(addresses);
			showStatus(addresses.size()>0 ? 0 : 2);
		} else {
			if (!merging) {
				//Two searches were enqueued, so keep the first result to merge it with the second
				merging = true;
				// pendingAddresses refers to the geocoder's first list, and the merge below adds
				// to that list directly.
				pendingAddresses = addresses;
			} else if (merging) {
				//Merge the second result without keeping duplicates
				merging = false;
				// Addresses count as duplicates when their toString() texts are equal. Because
				// pendingAddresses grows during the loop, repeats inside the second list also
				// collapse. For example, first [A, B] and second [B, C, C] give [A, B, C].
				for (Address potaddr : addresses) {
					boolean add = true;
					for (Address comparetoaddr : pendingAddresses) {
						if (potaddr.toString().equals(comparetoaddr.toString())) {
							add =false;
						}
					}
					if (add) {
						pendingAddresses.add(potaddr);
					}
				}
				// showAddresses sets status 0 first, so the following call only adds the
				// no-results toast when the merged list is empty.
				showAddresses(pendingAddresses);
				showStatus(pendingAddresses.size() > 0 ? 0 : 2);
				return;
			}
		}
	}

	private String getAddressText() {
		String addressText = ((EditText) findViewById(R.id.addressEditText)).getText().toString();
		
		return addressText;
	}

	/**
	 * Puts the address value from a bundle into the input with the cursor at the end. A missing
	 * value becomes an empty string, so currentQuery is not null after this.
	 */
	private void restoreAddress(Bundle extras) {
		currentQuery = extras.getString("address");
		currentQuery = currentQuery != null ? currentQuery : "";
		this.addressInput.setText(currentQuery);
		this.addressInput.setSelection(this.addressInput.getText().length());
	}
	
	private void showAddresses(List<Address> addresses) {
		
		LocationFix centeron = new LocationFix(app.getLocationProvider().getLocation());
		
		// Results are centred on the device location, or on the pickup's fix when requestType is
		// 1. A pickup without a node throws inside the try; the exception is caught and the device
		// location is kept.
		if(requestType == 1){
			try{
				centeron = app.getRoutePlanner().getStop(0).getNode().getFix();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		
		searchResultsAdapter.setAddresses(addresses, centeron);
		showStatus(0);
	}
	
	private void setSuggestions(List<NamedPlace> favorites) {
		LocationFix defaultcenter = new LocationFix(app.getLocationProvider().getLocation());
		// For requestType 1 the pickup's fix is used when the pickup stop has a node; otherwise
		// the device location is kept.
		LocationFix centeron = requestType == 1 && app.getRoutePlanner().getStop(0).getNode() != null ? app.getRoutePlanner().getStop(0).getNode().getFix() : defaultcenter;
		
		favoritesAdapter.setFavorites(favorites, centeron);
	}
	
	private void setHistoryItems(List<NamedPlace> items) {
		LocationFix defaultcenter = new LocationFix(app.getLocationProvider().getLocation());
		// Same centre rule as setSuggestions and showAddresses; change all three together so every
		// section uses one centre.
		LocationFix centeron = requestType == 1 && app.getRoutePlanner().getStop(0).getNode() != null ? app.getRoutePlanner().getStop(0).getNode().getFix() : defaultcenter;
		
		historyAdapter.setPlaces(items, centeron);
	}
	
	/**
	 * Code 0 shows the list and hides the no-match and loading panels, codes 1 and 2 only show a
	 * toast, and other codes change no view. Every call ends by setting the list's adapter again.
	 */
	private void showStatus(int statuscode) {
		switch (statuscode) {
		case 0: //show results
			resultsList.setVisibility(View.VISIBLE);
			findViewById(R.id.noMatchLinearLayout).setVisibility(View.GONE);
			findViewById(R.id.loadingLinearLayout).setVisibility(View.GONE);
			break;
		case 1: //searching
			Toast.makeText(AddressSearchActivity.this, R.string.searching_ppp, Toast.LENGTH_SHORT).show();
			break;
		case 2: //no results
			Toast.makeText(AddressSearchActivity.this, R.string.no_address_text, Toast.LENGTH_SHORT).show();
			break;
		}
		updateResultsAdapter();
	}

	/**
	 * Reloads favorites and recents and re-applies the current search results, so all three
	 * sections get a fresh centre. showAddresses also makes the list visible.
	 */
	private void refreshAll() {
		this.setSuggestions(this.app.getFavoritesManager().getFavorites().locations);
		this.setHistoryItems(this.app.getRecentLocations().getStore().locations);
		this.showAddresses(this.searchResultsAdapter.getAddresses());
		updateResultsAdapter();
	}
	
	/**
	 * Setting the same sectioned adapter again makes the ListView rebuild its rows from the three
	 * section adapters.
	 */
	private void updateResultsAdapter() {
		resultsList.setAdapter(resultsAdapter);
	}
	
	@Override
	public final void onStorageResult(int code) {
		// Only codes 0 and 4 refresh the lists; other codes are ignored, in this handler and in
		// onFavoritesChanged alike.
		switch (code) {
		case 0:
		case 4:
			this.refreshAll();
			break;
		}
	}

	@Override
	public final void onFavoritesChanged(int code) {
		switch (code) {
		case 0:
		case 4:
			this.refreshAll();
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 with RESULT_OK carries an address extra, which replaces the query and is
		// searched at once. Other codes and results are ignored.
		switch (requestCode) {
		case 0:
			if (resultCode == android.app.Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				restoreAddress(extras);
				searchAddress();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
		getWindow().setBackgroundDrawable(transparent);
		setContentView(R.layout.activity_address_search);
		findViewById(R.id.noMatchLinearLayout).setVisibility(View.GONE);
		findViewById(R.id.loadingLinearLayout).setVisibility(View.GONE);
		// The application class must be CyriDorAppBase or a subclass, or this cast throws.
		app = (CyriDorAppBase) getApplicationContext();
		geocoder = new GeocoderService(AddressSearchActivity.this);
		addressInput = ((EditText) findViewById(R.id.addressEditText));
		
		// Any editor action hides the soft keyboard and runs the search. Returning true marks the
		// action as handled.
		addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager inputManager = (InputMethodManager) AddressSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.hideSoftInputFromWindow(AddressSearchActivity.this.addressInput.getWindowToken(), 0);
				searchAddress();
				return true;
			}
				});
		
		addressInput.addTextChangedListener(new TextWatcher(){
		   @Override
		   public void afterTextChanged(Editable s) {
		   }
		 
		   @Override
		   public void beforeTextChanged(CharSequence s, int start,
		    int count, int after) {		    
		   }
		 
		   @Override
		   public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
			   
			   // backspaceImage is only assigned further down. This works because the first text
			   // change comes from restoreAddress, which runs after that assignment.
			   if(AddressSearchActivity.this.addressInput.length()>0){
				   AddressSearchActivity.this.backspaceImage.setVisibility(View.VISIBLE);
			   }else{
				   AddressSearchActivity.this.backspaceImage.setVisibility(View.GONE);
			   }
			   
		   }
		});
		
		backspaceImage = (ImageView) findViewById(R.id.backspaceImageView);
		backspaceImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddressSearchActivity.this.addressInput.setText("");
			}
		});
		
		searchButton = (Button) findViewById(R.id.addressSearchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchAddress();
			}
		});
		
		searchResultsAdapter = new AddressResultsAdapter(AddressSearchActivity.this);
        favoritesAdapter = new FavoritesAdapter(AddressSearchActivity.this);
        historyAdapter = new AddressListAdapter(AddressSearchActivity.this);
        // Sections are, in order, search results, favorites and history. Header items 0, 1 and 2
        // name them in the click handler below.
        resultsAdapter = new SectionedPlacesAdapter(this.searchResultsAdapter, this.favoritesAdapter, this.historyAdapter, this);
		resultsList = ((ListView) findViewById(R.id.resultsListView));
		resultsList.setAdapter(resultsAdapter);

		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				SectionedPlacesAdapter sectionsAdapter = (SectionedPlacesAdapter) ((ListView) parent).getAdapter();
				// View types 1, 2 and 3 select the section; any other view type does nothing.
				int type = sectionsAdapter.getItemViewType(pos);
				
				
				switch (type) {
				case 1: { //search result
					// Row indices subtract one header row per section plus the rows of earlier
					// sections. A result is at pos - 1, a favorite at pos - 2 - results, and a
					// history item at pos - 3 - favorites - results. With 4 results and 2
					// favorites, pos 6 is favorite 0 and pos 9 is history item 0.
					Address addr = ((AddressResultsAdapter) sectionsAdapter.sections.get(sectionsAdapter.headers.getItem(0))).getAddress(pos -  1);
					AddressStop stop = new AddressStop(addr);
					StopHolder ps = new StopHolder(requestType);
					ps.setNode(stop);
					
					// An address that leaves the holder without a node is refused with a toast.
					// Otherwise it is returned with requestType, whether or not there is a calling
					// activity.
					if (ps.hasNode()) {
						Intent returningIntent = new Intent();
						
						returningIntent.putExtra("address", addr);
						returningIntent.putExtra("type", requestType);
						AddressSearchActivity.this.setResult(android.app.Activity.RESULT_OK, returningIntent);
						finish();
						if (getResources().getBoolean(R.bool.view_animations)) {
                            overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
                        }
					} else {
						Toast.makeText(AddressSearchActivity.this, R.string.invalid_address,Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 2: { //favorite
					FavoritesAdapter favothis = (FavoritesAdapter) sectionsAdapter.sections.get(sectionsAdapter.headers.getItem(1));
					AddressResultsAdapter favotheirs = (AddressResultsAdapter) sectionsAdapter.sections.get(sectionsAdapter.headers.getItem(0));
					NamedPlace fav = favothis.getFavorite(pos - 2 - favotheirs.getCount());
					
					// Favorite places are converted to an Address through the recent-locations
					// store, and history places through the favorites manager.
					Address addr = app.getRecentLocations().toAddress(fav);
					AddressStop stop = new AddressStop(addr);
					StopHolder ps = new StopHolder(requestType);
					ps.setNode(stop);
					if (ps.hasNode()) {
						Intent returningIntent = new Intent();
						
						returningIntent.putExtra("address", addr);
						returningIntent.putExtra("type", requestType);
						
						
						// Unlike search results, favorites and history rows check for a caller.
						// Without one, the address goes to NewRideFragmentActivity instead of
						// being returned.
						if (getCallingActivity() == null) {
							//Then we're not on our way to New Ride, so go there, else bounce to the previous activity.
							Intent nextIntent = new Intent(AddressSearchActivity.this, NewRideFragmentActivity.class );
							nextIntent.putExtra("address", addr);
							startActivity(nextIntent);
							if (getResources().getBoolean(R.bool.view_animations)) {
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
							finish();
						} else {
							AddressSearchActivity.this.setResult(android.app.Activity.RESULT_OK, returningIntent);
							finish();
							if (getResources().getBoolean(R.bool.view_animations)) {
                                overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
                            }
						}
					} else {
						Toast.makeText(AddressSearchActivity.this, R.string.invalid_address, Toast.LENGTH_SHORT).show();
						// A rejected favorite or history row also clears the route planner's
						// address for this requestType.
						app.getRoutePlanner().setAddress(null, requestType);
					}
					break;
				}
				case 3: { //history
					AddressListAdapter histothis = (AddressListAdapter) sectionsAdapter.sections.get(sectionsAdapter.headers.getItem(2));
					FavoritesAdapter favothis = (FavoritesAdapter) sectionsAdapter.sections.get(sectionsAdapter.headers.getItem(1));
					AddressResultsAdapter favotheirs = (AddressResultsAdapter) sectionsAdapter.sections.get(sectionsAdapter.headers.getItem(0));
					
					NamedPlace histo = histothis.getPlace(pos - 3 - favothis.getCount() - favotheirs.getCount());
					
					Address addr = app.getFavoritesManager().toAddress(histo);	
					AddressStop stop = new AddressStop(addr);
					StopHolder ps = new StopHolder(requestType);
					ps.setNode(stop);
					
					if (ps.hasNode()) {
						Intent returningIntent = new Intent();
						
						returningIntent.putExtra("address", addr);
						returningIntent.putExtra("type", requestType);
						
						if (getCallingActivity() == null) {
							//Then we're not on our way to New Ride, so go there, else bounce to the previous activity.
							Intent nextIntent = new Intent(AddressSearchActivity.this, NewRideFragmentActivity.class );
							nextIntent.putExtra("address", addr);
							startActivity(nextIntent);
							if(getResources().getBoolean(R.bool.view_animations)){
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							}
							finish();
						} else {
							AddressSearchActivity.this.setResult(android.app.Activity.RESULT_OK, returningIntent);
							finish();
							if(getResources().getBoolean(R.bool.view_animations)){
								overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
							}
						}
					} else {
						Toast.makeText(AddressSearchActivity.this, R.string.invalid_address, Toast.LENGTH_SHORT).show();
						app.getRoutePlanner().setAddress(null, requestType);
					}
					break;
				}
				}
			}
			
		});
		
		// Launching without extras leaves extras null. The exception is caught, so requestType
		// stays 0 and the input stays empty.
		try {
			Bundle extras = getIntent().getExtras();
			requestType = extras.getInt("type");
			restoreAddress(extras);
		} catch( NullPointerException e) {
			e.printStackTrace();
		}
		// Saved state is applied after the intent, so on recreation the saved query and results
		// win over the launch extras.
		if (savedInstanceState != null) {
			showAddresses(savedInstanceState.getParcelableArrayList("addresses"));
			restoreAddress(savedInstanceState);
		}
		
		// Favorites and recents are only listed for a logged-in user with a non-empty list;
		// otherwise those sections are not filled here.
		if (this.app.getSession().isLoggedIn()
                && this.app.getFavoritesManager().getFavorites().locations != null
                && !this.app.getFavoritesManager().getFavorites().locations.isEmpty()) {
			this.setSuggestions(this.app.getFavoritesManager().getFavorites().locations);
		}
		if (this.app.getSession().isLoggedIn() &&
                this.app.getRecentLocations().getStore().locations!=null &&
                !this.app.getRecentLocations().getStore().locations.isEmpty()) {
			this.setHistoryItems(this.app.getRecentLocations().getStore().locations);
		}
		
		updateResultsAdapter();
	}
	
	/**
	 * Back finishes the activity directly so the slide-out animation can be applied, and returns
	 * false instead of passing the key on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (getResources().getBoolean(R.bool.view_animations)) {
				overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
			}
			return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Listeners are held only between onResume and onPause, so storage and favorites changes
	 * refresh the lists only while this screen is in front. The add and remove calls must stay
	 * paired.
	 */
	@Override
	protected void onPause() {
		this.app.getRecentLocations().removeListener(this);
		this.app.getFavoritesManager().removeListener(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		this.app.getRecentLocations().addListener(this);
		this.app.getFavoritesManager().addListener(this);
		super.onResume();
	}
	
	
	
	/**
	 * Saves the current results under addresses and currentQuery under address, the keys that
	 * onCreate and restoreAddress read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("launchedit", false);
		outState.putParcelableArrayList("addresses", searchResultsAdapter.getAddresses());
		outState.putString("address", this.currentQuery);
	}
}
