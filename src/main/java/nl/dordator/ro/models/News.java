/*
 * Holds a block of articles with separate titles for phone and tablet layouts; the article list is
 * stored and returned by reference, without copying.
 */
package nl.dordator.ro.models;

import java.util.List;

public class News {

	private String phoneTitle;

	private String tabletTitle;

	private List<ListItem> articles;

	public String getPhoneTitle() {
		return phoneTitle;
	}

	public void setPhoneTitle(String phoneTitle) {
		this.phoneTitle = phoneTitle;
	}

	public String getTabletTitle() {
		return tabletTitle;
	}

	public void setTabletTitle(String tabletTitle) {
		this.tabletTitle = tabletTitle;
	}

	public List<ListItem> getArticles() {
		return articles;
	}

	public void setArticles(List<ListItem> articles) {
		this.articles = articles;
	}

}
