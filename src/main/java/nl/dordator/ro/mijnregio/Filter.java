/*
 * Holds one user filter: name, FilterType, province, chosen areas, radius, location flag, sort
 * order and city radius. toJSONObject and getFilter convert it to and from JSON using the key
 * constants. The type is stored as its enum ordinal and read back by index into
 * FilterType.values(), so reordering FilterType changes the meaning of saved filters. Name, type
 * and province must be present when reading; the other keys are optional. Filters sort by their
 * order field.
 */
package nl.dordator.ro.mijnregio;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter implements Comparable<Filter> {
	
	public static final String TAG = "Filter";

	public final static FilterType TYPE_CITY = FilterType.City;
	public final static FilterType TYPE_REGION = FilterType.Region;
	public final static FilterType TYPE_MUNICIPALITY = FilterType.Municipality;

	/**
	 * Keys shared by toJSONObject and getFilter; renaming one breaks filters that are already
	 * saved.
	 */
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String PROVINCE = "province";
	public static final String AREAS = "areas";
	public static final String RADIUS = "radius";
	public static final String USE_LOCATION = "use_location";
	public static final String ORDER = "order";
	public static final String CITY_RADIUS = "cityRadius";

	private String name;
	private FilterType type;
	private int provinceId;
	private List<Area> areas;
	private int radius;
	private int order;
	private int cityRadius;

	private boolean mUseLocation;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FilterType getType() {
		return type;
	}

	public void setType(FilterType type) {
		this.type = type;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public List<Area> getAreas() {
		return areas;
	}

	public void setAreas(List<Area> areas) {
		this.areas = areas;
	}

	/**
	 * Ids come back in list order; null areas give an empty array.
	 */
	public int[] getAreaIds() {
		int[] areaIds;
		if (areas != null) {
			areaIds = new int[areas.size()];
			for (int i=0; i<areas.size(); i++) {
				Area a = areas.get(i);
				areaIds[i] = a.getId();
			}
		} else { areaIds = new int[0]; }
		return areaIds;
	}
	
	/**
	 * Only the default filter uses its own radius field; any other filter returns the radius of
	 * the filter saved under the default name. name must be non-null. The call ends after one step
	 * only if the looked-up filter carries the default name.
	 */
	public int getRadius(Context context) {
		if (name.equals(context.getString(R.string.mijn_regio_default_filter_name)) == false) {
			Filter filter = MRFilterHelper.getFilter(context, context.getString(R.string.mijn_regio_default_filter_name));
			return filter.getRadius(context);
		}
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public boolean shouldUseLocation() {
		PMKit.log(TAG, "shoudlUseLocation() " + mUseLocation);
		return mUseLocation;
	}

	public void setUseLocation(boolean use) {
		mUseLocation = use;
	}

	public String toJSONString() throws JSONException {
		PMKit.log(TAG, "toJSONString()");
		return toJSONObject().toString();
	}

	public JSONObject toJSONObject() throws JSONException {
		PMKit.log(TAG, "toJSONObject()");
		JSONObject root = new JSONObject();
		root.put(NAME, name);
		// Stored as an ordinal; for example Region is written as 2.
		root.put(TYPE, type.ordinal());
		root.put(PROVINCE, provinceId);
		// Null areas are written as an empty array.
		root.put(AREAS, getJSONArray(areas));
		root.put(RADIUS, radius);
		root.put(USE_LOCATION, mUseLocation);
		root.put(ORDER, order);
		root.put(CITY_RADIUS, cityRadius);
		return root;
	}

	private JSONArray getJSONArray(List<Area> list) throws JSONException {
		PMKit.log(TAG, "getJSONArray()");
		JSONArray array = new JSONArray();
		if (list != null) {
			for (Area area : list) {
				JSONObject jsonArea = area.toJSONObject();
				array.put(jsonArea);
			}
		}
		return array;
	}

	public static Filter getFilter(String json) throws JSONException {
		PMKit.log(TAG, "getFilter()");
		return getFilter(new JSONObject(json));
	}

	/**
	 * A null object gives null. A missing name, type or province throws JSONException. A type
	 * outside 0..2 throws ArrayIndexOutOfBoundsException when values() is indexed.
	 */
	public static Filter getFilter(JSONObject jsonObj) throws JSONException {
		PMKit.log(TAG, "getFilter()");
		Filter filter = null;
		if (jsonObj != null) {
			filter = new Filter();
			filter.setName(jsonObj.getString(NAME));
			int index = jsonObj.getInt(TYPE);
			filter.setType(FilterType.values()[index]);
			filter.setProvinceId(jsonObj.getInt(PROVINCE));
			// Without this key, areas stays null; getAreaIds and toJSONObject both accept that.
			if (jsonObj.has(AREAS)) {
				JSONArray areasArray = jsonObj.getJSONArray(AREAS);
				List<Area> areas = new ArrayList<Area>(areasArray.length());
				for (int i=0; i<areasArray.length(); i++) {
				    Area area = new Area();
				    area.fromJSONObject(areasArray.getJSONObject(i));
					areas.add(area);
				}
				filter.setAreas(areas);
			}
			if (jsonObj.has(RADIUS)) {
				filter.setRadius(jsonObj.getInt(RADIUS));
			}
			if (jsonObj.has(USE_LOCATION)) {
				filter.setUseLocation(jsonObj.getBoolean(USE_LOCATION));
			}
			if (jsonObj.has(ORDER)) {
				filter.setOrder(jsonObj.getInt(ORDER));
			}
			if (jsonObj.has(CITY_RADIUS)) {
				filter.setCityRadius(jsonObj.getInt(CITY_RADIUS));
			}
		}
		return filter;
	}

    /**
     * Reads the upper-case "ID" key of each object; a null array gives an empty array.
     */
    private static int[] getValues(JSONArray jsonArray) throws JSONException {
    	PMKit.log(TAG, "getValues()");
    	int[] ids;
    	if (jsonArray != null) {
    		ids = new int[jsonArray.length()];
    		for (int i=0; i<jsonArray.length(); i++) {
    			JSONObject o = jsonArray.getJSONObject(i);
    			ids[i] = o.getInt("ID");
    		}
    	} else {
    		ids = new int[0];
    	}
        return ids;
    }

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Sorts by ascending order; filters of the same order compare as equal.
	 */
	@Override
	public int compareTo(Filter another) {
		// Example: order 1 against 3 gives -1, 3 against 3 gives 0, and 5 against 3 gives 1.
		if (order < another.getOrder()) {
			return -1;
		}
		return order == another.getOrder() ? 0 : 1;
	} 
	
	public int getCityRadius() {
		return cityRadius;
	}

	public void setCityRadius(int cityRadius) {
		this.cityRadius = cityRadius;
	}

	@Override
	public String toString() {
		// The bare name, which may be null if never set.
		return name;
	}

	public String toLogString() {
		String name = "name:"+this.name;
		String type = "type:"+this.type.name();
		String provinceId = "provinceId:"+this.provinceId;
		// type and areas must be non-null here, or building the string throws.
		String areasSize = "areaCount:"+this.areas.size();
		String radius = "radius:"+this.radius;
		String useLocation = "useLocation:"+this.mUseLocation;
		String order = "order:"+this.order;
		String cityRadius = "cityRadius:"+this.cityRadius;
		
		return name+" "+type+" "+provinceId+" "+areasSize+" "+radius+" "+useLocation+" "+order+" "+cityRadius+" ";
	}
}
