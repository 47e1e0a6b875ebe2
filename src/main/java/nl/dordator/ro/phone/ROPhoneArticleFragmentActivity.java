/*
 * Hosts a swipeable pager of articles with previous/next and font-size buttons, plus share and
 * comment items in the action bar. It opens in one of two ways. With a list key, the articles come
 * from RODataHelper and the start index is shifted past banners. With an article id, the first
 * menu section is loaded and only the matching article is shown. mFragment tracks the visible page
 * for the action bar: it is set after a short delay for the first page and again on each page
 * change, and the menu is rebuilt each time. Font size lives in shared preferences and is pushed
 * to every live page when it changes.
 */
package nl.dordator.ro.phone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROAnalytics;
import nl.dordator.ro.base.ROArticleFragment;
import nl.dordator.ro.base.RODataHelper;
import nl.dordator.ro.base.RODialog;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.base.ROSectionHelper;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.Banner;
import nl.dordator.ro.models.ListItem;
import nl.dordator.ro.models.News;
import nl.dordator.ro.models.Section;

public class ROPhoneArticleFragmentActivity extends ROPhoneBaseFragmentActivity {

	public static final String TAG = "ROPhoneArticleFragmentActivity";

	/**
	 * These extra names are used both for the intent here and for the fragment arguments built by
	 * ROPhoneArticleFragment.newInstance.
	 */
	public static final String INDEX = "index";
	public static final String KEY = "key";

	/**
	 * All article action items share this group, so onOptionsItemSelected can claim them together.
	 */
	protected static final int ARTICLE_MENU_GROUP = 200;
	protected static final int ARTICLE_MENU_SHARE = 201;
	protected static final int ARTICLE_MENU_COMMENT = 202;

	private ViewPager mPager;
	/**
	 * Position of the opened item in the data list. It becomes a pager index once the banners
	 * before it are subtracted.
	 */
	private int mIndex;

	/**
	 * Fragment of the visible page. It stays null until the delayed first lookup or a page change
	 * sets it.
	 */
	private ROPhoneArticleFragment mFragment;
	private ROPhoneArticleAdapter mPagerAdapter;

