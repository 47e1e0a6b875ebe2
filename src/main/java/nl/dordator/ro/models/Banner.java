package nl.dordator.ro.models;

import nl.dordator.ro.RO;

public class Banner extends ListItem {
	private String bannerLink;

	private String tabletLink;

	private String androidLink;

	// Of de link in een extern browservenster moet worden geopend.
	private boolean openExternal = false;

	private String ownActivity;

	/**
	 * Returns the banner link only, whatever the Android or tablet links hold.
	 */
	public String getUrl() {
		return bannerLink;
	}

	/**
	 * The phone platform picks the Android link and the tablet platform the tablet link. Any other
	 * platform, or a null choice, falls back to the banner link.
	 */
	public String getUrl(int platform) {
		String link = null;

		switch (platform) {
		case RO.PLATFORM_PHONE:
			link = getAndroidLink();
			break;

		case RO.PLATFORM_TABLET:
			link = getTabletLink();
			break;

		default:
			break;
		}

		if (link == null) {
			link = getBannerLink();
		}

		return link;
	}

	public String getBannerLink() {
		return bannerLink;
	}

	public void setBannerLink(String bannerLink) {
		this.bannerLink = bannerLink;
	}

	public String getTabletLink() {
		return tabletLink;
	}

	public void setTabletLink(String tabletLink) {
		this.tabletLink = tabletLink;
	}

	public String getAndroidLink() {
		return androidLink;
	}

	public void setAndroidLink(String androidLink) {
		this.androidLink = androidLink;
	}

	public boolean isOpenExternal() {
		return openExternal;
	}

	public void setOpenExternal(boolean openExternal) {
		this.openExternal = openExternal;
	}

	public String getOwnActivity() {
		return ownActivity;
	}

	public void setOwnActivity(String ownActivity) {
		this.ownActivity = ownActivity;
	}
}
