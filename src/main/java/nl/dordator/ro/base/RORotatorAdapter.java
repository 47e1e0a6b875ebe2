/*
 * A generic PagerAdapter that reports the list's size as the page count and counts a page's object
 * as its view only when they are the same object. Subclasses that add pages must therefore return
 * the added View itself as the page object.
 */
package nl.dordator.ro.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import nl.dordator.pmkit.PMKitImageHelper;

/**
 * Pager adapter of the rotators: one page per item of the list. Subclasses build the pages.
 */
public abstract class RORotatorAdapter<T> extends PagerAdapter {

	public static final String TAG = "RORotatorAdapter";

	protected Context mContext;
	/**
	 * Never assigned in this class; subclasses set it.
	 */
	protected PMKitImageHelper mImageHelper;
	private List<T> mList;

	public RORotatorAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	public List<T> getList() {
		return mList;
	}

	public void setItems(List<T> items) {
		// Swaps the list reference only; the pager sees the new items only after
		// notifyDataSetChanged is called.
		mList = items;
	}

	public T getItemAtPosition(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * A subclass may make no page for an item, so the page may be null.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		if (object != null) {
			((ViewPager) container).removeView((View) object);
		}
	}
}
