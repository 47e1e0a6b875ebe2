/*
 * Loads the program list from a URL through the inherited task, parsing with ROEpisodeParser.
 */
package nl.dordator.ro.base;

public class ROEpisodeHelper extends ROHelper {

	public ROEpisodeHelper() {
		parser = new ROEpisodeParser();
	}

	public void loadPrograms(String url) {
		executeTask(url);
	}

}
