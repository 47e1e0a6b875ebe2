/*
 * Plain holder for one menu entry. The type string is what
 * ROPhoneBaseFragmentActivity.openMenuItem matches to pick a screen, and title and url travel to
 * that screen as intent extras.
 */
package nl.dordator.ro.models;

/**
 * An entry of the app's menu: title, type, url and icon.
 */
public class MenuItem {

	private String title;

	private String type;

	private String url;

	private int icon;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * A drawable resource id, 0 for none.
	 */
	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
