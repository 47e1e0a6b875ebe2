/*
 * Describes a playable item of one of three int types with up to three stream links: high, low and
 * advanced. getLink picks a link by type and connection: YouTube prefers low, high, then advanced;
 * audio and video prefer high, advanced, low on WiFi and low, advanced, high otherwise. It returns
 * null when no matching link is set.
 */
package nl.dordator.ro.models;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Media {

	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_YOUTUBE = 3;

	private String title;
	private String description;
	private String imageLink;

	/**
	 * Compared against the TYPE_ constants; an unset type stays 0, and getLink then returns null.
	 */
	private int type;

	private String highLink;

	private String lowLink;

	private String advancedLink;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageLink() {
		return imageLink;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	public String getHighLink() {
		return highLink;
	}

	public void setHighLink(String highLink) {
		this.highLink = highLink;
	}

	public String getLowLink() {
		return lowLink;
	}

	public void setLowLink(String lowLink) {
		this.lowLink = lowLink;
	}

	public String getAdvancedLink() {
		return advancedLink;
	}

	public void setAdvancedLink(String advancedLink) {
		this.advancedLink = advancedLink;
	}

	public String getLink(NetworkInfo networkInfo) {
		if (type == TYPE_YOUTUBE) {
			// Toon lage kwaliteit als de link bestaat.
			if (lowLink != null) {
				return lowLink;
			}

			// Toon anders de hoge kwaliteit.
			if (highLink != null) {
				return highLink;
			}

			// A YouTube item with no links falls through to the audio and video check, which its
			// type fails, and ends with null.
			if (advancedLink != null) {
				return advancedLink;
			}
		}

		// A null networkInfo is treated like a non-WiFi connection, so it takes the low-first
		// order.
		if (type == TYPE_AUDIO || type == TYPE_VIDEO) {
			// Toon hoge kwaliteit indien deze niet null is en we een 
			// WiFi-verbinding hebben. 
			if (networkInfo != null
					&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

				if (highLink != null) {
					return highLink;
				}

				if (advancedLink != null) {
					return advancedLink;
				}

				if (lowLink != null) {
					return lowLink;
				}

			// Toon anders lage kwaliteit. 
			} else {
				if (lowLink != null) {
					return lowLink;
				}

				if (advancedLink != null) {
					return advancedLink;
				}

				if (highLink != null) {
					return highLink;
				}
			}
		}

		return null;
	}
}
