/*
 * Connects Android activities and fragments to the Facebook SDK's active session and publishes
 * Open Graph posts. Each registered listener gets its own UiLifecycleHelper, and the lifecycle
 * methods forward to that helper. Session status changes arrive in call(), which updates
 * sessionState and notifies every listener. loadSession and saveSession move the token through
 * default shared preferences under per-user keys. postContent checks publish permissions, then
 * publishPost sends a two-request batch whose callbacks report failure or success.
 */
package com.cyridor.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessTokenSource;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.cyridor.social.SocialResourceIds;
import com.cyridor.social.events.SocialEvent;
import com.cyridor.social.events.SocialEventListener;
import com.cyridor.social.handlers.SocialHandler;
import com.cyridor.social.content.ShareItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Facebook login session and posting. {@link #registerListener(SocialEventListener, Bundle)} should first be called to attach a listener to the handler.
 * An active session can be obtained through a login via {@link #login(SocialEventListener)} or by calling {@link #loadSession(Context, long)}.
 * 
 *
 */
public final class FacebookHandler extends SocialHandler implements Session.StatusCallback, FacebookDialog.Callback {
	
	public static String TAG = "FacebookHandler";
	
	/**
	 * Set only in call(), after the profile request returns for a session that is still the active
	 * one.
	 */
	Session session;
	String userName;
	/**
	 * Kept in step with listenerHelpers: a listener is added to or removed from both together, so
	 * each listed listener has a helper.
	 */
	private ArrayList<SocialEventListener> listeners;
	private HashMap<SocialEventListener, UiLifecycleHelper> listenerHelpers;
	private List<ShareItem> posts;
	/**
	 * call() compares each new state with this one and notifies only on a change; starting at 1
	 * means a first closed state fires nothing.
	 */
	private int sessionState;
	
    public FacebookHandler() {
    	// 1 = logged out, 0 = logged in, -1 = unknown.
    	this.sessionState = 1;
    	this.listeners = new ArrayList<SocialEventListener>();
    	this.listenerHelpers = new HashMap<SocialEventListener, UiLifecycleHelper>();
    }
    
    /*
     *  Posting Callbacks
     */
    
    private void notifyListeners(SocialEvent socialEvent) {
    	// Listeners are called one after another on the caller's thread in registration order;
    	// registering or unregistering from inside onEvent changes this list while it is being
    	// iterated.
    	for (SocialEventListener l : this.listeners) {
    		l.onEvent(socialEvent);
    	}
    }
    
    /**
     * Callback used when the creation of a post object has finished executing.
     */
    Request.Callback postCallback = new Request.Callback() {
		/**
		 * Called when the facebook object execution has finished.
		 * @param response the response from the object creation request.
		 */
		@Override
		public void onCompleted(Response response) {
			// Only failures are reported here; success is reported by createCallback once the
			// action that uses this object has been created.
			FacebookRequestError error = response.getError();
			if (error != null) {
				Log.i(TAG, error.getErrorMessage());
				notifyListeners(SocialEvent.FAILED_POST);
			}
		}
	};
	
	/**
     * Callback used when the creation of an action has finished executing.
     */
    Request.Callback createCallback = new Request.Callback() {
		/**
		 * Called when the action execution has finished.
		 * @param response the response from the action creation request.
		 */
		@Override
		public void onCompleted(Response response) {
			FacebookRequestError error = response.getError();
			if (error != null) {
				Log.i(TAG, error.getErrorMessage());
				notifyListeners(SocialEvent.FAILED_POST);
			} else {
				// SUCCESSFUL_POST fires only if the response's id can be read; a missing graph
				// object or id is logged and no event is sent.
				String actionId = null;
				try {
					actionId = response.getGraphObject().getInnerJSONObject()
							.getString("id");
					notifyListeners(SocialEvent.SUCCESSFUL_POST);
				} catch (NullPointerException e) {
					Log.i(TAG, "NullPointerException error " + e.getMessage());
				} catch (JSONException e) {
					Log.i(TAG, "JSON error " + e.getMessage());
				}
				Log.i(TAG, "actionId:" + actionId);
			}
		}
    	
    };
    
    
    /**
     * Publishes the object specified through an Open Graph meta tag and the action.
     * @param post the {@link FacebookPost} to publish.
     */
    private void publishPost(FacebookPost post) {
		try {
			// The object request is added before the action request because the action refers to
			// the object's id through the batch result.
			RequestBatch requestBatch = new RequestBatch();
			JSONObject object = new JSONObject();
			object.put("title", post.getTitle());
			object.put("description", post.getDescription());
			object.put("image", post.getImageUrl());
			object.put("url", post.getUrl());
			object.put("data", post.getData());
			Bundle parameters = new Bundle();
			// The whole object, including the nested data JSON, is sent as one string parameter.
			parameters.putString("object", object.toString());
			Request mediaRequest = new Request(Session.getActiveSession(),
					"me/objects/" + post.getObjectType(), parameters,
					HttpMethod.POST, postCallback);
			// This name lets the second request reference the created object's id as
			// objectCreate:$.id.
			mediaRequest.setBatchEntryName("objectCreate");
			requestBatch.add(mediaRequest);
			Bundle parameters1 = new Bundle();
			parameters1.putString("fb:explicitly_shared", "true");
			// The property name is the part after the colon in the object type; for example with
			// FacebookConfig namespace "myapp" and objectName "level" the type is "myapp:level",
			// so the property is "level" and its value is the new object's id.
			parameters1.putString(post.getObjectType().split(":")[1],
					"{result=objectCreate:$.id}");
			Request action = new Request(Session.getActiveSession(), "me/"
					+ post.getActionType(), parameters1, HttpMethod.POST,
					createCallback);
			requestBatch.add(action);
			// Fired before the batch runs, so listeners see BEGAN_POST before any success or
			// failure event.
			notifyListeners(SocialEvent.BEGAN_POST);
			requestBatch.executeAsync();
		} catch (JSONException e) {
			Log.i(TAG, "JSON error " + e.getMessage());
		}
    }
	
	@Override
	public String getIcon() {
		return Character.toString((char)0xf09a);
	}

	@Override
	public void handleActivityResult(SocialEventListener listener, int requestCode, int resultCode, Intent data) {
		// Results for unregistered listeners are ignored; passing this as the dialog callback
		// routes share dialog results to onComplete and onError.
		UiLifecycleHelper helper = this.listenerHelpers.get(listener);
		if (helper != null) {
			helper.onActivityResult(requestCode, resultCode, data, this);
			Log.d(TAG, "Called listener onActivityResult.");
		}
	}

	@Override
	public void registerListener(SocialEventListener listener, Bundle state) {
		// Null listeners and repeat registrations are ignored, so a listener never gets a second
		// helper.
		if (listener != null && !this.listeners.contains(listener)) {
			UiLifecycleHelper helper = null;
			if (listener instanceof Fragment) {
				helper = new UiLifecycleHelper(((Fragment)listener).getActivity(), this);
			} else if (listener instanceof Activity) {
				helper = new UiLifecycleHelper(((Activity)listener), this);
			} else {
				// Listeners that are neither a Fragment nor an Activity are not stored, so they
				// receive no events.
				return;
			}
			this.listeners.add(listener);
			this.listenerHelpers.put(listener, helper);
			// The helper is created with this as status callback, so session changes from it come
			// back to call().
			helper.onCreate(state);	
			Log.d(TAG, "Added new FacebookActivity.");
		}
	}
	
	@Override
	public void postContent(final SocialEventListener listener, ShareItem shareItem) {
		// Any ShareItem that is not a FacebookPost makes this cast throw ClassCastException.
		final FacebookPost post = (FacebookPost)shareItem;
		// Turns on SDK request logging for the whole process, not just this post.
		Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);
		// Without an open active session the method returns and no event is sent.
		Session session = Session.getActiveSession();
		// Make sure we have a valid and open session.
		if (session != null && session.isOpened()) {
			// Set when new publish permissions are requested; the post is then published from the callback.
			boolean permissionsRequested = false;
			// Runs after the permission request; it publishes only if no error occurred and all
			// publish permissions were granted.
			Session.StatusCallback statusCallback = new Session.StatusCallback() {

				@Override
				public void call(Session session,
						SessionState state, Exception exception) {
					if (exception == null && session.isOpened()
							&& session.getPermissions().containsAll(PUBLISH_PERMISSIONS)) {
						publishPost(post);
					}
				}
			};
			
			Activity activity = null;
			boolean hasActivity = true;
			if (listener instanceof Fragment) {
				activity = ((Fragment)listener).getActivity();
			} else if (listener instanceof Activity) {
				activity = (Activity)listener;
			} else {
				hasActivity = false;
			}
			
			// When the listener gives no activity, permissions are not checked and the post is
			// sent directly.
			if (hasActivity) {
				// Check for publish permissions.
		        boolean publishPermissions = true;
		        Collection<String> permissions = session.getPermissions();
		        for (String permission : PUBLISH_PERMISSIONS) {
		            if (!permissions.contains(permission)) {
		                publishPermissions = false;
		                break;
		            }
		        }
		        if (!publishPermissions) {
		            Session.NewPermissionsRequest newPermissionsRequest = 
		            		new Session.NewPermissionsRequest(activity, PUBLISH_PERMISSIONS);
		            newPermissionsRequest.setCallback(statusCallback);
		            // The post is then sent from statusCallback, not by the code below, because
		            // permissionsRequested becomes true.
		            session.requestNewPublishPermissions(newPermissionsRequest);
		            permissionsRequested = true;
		        }
			}
			
			if (!permissionsRequested) {
				publishPost(post);
			}
		}
	}

	@Override
	public void setPosts(List<ShareItem> posts) {
		this.posts = posts;
	}

	@Override
	public boolean loadSession(Context context, long userId) {
		boolean isActivated = false;
		SharedPreferences preferences = 
				PreferenceManager.getDefaultSharedPreferences(context);
		// Keys are prefixed with the user id; for userId 42 this reads "42:fb_access_token" and
		// "42:fb_access_expires".
		String access_token =
				preferences.getString(Long.toString(userId) + ":fb_access_token", null);
		Long access_expires =
				preferences.getLong(Long.toString(userId) + ":fb_access_expires", 0L);
		Log.d(TAG, Long.toString(userId) + ":fb_access_token = " + (access_token != null ? "<hidden>" : null));
		Log.d(TAG, Long.toString(userId) + ":fb_access_expires = " + new Date(access_expires).toString());
		// A missing token or an expiry of 0, as saveSession writes when logging out, fails this
		// check and nothing is opened.
		if (access_token != null && access_expires > System.currentTimeMillis()) {
			FacebookAccessToken token = new FacebookAccessToken(access_token, access_expires);
			// An already open session is left alone, and the method then returns false even though
			// a session exists.
			if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) {
				// The rebuilt token has no permission list, and no status callback is passed here.
				Session.openActiveSessionWithAccessToken(
		        		context, 
		        		com.facebook.AccessToken.createFromExistingAccessToken(
		        				token.getToken(), 
		        				new Date(token.getExpiresAt()), 
		        				null,
		        				AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, 
		        				null), 
		        		null);
				isActivated = true;
			}
		}
		return isActivated;
	}
	
	@Override
	public boolean login(SocialEventListener facebookActivity) {
		Activity activity = null;
		if (facebookActivity instanceof Fragment) {
			activity = ((Fragment)facebookActivity).getActivity();
		} else if (facebookActivity instanceof Activity) {
			activity = ((Activity)facebookActivity);
		}
		if (activity != null) {
			// Clicking a new LoginButton starts the SDK login flow; true means only that the flow
			// was started, not that login succeeded.
			new LoginButton(activity).performClick();
			return true;
		}
		return false;
	}
	
	@Override
	public int getNameResId() {
		// Returns a resource id from SocialResourceIds.
		return SocialResourceIds.shareIconOne;
	}

	@Override
	public void unregisterListener(SocialEventListener listener) {
		// Destroys the helper, then removes the listener from both the list and the map.
		UiLifecycleHelper helper = this.listenerHelpers.get(listener);
		if (helper != null) {
			helper.onDestroy();
			this.listeners.remove(listener);
			this.listenerHelpers.remove(listener);
			Log.d(TAG, "Removed FacebookActivity.");
		}
	}

	@Override
	public void saveState(SocialEventListener listener, Bundle state) {
		UiLifecycleHelper helper = this.listenerHelpers.get(listener);
		if (helper != null) {
			helper.onSaveInstanceState(state);
			Log.d(TAG, "Called listener onSaveInstanceState.");
		}
	}
	
	@Override
	public boolean saveSession(Context context, long userId) {
		boolean isSaved = false;
		Session session = Session.getActiveSession();
		FacebookAccessToken accessToken = null;
		// The expiry is stored as epoch milliseconds so that loadSession can compare it with
		// System.currentTimeMillis().
		if (session != null && session.isOpened()) {
			accessToken = new FacebookAccessToken(
					session.getAccessToken(), 
					session.getExpirationDate().getTime());
		}
		isSaved = (accessToken != null);
		SharedPreferences preferences = 
				PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		if (isSaved) {
			editor.putString(Long.toString(userId) + ":fb_access_token", accessToken.getToken());
			editor.putLong(Long.toString(userId) + ":fb_access_expires", accessToken.getExpiresAt());
			Log.d(TAG, Long.toString(userId) + ":fb_access_token = " + (accessToken.getToken() != null ? "<hidden>" : null));
			Log.d(TAG, Long.toString(userId) + ":fb_access_expires = " + new Date(accessToken.getExpiresAt()).toString());
			editor.commit();
			// This will clear the current session and replace the access token stored by the application.
			Session.getActiveSession().closeAndClearTokenInformation();
			
		} else {
			// With no open session the stored entries are replaced by a null token and 0 expiry,
			// which loadSession treats as no saved session.
			editor.putString(Long.toString(userId) + ":fb_access_token", null);
			editor.putLong(Long.toString(userId) + ":fb_access_expires", 0L);
			editor.commit();
		}
		return isSaved;
	}
	
	@Override
	public List<ShareItem> getPosts() {
		return posts;
	}
	
	@Override
	public void resumeListener(SocialEventListener listener) {
		UiLifecycleHelper helper = listenerHelpers.get(listener);
		if (helper != null) {
			Session session = Session.getActiveSession();
			// Replays the current open or closed state into call() before resuming, so a change
			// made while the listener was paused is reported now; an unchanged state fires
			// nothing.
			if (session != null && (session.isOpened() || session.isClosed()) ) {
				call(session, session.getState(), null);
			}
			helper.onResume();
			Log.d(TAG, "Called listener OnResume.");
		}
	}
	
	@Override
	public void call(final Session session, 
			SessionState state, Exception exception) {
		/*
		 * Stores active session information into the handler. 
		 */
		int newState = -1;
		// Opened maps to 0 and closed to 1; any other state stays -1, which differs from both and
		// so also counts as a change.
		if (state.isOpened()) {
			newState = 0;
			Log.d(TAG, "Session state is logged in.");
		} else if (state.isClosed()) {
			newState = 1;
			Log.d(TAG, "Session state is logged out.");
		}
		if (newState != sessionState) {
			
			if (newState == 0) { // logged in.
				// The profile request is asynchronous, so SESSION_STATE_CHANGED below reaches
				// listeners before RECEIVED_USER_DATA.
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// Results for a session that has since been replaced are dropped, so
						// session and userName are not changed by them.
						if (session == Session.getActiveSession()) {
			              if (user != null) {
			            	  FacebookHandler.this.session = Session.getActiveSession();
			            	  FacebookHandler.this.userName = user.getName();
			            	  notifyListeners(SocialEvent.RECEIVED_USER_DATA);
			              }
						}
						response.getError();
					}
			    }).executeAsync();
			               
			}

			sessionState = newState;
			Log.d(TAG, "Session state changed!");
			notifyListeners(SocialEvent.SESSION_STATE_CHANGED);
		}
	}
	
	@Override
	public void pauseListener(SocialEventListener listener) {
		UiLifecycleHelper helper = listenerHelpers.get(listener);
		if (helper != null) {
			helper.onPause();
			Log.d(TAG, "Called listener OnPause.");
		}
	}
	
	@Override
	public boolean isLoggedIn() {
		// Reads the SDK's active session directly rather than sessionState, so it can differ from
		// the last event sent.
		return 
				(Session.getActiveSession() != null 
				&& Session.getActiveSession().isOpened());
	}



	@Override
	public int getBackgroundColor() {
		return Color.parseColor("#e5e8f1");
	}

	@Override
	public int getBrandColor() {
		return Color.parseColor("#3b5998");
	}

	@Override
	public int getTextColor() {
		return Color.parseColor("#ffffff");
	}
	

	
	/*
	 *  FacebookDialog Callbacks
	 */
	@Override
	public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	    // Share dialog results are only logged; listeners get no event from either dialog
	    // callback.
	    Log.i(TAG, "Success!");     
	}

	@Override
	public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	    Log.e(TAG, String.format("Error: %s", error.toString()));
	}

	
	/*
	 *  Facebook App Settings
	 */
	
	/**
     * The list of publish permissions for the application.
     */
    private static final List<String> PUBLISH_PERMISSIONS = 
    		Arrays.asList("publish_actions");
    
}
