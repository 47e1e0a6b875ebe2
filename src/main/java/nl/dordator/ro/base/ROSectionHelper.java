/*
 * Sets the inherited parser to a section parser, then passes a front-page URL to the inherited
 * task runner.
 */
package nl.dordator.ro.base;

public class ROSectionHelper extends ROHelper {

    public static final String TAG = ROSectionHelper.class.getSimpleName();

    public ROSectionHelper() {
        super();
        parser = new ROSectionParser();
    }

    public void loadFrontpage(final String url) {
        executeTask(url);
    }

}
