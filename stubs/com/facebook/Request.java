// Stand-in for the Facebook Android SDK 3.x (not served by any registry): a Graph API request, answered by the stand-in from the session's signed-in user.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final Pattern BATCH_RESULT = Pattern.compile("\\{result=([^:}]+):\\$\\.(\\w+)\\}");
	private static final List<JSONObject> published = new ArrayList<JSONObject>();
	private static int nextObjectId = 1;

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private String batchEntryName;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted((GraphUser) response.getGraphObject(), response);
				}
			}
		});
	}

	/** Test hook: every object and action the stand-in accepted, oldest first. */
	public static synchronized List<JSONObject> getPublishedForTest() {
		return Collections.unmodifiableList(new ArrayList<JSONObject>(published));
	}

	public final void setBatchEntryName(String batchEntryName) {
		this.batchEntryName = batchEntryName;
	}

	final String getBatchEntryName() {
		return batchEntryName;
	}

	/** Runs the request on the main looper, then its callback there, like the SDK's AsyncTask. */
	public final void executeAsync() {
		runOnMainLooper(new Runnable() {
			@Override
			public void run() {
				complete(execute(Collections.<String, Response>emptyMap()));
			}
		});
	}

	static void runOnMainLooper(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	final void complete(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	/** Answers the request; batchResults holds the earlier named entries of the same batch. */
	final Response execute(Map<String, Response> batchResults) {
		if (Settings.isLoggingBehaviorEnabled(LoggingBehavior.REQUESTS)) {
			Log.d("Request", httpMethod + " " + graphPath);
		}
		if (session == null || !session.isOpened()) {
			return error(2500, "An active access token must be used to query information about the current user.");
		}
		try {
			// Unlike the real SDK, which sends every request to the Graph API, this stub answers
			// GET me from the session's own user id and name, with no network call.
			if (httpMethod == HttpMethod.GET && "me".equals(graphPath)) {
				return new Response(new JSONObject().put("id", session.userId).put("name", session.userName), null);
			}
			// Any request other than GET me or a POST fails here with error code 100, where the
			// real SDK would send it to the server.
			if (httpMethod != HttpMethod.POST) {
				return error(100, "Unsupported " + httpMethod + " request: " + graphPath);
			}
			if (!session.getPermissions().contains("publish_actions")) {
				return error(200, "(#200) Requires extended permission: publish_actions");
			}
			JSONObject posted = new JSONObject();
			for (String key : parameters.keySet()) {
				String value = String.valueOf(parameters.get(key));
				Matcher m = BATCH_RESULT.matcher(value);
				// Batch references such as {result=name:$.id} are resolved here against the
				// results of earlier named entries in the same batch, while the Graph API resolves
				// them on its server.
				if (m.matches()) {
					Response earlier = batchResults.get(m.group(1));
					if (earlier == null || earlier.getGraphObject() == null) {
						return error(1, "Batch dependency " + m.group(1) + " failed");
					}
					value = earlier.getGraphObject().getInnerJSONObject().optString(m.group(2));
				}
				posted.put(key, value);
			}
			String id;
			synchronized (Request.class) {
				id = session.userId + "_" + nextObjectId++;
				posted.put("id", id).put("path", graphPath);
				published.add(posted);
			}
			return new Response(new JSONObject().put("id", id), null);
		} catch (JSONException e) {
			return error(1, e.getMessage());
		}
	}

	private static Response error(int code, String message) {
		return new Response(null, new FacebookRequestError(code, message));
	}
}
