/*
 * Runs the shared helper task on a gemist URL using ROGemistParser.
 */
package nl.dordator.ro.base;

public class ROGemistHelper extends ROHelper {
	
	public ROGemistHelper() {
		parser = new ROGemistParser();
	}
	
	public void loadGemist(String gemistURL) {
		executeTask(gemistURL);
	}
}
