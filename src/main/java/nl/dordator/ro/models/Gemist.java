/*
 * Holds one parsed gemist feed: a title and two separate episode lists, each null until its setter
 * runs. The lists are stored as given, so a caller that changes a passed list changes this object
 * too.
 */
package nl.dordator.ro.models;

import java.util.List;

/**
 * A gemist feed: its title, the rotator episodes and the list episodes.
 */
public class Gemist {

	private String title;

	private List<Episode> rotator;

	private List<Episode> episodes;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Episode> getRotator() {
		return rotator;
	}

	public void setRotator(List<Episode> rotator) {
		this.rotator = rotator;
	}

	public List<Episode> getEpisodes() {
		return episodes;
	}

	public void setEpisodes(List<Episode> episodes) {
		this.episodes = episodes;
	}
}
