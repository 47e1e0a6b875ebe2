/*
 * Keeps one shared, lazily created list of navigation items; setItems replaces the list reference,
 * so every later caller of getInstance sees the new list.
 */
package nl.dordator.ro.models;

import java.util.ArrayList;
import java.util.List;

public class NavigationItems {

	public static final String TAG = "NavigationItems";

	private static NavigationItems instance;

	private List<NavigationItem> items = new ArrayList<NavigationItem>();

	private NavigationItems() {
	}

	public static NavigationItems getInstance() {
		if (instance == null) {
			instance = new NavigationItems();
		}

		return instance;
	}

	public void setItems(List<NavigationItem> items) {
		this.items = items;
	}

	public List<NavigationItem> getItems() {
		return items;
	}
}
