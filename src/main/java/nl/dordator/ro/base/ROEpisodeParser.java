/*
 * Turns a JSON array response into a list of GemistProgram, each element giving a title from
 * "title" and a feed URL from "feedLink".
 */
package nl.dordator.ro.base;

import java.util.ArrayList;
import java.util.List;

import nl.dordator.pmkit.PMKitJSONParser;
import nl.dordator.ro.models.GemistProgram;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROEpisodeParser extends PMKitJSONParser {
	public static final String TAG = "ROEpisodeParser";

	private static final String TITLE = "title";
	private static final String FEED_LINK = "feedLink";

	@Override
	public Object parse(String response) {
		Object result = null;
		try {
			result = getProgramsFromJSONArray(new JSONArray(response));
		} catch (JSONException e) {
			result = e;
		}
		return result;
	}

	private List<GemistProgram> getProgramsFromJSONArray(JSONArray jsonArray)
			throws JSONException {
		List<GemistProgram> programList = new ArrayList<GemistProgram>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			GemistProgram prog = getProgramFromJSONObject(jsonObject);
			programList.add(prog);

		}

		return programList;
	}

	private GemistProgram getProgramFromJSONObject(JSONObject jsonObject)
			throws JSONException {
		GemistProgram p = new GemistProgram();
		p.setTitle(getString(TITLE, jsonObject));
		p.setFeedURL(getString(FEED_LINK, jsonObject));

		return p;
	}
}
