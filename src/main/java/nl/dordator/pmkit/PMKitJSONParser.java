/*
 * Reads typed values out of an org.json JSONObject without throwing for missing or mismatched
 * keys, returning null, -1 or a caller-chosen default instead. Every typed getter goes through
 * getObject. Each accepts its JSON type, plus a String form where parsing makes sense, and falls
 * back on any other input. getDate builds on getLong. Subclasses still have to supply parse from
 * PMKitParser.
 */
package nl.dordator.pmkit;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PMKitJSONParser extends PMKitParser {

	/**
	 * Returns null when key or object is null or the key is absent; a key mapped to JSON null
	 * returns JSONObject.NULL, which is not null, so the typed getters then reject it by type.
	 */
	public static Object getObject(String key, JSONObject object) throws JSONException {
		if (key != null && object != null) {
			if (object.has(key)) {
				return object.get(key);
			}
		}
		return null;
	}
	
	/**
	 * Also returns null when the value exists but is not an object, such as an array or a string.
	 */
	public static JSONObject getJSONObject(String key, JSONObject object) throws JSONException {
		Object obj;
		if ((obj = getObject(key, object)) != null) {
			if (obj instanceof JSONObject) {
				return (JSONObject)obj;
			}
		}
		
		return null;
	}
	
	public static JSONArray getJSONArray(String key, JSONObject object) throws JSONException {
		Object obj;
		if ((obj = getObject(key, object)) != null) {
			if (obj instanceof JSONArray) {
				return (JSONArray)obj;
			}
		}
		
		return null;
	}
	
	/**
	 * An empty string is treated like a missing key and yields null.
	 */
	public static String getString(String key, JSONObject object) throws JSONException {
		Object obj;
		if (key != null && object != null) {
			if (object.has(key)) {
				if ((obj = getObject(key, object)) != null) {
					if (obj instanceof String && ((String)obj).length() > 0) {
						return (String)obj;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * A numeric String such as "42" is parsed to 42, while Long and Double values fall through to
	 * -1. Because -1 is the fallback, a stored -1 reads the same as a missing key.
	 */
	public static int getInteger(String key, JSONObject object) throws JSONException {
		Object obj;
		if (key != null && object != null) {
			if (object.has(key)) {
				if ((obj = getObject(key, object)) != null) {
					if (obj instanceof Integer) {
						return (Integer)obj;
					}
					else if (obj instanceof String) {
						try {
							return Integer.parseInt((String)obj);
						}
						catch (NumberFormatException e) {
							PMKit.printStackTrace(e);
						}
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Integer values widen to long and numeric strings are parsed; a string like "abc" logs the
	 * NumberFormatException and gives -1.
	 */
	public static long getLong(String key, JSONObject object) throws JSONException {
		Object obj;
		if (key != null && object != null) {
			if (object.has(key)) {
				if ((obj = getObject(key, object)) != null) {
					if (obj instanceof Long) {
						return (Long)obj;
					}
					else if (obj instanceof String) {
						try {
							return Long.parseLong((String)obj);
						}
						catch (NumberFormatException e) {
							PMKit.printStackTrace(e);
						}
					}
					else if (obj instanceof Integer) {
						return (Integer)obj;
					}
				}
			}
		}
		return -1;
	}
	
	public static boolean getBoolean(String key, JSONObject object) throws JSONException {
		return getBoolean(key, object, false);
	}
	
	/**
	 * Strings are matched ignoring case, so "TRUE" gives true, while "yes" or the number 1 fall
	 * back to defaultValue.
	 */
	public static boolean getBoolean(String key, JSONObject object, boolean defaultValue) throws JSONException {
		Object obj;
		if (key != null && object != null) {
			if (object.has(key)) {
				if ((obj = getObject(key, object)) != null) {
					if (obj instanceof Boolean) {
						return (Boolean)obj;
					}
					else if (obj instanceof String) {
						if (((String)obj).equalsIgnoreCase("true")) {
							return true;
						}
						else if (((String)obj).equalsIgnoreCase("false")) {
							return false;
						}
					}
				}
			}
		}
		return defaultValue;
	}
	
	/**
	 * Any Number is widened, so an Integer 3 gives 3.0; an unparsable string logs and gives -1.
	 */
	public static double getDouble(String key, JSONObject object) throws JSONException {
		Object obj;
		if (key != null && object != null) {
			if (object.has(key)) {
				if ((obj = getObject(key, object)) != null) {
					if (obj instanceof Number) {
						return ((Number)obj).doubleValue();
					}
					if (obj instanceof String) {
						try {
							return Double.parseDouble((String)obj);
						}
						catch (NumberFormatException e) {
							PMKit.printStackTrace(e);
						}
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * The value is read as seconds since the epoch and multiplied by 1000, so 1500 becomes
	 * Date(1500000). A missing key or negative value gives null, because getLong's -1 fails the >=
	 * 0 test.
	 */
	public static Date getDate(String key, JSONObject object) throws JSONException {
		if (key != null && object != null) {
			long timestamp;
			if ((timestamp = getLong(key, object)) >= 0) {
				return new Date(timestamp * 1000);
			}
		}
		
		return null;
	}
}
