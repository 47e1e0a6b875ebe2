/*
 * Builds the query-string part of a request for a filter, choosing the id parameter by filter
 * type. Region and municipality filters list their area ids. A city filter named as the default
 * filter gets a location-and-radius query. Any other city filter lists its city ids with optional
 * radius parameters. A type not handled by the switch returns null.
 */
package nl.dordator.ro.mijnregio;

import android.content.Context;

import nl.dordator.ro.R;

public class MRLinkHelper {
    public static String getLink(Context context, Filter filter) {
        String link = null;
        switch (filter.getType()) {
            case Region:
                link = getRegionLink(filter);
                break;
            case Municipality:
                link = getMunicipalityLink(filter);
                break;
            case City:
                if (filter.getName().equals(context.getString(R.string.mijn_regio_default_filter_name))) {
                    link = getMyLocationLink(context, filter);
                }
                else {
                    link = getCityLink(context, filter);
                }
                break;
        }

        return link;
    }

    private static String getMyLocationLink(Context context, Filter filter) {
        // Gives a query with lat and long present but without values. For example, radius 20
        // yields "?lat=&long=&radius=20".
        return "?lat=&long=&radius=" + filter.getRadius(context);
    }

    private static String getCityLink(Context context, Filter filter) {
        StringBuilder link = new StringBuilder();
        link.append("?city_ids=");
        link.append(getIds(filter.getAreaIds()));

        int cityRadius = filter.getCityRadius();
        // city_radius is only added when it is positive, so 0 means the parameter is left out.
        if (cityRadius > 0) {
            link.append("&city_radius=");
            link.append(cityRadius);
        }

        if (filter.shouldUseLocation()) {
        	link.append("&lat=");
        	link.append("&long=");
        }

        int radius = filter.getRadius(context);
        // radius needs both location use and a positive value. For example, ids {4,9}, city radius
        // 0, location on and radius 10 give "?city_ids=4,9&lat=&long=&radius=10".
        if (filter.shouldUseLocation() && radius > 0) {
            link.append("&radius=");
            link.append(radius);
        }

        return link.toString();
    }

    private static String getRegionLink(Filter filter) {
        StringBuilder link = new StringBuilder();
        link.append("?region_ids=");
        link.append(getIds(filter.getAreaIds()));
        return link.toString();
    }

    private static String getMunicipalityLink(Filter filter) {
        StringBuilder link = new StringBuilder();
        link.append("?municipality_ids=");
        link.append(getIds(filter.getAreaIds()));
        return link.toString();
    }

    /**
     * Joins ids with commas by appending a comma after each one and then cutting the last
     * character. For example, {3,5} becomes "3,5," and then "3,5". A null or empty array gives "".
     */
    private static String getIds(int ids[]) {
        StringBuilder builder = new StringBuilder();
        if (ids != null) {
            for (int id : ids) {
                builder.append(id);
                builder.append(",");
            }
        }
        return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
    }
}
