/*
 * Lets the user choose a pickup and an optional destination for a new ride. Each choice is stored
 * as stop 0 or stop 1 in the app's route planner and mirrored into two text fields. Search and map
 * buttons, and taps on the fields, record the stop being edited in activeIndex and start a search
 * activity with request code 1. onActivityResult or onReverseResult writes the returned address
 * into that stop, refreshes the fields and resets activeIndex to -1. initView must run first,
 * because it binds the views and the app reference that the other methods use.
 */
package com.cyridor.app.base.activity.navigationbar.company;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.account.RouteListener;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.AddressSearchActivity;
import com.cyridor.app.base.activity.MapSearchActivity;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.address.AddressStop;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.GeocodeCallback;
import com.cyridor.geocode.GeocoderService;
import com.cyridor.geocode.LocationObserver;

import java.util.List;

public final class NewRideRouteFragment extends NavigationPage implements
		RouteListener, GeocodeCallback, LocationObserver {
	/**
	 * Tells which route stop a pending search result belongs to: 0 for pickup, 1 for destination,
	 * -1 when nothing is pending. It must be set before a search activity starts, because
	 * onActivityResult reads it to choose the stop to overwrite.
	 */
	private int activeIndex = -1;
	CyriDorAppBase app;
	private GeocoderService locationHelper = null;
	private ProgressDialog progressDialog;
	private LinearLayout destinationLayout;
	private Button pickupSearchButton;
	private Button pickupLocationButton;
	private Button pickupFavouriteButton;
	private Button destinationSearchButton;
	private Button destinationLocationButton;
	private Button destinationBackspaceButton;
	private Button destinationFavouriteButton;
	EditText pickupEditText;
	EditText destinationEditText;
	private TextView destinationTextView;

	public NewRideRouteFragment() {
		// Passes the page title, the two button labels, the button backgrounds and four slide
		// animations to NavigationPage, together with three flags whose meaning NavigationPage
		// defines.
		super(R.string.route_, R.string.Cancel, R.string.next,
				R.drawable.button_red, R.drawable.button_blue,
				R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right, true, true, true);
	}

	/**
	 * Returns the Address behind a stop, or null when the stop has no node or its node's asStop
	 * gives null. The search launchers use it to send town and country hints.
	 */
	private static Address addressFrom(StopHolder stopHolder) {
		if (stopHolder.getNode() != null) {
			AddressStop addressStop = stopHolder.getNode().asStop();
			if (addressStop != null) {
				return addressStop.getAddress();
			}
		}

		return null;
	}

	/**
	 * Copies stops 0 and 1 into their fields and turns multi-line descriptions into one line, so
	 * "1 Main St\nTown" becomes "1 Main St, Town". It sets each star button to a filled or outline
	 * icon, depending on whether the stop lies near a saved favourite. A stop without a node
	 * leaves its field and star unchanged, so old text is not cleared here.
	 */
	private void updateAddressViews() {
		StopHolder pickupStop = this.app.getRoutePlanner().getStop(0);
		if (pickupStop.hasNode()) {
			pickupEditText.setText(pickupStop.getNode().describe()
					.replace("\n", ", "));
			if (this.app.getFavoritesManager().isNearFavorite(
					pickupStop.getNode().getFix().getPosition())) {
				pickupFavouriteButton.setText(getResources().getString(
						R.string.fa_star));
			} else {
				pickupFavouriteButton.setText(getResources().getString(
						R.string.fa_star_o));
			}
		}
		StopHolder destinationStop = this.app.getRoutePlanner().getStop(1);
		if (destinationStop.hasNode()) {
			destinationEditText.setText(destinationStop.getNode().describe()
					.replace("\n", ", "));
			if (destinationStop.hasNode()
					&& this.app.getFavoritesManager().isNearFavorite(
							destinationStop.getNode().getFix().getPosition())) {
				destinationFavouriteButton.setText(getResources().getString(
						R.string.fa_star));
			} else {
				destinationFavouriteButton.setText(getResources().getString(
						R.string.fa_star_o));
			}
		}
	}

	/**
	 * Returns false when stop 0 has no node; validateInputs turns that into a toast. Otherwise it
	 * writes the pickup text and then refreshes all address views.
	 */
	private boolean applyPickupAddress() {
		boolean valid = true;
		StopHolder pickupStop = this.app.getRoutePlanner().getStop(0);
		if (pickupStop.hasNode()) {
			pickupEditText.setText(pickupStop.getNode().describe()
					.replace("\n", ", "));
			updateAddressViews();
		} else {
			valid = false;
		}
		return valid;
	}

	/**
	 * Same as applyPickupAddress, but for stop 1 and the destination field.
	 */
	private boolean applyDestinationAddress() {
		boolean valid = true;
		StopHolder destinationStop = this.app.getRoutePlanner().getStop(1);
		if (destinationStop.hasNode()) {
			destinationEditText.setText(destinationStop.getNode().describe()
					.replace("\n", ", "));
			updateAddressViews();
		} else {
			valid = false;
		}
		return valid;
	}

	/**
	 * Runs on every text change in either field. The destination row is shown only once pickup
	 * text exists, and the destination clear button only while destination text exists.
	 */
	public void updateClearButtons() {
		if (pickupEditText.getText().length() > 0) {
			destinationLayout.setVisibility(View.VISIBLE);
		} else {
			destinationLayout.setVisibility(View.GONE);
		}
		if (destinationEditText.getText().length() > 0) {
			destinationBackspaceButton.setVisibility(View.VISIBLE);
		} else {
			destinationBackspaceButton.setVisibility(View.GONE);
		}
	}

	public void setActiveIndex(int index) {
		this.activeIndex = index;
	}

	/**
	 * Stores a reverse-geocoded address as the stop at activeIndex, with its position set to the
	 * queried point, then refreshes that stop's field. activeIndex is reset and the dialog
	 * dismissed even when result is null, so a failed lookup still ends the pending operation.
	 */
	@Override
	public void onReverseResult(Address result, GeoPoint location, Object tag) {
		if (result != null) {
			AddressStop newAddress = new AddressStop(result);
			newAddress.getFix().setPosition(location);

			this.app.getRoutePlanner().setStop(newAddress, this.activeIndex);

			StopHolder activeStop = this.app.getRoutePlanner().getStop(
					this.activeIndex);
			if (activeStop.hasNode()) {
				if (activeIndex == 0) {
					applyPickupAddress();
				} else if (activeIndex == 1) {
					applyDestinationAddress();
				}
			}
		}
		this.activeIndex = -1;
		progressDialog.dismiss();
	}

	/**
	 * Forward geocoding results are ignored on this page.
	 */
	@Override
	public void onForwardResult(List<Address> addresses) {
	}

	@Override
	public void onLocationUpdated(Location location) {
	}

	/**
	 * Binds every view and installs the click handlers, then fills the fields in three layers: a
	 * pickup address passed in the activity's intent, then field text from savedInstanceState,
	 * then the route planner through updateAddressViews. Any exception during setup is printed and
	 * swallowed, which leaves the later views unbound.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		if (this.getActivity() != null) {
			try {
				this.app = ((CyriDorAppBase) this.getActivity()
						.getApplication());

				this.locationHelper = new GeocoderService(this.getActivity());

				// Cancel leaves the flow through forwardAction(-1, null), and a
				// NullPointerException thrown there is ignored.
				this.getLeftButton().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							forwardAction(-1, null);
						} catch (NullPointerException e) {
						}
					}
				});

				// Next advances only when validateInputs passes; validateInputs also shows the
				// toast for a missing stop.
				this.getRightButton().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (validateInputs()) {
							forwardAction(0, getPrevious());
						}
					}
				});

				// Views are looked up through the activity rather than this fragment's own view,
				// so the inflated layout must already be attached when initView runs.
				pickupEditText = (EditText) this.getActivity()
						.findViewById(R.id.pickupEditText);
				pickupEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						updateClearButtons();
					}
				});
				// Tapping the field opens address search instead of editing the text in place.
				pickupEditText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						searchPickup();
					}

				});

				destinationEditText = (EditText) this.getActivity()
						.findViewById(R.id.destinationEditText);
				destinationEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						updateClearButtons();
					}
				});
				destinationTextView = (TextView) this.getActivity()
						.findViewById(R.id.destinationTextView);

				// When a destination is required, the label is switched to the plain destination
				// string.
				if (AppConfig.requireDestination == true) {
					destinationTextView.setText(R.string.Destination);
				}

				destinationEditText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						searchDestination();
					}

				});

				destinationBackspaceButton = (Button) this.getActivity()
						.findViewById(R.id.destinationBackspaceButton);
				destinationBackspaceButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Clears the planner's stop 1 before emptying the field; the text
								// change then hides this button through updateClearButtons.
								app.getRoutePlanner().setStop(null, 1);
								destinationEditText.setText("");
							}

						});

				// Builds the same bundle as searchPickup: the current text, type 0, launchedit
				// true and, when stop 0 already holds an address, its town and country. Request
				// code 1 routes the answer to onActivityResult.
				pickupSearchButton = (Button) this.getActivity()
						.findViewById(R.id.pickupSearchButton);
				pickupSearchButton
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								setActiveIndex(0);
								Intent intent = new Intent(getActivity(),
										AddressSearchActivity.class);
								Bundle b = new Bundle();
								b.putString("address", pickupEditText.getText()
										.toString());
								b.putInt("type", 0);
								b.putBoolean("launchedit", true);
								Address addressAt = addressFrom(app
										.getRoutePlanner().getStop(0));
								if (addressAt != null) {
									b.putString("town",
											addressAt.getLocality());
									b.putString("country",
											addressAt.getCountryName());
								}
								intent.putExtras(b);
								startActivityForResult(intent, 1);
								if (getResources().getBoolean(
										R.bool.view_animations)) {
									getActivity()
											.overridePendingTransition(
													R.anim.slide_in_bottom,
													R.anim.still);
								}
							}
						});

				// Same bundle as the search button, but opens the map picker; its result also
				// returns under request code 1.
				pickupLocationButton = (Button) this.getActivity()
						.findViewById(R.id.pickupLocationButton);
				pickupLocationButton
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								setActiveIndex(0);
								Intent intent = new Intent(getActivity(),
										MapSearchActivity.class);
								Bundle b = new Bundle();
								b.putString("address", pickupEditText.getText()
										.toString());
								b.putInt("type", 0);
								b.putBoolean("launchedit", true);
								Address addressAt = addressFrom(app
										.getRoutePlanner().getStop(0));
								if (addressAt != null) {
									b.putString("town",
											addressAt.getLocality());
									b.putString("country",
											addressAt.getCountryName());
								}
								intent.putExtras(b);
								startActivityForResult(intent, 1);
								if (getResources().getBoolean(
										R.bool.view_animations)) {
									getActivity()
											.overridePendingTransition(
													R.anim.slide_in_bottom,
													R.anim.still);
								}
							}
						});

				pickupFavouriteButton = (Button) this.getActivity()
						.findViewById(R.id.pickupFavouriteButton);
				// Both star buttons are hidden, although updateAddressViews still sets their
				// icons.
				pickupFavouriteButton.setVisibility(View.GONE);

				// Mirrors the pickup search, with index 1, type 1 and stop 1's town and country.
				destinationSearchButton = (Button) this.getActivity()
						.findViewById(R.id.destinationSearchButton);
				destinationSearchButton
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								setActiveIndex(1);
								Intent intent = new Intent(getActivity(),
										AddressSearchActivity.class);
								Bundle b = new Bundle();
								b.putString(
										"address",
										destinationEditText.getText()
												.toString());
								b.putInt("type", 1);
								b.putBoolean("launchedit", true);
								Address addressAt = addressFrom(app
										.getRoutePlanner().getStop(1));
								if (addressAt != null) {
									b.putString("town",
											addressAt.getLocality());
									b.putString("country",
											addressAt.getCountryName());
								}
								intent.putExtras(b);
								startActivityForResult(intent, 1);
								if (getResources().getBoolean(
										R.bool.view_animations)) {
									getActivity()
											.overridePendingTransition(
													R.anim.slide_in_bottom,
													R.anim.still);
								}
							}
						});

				// Opens the map picker for the destination, with the same bundle layout as the
				// destination search.
				destinationLocationButton = (Button) this.getActivity()
						.findViewById(R.id.destinationLocationButton);
				destinationLocationButton
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								setActiveIndex(1);
								Intent intent = new Intent(getActivity(),
										MapSearchActivity.class);
								Bundle b = new Bundle();
								b.putString("address", destinationEditText.getText()
										.toString());
								b.putInt("type", 1);
								b.putBoolean("launchedit", true);
								Address addressAt = addressFrom(app
										.getRoutePlanner().getStop(1));
								if (addressAt != null) {
									b.putString("town",
											addressAt.getLocality());
									b.putString("country",
											addressAt.getCountryName());
								}
								intent.putExtras(b);
								startActivityForResult(intent, 1);
								if (getResources().getBoolean(
										R.bool.view_animations)) {
									getActivity()
											.overridePendingTransition(
													R.anim.slide_in_bottom,
													R.anim.still);
								}
							}
						});

				destinationFavouriteButton = (Button) this.getActivity()
						.findViewById(R.id.destinationFavouriteButton);
				destinationFavouriteButton.setVisibility(View.GONE);

				destinationLayout = (LinearLayout) this.getActivity()
						.findViewById(R.id.destinationLinearLayout);

				// A pickup address handed in through the launching intent becomes stop 0. The
				// extra is then removed, so a later initView, for example from restoreState, does
				// not reapply it over a pickup the user has since changed.
				Address bookingAddress = null;
				if (this.getActivity().getIntent().getExtras() != null) {
					bookingAddress = (Address) getActivity().getIntent().getExtras()
							.getParcelable("address");
				}
				if (bookingAddress != null) {
					AddressStop newAddress = new AddressStop(bookingAddress);
					this.app.getRoutePlanner().setStop(newAddress, 0);
					this.getActivity().getIntent().removeExtra("address");

					applyPickupAddress();
				}

				// Restores the field text and clear-button visibility under the keys saveState
				// writes. updateAddressViews runs afterwards, so planner stops that have nodes
				// override the restored text.
				if (savedInstanceState != null) {
					try {
						destinationBackspaceButton
								.setVisibility(savedInstanceState
										.getInt("destinationBackspaceVisible"));
						pickupEditText.setText(savedInstanceState
								.getString("pickupEditTextString"));
						destinationEditText.setText(savedInstanceState
								.getString("destinationEditTextString"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				updateAddressViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers for location updates here and unregisters in onPause, which keeps the two
		// calls paired across the page's visible lifetime.
		this.app.getLocationProvider().addListener(this);
	}

	@Override
	public void onPause() {
		this.app.getLocationProvider().removeListener(this);
		super.onPause();
	}

	/**
	 * Checks pickup always and destination only when AppConfig.requireDestination. If both fail,
	 * only the pickup toast is shown.
	 */
	public boolean validateInputs() {
		// Both apply methods run before any toast, so the fields are refreshed from the planner
		// even when validation fails.
		boolean pickupValid = applyPickupAddress();
		boolean destinationValid;

		if (AppConfig.requireDestination == true) {
			destinationValid = applyDestinationAddress();
		} else {
			destinationValid = true;
		}

		if (!pickupValid) {
			Toast.makeText(this.getActivity(),
					R.string.must_select_a_pickup_address,
					Toast.LENGTH_SHORT).show();
		} else if (!destinationValid) {
			Toast.makeText(this.getActivity(),
					R.string.must_select_a_destination_address,
					Toast.LENGTH_SHORT).show();
		}

		return pickupValid && destinationValid;
	}

	@Override
	public void restoreState(Bundle extras) {
		// Hands the bundle to NavigationPage and rebuilds the views from it, reading the keys
		// saveState wrote.
		setPendingState(extras);
		initView(extras);
	}

	@Override
	public Bundle saveState() {
		// Captures the clear-button visibility and the text of both fields. If something throws,
		// it prints the error and returns whatever was stored so far.
		Bundle savedInstanceState = new Bundle();
		try {
			savedInstanceState.putInt("destinationBackspaceVisible",
					destinationBackspaceButton.getVisibility());
			savedInstanceState.putString("pickupEditTextString", pickupEditText
					.getText().toString());
			savedInstanceState.putString("destinationEditTextString",
					destinationEditText.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return savedInstanceState;
	}

	/**
	 * Sets activeIndex before starting the search, so the result is stored in stop 0.
	 */
	public void searchPickup() {
		activeIndex = 0;
		Intent intent = new Intent(getActivity(),
				AddressSearchActivity.class);
		Bundle b = new Bundle();
		b.putString("address", pickupEditText.getText().toString());
		b.putInt("type", 0);
		b.putBoolean("launchedit", true);
		Address addressAt = addressFrom(app.getRoutePlanner().getStop(0));
		if (addressAt != null) {
			b.putString("town", addressAt.getLocality());
			b.putString("country", addressAt.getCountryName());
		}
		intent.putExtras(b);
		startActivityForResult(intent, 1);
		if (getResources().getBoolean(R.bool.view_animations)) {
			getActivity().overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.still);
		}
	}

	@Override
	public void onRouteChanged() {
	}

	/**
	 * Sets activeIndex to 1 first, so the returned address replaces the destination stop.
	 */
	public void searchDestination() {
		activeIndex = 1;
		Intent intent = new Intent(getActivity(),
				AddressSearchActivity.class);
		Bundle b = new Bundle();
		b.putString("address", destinationEditText.getText().toString());
		b.putInt("type", 1);
		b.putBoolean("launchedit", true);
		Address addressAt = addressFrom(app.getRoutePlanner().getStop(1));
		if (addressAt != null) {
			b.putString("town", addressAt.getLocality());
			b.putString("country", addressAt.getCountryName());
		}
		intent.putExtras(b);
		startActivityForResult(intent, 1);
		if (getResources().getBoolean(R.bool.view_animations)) {
			getActivity().overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.still);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1 with RESULT_OK, builds a stop from the returned address. The
		// coordinates replace its position only when at least one of them is nonzero, since 0 is
		// the default for a missing extra: lat 0 and lon 0 keep the address's own position.
		// activeIndex is reset for any result code, and updateAddressViews runs for every request
		// code.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Address address = data.getParcelableExtra("address");
				double lat = data.getDoubleExtra("coords_lat", 0);
				double lon = data.getDoubleExtra("coords_lon", 0);
				if (address != null) {
					AddressStop newAddress = new AddressStop(address);
					if (lat != 0 || lon != 0) {
						// GeoPoint takes longitude first and latitude second.
						GeoPoint point = new GeoPoint(lon, lat);
						newAddress.getFix().setPosition(point);
					}
					this.app.getRoutePlanner().setStop(newAddress,
							activeIndex);

					if (activeIndex == 0) {
						applyPickupAddress();
					} else if (activeIndex == 1) {
						applyDestinationAddress();
					}
				}
			}
			activeIndex = -1;
			break;
		}

		updateAddressViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_ride_route, null);
	}

}
