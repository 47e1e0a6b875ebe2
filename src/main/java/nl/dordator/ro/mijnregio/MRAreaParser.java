/*
 * Turns an areas response into a List of Area objects. JSON errors are returned as the exception
 * object, not thrown, so callers must check the type of the result. The body is read from "data"
 * when that key exists. The first key present among cities, regions, municipalities and provinces
 * supplies the list. Each item gets its id and name, plus child areas from a nested municipalities
 * or regions array, parsed the same way.
 */
package nl.dordator.ro.mijnregio;

import java.util.ArrayList;
import java.util.List;

import nl.dordator.pmkit.PMKitJSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MRAreaParser extends PMKitJSONParser {

	public static final String TAG = "MRAreaParser";
	
	private static final String DATA = "data";
	private static final String CITIES = "cities";
	private static final String REGIONS = "regions";
	private static final String MUNICIPALITIES = "municipalities";
	private static final String PROVINCES = "provinces";
	private static final String ID = "id";
	private static final String NAME = "name";

	@Override
	public Object parse(String jsonResponse) {
		Object result; 
		try {
			JSONObject response = new JSONObject(jsonResponse);
			result = getAreas(getData(response));
		} catch (JSONException jsonEx) {
			result = jsonEx;
		}
		return result;
	}
	
	private JSONObject getData(JSONObject json) throws JSONException {
		if (json.has(DATA)) {
			json = getJSONObject(DATA, json);
		}
		return json;
	}
	
	private List<Area> getAreas(JSONObject json) throws JSONException {
		String types = null;
		// Keys are checked in this order, so a body holding both cities and regions yields only
		// the cities.
		if (json.has(CITIES)) {
			types = CITIES;
		} else if (json.has(REGIONS)) {
			types = REGIONS;
		} else if (json.has(MUNICIPALITIES)) {
			types = MUNICIPALITIES;
		} else if (json.has(PROVINCES)) {
			types = PROVINCES;
		}
		List<Area> areas = null;
		if (json.has(types)) {
			JSONArray array = getJSONArray(types, json);
			areas = getAreas(array);
		}
		return areas;
	}
	
	private List<Area> getAreas(JSONArray array) throws JSONException {
		List<Area> areas = null;
		if (array != null) {
			areas = new ArrayList<Area>();
			for (int i=0; i<array.length(); i++) {
				JSONObject areaJson = array.getJSONObject(i);
				Area area = getArea(areaJson);
				if (area != null) {
					areas.add(area);
				}
			}
		}
		return areas;
	}
	
	private Area getArea(JSONObject json) throws JSONException {
		Area area = null;
		if (json != null) {
			area = new Area();
			area.setId(getInteger(ID, json));
			area.setName(getString(NAME, json));
			// Municipalities win over regions. Children go through the same getAreas, so nesting
			// can be any depth.
			if (json.has(MUNICIPALITIES)) {
				area.setAreas(getAreas(getJSONArray(MUNICIPALITIES, json)));
			} else if (json.has(REGIONS)) {
				area.setAreas(getAreas(getJSONArray(REGIONS, json)));
			}
		}
		return area;
	}
}
