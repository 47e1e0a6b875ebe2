/*
 * Holds one drawer row: a title, an icon resource id that is minus one when absent, a header flag
 * and an optional linked model MenuItem.
 */
package nl.dordator.ro.base;

import nl.dordator.ro.models.MenuItem;

public class RONavigationDrawerItem {
	
	private String title;
	private int iconResourceId;
	private boolean isHeader;
	/**
	 * Set only by the MenuItem constructor or the setter, and null otherwise.
	 */
	private MenuItem menuItem;
	
	/**
	 * Copies the title and icon from the model item and keeps a reference to it; such rows are
	 * never headers.
	 */
	public RONavigationDrawerItem(MenuItem menuItem){
		this(menuItem.getTitle(), menuItem.getIcon(), false);
		this.menuItem = menuItem;
	}
	
	public RONavigationDrawerItem(String title) {
		this(title, -1, false);
	}
	
	public RONavigationDrawerItem(String title, int iconResourceId) {
		this(title, iconResourceId, false);
	}
	
	public RONavigationDrawerItem(String title, boolean isHeader) {
		this(title, -1, isHeader);
	}
	
	/**
	 * Every other constructor delegates here.
	 */
	public RONavigationDrawerItem(String title, int iconResourceId,
			boolean isHeader) {
		this.title = title;
		this.iconResourceId = iconResourceId;
		this.isHeader = isHeader;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	public void setIconResourceId(int iconResourceId) {
		this.iconResourceId = iconResourceId;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}
	
	public MenuItem getMenuItem(){
		return menuItem;
	}
	
	public void setMenuItem(MenuItem menuItem){
		this.menuItem = menuItem;
	}
}
