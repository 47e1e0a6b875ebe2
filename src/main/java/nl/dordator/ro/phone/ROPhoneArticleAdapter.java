/*
 * Feeds a ViewPager with one article page for each entry in the given list, and keeps a
 * position-to-fragment map of the pages that exist right now. instantiateItem and destroyItem keep
 * that map in step with the pager, so the hosting screen can reach live pages through
 * getActiveFragment and getActiveFragments. getItem passes each article to its fragment through
 * RODataHelper under a freshly made key. Because getItemPosition always answers POSITION_NONE,
 * every notifyDataSetChanged makes the pager drop its pages and build them again through getItem.
 */
package nl.dordator.ro.phone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.base.RODataHelper;
import nl.dordator.ro.models.Article;

public class ROPhoneArticleAdapter extends FragmentStatePagerAdapter {

	public static final String TAG = "ROPhoneArticleAdapter";
	
	private List<Article> mArticles;
	
	/**
	 * Holds only pages that have been instantiated and not yet destroyed. The getter returns this
	 * live map itself, so callers see later changes.
	 */
	SparseArray<Fragment> mActiveFragments = new SparseArray<Fragment>();
	
	public ROPhoneArticleAdapter(FragmentManager fm, List<Article> articles) {
		super(fm);
		
		PMKit.log(TAG, "ROPhoneArticleAdapter()");
		
		mArticles = articles;
		
		PMKit.log(TAG, "articles: " + mArticles.size());
		
	}

	@Override
	public void startUpdate(ViewGroup container) {
		PMKit.log(TAG, "startUpdate()");
		
		super.startUpdate(container);
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mActiveFragments.put(position, fragment);
		
		return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	mActiveFragments.remove(position);
		
		super.destroyItem(container, position, object);
    }
    
	@Override
	public Fragment getItem(int position) {
		
		PMKit.log(TAG, "getItem( " + position + ")");
		
		Article article = mArticles.get(position);
		
		PMKit.log(TAG, "position: " + position + " title: " + article.getTitle() + "location: " + article.getLocation() + " -> (" + position + ")");
		
		String key = RODataHelper.getKey();
		
		// The article is stored under the new key before the fragment is built, and the fragment
		// receives only that key and the position.
		RODataHelper.getInstance().putArticle(key, article);
		
		return ROPhoneArticleFragment.newInstance(key, position);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		return mArticles.size();
	}

	public Fragment getActiveFragment(int position) {
		return mActiveFragments.get(position);
	}
	
	public SparseArray<Fragment> getActiveFragments() {
		return mActiveFragments;
	}
	
	/**
	 * Starts a fresh map that holds only the given position's fragment, then asks the pager to
	 * rebuild. instantiateItem puts each recreated page back into the map.
	 */
	public void notifyDataSetChanged(int position) {
		Fragment activeFragment = mActiveFragments.get(position);
		
		mActiveFragments = new SparseArray<Fragment>();
		mActiveFragments.put(position, activeFragment);
		
		super.notifyDataSetChanged();
	}

}
