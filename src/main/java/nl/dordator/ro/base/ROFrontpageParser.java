/*
 * Turns frontpage JSON text into a Frontpage model. parse builds the root object, and getFrontpage
 * hands each of four top-level sections to its own builder; a builder returns null when the
 * section or its required fields are missing. Navigation items and menu items are collected by
 * loops that skip any item whose builder returned null. A JSONException from any step stops the
 * whole parse, and parse returns that exception as its result instead of throwing it.
 */
package nl.dordator.ro.base;

import java.util.ArrayList;
import java.util.List;

import nl.dordator.pmkit.PMKitJSONParser;
import nl.dordator.ro.models.Banner;
import nl.dordator.ro.models.Frontpage;
import nl.dordator.ro.models.NavigationItem;
import nl.dordator.ro.models.Preferences;
import nl.dordator.ro.models.Radio;
import nl.dordator.ro.models.RemoteMenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROFrontpageParser extends PMKitJSONParser {
	
	public static final String TAG = "ROFrontpageParser";
	
	// JSONTags
	private static final String BANNER = "banner";
	private static final String NAVIGATION_ITEMS = "navigationItems";
	private static final String LEFT_NAVIGATION_ITEM = "leftNavigationItem";
	private static final String RIGHT_NAVIGATION_ITEM = "rightNavigationItem";
	private static final String PREFERENCES = "preferences";
	private static final String SECTIONS = "sections";
	private static final String AUDIO = "audio";
	private static final String RADIO = "radio";
	private static final String IMAGE_LINK = "imageLink";
	private static final String CONTENT_LINK = "contentLink";
	private static final String WEB_VIEW_LINK = "webViewLink";
	private static final String TITLE = "title";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String POSITION = "position";
	private static final String ICON_LINK = "iconLink";
	private static final String FEED_LINK = "feedLink";
	private static final String ANDROID_LINK = "androidLink";
	
	/**
	 * The result is either a Frontpage or the JSONException that stopped parsing, so a caller has
	 * to test its type with instanceof before casting.
	 */
	@Override
	public Object parse(String raw) {
		Object result = null;
		
		try {
			JSONObject jsonObject = new JSONObject(raw);
			result = getFrontpage(jsonObject);
		}
		catch (JSONException e) {
			result = e;
		}
		
		return result;
	}
	
	private Frontpage getFrontpage(JSONObject jsonObject) throws JSONException {
		
		Frontpage frontpage = new Frontpage();
		
		// Navigation items are read with getObject rather than getJSONObject because the value may
		// be an array or an object; getNavigationItems accepts both shapes.
		frontpage.setNavigationItems(getNavigationItems(getObject(NAVIGATION_ITEMS, jsonObject)));
		frontpage.setBanner(getBanner(getJSONObject(BANNER, jsonObject)));
		frontpage.setRadio(getRadio(getJSONObject(RADIO, jsonObject)));
		frontpage.setPreferences(getPreferences(getJSONObject(PREFERENCES, jsonObject)));
		
		return frontpage;
	}

	/**
	 * Returns null when no value was given, otherwise a list that may be empty. An array
	 * contributes its elements in order, and an object contributes at most two entries, left then
	 * right. Any other value type yields an empty list. Items without both links are dropped, so
	 * an array of three where one lacks contentLink gives a list of two.
	 */
	private List<NavigationItem> getNavigationItems(Object navigationItemsObject) throws JSONException {
		
		List<NavigationItem> list = null;
		
		if (navigationItemsObject != null) {
			list = new ArrayList<NavigationItem>();
			
			if (navigationItemsObject instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) navigationItemsObject;
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// getJSONObject(i) throws if an element is not an object, which makes
						// parse return the exception instead of a frontpage.
						NavigationItem navigationItem = getNavigationItem(jsonArray.getJSONObject(i));
						if (navigationItem != null) {
							list.add(navigationItem);
						}
					}
				}
			}
			else if (navigationItemsObject instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) navigationItemsObject;
				
				NavigationItem leftNavigationItem = getNavigationItem(getJSONObject(LEFT_NAVIGATION_ITEM, jsonObject));
				if (leftNavigationItem != null) {
					list.add(leftNavigationItem);
				}
				
				NavigationItem rightNavigationItem = getNavigationItem(getJSONObject(RIGHT_NAVIGATION_ITEM, jsonObject));
				if (rightNavigationItem != null) {
					list.add(rightNavigationItem);
				}
			}
		}
		
		return list;
	}

	/**
	 * An item is built only when both imageLink and contentLink are present; title is optional and
	 * is copied as read.
	 */
	private NavigationItem getNavigationItem(JSONObject jsonObject) throws JSONException {

		NavigationItem result = null;
		
		if (jsonObject != null) {
			String imageLink = getString(IMAGE_LINK, jsonObject);
			String contentLink = getString(CONTENT_LINK, jsonObject);
			String title = getString(TITLE, jsonObject);
			
			if ((imageLink != null) && (contentLink != null)) {
				result = new NavigationItem();
				result.setImageLink(imageLink);
				result.setTitle(title);
				result.setContentLink(contentLink);
			}
		}
		
		return result;
	}
	
	/**
	 * A banner exists only when its webViewLink is present, and that link becomes the banner link.
	 */
	private Banner getBanner(JSONObject jsonObject) throws JSONException {
		
		Banner banner = null;
		
		if (jsonObject != null) {
			String webViewLink = getString(WEB_VIEW_LINK, jsonObject);
			
			if (webViewLink != null) {
				banner = new Banner();
				banner.setBannerLink(webViewLink);
			}
		}
		
		return banner;
	}
	
	/**
	 * The Android stream link is read from a nested audio object when the radio object has one,
	 * and otherwise from the radio object itself; without that link the result is null.
	 */
	private Radio getRadio(JSONObject jsonObject) throws JSONException {
		
		if ((jsonObject != null) && (jsonObject.has(AUDIO))) {
			jsonObject = jsonObject.getJSONObject(AUDIO);
		}
		
		Radio radio = null;
		
		String androidLink = getString(ANDROID_LINK, jsonObject);
		if (androidLink != null) {
			radio = new Radio();
			radio.setAndroidLink(androidLink);
		}
		
		return radio;
	}
	
	/**
	 * Any preferences object gives a non-null Preferences, even one without sections, in which
	 * case its menu items are never set.
	 */
	private Preferences getPreferences(JSONObject jsonObject) throws JSONException {
		
		Preferences preferences = null;
		
		if (jsonObject != null) {
			preferences = new Preferences();
			
			if (jsonObject.has(SECTIONS)) {
				preferences.setMenuItems(getMenuItems(getJSONArray(SECTIONS, jsonObject)));
			}
		}
		
		return preferences;
	}

	/**
	 * Unlike getNavigationItems, a null or empty array gives null here rather than an empty list.
	 */
	private List<RemoteMenuItem> getMenuItems(JSONArray jsonArray) throws JSONException {
		
		List<RemoteMenuItem> result = null;
		
		if ((jsonArray != null) && (jsonArray.length() > 0)) {
			result = new ArrayList<RemoteMenuItem>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				RemoteMenuItem menuItem = getMenuItem(jsonArray.getJSONObject(i));
				if (menuItem != null) {
					result.add(menuItem);
				}
			}
		}
		
		return result;
	}

	private RemoteMenuItem getMenuItem(JSONObject jsonObject) throws JSONException {
		
		RemoteMenuItem menuItem = null;
		
		if (jsonObject != null) {
			menuItem = new RemoteMenuItem();
			menuItem.setTitle(getString(NAME, jsonObject));
			String type = getString(TYPE, jsonObject);
			// Menu items without a type fall back to news; the name becomes the title and the
			// feedLink becomes the URL.
			if (type == null) {
				type = "news";
			}
			menuItem.setType(type);
			menuItem.setPosition(getInteger(POSITION, jsonObject));
			menuItem.setIconLink(getString(ICON_LINK, jsonObject));
			menuItem.setUrl(getString(FEED_LINK, jsonObject));
		}
		
		return menuItem;
	}
}
