/*
 * Holds a list of remote menu items, stored and returned as the same reference.
 */
package nl.dordator.ro.models;

import java.util.List;

public class Preferences {

	public static final String TAG = "Preferences";

	private List<RemoteMenuItem> menuItems;

	public List<RemoteMenuItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(List<RemoteMenuItem> menuItems) {
		this.menuItems = menuItems;
	}
}
