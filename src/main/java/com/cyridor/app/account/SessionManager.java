/*
 * Tracks the user's login state. login sends the credentials and client tags. onResult gets the
 * reply and applySession fills in the username, session id, profile and accounts, loads favorites,
 * cards and recent locations, and marks the session logged in. Every state change goes through
 * setState, which clears per-user data and broadcasts STATE_CHANGED. The login reply's server
 * timestamp is also used to estimate the offset between server and local clocks. A network status
 * with bit value 2 set logs the user out locally.
 */
package com.cyridor.app.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cyridor.api.UserApi;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.datatypes.DeviceTokenEncoder;
import com.cyridor.devicetracker.api.request.UserRequest;
import com.cyridor.devicetracker.datatypes.DriverInfo;
import com.cyridor.devicetracker.datatypes.UserProfile;
import com.cyridor.network.ResultCallback;
import com.cyridor.network.StatusListener;
import com.cyridor.social.SocialDispatcher;
import com.cyridor.social.SocialNetwork;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SessionManager implements StatusListener, ResultCallback {

	/**
	 * Holds one of the three STATE_ constants below.
	 */
	int state = STATE_NOT_LOGGED_IN;
	String username = "";

	long sessionId = 0;

	ArrayList<DriverInfo> accounts = new ArrayList<DriverInfo>();

	CyriDorAppBase app;
	UserApi requester;

	public UserProfile profile;

	public static final int	STATE_LOGGED_IN 		= 1;
	public static final int STATE_NOT_LOGGED_IN 	= 2;
	public static final int STATE_LOGGING_IN 		= 3;

	ArrayList<SessionListener> listeners = new ArrayList<SessionListener>();

	/**
	 * Listeners are called synchronously, in registration order, from a copy of the list, so a
	 * listener may add or remove listeners inside the callback.
	 */
	private void notifyListeners(int event, Object extra) {
		for (SessionListener listener : new ArrayList<SessionListener>(listeners)) {
			listener.onEvent2(event, extra);
		}
	}

	/**
	 * The static clock data is shared by all instances. getServerTime adds serverTimeOffset to the
	 * local clock.
	 */
	static long bestRoundTripMs = 15000;
	static long serverTimeOffset = 0;

	public static long getServerTime() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	public static long getBaseTime() {
		return 0;
	}

	@Override
	public void onResult(String location, Object extra, JSONObject response) {
		switch(UserRequest.fromPath(location)) {
		case POST_LOGIN:
			// extra is the send time that login() attaches. Example: sent at 1000, reply at 1400
			// with ts 5000, so the round trip is 400 and the offset is 5000 + 200 - 1400 = 3800.
			// Because the best round trip is reset to 15000 first, each login faster than 15 s
			// replaces the offset.
			if(extra!=null && extra instanceof Long) {			
				bestRoundTripMs = 15000;
				long reqtime = (Long) extra;
				long resptime = response.optLong("ts", 0);
				long roundTripMs = System.currentTimeMillis() - reqtime; // How long did the request take?
				if(resptime!=0 && roundTripMs < bestRoundTripMs) {
					// New best clock synchronization data
					serverTimeOffset = resptime + roundTripMs/2 - System.currentTimeMillis(); // Correct for server-client skew
					bestRoundTripMs = roundTripMs;
				}
			}			
			// An answer to a login cancelled meanwhile is not applied.
			if(state == STATE_LOGGING_IN)
				applySession(response);
			break;
		case POST_REQUESTPASSWORDRESETCODE:
			notifyListeners(SessionListener.PASSWORD_CODE_SENT, null);
			break;
		default:
			break;
		}	
	}

	/**
	 * PASSWORD_CODE_SEND goes out once the request is queued. PASSWORD_CODE_SENT or
	 * PASSWORD_CODE_FAILED follows when the server replies.
	 */
	public void requestPasswordReset(String email) {
		try {
			JSONObject json = new JSONObject();
			json.put("email", email);
			requester.requestPasswordResetCode(json, this, new Long(System.currentTimeMillis()));
			notifyListeners(SessionListener.PASSWORD_CODE_SEND, null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public int onError(String location, Object extra, int status) {
		switch(UserRequest.fromPath(location)) {
		case POST_LOGIN:
			setState(STATE_NOT_LOGGED_IN);
			notifyListeners(SessionListener.LOGIN_FAILED, new Integer(status));
			break;
		case POST_REQUESTPASSWORDRESETCODE:
			notifyListeners(SessionListener.PASSWORD_CODE_FAILED, new Integer(status));
			break;
		default:
			break;
		}

		return status;
	}

	/**
	 * Registering with the network error handler is what routes network status into onStatus. The
	 * app version stays "" if the package lookup fails.
	 */
	public SessionManager(CyriDorAppBase app) {
		this.app = app;

		requester = new UserApi(app.getNetworkErrorHandler());
		app.getNetworkErrorHandler().addListener(this);

		TelephonyManager tMgr =(TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
		String rawDeviceId = tMgr.getDeviceId();			
		phoneNumber = tMgr.getLine1Number();
		if(phoneNumber==null)
			phoneNumber = "";

		// The device id is only sent in encoded form
		if(rawDeviceId!=null) {
			DeviceTokenEncoder tokenEncoder = new DeviceTokenEncoder();
			deviceId = tokenEncoder.encode(rawDeviceId);
		}

		PackageInfo pInfo;
		try {
			pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Field initializers run before the constructor body, so the values the constructor assigns
	 * are not overwritten, even though these fields are declared below it.
	 */
	String deviceId = "";
	String phoneNumber = "";
	String appVersion = "";

	/**
	 * Returns a new list on each call, so changing the result does not touch the stored accounts.
	 */
	public final ArrayList<DriverInfo> getAccountsByCompany(int companyId) {
		ArrayList<DriverInfo> list = new ArrayList<DriverInfo>();
		for(DriverInfo account : accounts) {
			if(account.companyId == companyId)
				list.add(account);
		}
		return list;
	}

	/**
	 * A missing "username" throws straight away, so nothing else is applied and the state is left
	 * unchanged.
	 */
	public void applySession(JSONObject object) {
		try {
			username = object.getString("username");
			
			JSONObject csession = object.optJSONObject("csession");
			if(csession!=null)
				sessionId = csession.optLong("id");

			// The profile object is optional
			profile = new UserProfile();
			JSONObject profileObject = object.optJSONObject("profile");
			if(profileObject!=null) {
				profile.fromJson(profileObject);
				SocialDispatcher.loadSession(SocialNetwork.FACEBOOK, app, profile.id);
			}

			accounts.clear();

			JSONArray accarray = object.optJSONArray("accs");
			if(accarray!=null) {
				for(int i=0;i<accarray.length();i++) {
					JSONObject obj = accarray.getJSONObject(i);
					if(obj!=null) {
						DriverInfo account = new DriverInfo(obj);	
						boolean keep = true;
						if(AppConfig.accountBookingFilterByCompanyId) {
							// This setting will prevent login to the application
							// if the current app building does not match the vendor's
							// user account
							if(account.companyId!=AppConfig.companyId)
								keep = false;
						}
						if(keep)
							accounts.add(account);
					}
				}
			}
			// With forced account booking, a login that leaves no accounts is reported as
			// LOGIN_FAILED with extra -1.
			if(accounts.isEmpty() && AppConfig.accountBookingForced) {
				setState(SessionManager.STATE_NOT_LOGGED_IN);
				notifyListeners(SessionListener.LOGIN_FAILED, Integer.valueOf(-1));
			} else {
				JSONObject favorites = object.optJSONObject("favorites");
				if(favorites!=null)					
					app.getFavoritesManager().loadFavorites(favorites);					

				// Populate histories only after successful log in.
				app.getCardPayManager().fetchCards();
				
				// LOGGED_IN is sent last, after the state is STATE_LOGGED_IN, so listeners such as
				// GcmRegistrar see isLoggedIn() return true.
				setState(SessionManager.STATE_LOGGED_IN);
				app.getRecentLocations().load();
				notifyListeners(SessionListener.LOGGED_IN, null);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A listener that is already registered is not added again, so it is called only once per
	 * event.
	 */
	public final void addListener(SessionListener listener) {
		if(!listeners.contains(listener))
			listeners.add(listener);
	}

	public final void removeListener(SessionListener listener) {
		listeners.remove(listener);
	}

	public final String getUsername() {
		return username;
	}

	/**
	 * If "profile" is missing, the JSONException is caught after profile was reset, so profile is
	 * left as a fresh empty UserProfile. The username becomes first name, a space, then last name.
	 */
	public final void updateProfile(JSONObject response) {
		try {
			profile = new UserProfile();
			profile.fromJson(response.getJSONObject("profile"));
			username = profile.firstName + " " + profile.lastName;
			notifyListeners(SessionListener.PROFILE_CHANGED, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a logout request and ends the session
	 */
	public void logout() {
		// The local state switches right away, without waiting for the server's reply.
		this.app.getCardPayManager().clearAll();
		requester.logout(this);
		setState(STATE_NOT_LOGGED_IN);
	}

	/**
	 * The send time goes along as the request extra for the clock sync in onResult. LOGIN is sent
	 * before the state becomes STATE_LOGGING_IN.
	 */
	public final void login(String email, String password) {
		try {
			JSONObject json = new JSONObject();
			json.put("email", email);
			json.put("pwd", password);
			json.put("api", 3);
			json.put("tags", buildClientInfo());
			requester.login(json, this, new Long(System.currentTimeMillis()));
			notifyListeners(SessionListener.LOGIN, null);
			setState(SessionManager.STATE_LOGGING_IN);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}


	/**
	 * Has no effect unless a login is pending. A response arriving afterwards is not applied.
	 */
	public final void cancelLogin() {
		if(state == STATE_LOGGING_IN) {
			notifyListeners(SessionListener.LOGIN_CANCEL, null);
			setState(SessionManager.STATE_NOT_LOGGED_IN);;
		}
	}

	/**
	 * "cid" is added only for company apps with a company id of 0 or more. "pidx" is added only
	 * inside that case, and only when the provider index is also 0 or more. "tk" carries the
	 * encoded device id or "".
	 */
	public final JSONObject buildClientInfo() throws JSONException {

		JSONObject tags = new JSONObject();
		tags.put("pf", 1);
		tags.put("appid", AppConfig.appId);
		if(AppConfig.companyApp && AppConfig.companyId>=0) {		
			tags.put("cid", AppConfig.companyId);
			if(AppConfig.providerIndex>=0)
				tags.put("pidx", AppConfig.providerIndex);
		}
		tags.put("tk", deviceId);
		tags.put("v", appVersion);
		if(Build.MODEL!=null)
			tags.put("mdl",Build.MODEL);
		tags.put("sdk", Integer.toString(Build.VERSION.SDK_INT));

		tags.put("pnum", phoneNumber);
		tags.put("api", 3);
		
		return tags;
	}
	
	public boolean isLoggedIn() {
		return state == STATE_LOGGED_IN;
	}
	
	/**
	 * The username is cleared for every state except STATE_LOGGED_IN, including STATE_LOGGING_IN.
	 * Only the logged-out state saves the social session and drops the accounts.
	 */
	private void setState(int stateId) {
		this.state = stateId;
		
		if(stateId != STATE_LOGGED_IN)
			this.username = "";
		
		if(stateId == STATE_NOT_LOGGED_IN) {
			if(profile != null)
				SocialDispatcher.saveSession(SocialNetwork.FACEBOOK, app, profile.id);
			accounts.clear();
		}
		
		notifyListeners(SessionListener.STATE_CHANGED, null);
	}

	@Override
	public void onStatus(int status) {
		// Only bit value 2 matters here. Status 3 has it set, status 1 does not, and nothing
		// happens unless a session is active.
		if( (status & 2) !=0 ) {
			if(isLoggedIn()) 
				setState(STATE_NOT_LOGGED_IN);
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	public UserProfile getProfile() {
		return profile;
	}

}