	private int mI;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		PMKit.log(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		// A breaking-news notification opens this screen without the splash and before the main
		// screen, which otherwise set up the network queue and the analytics that the pages use.
		ROHelper.initialize(getApplicationContext());
		ROAnalytics.getInstance(this);

		// Defaults to the first entry when the extra is absent.
		mIndex = getIntent().getIntExtra(INDEX, 0);

		PMKit.log(TAG, "index: " + mIndex);

		View contentView = getLayoutInflater().inflate(R.layout.phone_articles,
				null);

		// The base screen's layout must provide this container view for the article layout to be
		// added.
		ViewGroup container = (ViewGroup) findViewById(R.id.Container);
		container.addView(contentView);

		// An article id takes priority over a list key.
		String id = getIntent().getStringExtra("article-id");

		if (id != null) {
			PMKit.log(TAG, "article id: " + id);

			loadArticle(id);
		} else {
			String key = getIntent().getStringExtra(KEY);

			List<Article> articles = new ArrayList<Article>();

			// The key names a list that was stored earlier in RODataHelper.
			List<ListItem> items = RODataHelper.getInstance().getArticles(key);

			int bannersBefore = 0;

			for (int i = 0; i < items.size(); i++) {
				ListItem item = items.get(i);

				if (item instanceof Article) {
					articles.add((Article) item);
				} else if (item instanceof Banner && i < mIndex) {
					// Banner entries are dropped from the pager list; those before the tapped
					// item are counted for correcting the index.
					bannersBefore++;
				}

			}

			// Banners are not part of the pager, so shift the index past them. Example: items
			// [Banner, A, Banner, A] with index 3 selects the second article, at pager index 1.
			mIndex = mIndex - bannersBefore;

			setArticles(articles);
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		PMKit.log(TAG, "onPrepareOptionsMenu()");

		if (mFragment != null) {

			Article article = mFragment.getArticle();

			if (article != null) {

				if (article.getContentLink() != null) {

					// Removing the item first keeps repeated menu preparation from adding it
					// twice. Order 2 places share after comment, whose order is 1.
					menu.removeItem(ARTICLE_MENU_SHARE);

					MenuItem shareItem = menu.add(ARTICLE_MENU_GROUP,
							ARTICLE_MENU_SHARE, 2,
							getString(R.string.actionbar_share_title));
					shareItem.setIcon(R.drawable.ic_actionbar_share);
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				}

				if (article.getCommentsLink() != null) {

					// Removed first for the same reason as the share item.
					menu.removeItem(ARTICLE_MENU_COMMENT);

					MenuItem commentItem = menu.add(ARTICLE_MENU_GROUP,
							ARTICLE_MENU_COMMENT, 1,
							getString(R.string.actionbar_comment_title));
					commentItem.setIcon(R.drawable.ic_actionbar_comment);
					commentItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				}
			}
		}

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		PMKit.log(TAG, "onOptionsItemSelected()");

		boolean result;

		// Every item in the article group is consumed here, even one that matches no case.
		if (item.getGroupId() == ARTICLE_MENU_GROUP) {

			switch (item.getItemId()) {
			case ARTICLE_MENU_SHARE:

				this.shareAction();

				break;

			case ARTICLE_MENU_COMMENT:

				this.commentAction();

				break;
			}

			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

	/**
	 * SETTING METHODS
	 */

	private void setArticles(List<Article> articles) {

		PMKit.log(TAG, "setArticles()");

		mPagerAdapter = new ROPhoneArticleAdapter(getSupportFragmentManager(),
				articles);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);
		// The current item is set before the listener is attached, so no onPageSelected fires for
		// the first page; setActionBarItemsForFirstArticle covers that page instead.
		mPager.setCurrentItem(mIndex);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				PMKit.log(TAG, "onPageSelected()");

				mFragment = (ROPhoneArticleFragment) mPagerAdapter
						.getActiveFragment(position);
				supportInvalidateOptionsMenu();

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		// With a single article, the navigation buttons keep the visibility set in the layout.
		if (articles.size() > 1) {
			setNavigationButtons();
		}

		setFontSizeButtons();
		setActionBarItemsForFirstArticle();
	}

	private void shareAction() {

		// The share item is added only when mFragment is set, so this runs with a fragment in
		// place.
		Article article = mFragment.getArticle();

		mFragment.shareOther(article);

	}

	private void commentAction() {

		Article article = mFragment.getArticle();

		if (article != null) {

			Intent intent = new Intent(this, ROPhoneWebFragmentActivity.class);
			intent.putExtra("url", article.getCommentsLink());
			startActivity(intent);

		}

	}

	private void setNavigationButtons() {

		PMKit.log(TAG, "setNavigationButtons()");

		setNavigationButton(R.id.ArticleNavigaitonPreviousImageButton, -1);
		setNavigationButton(R.id.ArticleNavigaitonNextImageButton, 1);

	}

	/**
	 * direction is -1 for the previous button and +1 for the next.
	 */
	private void setNavigationButton(int id, final int direction) {

		PMKit.log(TAG, "setNavigationButton()");

		ImageButton button = (ImageButton) findViewById(id);
		button.setVisibility(View.VISIBLE);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// ViewPager clamps the target to the valid pages, so at either end the press
				// changes nothing.
				mPager.setCurrentItem(mPager.getCurrentItem() + direction);

			}
		});

	}

	private void setFontSizeButtons() {

		PMKit.log(TAG, "setFontSizeButtons()");

		setFontSizeButton(R.id.ArticleFontSizeMinImageButton, -1);
		setFontSizeButton(R.id.ArticleFontSizePlusImageButton, 1);

	}

	private void setFontSizeButton(int id, final int value) {

		PMKit.log(TAG, "setFontSizeButton()");

		ImageButton button = (ImageButton) findViewById(id);
		button.setVisibility(View.VISIBLE);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				updateFontSize(value);

			}
		});

	}

	private void updateFontSize(int value) {

		PMKit.log(TAG, "updateFontSize()");

		// storeFontSize drops sizes outside the allowed range, so at the default size the minus
		// button leaves the stored value as it is. Each live page then re-applies the stored size.
		storeFontSize(getFontSize() + value);

		SparseArray<Fragment> fragments = mPagerAdapter.getActiveFragments();

		for (int i = 0; i < fragments.size(); i++) {

			// Walks the adapter's live map, so only the pages instantiated right now are updated.
			ROArticleFragment articleFragment = (ROArticleFragment) fragments
					.get(fragments.keyAt(i));
			articleFragment.setFontSize();

		}

	}

	private void setActionBarItemsForFirstArticle() {

		// Delay so the pager has instantiated the first fragment.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// If the first page is not instantiated yet, this stays null and no article items
				// appear until the page changes.
				mFragment = (ROPhoneArticleFragment) mPagerAdapter
						.getActiveFragment(mPager.getCurrentItem());
				supportInvalidateOptionsMenu();

			}
		}, 100);

	}

	/**
	 * OTHER
	 */

	private void loadArticle(final String id) {

		PMKit.log(TAG, "loadArticle()");

		final ROSectionHelper sectionHelper = new ROSectionHelper();
		// Results arrive through this listener, which is set before the load starts.
		sectionHelper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {

			@Override
			public void onHelperException(Exception exception) {

				PMKit.log(TAG, "onHelperException()");
				PMKit.printStackTrace(exception);

				// The section did not load: the progress bar goes and the error dialog says so.
				showProgressBar(false);
				new RODialog(ROPhoneArticleFragmentActivity.this).show();

			}

			@Override
			public void onHelperResult(Object result) {

				PMKit.log(TAG, "onHelperResult()");

				// A section that does not parse arrives as its exception.
				if (result instanceof Exception) {
					onHelperException((Exception) result);
					return;
				}

				showProgressBar(false);

				Section section = (Section) result;

				News news = section.getNews();

				// If the news or its list is missing, the screen stays empty with the progress bar
				// hidden.
				if (news != null) {

					List<ListItem> newsItems = news.getArticles();

					if (newsItems != null) {

						List<Article> articles = new ArrayList<Article>();

						// Only the article with the requested id is shown, as a one-page pager.
						Article article = getArticle(id, newsItems);

						if (article != null) {

							articles.add(article);

							setArticles(articles);

						} else {

							PMKit.log(TAG, "Dialog: " + getString(R.string.breaking_article_not_found));

							RODialog dialog = new RODialog(
									ROPhoneArticleFragmentActivity.this);
							dialog.setMessage(getString(R.string.breaking_article_not_found));
							dialog.show();

						}

					}
				}
			}
		});

		// The progress bar is shown just after the request starts and is hidden by either
		// callback.
		sectionHelper.loadFrontpage(getSectionUrl());
		showProgressBar(true);
	}

	/**
	 * Returns the URL of the first menu entry, or null when that entry is null.
	 */
	private String getSectionUrl() {

		nl.dordator.ro.models.MenuItem menuItem = getMenuItem();

		String url = null;

		if (menuItem != null) {
			url = menuItem.getUrl();
		}

		return url;

	}

	private nl.dordator.ro.models.MenuItem getMenuItem() {

		nl.dordator.ro.models.Menu menu = nl.dordator.ro.models.Menu.getInstance(this);

		List<nl.dordator.ro.models.MenuItem> menuItems = menu.getItems();

		// Requires the menu to have at least one entry.
		return menuItems.get(0);

	}

	private Article getArticle(String id, List<ListItem> listItems) {

		PMKit.log(TAG, "getArticle()");

		Article article = null;

		if (listItems != null && listItems.size() > 0) {

			for (int i = 0; i < listItems.size(); i++) {

				ListItem listItem = listItems.get(i);

				if (listItem instanceof Article) {

					Article candidate = (Article) listItem;

					// Compares against the decimal text of the int id. Example: "123" matches an
					// article whose getId() is 123, but "0123" matches none. The first match wins.
					if (id.equals(Integer.toString(candidate.getId()))) {

						article = candidate;

						break;

					}
				}
			}
		}

		return article;
	}

	protected void showProgressBar(boolean enable) {

		PMKit.log(TAG, "showProgressBar() " + enable);

		View progressBar = findViewById(R.id.PanelProgressBarRelativeLayout);

		// Does nothing when the current layout lacks the panel.
		if (progressBar != null) {

			if (enable) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	private int getFontSize() {

		PMKit.log(TAG, "getFontSize()");

		SharedPreferences prefs = getSharedPreferences(ROArticleFragment.FONT_SETTINGS,
				Context.MODE_PRIVATE);

		PMKit.log(TAG, "fontSize: " + prefs.getInt(ROArticleFragment.FONT_SIZE, ROArticleFragment.DEFAULT_FONT_SIZE));

		// Falls back to DEFAULT_FONT_SIZE when nothing has been stored yet.
		return prefs.getInt(ROArticleFragment.FONT_SIZE, ROArticleFragment.DEFAULT_FONT_SIZE);

	}

	public void storeFontSize(int fontSize) {

		// Both bounds are inclusive: DEFAULT_FONT_SIZE is the smallest size kept and MAX_FONT_SIZE
		// the largest. Any other value is dropped without notice.
		if (fontSize >= ROArticleFragment.DEFAULT_FONT_SIZE && fontSize <= ROArticleFragment.MAX_FONT_SIZE) {

			SharedPreferences prefs = getSharedPreferences(ROArticleFragment.FONT_SETTINGS,
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(ROArticleFragment.FONT_SIZE, fontSize);
			// commit writes before returning, so the next getFontSize sees the new size.
			editor.commit();

		}

	}
}
