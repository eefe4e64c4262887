/*
 * Wraps a JSON reply: retCode defaults to 1, and data is read only when the reply's "retcode" is
 * 0.
 */
package com.cyridor.network;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse {
	public int retCode = 1;
	public JSONObject data = null;

	public ApiResponse() {
	}

	public ApiResponse(JSONObject response) {
		try {
			this.retCode = response.optInt("retcode", 1);
			if( this.retCode == 0 ) {
				this.data = response.getJSONObject( "data" );
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// OR-ing with 1 keeps retCode nonzero, so a reply with retcode 0 but no "data" object
			// still counts as failed.
			this.retCode |= 1;
		}

	}
}
