/*
 * Wraps the single live radio link, which is null until setAndroidLink is called.
 */
package nl.dordator.ro.models;

/**
 * The live radio link of the front page.
 */
public class Radio {

	private String androidLink;

	public String getAndroidLink() {
		return androidLink;
	}

	public void setAndroidLink(String androidLink) {
		this.androidLink = androidLink;
	}
}
