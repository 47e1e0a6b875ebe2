/*
 * Callback base with two hooks: one for a removed panel, one reporting whether scrolling has
 * reached the top.
 */
package nl.dordator.ro.tablet;

public abstract class StackScrollViewListener {
	
	public abstract void onPanelRemoved();

	public abstract void onScrollListener(boolean scrolledToTop);
}
