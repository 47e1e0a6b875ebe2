/*
 * Static helpers that read the menu and detail panel widths in pixels from dimension resources,
 * for a given context.
 */
package nl.dordator.ro.tablet;

import android.content.Context;

import nl.dordator.ro.R;

public class ROTabletHelper {

	public static final String	TAG				= "ROTabletHelper";

	public static int getMenuPanelWidth(Context context){
		return context.getResources().getDimensionPixelSize(R.dimen.menu_panel_width);
	}

	public static int getDetailPanelWidth(Context context){
		return context.getResources().getDimensionPixelSize(R.dimen.detail_panel_width);
	}

}
