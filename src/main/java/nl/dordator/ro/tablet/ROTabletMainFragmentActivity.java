package nl.dordator.ro.tablet;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitLog;
import nl.dordator.pmkit.PMKitRadioService;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.base.ROAboutFragment;
import nl.dordator.ro.base.ROAnalytics;
import nl.dordator.ro.base.RODialog;
import nl.dordator.ro.base.ROFeedbackFragment;
import nl.dordator.ro.base.ROFragment;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.base.RONewsFragment;
import nl.dordator.ro.base.RONieuwstipFragment;
import nl.dordator.ro.base.RORadioService;
import nl.dordator.ro.base.RORadioServiceActivity;
import nl.dordator.ro.base.ROSectionHelper;
import nl.dordator.ro.base.ROWebFragment;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.ListItem;
import nl.dordator.ro.models.Menu;
import nl.dordator.ro.models.MenuItem;
import nl.dordator.ro.models.News;
import nl.dordator.ro.models.Section;
import nl.dordator.ro.widget.ROVideoPlayer;

/**
 * Tablet main screen. Content is shown as side-by-side panels inside the R.id.Container layout,
 * and the activity binds to RORadioService so its fragments can reach the player.
 */
public class ROTabletMainFragmentActivity extends FragmentActivity implements RORadioServiceActivity {
    public static final String TAG = "ROTabletMainFragmentActivity";
	
	public static final String ARTICLE_ID = "article-id";
	
	/**
	 * Base for panel container ids. The panel at index n gets ID + n, so the first panel is 1234
	 * and the second is 1235.
	 */
	private static final int ID = 1234;
	
	/**
	 * Number of panels currently placed. It rises by one per added panel and falls by one per
	 * panel removed in addFragment, so a new panel reuses the id of one that was cut off.
	 */
	private int mCount = 0;
	
	private ROTabletArticleFragment mFragment;
	
	/* RADIO SERVICE */
    private RORadioService mRadioService;
    /**
     * Set when bindService succeeds, so onDestroy unbinds also before a connection was made.
     */
    private boolean mBound = false;
    
