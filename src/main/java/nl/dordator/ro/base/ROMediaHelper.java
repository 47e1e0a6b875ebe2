/*
 * Loads media from a URL through the inherited task, with a typed ROMediaParser as its parser.
 */
package nl.dordator.ro.base;

public class ROMediaHelper extends ROHelper{
	
	public ROMediaHelper(String type) {
		super();
		parser = new ROMediaParser(type);
	}
	
	public void loadMedia(String url) {
		executeTask(url);
	}
	
}
