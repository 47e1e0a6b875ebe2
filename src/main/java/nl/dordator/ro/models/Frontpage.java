/*
 * Groups the parts of a front page: navigation items, two News blocks kept as rotator and news, a
 * banner, radio data and preferences. It only stores and returns these references through getters
 * and setters, with no checks, so each may be null until set.
 */
package nl.dordator.ro.models;

import java.util.List;

public class Frontpage {

	private List<NavigationItem> navigationItems;

	private News rotator;

	private News news;

	private Banner banner;

	private Radio radio;

	private Preferences preferences;

	public List<NavigationItem> getNavigationItems() {
		return navigationItems;
	}

	public void setNavigationItems(List<NavigationItem> navigationItems) {
		this.navigationItems = navigationItems;
	}

	public News getRotator() {
		return rotator;
	}

	public void setRotator(News rotator) {
		this.rotator = rotator;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public Banner getBanner() {
		return banner;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}

	public Radio getRadio() {
		return radio;
	}

	public void setRadio(Radio radio) {
		this.radio = radio;
	}

	public Preferences getPreferences() {
		return preferences;
	}

	public void setPreferences(Preferences preferences) {
		this.preferences = preferences;
	}

}
