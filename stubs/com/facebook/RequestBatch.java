// Stand-in for the Facebook Android SDK 3.x (not served by any registry): a batch of Graph API requests run in order.
package com.facebook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestBatch {
	private final List<Request> requests = new ArrayList<Request>();

	public final boolean add(Request request) {
		return requests.add(request);
	}

	/** Runs the requests in order on the main looper, then calls their callbacks there. */
	public final void executeAsync() {
		final List<Request> batch = new ArrayList<Request>(requests);
		Request.runOnMainLooper(new Runnable() {
			@Override
			public void run() {
				Map<String, Response> results = new HashMap<String, Response>();
				List<Response> responses = new ArrayList<Response>();
				for (Request request : batch) {
					Response response = request.execute(results);
					if (request.getBatchEntryName() != null) {
						results.put(request.getBatchEntryName(), response);
					}
					responses.add(response);
				}
				for (int i = 0; i < batch.size(); i++) {
					batch.get(i).complete(responses.get(i));
				}
			}
		});
	}
}
