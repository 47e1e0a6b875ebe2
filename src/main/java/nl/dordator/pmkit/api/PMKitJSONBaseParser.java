/*
 * Reads typed values out of org.json objects without failing on absent keys or wrong types. Every
 * getter first checks that the key and object are non-null and that the key exists, then coerces
 * the stored value, returning null, -1 or a caller default instead of throwing. getString,
 * getInteger, getLong, getBoolean and getDouble go through getObject, and getDate builds on
 * getInteger, so they share the same presence check.
 */
package nl.dordator.pmkit.api;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMKitJSONBaseParser {

	/**
	 * The has() check comes first because JSONObject.get throws JSONException for a missing key;
	 * with it, a missing key, null key or null object all give null.
	 */
	public static Object getObject(String key, JSONObject json) throws JSONException {
		if ((key != null) && (json != null) && (json.has(key))) {
			return json.get(key);
		} else {
			return null;
		}
	}

	/**
	 * Returns the value only when it is itself an object; a nested array or primitive under the
	 * key gives null, the same as an absent key.
	 */
	public static JSONObject getJSONObject(String key, JSONObject json) throws JSONException {
		if ((key != null) && (json != null) && (json.has(key))) {
			Object obj = json.get(key);

			if (obj instanceof JSONObject) {
				return (JSONObject) obj;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static JSONArray getJSONArray(String key, JSONObject json) throws JSONException {
		if ((key != null) && (json != null) && (json.has(key))) {
			Object obj = json.get(key);

			if (obj instanceof JSONArray) {
				return (JSONArray) obj;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Numbers are not converted: a stored 5 gives null here, not "5".
	 */
	public static String getString(String key, JSONObject json) throws JSONException {
		if ((key != null) && (json != null) && (json.has(key))) {
			Object obj = getObject(key, json);

			if (obj instanceof String) {
				return (String) obj;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Accepts an Integer value or a string that parses as one, for example "42" gives 42, while
	 * "4.2", a Long or a Double value gives -1. A stored -1 cannot be told apart from a missing or
	 * unreadable value.
	 */
	public static int getInteger(String key, JSONObject json) throws JSONException {
		if ((key != null) && (json != null) && (json.has(key))) {
			Object obj = getObject(key, json);

			if (obj instanceof Integer) {
				return (Integer) obj;
			} else if (obj instanceof String) {
				String str = (String) obj;

				try {
					return Integer.parseInt(str);
				} catch (NumberFormatException e) {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Only a Long or Integer instance or a numeric string is read; anything else gives -1.
	 */
	public static long getLong(String key, JSONObject json) throws JSONException {
		if ((key != null) && (json != null) && (json.has(key))) {
			Object obj = getObject(key, json);

			if (obj instanceof Long || obj instanceof Integer) {
				return ((Number) obj).longValue();
			} else if (obj instanceof String) {
				String str = (String) obj;

				try {
					return Long.parseLong(str);
				} catch (NumberFormatException e) {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public static boolean getBoolean(String key, JSONObject json) throws JSONException {
		return getBoolean(key, json, false);
	}

	/**
	 * Strings are matched case-insensitively, so "TRUE" gives true, while "yes" or a number falls
	 * back to def.
	 */
	public static boolean getBoolean(String key, JSONObject json, boolean def) throws JSONException {
		if ((key != null) && (json != null) && (json.has(key))) {
			Object obj = getObject(key, json);

			if (obj instanceof Boolean) {
				return (Boolean) obj;
			} else if (obj instanceof String) {
				String str = (String) obj;

				if (str.equalsIgnoreCase("true")) {
					return true;
				} else if (str.equalsIgnoreCase("false")) {
					return false;
				} else {
					return def;
				}
			} else {
				return def;
			}
		} else {
			return def;
		}
	}

	/**
	 * Unlike getInteger and getLong, any Number subclass is accepted here, so an Integer 3 gives
	 * 3.0.
	 */
	public static double getDouble(String key, JSONObject json) throws JSONException {
		if ((key != null) && (json != null) && (json.has(key))) {
			Object obj = getObject(key, json);

			if (obj instanceof Number) {
				return ((Number) obj).doubleValue();
			} else if (obj instanceof String) {
				String str = (String) obj;

				try {
					return Double.parseDouble(str);
				} catch (NumberFormatException e) {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Treats the value as seconds since the epoch; time is a long, so time * 1000 is done in long
	 * arithmetic, for example 1500 becomes a Date at 1,500,000 ms. A negative or unreadable value
	 * gives null.
	 */
	public static Date getDate(String key, JSONObject json) throws JSONException {
		if ((key != null) && (json != null)) {
			long time = getInteger(key, json);

			if (time >= 0) {
				return new Date(time * 1000);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

}
