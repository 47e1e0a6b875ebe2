/*
 * Adds to MenuItem a position and an icon given as a link string instead of a resource id. The
 * position stays 0 until set, which is outside the counted range.
 */
package nl.dordator.ro.models;

/**
 * A menu entry that the front page adds, at a position counted from 1, with an icon link.
 */
public class RemoteMenuItem extends MenuItem {

	private int position;

	private String iconLink;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getIconLink() {
		return iconLink;
	}

	public void setIconLink(String iconLink) {
		this.iconLink = iconLink;
	}
}
