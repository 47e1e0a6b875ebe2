/*
 * Holds one front-page navigation button as three strings, set independently and not checked here.
 * imageLink is the picture drawn for the button, and contentLink is the page it leads to.
 */
package nl.dordator.ro.models;

/**
 * A navigation button of the front page: an image that opens a page.
 */
public class NavigationItem {

	private String imageLink;

	private String title;

	private String contentLink;

	public String getImageLink() {
		return imageLink;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentLink() {
		return contentLink;
	}

	public void setContentLink(String contentLink) {
		this.contentLink = contentLink;
	}
}
