/*
 * Turns a response body into a PMKitJSONResponse by reading its status, message and data fields
 * with the base parser getters.
 */
package nl.dordator.pmkit.api;

import nl.dordator.pmkit.PMKitException;

import org.json.JSONException;
import org.json.JSONObject;

public class PMKitJSONResponseParser extends PMKitJSONBaseParser {

	public static final String STATUS = "status";
	public static final String MESSSAGE = "message";
	public static final String DATA = "data";

	private String source;

	public PMKitJSONResponseParser(String source) {
		this.source = source;
	}

	/**
	 * A null source gives null rather than an exception; text that is not a JSON object is wrapped
	 * in PMKitException. A missing status becomes -1, a missing message null, and data is kept as
	 * the raw JSON value.
	 */
	public PMKitJSONResponse getResponse() throws PMKitException {
		if (source != null) {
			try {
				JSONObject object = new JSONObject(source);

				PMKitJSONResponse response = new PMKitJSONResponse();
				response.setStatus(getInteger(STATUS, object));
				response.setMessage(getString(MESSSAGE, object));
				response.setData(getObject(DATA, object));
				return response;
			} catch (JSONException e) {
				throw new PMKitException(e);
			}
		} else {
			return null;
		}
	}

}
