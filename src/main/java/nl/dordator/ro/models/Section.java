/*
 * Pairs a rotator News block with a main News block for one section.
 */
package nl.dordator.ro.models;

public class Section {

	private News rotator;

	private News news;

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
}
