/*
 * Every read goes through getAll or getString on the one preferences file and parses each value
 * with Filter.getFilter; unreadable entries are logged and skipped. The order field, not the key,
 * fixes the order of the list. updateFilter copies that field to the replacement, and removeFilter
 * renumbers the rest.
 */
package nl.dordator.ro.mijnregio;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.dordator.pmkit.PMKit;

import org.json.JSONException;

/**
 * Keeps the Mijn Regio filters in SharedPreferences: one entry a filter, its name as key and its
 * JSON as value.
 */
public class MRFilterHelper {

	public static final String TAG = "MRFilterHelper";

	private static final String PREFERENCES = "mijn-regio-filters";
	private static final String NEW_FILTER_NAME = "Filter ";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * All stored filters, sorted by their order.
	 */
	public static List<Filter> getFilters(Context context) {
		List<Filter> filters = new ArrayList<Filter>();
		// Every value is cast to String, so a non-string value in this file throws
		// ClassCastException.
		for (Object json : getPreferences(context).getAll().values()) {
			try {
				filters.add(Filter.getFilter((String) json));
			} catch (JSONException e) {
				PMKit.printStackTrace(e);
			}
		}
		// Collections.sort orders by Filter's compareTo and is stable, so entries that compare
		// equal keep their getAll order.
		Collections.sort(filters);
		return filters;
	}

	/**
	 * Null when no filter has that name.
	 */
	public static Filter getFilter(Context context, String name) {
		String json = getPreferences(context).getString(name, null);
		try {
			return json != null ? Filter.getFilter(json) : null;
		} catch (JSONException e) {
			PMKit.printStackTrace(e);
			return null;
		}
	}

	public static int getFilterCount(Context context) {
		// Counts every entry, including any that getFilters would skip as unreadable.
		return getPreferences(context).getAll().size();
	}

	public static boolean filterExists(Context context, String name) {
		return getPreferences(context).contains(name);
	}

	/**
	 * Saves a new filter; false when one of that name exists already.
	 */
	public static boolean saveFilter(Context context, Filter filter) {
		return saveFilter(context, filter, true);
	}

	/**
	 * Saves a filter, a new one or, when isNew is false, over the stored one of the same name.
	 */
	public static boolean saveFilter(Context context, Filter filter, boolean isNew) {
		// With isNew false, an existing entry of that name is overwritten.
		if (isNew && filterExists(context, filter.getName())) {
			return false;
		}
		try {
			// The name is the key, so two stored filters can never share a name; commit's result
			// becomes the return value.
			return getPreferences(context).edit().putString(filter.getName(), filter.toJSONString()).commit();
		} catch (JSONException e) {
			PMKit.printStackTrace(e);
			return false;
		}
	}

	/**
	 * Replaces the filter stored under oldName, in its place in the order; the name may change.
	 */
	public static boolean updateFilter(Context context, String oldName, Filter filter) {
		Filter old = getFilter(context, oldName);
		if (old == null) {
			return false;
		}
		// Copies the position before the old entry is removed. Example: renaming filter A, which
		// has order 2, to B stores B with order 2.
		filter.setOrder(old.getOrder());
		// Removing the old entry first means a renamed filter leaves no old key behind; if the
		// save after it fails, neither name is stored.
		getPreferences(context).edit().remove(oldName).commit();
		return saveFilter(context, filter, false);
	}

	/**
	 * Removes a filter and numbers the others 0, 1, 2... again.
	 */
	public static void removeFilter(Context context, String name) {
		getPreferences(context).edit().remove(name).commit();
		List<Filter> filters = getFilters(context);
		// Example: orders 0, 1, 2, 3 with 1 removed become 0, 1, 2. Every remaining filter is
		// written again, with one commit each.
		for (int i = 0; i < filters.size(); i++) {
			filters.get(i).setOrder(i);
			saveFilter(context, filters.get(i), false);
		}
	}

	/**
	 * "Filter 1", "Filter 2"...: the first such name that is free.
	 */
	public static String getNewFilterName(Context context) {
		int number = 0;
		String name;
		do {
			// Example: with Filter 1 and Filter 3 stored, number 1 is taken, so the loop tries 2
			// and returns Filter 2.
			number++;
			name = NEW_FILTER_NAME + number;
		} while (filterExists(context, name));
		return name;
	}
}
