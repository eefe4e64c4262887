/*
 * User account requests sent to the server. Only login and requestPasswordResetCode take a
 * userdata argument; the rest take parameters and a callback, or just a callback.
 */
package com.cyridor.devicetracker.api.request;

import com.cyridor.network.ResultCallback;
import org.json.JSONObject;

/**
 * The requests the server answers on this endpoint.
 */
public interface UserEndpoint {
	/**
	 * The only method here with no parameters object.
	 */
	void logout(ResultCallback callback);
	void register(JSONObject params, ResultCallback callback);
	void requestPasswordResetCode(JSONObject params, ResultCallback callback, Object userdata);
	void updateProfile(JSONObject params, ResultCallback callback);
	/**
	 * Takes userdata along with the callback.
	 */
	void login(JSONObject params, ResultCallback callback, Object userdata);
	void verifyPhone(JSONObject params, ResultCallback callback);
	void requestSmsCode(JSONObject params, ResultCallback callback);
	void setFavorites(JSONObject params, ResultCallback callback);
}
