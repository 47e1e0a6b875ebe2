/*
 * Describes a streaming channel with a name, a type string, audio and video links and two image
 * links. The image getters do not return the stored link as is: each inserts a screen density
 * suffix before the extension, chosen from the device's display metrics. getImageLink returns the
 * landscape image only for landscape orientation and the portrait image for any other value.
 */
package nl.dordator.ro.models;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class Channel {

	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_AUDIO = "audio";

	private String name;

	private String type;

	private String audioLink;

	private String videoLink;

	private String imageLinkPortrait;

	private String imageLinkLandscape;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAudioLink() {
		return audioLink;
	}

	public void setAudioLink(String audioLink) {
		this.audioLink = audioLink;
	}

	public String getVideoLink() {
		return videoLink;
	}

	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}

	public String getImageLinkPortrait(Context context) {
		return getScaledImageLink(context, imageLinkPortrait);
	}

	public void setImageLinkPortrait(String imageLinkPortrait) {
		this.imageLinkPortrait = imageLinkPortrait;
	}

	public String getImageLinkLandscape(Context context) {
		return getScaledImageLink(context, imageLinkLandscape);
	}

	public void setImageLinkLandscape(String imageLinkLandscape) {
		this.imageLinkLandscape = imageLinkLandscape;
	}

	public String getImageLink(Context context, int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return getImageLinkLandscape(context);
		}

		return getImageLinkPortrait(context);
	}

	/**
	 * Voegt de schaalfactor van het scherm toe voor de extensie van de
	 * afbeeldingslink.
	 */
	private String getScaledImageLink(Context context, String imageLink) {
		// Everything from the last dot onward counts as the extension, so a link with no dot makes
		// lastIndexOf return -1 and substring throw.
		int extentionStartIndex = imageLink.lastIndexOf(".");
		String extention = imageLink.substring(extentionStartIndex);
		String scaleExtention = extention.replace(".",
				getScaleFactor(context) + ".");

		return imageLink.replace(extention, scaleExtention);
	}

	/**
	 * Deze methode vraagt de apparaat resources op en kijkt wat voor density
	 * factor het apparaat heeft.
	 * 
	 * @return Het achtervoegsel voor de schaalfactor, of een lege string.
	 */
	private String getScaleFactor(Context context) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();

		// Thresholds are checked from high to low, so density 3.0 still gives @2x, 1.3 gives no
		// suffix, and anything below 0.75 also gives none.
		if (displayMetrics.density >= 2.0f) {
			return "@2x";
		} else if (displayMetrics.density >= 1.5f) {
			return "@1.5x";
		} else if (displayMetrics.density >= 1.0f) {
			return "";
		} else if (displayMetrics.density >= .75f) {
			return "@0.75x";
		}

		return "";
	}
}
