/*
 * Describes one stream by name and type, and keeps per-device details in a map keyed by platform
 * name. Callers pick the entry for their device with getPlatform and read its links from it.
 */
package nl.dordator.ro.models;

import java.util.Map;

/**
 * A radio or video stream with a Platform for "phone" and one for "tablet".
 */
public class MediaElement {

	private String name;

	private String type;

	/**
	 * Null until setPlatforms stores the caller's map.
	 */
	private Map<String, Platform> platforms;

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

	public void setPlatforms(Map<String, Platform> platforms) {
		this.platforms = platforms;
	}

	/**
	 * Throws NullPointerException when setPlatforms was never called, and returns null for a key
	 * the map lacks, so callers must check the result.
	 */
	public Platform getPlatform(String key) {
		return platforms.get(key);
	}

	/**
	 * The stream link and its images for one platform.
	 */
	public static class Platform {

		private String mediaLink;

		private String imageLinkPortrait;

		private String imageLinkLandscape;

		public String getMediaLink() {
			return mediaLink;
		}

		public void setMediaLink(String mediaLink) {
			this.mediaLink = mediaLink;
		}

		public String getImageLinkPortrait() {
			return imageLinkPortrait;
		}

		public void setImageLinkPortrait(String imageLinkPortrait) {
			this.imageLinkPortrait = imageLinkPortrait;
		}

		public String getImageLinkLandscape() {
			return imageLinkLandscape;
		}

		public void setImageLinkLandscape(String imageLinkLandscape) {
			this.imageLinkLandscape = imageLinkLandscape;
		}
	}
}
