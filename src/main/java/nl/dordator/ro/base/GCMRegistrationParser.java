/*
 * Parses the registration reply text into a PMKitResponse, using the inherited getString helper to
 * read each field.
 */
package nl.dordator.ro.base;

import nl.dordator.pmkit.PMKitJSONParser;
import nl.dordator.pmkit.PMKitResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the registration server's answer, {"status": "OK", "message": "..."}, into a
 * PMKitResponse. Malformed JSON is returned as the JSONException object.
 */
public class GCMRegistrationParser extends PMKitJSONParser {

	public static final String TAG = "GCMRegistrationParser";

	private static final String STATUS = "status";
	private static final String MESSAGE = "message";

	@Override
	public Object parse(String data) {
		Object result;

		try {
			JSONObject jsonObject = new JSONObject(data);

			PMKitResponse response = new PMKitResponse();
			response.setStatus(getString(STATUS, jsonObject));
			response.setMessage(getString(MESSAGE, jsonObject));
			result = response;

		} catch (JSONException e) {
			// Returning the exception instead of throwing it hands failure to the caller, who must
			// check the type with instanceof before casting the result to PMKitResponse.
			result = e;
		}

		return result;
	}
}
