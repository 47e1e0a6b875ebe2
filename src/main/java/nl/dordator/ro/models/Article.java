/*
 * A news item model with plain fields and setters. Dates are formatted on request with a
 * SimpleDateFormat the caller supplies. It also offers checks over its media and image lists, and
 * a nested Source whose link depends on the platform.
 */
package nl.dordator.ro.models;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nl.dordator.ro.RO;

public class Article extends ListItem {

	private int id;

	private String title;

	private String imageLink;

	private List<Image> images;

	private Location location;

	private Date created;

	private Date updated;

	private String text;

	private String contentLink;

	private String commentsLink;

	private List<Media> media;

	private Source source;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Null when the article has no creation date.
	 */
	public String getCreated(SimpleDateFormat format) {
		// The caller's format decides the pattern and time zone. SimpleDateFormat is not
		// thread-safe, so one shared instance must not be used from several threads at once.
		return created != null ? format.format(created) : null;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Null when the article has no update date.
	 */
	public String getUpdated(SimpleDateFormat format) {
		return updated != null ? format.format(updated) : null;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The HTML text; list rows show it as plain text.
	 */
	public String getExcerpt() {
		return text;
	}

	public String getContentLink() {
		return contentLink;
	}

	public void setContentLink(String contentLink) {
		this.contentLink = contentLink;
	}

	public String getCommentsLink() {
		return commentsLink;
	}

	public void setCommentsLink(String commentsLink) {
		this.commentsLink = commentsLink;
	}

	public List<Media> getMedia() {
		return media;
	}

	public void setMedia(List<Media> media) {
		this.media = media;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public boolean hasAudio() {
		// Passes the audio type twice because hasMedia takes two types and audio has only one.
		return hasMedia(Media.TYPE_AUDIO, Media.TYPE_AUDIO);
	}

	public boolean hasVideo() {
		// Counts both a plain video item and a YouTube item.
		return hasMedia(Media.TYPE_VIDEO, Media.TYPE_YOUTUBE);
	}

	/**
	 * A slideshow needs more than one image.
	 */
	public boolean hasSlideshow() {
		// A null list or a single image gives false.
		return images != null && images.size() > 1;
	}

	/**
	 * Returns at the first item of either type; a null media list counts as no media.
	 */
	private boolean hasMedia(int type, int otherType) {
		if (media != null) {
			for (Media item : media) {
				if (item.getType() == type || item.getType() == otherType) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The source of a Mijn Regio article, with a link for each platform.
	 */
	public static class Source {

		private String title;

		private String androidLink;

		private String tabletLink;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setAndroidLink(String androidLink) {
			this.androidLink = androidLink;
		}

		public void setTabletLink(String tabletLink) {
			this.tabletLink = tabletLink;
		}

		/**
		 * The tablet link on a tablet, the Android link otherwise.
		 */
		public String getLink(Context context) {
			// The platform is checked on every call, and either link stays null if it was never
			// set.
			return RO.isTabletPlatform(context) ? tabletLink : androidLink;
		}
	}
}
