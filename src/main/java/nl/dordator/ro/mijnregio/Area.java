/*
 * A node of an area tree, read from the server and written back as a small JSON object.
 * toJSONObject writes only id and name, never the nested areas.
 */
package nl.dordator.ro.mijnregio;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city, municipality, region or province, with the areas inside it.
 */
public class Area {

	public static final String TAG = "Area";

	private static final String ID = "id";
	private static final String NAME = "name";

	private int id;
	private String name;
	/**
	 * Null for areas that contain no others; the picker uses this to tell leaf areas apart from
	 * provinces.
	 */
	private List<Area> areas;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Area> getAreas() {
		return areas;
	}

	public void setAreas(List<Area> areas) {
		this.areas = areas;
	}

	/**
	 * Id and name, the form in which a filter stores its areas.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject object = new JSONObject();
		object.put(ID, id);
		object.put(NAME, name);
		return object;
	}

	public void fromJSONObject(JSONObject object) throws JSONException {
		// getInt throws JSONException when id is missing or not a number. The name is optional and
		// stays null when it is absent.
		id = object.getInt(ID);
		name = object.optString(NAME, null);
	}
}