    private ServiceConnection mConnection = new ServiceConnection() {
    	private static final String TAG = "ROTabletMainFragmentActivity.ServiceConnection";
    	
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	PMKit.log(TAG, "onServiceConnected()");
            
            // We've bound to RadioService, cast the IBinder and get RadioService instance
            PMKitRadioService.PMKitRadioBinder binder = (PMKitRadioService.PMKitRadioBinder) service;
            mRadioService = (RORadioService) binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        	PMKit.log(TAG, "onServiceDisconnected()");
        }
    };
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A breaking-news notification opens this screen without the splash.
		ROHelper.initialize(getApplicationContext());
		PMKit.log(this, PMKitLog.DEVICE_CONFIG);
		PMKit.log(TAG, "onCreate()");
		
		// Older platform levels lack getActionBar and throw NoSuchMethodError. The fallback must
		// run before setContentView, because a window feature cannot be requested after content is
		// set.
		try {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		} catch (NoSuchMethodError nsme) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		// The layout must be set before panels are opened, because addFragment looks up
		// R.id.Container.
		setContentView(R.layout.activity_tablet_main);
		
		openFrontpagePanel();
		setRadioService();

        // The breaking check is skipped when RO.isMijnRegio returns true.
        if (!RO.isMijnRegio(this))
    		breakingCheck();
		
		/* Load specific article if an article id was passed */
		String articleId = getIntent().getStringExtra(ARTICLE_ID);
		if (articleId != null) {
			PMKit.log(TAG, "articleId: " + articleId);
			
			// The article is loaded asynchronously and opened as the second panel, next to the
			// frontpage.
			openArticlePanel(articleId);
		}
	}
	
	@Override
	protected void onDestroy() {
		PMKit.log(TAG, "onDestroy()");
		
		if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
		
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		PMKit.log(TAG, "onConfigurationChanged()");
		
		ROTabletFragmentContainerLayout fragContainer = (ROTabletFragmentContainerLayout) findViewById(R.id.Container);
		fragContainer.repositionPanels(false);
	}
	
	/**
	 * Gets the frontpage of the first section and adds this as a panel to the container
	 */
	public void openFrontpagePanel() {
		/*
		 * Get the first section
		 */
		List<MenuItem> items = Menu.getInstance(this).getItems();
		
		// The menu must hold at least one item, or get(0) throws.
		Fragment fragment = RONewsFragment.newInstance(0, items.get(0), ROFragment.ID);
		addFragment(fragment, 1, items.get(0).getTitle());
	}
	
	/**
	 * @param id The id of the article to open
	 */
	public void openArticlePanel(final String id) {
		/*
		 * Get the section's frontpage contents
		 */
		ROSectionHelper helper = new ROSectionHelper();
		helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {

			@Override
			public void onHelperResult(Object result) {
				PMKit.log(TAG, "onHelperResult()");
				
				// Only the frontpage of the first menu section is searched, so an article
				// elsewhere shows the not-found dialog. If the news or its articles are null,
				// nothing is shown at all.
				Section section = (Section) result;
				
				News news = section.getNews();
				// A screen left with Back before the article arrives opens nothing.
				if (news != null && !isFinishing()) {
					List<ListItem> items = news.getArticles();
					if (items != null) {
						
						Article article = getArticle(id, items);
						
						if (article != null) {
							Fragment fragment = ROTabletArticleFragment.newInstance(article); 
							addFragment(fragment, 2, article);
						} else {
							PMKit.log(TAG, "Dialog: " + getString(R.string.breaking_article_not_found));
							
							RODialog dialog = new RODialog(ROTabletMainFragmentActivity.this);
							dialog.setMessage(getString(R.string.breaking_article_not_found));
							dialog.show();
						}
					}
				}
			}
			
			@Override
			public void onHelperException(Exception exception) {
				PMKit.log(TAG, "onHelperException()");
				PMKit.printStackTrace(exception);
			}
		});
		String url = getSectionUrl();
		helper.loadFrontpage(url);
	}
	
	public void addFragment(Fragment fragment, int replace, Article article) {
		addFragment(fragment, replace, -1);
		trackView(article);
	}
	
	public void addFragment(Fragment fragment, int replace, String sectionName) {
		addFragment(fragment, replace, -1);
		trackView(fragment, sectionName);
	}
	
	/**
	 * Adds a new fragment to the activity, to a panel inside the FragmentContainerLayout
	 * 
	 * @param fragment The fragment to add
	 * @param replace Pass a value > 0 to remove all panels after the first @replace panels before adding this one, or a value <= 0 for no removal
	 * @param test Unused
	 */
	public void addFragment(Fragment fragment, int replace, int test) {
		PMKit.log(TAG, "addFragment()");
		
		LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.tablet_panel_container, null);
		
		ROTabletFragmentContainerLayout fragContainer = (ROTabletFragmentContainerLayout) findViewById(R.id.Container);
		
		/* Remove panels after the first @replace panels */
		if (replace > 0) {
			// Removes from the end. For example, 4 panels with replace 2 removes indexes 3 and 2
			// and lowers mCount by 2.
			for (int i = fragContainer.getChildCount(); i > replace; i--) {
				fragContainer.removeViewAt(i - 1);
				mCount--;
			}
		}
		
		// The panel joins the view hierarchy before the transaction runs, so the fragment manager
		// can find its container id.
		fragContainer.addView(ll);
		
		LinearLayout fragContainerLayout = (LinearLayout)ll.findViewById(R.id.PanelFragmentContainer);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fragContainerLayout.getLayoutParams();
		params.width = ROTabletFragmentContainerLayout.getPanelWidth(this);
		
		fragContainerLayout.setLayoutParams(params);
		
		/* Set id's so that we can find them */
		fragContainerLayout.setId(ID + mCount);
		ll.setTag(ID + mCount);
		
		/* Touches on a fragment container should not go through to the background */
		fragContainerLayout.setOnTouchListener(new View.OnTouchListener() {	
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PMKit.log(TAG, "onTouch()");
				return true;
			}
		});
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Removed panel views do not remove their fragments. Replace drops any fragment still
		// registered under a reused id.
		if (replace > 0 && fragContainer.getChildCount() > 1) {
			ft.replace(ID + mCount, fragment);
		} else {
			ft.add(ID + mCount, fragment);
		}
		// A panel can arrive from a load after the app went to the background.
		ft.commitAllowingStateLoss();
		
		PMKit.log(TAG, "childCount: " + ((ViewGroup) findViewById(R.id.Container)).getChildCount());
		
		/* Reposition panels */
		fragContainer.repositionPanels(false);
		
		// Incremented last, so every id set in this call uses the same index.
		mCount++;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PMKit.log(TAG, "onKeyDown() BACK");
			
			// If an article fragment was registered through setFragment, its player is checked.
			// Then the view tree is searched for a fullscreen player.
			if (mFragment != null) {
				ROVideoPlayer playerView = mFragment.getVideoPlayer();

				/* 
				 * If a video is playing fullscreen, it should first be resized back to 
				 * non-fullscreen before going through with the back action. 
				 */
				if (playerView != null && playerView.isFullscreen()) {
					// Back is consumed when resize() returns false. When it returns true, this
					// returns false without calling super either.
					return !playerView.resize();
				}
			}
			if (resizeVideo()) {
				return true;
			}
		}
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	public void setFragment(ROTabletArticleFragment fragment) {
		mFragment = fragment;
	}
	
	/**
	 * Expects a fullscreen player as the first child of the top-most child of the root
	 * FrameLayout. If that FrameLayout has no children, getChildAt returns null and nothing is
	 * resized.
	 */
	private boolean resizeVideo() {
		PMKit.log(TAG, "resizeVideo() " + getCurrentFocus());
		
		boolean shrank = false;
		
		View focus = getCurrentFocus();
		if (focus == null) {
			return false;
		}
		
		View view = focus.getRootView();
		if (view instanceof FrameLayout) {
			PMKit.log(TAG, "FrameLayout()");
			FrameLayout frameLayout = (FrameLayout) view;
			ViewGroup viewGroup = (ViewGroup) frameLayout.getChildAt(frameLayout.getChildCount() - 1);
			if (viewGroup != null && viewGroup.getChildCount() > 0) {
				View firstChild = viewGroup.getChildAt(0);
				if (firstChild instanceof ROVideoPlayer) {
					PMKit.log(TAG, "VideoPlayer()");
					ROVideoPlayer playerView = (ROVideoPlayer) firstChild;
					shrank = !playerView.resize();
				}
			}
		}
		
		return shrank;
	}
	
	/**
	 * @param id The id of the fragment to remove
	 */
	public void removeFragment(int id) {
		PMKit.log(TAG, "removeFragment( )");
		PMKit.log(TAG, "id: " + id);
		
		Fragment fragment = getSupportFragmentManager().findFragmentById(id);
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    ft.remove(fragment);
		    ft.commit();
		}
	}
	
	private void setRadioService() {
		/* Bind to the radio service */
        Intent intent = new Intent(this, RORadioService.class);
        // BIND_AUTO_CREATE starts the service if needed. Until onServiceConnected runs,
        // getRadioService returns null.
        mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public RORadioService getRadioService() {
		return mRadioService;
	}
	
	/**
	 * Only the listed fragment types are reported. Any other fragment records no section view.
	 */
	protected void trackView(Fragment fragment, String sectionName) {
		ROAnalytics analytics = ROAnalytics.getInstance(this);
		
    	if (fragment instanceof RONewsFragment ||
    			fragment instanceof ROFeedbackFragment ||
    			fragment instanceof ROTabletGemistFragment ||
    			fragment instanceof RONieuwstipFragment) {
    		analytics.sectionView(sectionName);
        } else if (fragment instanceof ROAboutFragment) {
    		analytics.sectionView(sectionName);
        } else if (fragment instanceof ROWebFragment) {
    		analytics.sectionView(sectionName);
        } else if (fragment instanceof ROTabletMediaFragment) {
    		analytics.sectionView(sectionName);
        }
	}
	
	protected void trackView(Article article) {
		PMKit.log(TAG, "trackView()");
		ROAnalytics analytics = ROAnalytics.getInstance(this);
		if (article != null) {
			// The numeric article id is reported as its decimal string.
			analytics.articleView(Integer.toString(article.getId()), article.getTitle());
		}
	}
	
	
	private void breakingCheck() {
		PMKit.log(TAG, "breakingCheck()");
		RO.breakingCheck(this);
	}
	
	
	/* ARTICLE */
	
	private String getSectionUrl() {
    	MenuItem menuItem = getMenuItem();
    	return menuItem != null ? menuItem.getUrl() : null;
    }
	
	private MenuItem getMenuItem() {
    	Menu menu = Menu.getInstance(this);
    	return menu.getItems().get(0);
    }
	
	private Article getArticle(String id, List<ListItem> items) {
		PMKit.log(TAG, "getArticle()");
		
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				ListItem item = items.get(i);
				if (item instanceof Article) {
					Article article = (Article) item;
					// Compares against the decimal form of the id, so "42" matches id 42 but "042"
					// does not.
					if (id.equals(Integer.toString(article.getId()))) {
						return article;
					}
				}
			}
		}
		
		return null;
	}
}
