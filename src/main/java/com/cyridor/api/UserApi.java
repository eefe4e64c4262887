/*
 * Sends account calls to the user endpoint, all as POST, by forwarding the caller's prebuilt JSON
 * to sendPost with a UserRequest path. Only login and requestPasswordResetCode pass the caller's
 * userdata on, and the other methods send null. logout sends an empty object.
 */
package com.cyridor.api;

import com.cyridor.devicetracker.api.request.UserEndpoint;
import com.cyridor.devicetracker.api.request.UserRequest;
import com.cyridor.network.JsonService;
import com.cyridor.network.NetworkStatusListener;
import com.cyridor.network.ResultCallback;

import org.json.JSONObject;

public final class UserApi extends JsonService implements UserEndpoint {

    /**
     * Fixed at class initialization from ServerConfig.baseUrl, so setHost must come before first
     * use.
     */
    static final String USER_URL = ServerConfig.baseUrl+"/TaxiServer/user";
    
    /**
     * The listener is handed to JsonService, and nothing else is set up.
     */
    public UserApi(NetworkStatusListener listener) {
    	super(listener);
    }
    
    @Override
    protected final String getBaseUrl() {
    	return USER_URL;
    }

    @Override
    public final void logout(ResultCallback callback) {
    	JSONObject params = new JSONObject();
    	sendPost(UserRequest.POST_LOGOUT.path, params, callback, null);
    }
	
	@Override
	public final void register(JSONObject params, ResultCallback callback) {
		// The registration fields are passed through unchanged, and none is checked or added here.
		sendPost(UserRequest.POST_REGISTER.path, params, callback, null);
	}

	@Override
	public final void requestPasswordResetCode(JSONObject params, ResultCallback callback, Object userdata) {
		sendPost(UserRequest.POST_REQUESTPASSWORDRESETCODE.path, params, callback, userdata);
	}
	
	@Override
	public final void updateProfile(JSONObject params, ResultCallback callback) {
		sendPost(UserRequest.POST_UPDATEPROFILE.path, params, callback, null);
	}

	@Override
	public final void login(JSONObject params, ResultCallback callback, Object userdata) {
		sendPost(UserRequest.POST_LOGIN.path, params, callback, userdata);
	}

	@Override
	public final void verifyPhone(JSONObject params, ResultCallback callback) {
		sendPost(UserRequest.POST_VERYPHONE.path, params, callback, null);
	}

	@Override
	public final void requestSmsCode(JSONObject params, ResultCallback callback) {
		sendPost(UserRequest.POST_REQUESTSMSCODE.path, params, callback, null);
	}
	
	@Override
	public final void setFavorites(JSONObject params, ResultCallback callback) {
		sendPost(UserRequest.POST_SETFAVORITES.path, params, callback, null);
	}
}
