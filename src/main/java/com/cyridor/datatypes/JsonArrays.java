package com.cyridor.datatypes;

import org.json.JSONArray;

final class JsonArrays {

	/**
	 * A null array gives an empty one.
	 */
	static String[] toStringArray(JSONArray array) {
		if (array == null) {
			return new String[0];
		}
		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = array.optString(i);
		}
		return result;
	}
}
