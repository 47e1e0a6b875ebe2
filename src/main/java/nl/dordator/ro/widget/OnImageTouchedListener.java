/*
 * Single-method callback for reacting to a touch on an image; it passes no details of the touch.
 */
package nl.dordator.ro.widget;

public interface OnImageTouchedListener {

	public void onImageTouched();

}
