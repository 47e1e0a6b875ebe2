/*
 * An ROHelper subclass that builds the geocode URL from the base url and the position's
 * coordinates. It installs a parser that turns the reply into an Address holding only the
 * province.
 */
package nl.dordator.ro.mijnregio;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitJSONParser;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.models.Address;

/**
 * Finds the address of a position: the content server names the province nearest to it, spelled
 * as its provinces list spells it.
 */
public class MRGeocodeHelper extends ROHelper {
	public static final String TAG = "MRGeocodeHelper";

	public MRGeocodeHelper() {
		super();
		this.parser = new AddressParser();
	}

	/**
	 * The listener gets the Address on the main thread, or null when the server names no province.
	 */
	public void getAddressForLocation(Location location, OnHelperResultListener listener) {
		setOnHelperResultListener(listener);
		// The coordinates are appended in Double's default text form; for example, 52.1 and 4.3
		// give lat=52.1&long=4.3.
		executeTask(getContext().getString(R.string.base_url) + "geocode?lat=" + location.getLatitude()
				+ "&long=" + location.getLongitude());
	}

	private static class AddressParser extends PMKitJSONParser {

		@Override
		public Object parse(String jsonResponse) {
			Address address = null;
			try {
				// A reply that is not JSON is logged and also leads to null, the same as a reply
				// with no province.
				String province = getString("province", new JSONObject(jsonResponse));
				if (province != null) {
					address = new Address();
					address.province = province;
				}
			} catch (JSONException e) {
				PMKit.printStackTrace(e);
			}
			return address;
		}
	}
}
