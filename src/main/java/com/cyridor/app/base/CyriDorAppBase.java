/*
 * Application subclass that, when the process starts, sets up the app's shared services and global
 * settings, then hands them out through getters so activities reach one instance of each through
 * the application context. onCreate runs in a fixed order. First come lookup tables and
 * formatters, then brand flags copied from resources into AppConfig, then the services, each built
 * after the ones it takes as constructor arguments. Last, a device-info cookie and timeouts are
 * set on the shared HTTP client. isRouteValid and validateBooking both read stops 0 and 1 from the
 * route planner and pass them to the fare query manager.
 */
package com.cyridor.app.base;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.cyridor.api.HttpRequestThread;
import com.cyridor.api.ServerConfig;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.account.FareQueryManager;
import com.cyridor.app.account.FavoritesManager;
import com.cyridor.app.account.GcmRegistrar;
import com.cyridor.app.account.JobController;
import com.cyridor.app.account.PaymentMethodManager;
import com.cyridor.app.account.RecentLocations;
import com.cyridor.app.account.RoutePlanner;
import com.cyridor.app.account.SessionManager;
import com.cyridor.app.account.TrackerDataManager;
import com.cyridor.app.duration.CountryCodes;
import com.cyridor.app.duration.StatusTextMapper;
import com.cyridor.app.duration.TimeUnitFormatter;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.DateSelection;
import com.cyridor.datatypes.StorePreferences;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.devicetracker.api.request.JobRequest;
import com.cyridor.devicetracker.api.request.PaymentRequest;
import com.cyridor.devicetracker.api.request.UserRequest;
import com.cyridor.devicetracker.api.request.VehicleRequest;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.geocode.BestLocationProvider;
import com.cyridor.geocode.DistanceFormat;
import com.cyridor.geocode.RouteResolver;
import com.cyridor.network.ErrorCode;
import com.cyridor.network.ErrorNotifier;
import com.cyridor.network.StringResolver;
import com.cyridor.social.SocialDispatcher;
import com.cyridor.timing.TimeFormat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Timer;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class CyriDorAppBase extends Application {

	Timer timer = new Timer();
	
	/**
	 * Service objects for the whole app. Each is assigned once in onCreate and stays null until
	 * then, so the getters below must not be used before the application has been created.
	 */
	private SessionManager session;
	private FareQueryManager fareQueryManager;
	private RoutePlanner routePlanner;
	private TrackerDataManager trackerDataManager;
	private JobController jobController;
	private FavoritesManager favoritesManager;
	private RecentLocations recentLocations;
	private PaymentMethodManager paymentMethodManager;
	private CardPayManager cardPayManager;
	private GcmRegistrar gcmRegistrar;
	private BestLocationProvider locationProvider;
	private ErrorNotifier networkErrorHandler;
	private StorePreferences storePreferences;
	

	public final GcmRegistrar getGcmRegistrar() {
		return gcmRegistrar;
	}

	/**
	 * Asks the fare query manager about stop 0 and stop 1 of the route planner and passes its
	 * boolean straight back; nothing is cached here.
	 */
	public final boolean isRouteValid() {
		StopHolder pickup = routePlanner.getStop(0);
		StopHolder dropoff = routePlanner.getStop(1);
		
		return fareQueryManager.requestFare(pickup, dropoff);
	}
	
	/**
	 * Builds a RoutedJob for the current pickup and dropoff, hands it to requestFareWithTracking
	 * and returns that call's result. When the navigator is ROUTED the whole route is copied from
	 * it; otherwise only the endpoints are filled in.
	 */
	public final boolean validateBooking() {
		StopHolder pickup = routePlanner.getStop(0);
		StopHolder dropoff = routePlanner.getStop(1);
		RoutedJob job = RoutedJob.createEmpty();
		if (this.routePlanner.getNavigator().getState() == RouteResolver.ROUTED) {
			job.route = this.routePlanner.getNavigator().getRoute();
		}else {
			// In this branch the pickup must already have a node with a fix. The dropoff position
			// is left as createEmpty gave it when the dropoff has no node or no fix.
			job.route.from = pickup.getNode().getFix().getPosition();
			if ((dropoff.getNode() != null) && (dropoff.getNode().getFix() != null)) {
				job.route.to = dropoff.getNode().getFix().getPosition();
			}
		}
		
		DateSelection daysel = routePlanner.getRouteData();
		
		// If building the JSON fails, the job is still sent, just without extra.tags.
		try {
			JSONObject json = new JSONObject();
			// passengers takes daysel.mode and bags takes daysel.index. The pidx assignment comes
			// after these puts, so a JSONException from them also leaves pidx unset.
			json.put("passengers",daysel.mode);
			json.put("bags",daysel.index);
			if (daysel.provider != null) {
				job.extra.pidx = daysel.provider.id;
			}
			job.extra.tags = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Every job built here carries tcat 18, whichever route branch was taken.
		job.account.tcat = 18;
		return fareQueryManager.requestFareWithTracking(pickup, dropoff, job);
	}

	public final JobController getJobController() {
		return jobController;
	}

	public final ErrorNotifier getNetworkErrorHandler() {
		return this.networkErrorHandler;
	}
	
	public final SessionManager getSession() {
		return session;
	}

	public final StorePreferences getStorePreferences() {
		return storePreferences;
	}

	public final RoutePlanner getRoutePlanner() {
		return routePlanner;
	}

	public final TrackerDataManager getTrackerDataManager() {
		return trackerDataManager;
	}

	public final BestLocationProvider getLocationProvider() {
		return locationProvider;
	}

	public final FareQueryManager getFareQueryManager() {
		return fareQueryManager;
	}

	public final RecentLocations getRecentLocations() {
		return this.recentLocations;
	}

	public final FavoritesManager getFavoritesManager() {
		return this.favoritesManager;
	}

	public final PaymentMethodManager getPaymentMethodManager() {
		return this.paymentMethodManager;
	}

	public final CardPayManager getCardPayManager() {
		return this.cardPayManager;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
				
		UserRequest.buildLookup();
		VehicleRequest.buildLookup();
		JobRequest.buildLookup();
		PaymentRequest.buildLookup();
		
		//***Configure***
		CountryCodes.populate();
		StatusTextMapper.populate();
		// Time labels come from this app's resources, and the time and date patterns are brand
		// strings, so each brand build formats them its own way.
		TimeFormat.setLabelProvider(new TimeUnitFormatter(this.getResources()));
		TimeFormat.setFormats(getString(R.string.brand_format_full_time), getString(R.string.brand_format_full_date));
		DistanceFormat.setUnitSystem(getString(R.string.brand_default_unitsystem));
		
		//***AppConfig***//
		AppConfig.isBranded = this.getResources().getBoolean(R.bool.brand_is_branded);
		if (AppConfig.isBranded) {
			AppConfig.companyId = getResources().getInteger(R.integer.brand_companyid);
			AppConfig.providerIndex = getResources().getInteger(R.integer.brand_provideridx);
		} else {
			// Unbranded builds use -1 for both ids, so FareQueryManager receives -1 and -1 below.
			AppConfig.companyId = -1;
			AppConfig.providerIndex = -1;
		}
		AppConfig.passengerAmountMax = getResources().getInteger(R.integer.brand_passenger_amount_max);
		AppConfig.appId = getResources().getInteger(R.integer.brand_appid);
		AppConfig.requiresWhen = getResources().getBoolean(R.bool.brand_requires_when);
		AppConfig.requiresExtra = getResources().getBoolean(R.bool.brand_requires_extra);
		AppConfig.bootToHailView = getResources().getBoolean(R.bool.brand_boot_to_hail_view);
		AppConfig.alternativeHailView = getResources().getBoolean(R.bool.brand_alternative_hail_view);
		AppConfig.prebookingEnabled = getResources().getBoolean(R.bool.brand_prebooking_enabled);
		AppConfig.splashScreen = getResources().getBoolean(R.bool.brand_splash_screen);
		AppConfig.hailEnabled = getResources().getBoolean(R.bool.brand_hail_enabled);
		AppConfig.setDestinationEnabled = getResources().getBoolean(R.bool.brand_set_destination_enabled);
		AppConfig.disableFastBooking = getResources().getBoolean(R.bool.disable_fast_booking);
		AppConfig.requireDestination = getResources().getBoolean(R.bool.brand_require_destination);
		AppConfig.verificationRequired = getResources().getBoolean(R.bool.brand_verification_required);
		AppConfig.asapDisabled = getResources().getBoolean(R.bool.brand_asap_disabled);
		AppConfig.taxiString = getResources().getInteger(R.integer.brand_taxi_string);
		AppConfig.socialSharingEnabled = getResources().getBoolean(R.bool.brand_social_sharing_enabled);
		AppConfig.driverPicturesEnabled = getResources().getBoolean(R.bool.brand_driver_pictures_enabled);
		AppConfig.rateDriverEnabled = getResources().getBoolean(R.bool.brand_rate_driver_enabled);
		AppConfig.driverAvatarUrlBase = getResources().getString(R.string.driver_avatar_URL_base);
		AppConfig.accountBookingDisallow = getResources().getBoolean(R.bool.brand_account_booking_disallow);
		AppConfig.accountBookingForced = getResources().getBoolean(R.bool.brand_account_booking_forced);
		AppConfig.accountBookingFilterByCompanyId = getResources().getBoolean(R.bool.brand_account_booking_filter_by_companyid);
		AppConfig.accountBookingDisableDirect = getResources().getBoolean(R.bool.brand_account_booking_disable_direct);
		AppConfig.accountBookingDisableBilled = getResources().getBoolean(R.bool.brand_account_booking_disable_billed);
		AppConfig.cardPaymentsEnabled = getResources().getBoolean(R.bool.brand_card_payments_enabled);
		AppConfig.hidePriceBeforeBooking = getResources().getBoolean(R.bool.brand_hide_price_before_booking);
		AppConfig.driverFullLastName = getResources().getBoolean(R.bool.brand_driver_full_last_name);

        // SocialDispatcher is initialised only when the flag read just above is on.
        if (AppConfig.socialSharingEnabled) {
            SocialDispatcher.initialize();
        }
		
		this.storePreferences = new StorePreferences(this);
		
		//***INITIALIZE SERVICES***
		GeoPoint defaultloc = null;
		// brand_map_lon is parsed first because GeoPoint takes longitude then latitude here. If
		// either string is not a number, the error is logged and defaultloc stays null, which is
		// what BestLocationProvider then receives.
		try {
			defaultloc = new GeoPoint( //
						Double.parseDouble(getString(R.string.brand_map_lon)), //
						Double.parseDouble(getString(R.string.brand_map_lat))
						);
		} catch (NumberFormatException e) {
			Log.e(this.getClass().getSimpleName(), "Can't load default location coordinates from resources.", e);
		}
		
		this.locationProvider = new BestLocationProvider(this, defaultloc);
		// Turns network error codes into user messages. nologin, nopermission and networkerror
		// each map to a string resource, and any other code resolves to an empty string.
		this.networkErrorHandler = new ErrorNotifier(this, new StringResolver() {
			@Override
			public final String resolve(ErrorCode errorCode) {
				String msgstr;
				
				switch (errorCode) {
				case nologin:
					msgstr = getResources().getString(R.string._net_error_nologin);
					break;
				case nopermission:
					msgstr = getResources().getString(R.string._net_error_nopermission);
					break;
				case networkerror:
					msgstr = getResources().getString(R.string._net_error_networkerror);
					break;
				default:
					msgstr = "";
				}
				
				return msgstr;
			}
		});
		// The session is created before the cookie block below, which reads its device id.
		this.session = new SessionManager(this);
		
		// Construction order follows the constructor arguments. session, locationProvider and
		// networkErrorHandler must exist before the route planner, fare query manager and job
		// controller, and trackerDataManager must exist before the job controller. The route
		// planner gets the location the provider reports at this moment.
		this.routePlanner = new RoutePlanner(this, locationProvider.getLocation(), //
												this.networkErrorHandler);
		this.fareQueryManager = new FareQueryManager(this, session, this.locationProvider,
												AppConfig.companyId,
												AppConfig.providerIndex);
		this.trackerDataManager = new TrackerDataManager(this);
		this.jobController = new JobController(session, this.networkErrorHandler, this.trackerDataManager, this.locationProvider);
		this.favoritesManager = new FavoritesManager(this);
		this.recentLocations = new RecentLocations(this);
		this.paymentMethodManager = new PaymentMethodManager(this);
		this.cardPayManager = new CardPayManager(this);
		this.gcmRegistrar = new GcmRegistrar(this);
		
		try {
			// Builds the minf cookie value: a JSON object with pf, tk (the session's device id),
			// v, mdl when Build.MODEL is present, and sdk as a string. The whole text is then
			// URL-encoded as UTF-8 so it fits in a cookie value.
			JSONObject json = new JSONObject();
			json.put("pf", 1);
			json.put("tk", session.getDeviceId());
			json.put("v", 1);
			if (Build.MODEL != null) {
				json.put("mdl", Build.MODEL);
			}
			json.put("sdk", Integer.toString(Build.VERSION.SDK_INT));
			BasicClientCookie mc = new BasicClientCookie("minf", URLEncoder.encode(json.toString(),"UTF-8"));
			// Scoped to ServerConfig.host and path /, so the shared client sends it with requests
			// to that host.
			mc.setDomain( ServerConfig.host );
			mc.setPath("/");
			// Ten hours is 10 * 60 * 60 * 1000 = 36,000,000 ms. The L suffix keeps the product and
			// the later addition to the current time in long arithmetic.
			long tenhours = 10 * 60 * 60 * 1000L;
			
			mc.setExpiryDate(new Date(new Date().getTime() + tenhours));
			HttpRequestThread.HTTP_CLIENT.getCookieStore().addCookie(mc);
			
		} catch (JSONException e) {
			Log.e(this.getClass().getSimpleName(), "JSONException", e);
		} catch (UnsupportedEncodingException e) {
			Log.e(this.getClass().getSimpleName(), "UnsupportedEncodingException", e);
		}
		
		// New parameters with a 10,000 ms connect timeout and a 15,000 ms read timeout are set on
		// the shared client last, after the cookie was added to its store.
		HttpParams hparams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(hparams, 10000);
		HttpConnectionParams.setSoTimeout(hparams, 15000);
		
		HttpRequestThread.HTTP_CLIENT.setParams(hparams);
	}
}
