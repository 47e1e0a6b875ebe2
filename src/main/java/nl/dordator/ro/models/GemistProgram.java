/*
 * Pairs a program's title with its feed link, kept as a raw string and not checked. A null title
 * makes toString return null.
 */
package nl.dordator.ro.models;

/**
 * A gemist program and the link of its feed.
 */
public class GemistProgram {

	private String title;

	private String feedURL;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFeedURL() {
		return feedURL;
	}

	public void setFeedURL(String feedURL) {
		this.feedURL = feedURL;
	}

	/**
	 * The program list shows this text.
	 */
	@Override
	public String toString() {
		return title;
	}
}
