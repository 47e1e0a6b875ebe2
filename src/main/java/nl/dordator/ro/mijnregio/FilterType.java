/*
 * Names the three kinds of area and turns each into a path segment and screen texts from
 * resources. Every helper starts with the empty string and returns it for an unmatched value. Only
 * getTitle checks for a null type; in the others, a switch on null throws NullPointerException.
 * Filter saves these constants by ordinal, so their order here is part of the stored format.
 */
package nl.dordator.ro.mijnregio;

import android.content.Context;

import nl.dordator.ro.R;

public enum FilterType {
    City,
    Municipality,
    Region;

    public static final String TAG = "AreaType";

    /**
     * An unmatched type leaves the empty string. Note that Municipality maps to
     * the "provinces" path.
     */
    public static String getPath(FilterType type) {
	String path = "";
        switch (type) {
            case City:
                path = "cities";
                break;
            case Municipality:
                path = "provinces";
                break;
            case Region:
                path = "regions";
                break;
            default:
                break;
        }
	return path;
    }

    public static String getTitle(Context c, FilterType type) {
	String result = "";
        // Only getTitle guards against null; here it returns the empty string.
        if (type != null) {
            switch (type) {
                case City:
                    result = c.getString(R.string.title_filter_location);
                    break;
                case Municipality:
                    result = c.getString(R.string.title_filter_municipality);
                    break;
                case Region:
                    result = c.getString(R.string.title_filter_region);
                    break;
                default:
                    break;
            }
        }
	return result;
    }

    public static String getTitlePlural(Context c, FilterType type) {
        String result = "";
        // No null guard: a null type throws before any case is reached.
        switch (type) {
            case City:
                result = c.getString(R.string.title_filter_location_multiple);
                break;
            case Municipality:
                result = c.getString(R.string.title_filter_municipality_multiple);
                break;
            case Region:
                result = c.getString(R.string.title_filter_region_multiple);
                break;
            default:
                break;
        }
        return result;
    }

    public static String getDescription(Context c, FilterType type) {
	String result = "";
        switch (type) {
            case City:
                result = c.getString(R.string.filter_area_list_description_cities);
                break;
            case Municipality:
                // Municipality and Region fill one shared description template with their own
                // fragment, while City uses a complete string of its own.
                result = c.getString(
                    R.string.filter_area_list_description,
                    c.getString(R.string.filter_area_list_manucipality_description)
                );
                break;
            case Region:
                result = c.getString(
                    R.string.filter_area_list_description,
                    c.getString(R.string.filter_area_list_region_description)
                );
                break;
            default:
                break;
        }
        return result;
    }

	public static String getRemoveButtonTitle(Context c, FilterType type,
			boolean multipleAreasSelected) {
		String result = "";
		switch (type) {
		case City:
			// The flag picks the plural or singular title, which is lowercased in the default
			// locale before it is put into the template. For example, a title "Region" becomes
			// "region".
			int cityResId = multipleAreasSelected ? R.string.title_filter_location_multiple : R.string.title_filter_location;
			String cityParam = c.getString(cityResId).toLowerCase();
			result = c.getString(R.string.filter_area_list_remove_button_text, cityParam);
			break;
		case Municipality:
			int municipalityResId = multipleAreasSelected ? R.string.title_filter_municipality_multiple : R.string.title_filter_municipality;
			String municipalityParam = c.getString(municipalityResId).toLowerCase();
			result = c.getString(R.string.filter_area_list_remove_button_text, municipalityParam);
			break;
		case Region:
			int regionResId = multipleAreasSelected ? R.string.title_filter_region_multiple : R.string.title_filter_region;
			String regionParam = c.getString(regionResId).toLowerCase();
			result = c.getString(R.string.filter_area_list_remove_button_text, regionParam);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Always uses the singular title, lowercased, inside the empty-list button template.
	 */
	public static String getAddButtonTitle(Context c, FilterType type) {
		String result = "";
		switch (type) {
		case City:
			String cityParam = c.getString(R.string.title_filter_location).toLowerCase();
			result = c.getString(R.string.filter_area_list_empty_button_text, cityParam);
			break;
		case Municipality:
			String municipalityParam = c.getString(R.string.title_filter_municipality).toLowerCase();
			result = c.getString(R.string.filter_area_list_empty_button_text, municipalityParam);
			break;
		case Region:
			String regionParam = c.getString(R.string.title_filter_region).toLowerCase();
			result = c.getString(R.string.filter_area_list_empty_button_text, regionParam);
			break;
		default:
			break;
		}
		return result;
	}
}
