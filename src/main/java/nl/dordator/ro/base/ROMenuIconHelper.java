/*
 * Singleton image helper that puts loaded bitmaps onto ActionBarSherlock menu items and submenus
 * as icons instead of into image views, keeping the bitmaps in a synchronized map.
 */
package nl.dordator.ro.base;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.util.Collections;
import java.util.HashMap;

public class ROMenuIconHelper extends ROImageHelper{

	public static final String TAG = ROMenuIconHelper.class.getSimpleName();
	
	protected static ROMenuIconHelper instance;
	
	protected ROMenuIconHelper(){
		mBitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	}
	
	/**
	 * Lazily creates the shared instance, without locking.
	 */
	public static ROMenuIconHelper getInstance(){
		
		if(instance == null){
			instance = new ROMenuIconHelper();
		}
		
		return instance;
	}

	@Override
	protected void setBitmap(Object object, Bitmap bitmap, Drawable placeholder, ImageView.ScaleType scaleType) {
		
		if(object instanceof MenuItem){
			MenuItem menuItem = (MenuItem)object;
			menuItem.setIcon(new BitmapDrawable(mContext.getResources(), bitmap));
		}
		if(object instanceof SubMenu){
			SubMenu menu = (SubMenu)object;
			menu.setIcon(new BitmapDrawable(mContext.getResources(), bitmap));
		}
		
	}
	
	
	
}
