/*
 * Holds one gemist episode as plain fields filled through setters. getDateString is the only
 * method that derives a value: it formats the stored Date in the Dutch locale. The setters store
 * references as given.
 */
package nl.dordator.ro.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An episode of a gemist (catch-up TV) program.
 */
public class Episode {

	private String title;

	private String text;

	private int season;

	private int episode;

	private Date date;

	private String imageLink;

	private String videoLink;

	/**
	 * The list passed to setImages is kept as is, so later changes to it by the caller show here.
	 */
	private List<Image> images;

	private String contentLink;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSeason(int season) {
		this.season = season;
	}

	public void setEpisode(int episode) {
		this.episode = episode;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * The date in the given pattern, in Dutch as the articles' dates are; null without a date.
	 */
	public String getDateString(String pattern) {
		// A new formatter is built on each call, so calls never share SimpleDateFormat's mutable
		// state. The pattern names Dutch words, for example "EEEE" gives day names such as
		// "maandag".
		return date != null ? new SimpleDateFormat(pattern, new Locale("nl")).format(date) : null;
	}

	public String getImageLink() {
		return imageLink;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	public String getVideoLink() {
		return videoLink;
	}

	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public void setContentLink(String contentLink) {
		this.contentLink = contentLink;
	}
}
