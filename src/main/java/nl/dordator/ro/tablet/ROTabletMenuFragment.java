/*
 * Drives the tablet's side menu panel. It fills the list from the shared Menu, opens a screen for
 * a tapped row, and, outside MijnRegio, downloads a frontpage that supplies navigation buttons, a
 * banner, a live radio button and remote menu items. onActivityCreated starts the frontpage load
 * and wires the logo, and each onResume rebuilds the list adapter and checks row mIndex. Views are
 * looked up on the hosting activity, which the casts require to be a ROTabletMainFragmentActivity
 * and a RORadioServiceActivity. The radio button's icon and spinner follow the service's states
 * through the one listener kept in mStateListener.
 */
package nl.dordator.ro.tablet;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitRadioService;
import nl.dordator.pmkit.PMKitUtils;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.base.ROAboutFragment;
import nl.dordator.ro.base.ROAnalytics;
import nl.dordator.ro.base.ROFeedbackFragment;
import nl.dordator.ro.base.ROFragment;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.base.ROImageHelper;
import nl.dordator.ro.base.RONewsFragment;
import nl.dordator.ro.base.RONieuwstipFragment;
import nl.dordator.ro.base.RORadioService;
import nl.dordator.ro.base.RORadioServiceActivity;
import nl.dordator.ro.mijnregio.MRFilterListFragmentActivity;
import nl.dordator.ro.mijnregio.MRNewsFragment;
import nl.dordator.ro.mijnregio.MRPhoneFilterFragmentActivity;
import nl.dordator.ro.models.Banner;
import nl.dordator.ro.models.Frontpage;
import nl.dordator.ro.models.Menu;
import nl.dordator.ro.models.MenuItem;
import nl.dordator.ro.models.NavigationItem;
import nl.dordator.ro.models.Preferences;
import nl.dordator.ro.models.Radio;
import nl.dordator.ro.models.RemoteMenuItem;
import nl.dordator.ro.widget.ROMenuBanner;

public class ROTabletMenuFragment extends Fragment {
	
	public static final String TAG = "ROTabletMenuFragment";
	/**
	 * Set once a frontpage brings a banner. Until then showBanner does nothing, so an orientation
	 * change leaves the banner view alone.
	 */
	private boolean mHasBanner;
	/**
	 * Row to check whenever loadMenu rebuilds the list; 0 unless set through
	 * setActiveMenuItemIndex.
	 */
	private int mIndex;
	/**
	 * The single listener registered with the radio service. setRadio swaps it, and onDestroy
	 * unregisters it.
	 */
	private PMKitRadioService.OnStateChangedListener mStateListener;
	
	public ROTabletMenuFragment() {
		mHasBanner = false;
		mIndex = 0;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PMKit.log(TAG, "onCreate()");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PMKit.log(TAG, "onCreateView()");
		return inflater.inflate(R.layout.fragment_tablet_menu, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PMKit.log(TAG, "onActivityCreated()");
		
		// In MijnRegio the navigation buttons are hidden and no frontpage is fetched, so no
		// banner, radio button or remote menu items appear.
		if (RO.isMijnRegio(getActivity())) {
			getView().findViewById(R.id.ROMenuPanelNavigationItemsLinearLayout).setVisibility(View.GONE);
			getView().findViewById(R.id.divider).setVisibility(View.VISIBLE);
		} else {
			loadFrontpage();
		}
		setLogo();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (getActivity() != null) {
			// The banner lives in the activity's layout, and the new orientation decides whether
			// it shows.
			showBanner(newConfig, (ROMenuBanner) getActivity().findViewById(R.id.ROMenuPanelROTabletBanner));
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume() {
		// Rebuilding on every resume picks up any change made to the shared Menu while the
		// fragment was paused.
		loadMenu();
		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// The service outlives this fragment: its radio states no longer reach it.
		RORadioService radioService = ((RORadioServiceActivity) getActivity()).getRadioService();
		if (radioService != null)
			radioService.removeStateListener(mStateListener);
		
		super.onDestroy();
	}
	
	private void loadMenu() {
		PMKit.log(TAG, "loadMenu()");
		
		Menu menu = Menu.getInstance(getActivity());
		if (menu != null) {
			// A null menu, item list or list view leaves the panel as it was.
			List<MenuItem> menuItems = menu.getMRTabletMenu();
			if (menuItems != null) {
				ListView listView = (ListView) getActivity().findViewById(R.id.ROMenuPanelListView);
				if (listView != null) {
					listView.setAdapter(new ROTabletMenuAdapter(getActivity(), menuItems));
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					// A new adapter clears the checked row.
					setActiveMenuItem(mIndex);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
							// In single-choice mode the ListView checks the tapped row before
							// calling this listener. The row position is also the index handed to
							// the screen that opens.
							openMenuItem((MenuItem) adapterView.getItemAtPosition(position), position);
							
							//uncheck other items
							((ROTabletMenuAdapter) adapterView.getAdapter()).notifyDataSetChanged();
						}
					});
				}
			}
		}
	}
	
	protected void loadFrontpage() {
		PMKit.log(TAG, "loadFrontpage()");
		
		// A null URL means there was no menu or no matching item, and nothing is fetched.
		String url = getFrontpageUrl();
		if (url != null) {
			ROTabletMenuHelper helper = new ROTabletMenuHelper();
			helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {
				@Override
				public void onHelperResult(Object object) {
					PMKit.log(TAG, "onHelperResult()");
					
					// The activity check drops a result that arrives after the fragment has
					// detached, because every setter below looks up views on the activity.
					if (object instanceof Frontpage && getActivity() != null) {
						setFrontpage((Frontpage) object);
						setPreferences(((Frontpage) object).getPreferences());
					}
				}
				
				@Override
				public void onHelperException(Exception e) {
					PMKit.log(TAG, "onHelperException()");
					PMKit.printStackTrace(e);
				}
			});
			// The download runs through the helper, and its outcome comes back only through the
			// listener above.
			helper.loadFrontpage(url);
		}
	}
	
	private void setActiveMenuItem(int index) {
		PMKit.log(TAG, "setActiveMenuItem()");
		
		ListView listView = (ListView) getActivity().findViewById(R.id.ROMenuPanelListView);
		if (listView != null) {
			// Has an effect only after loadMenu has set an adapter and single-choice mode. In that
			// mode checking one row unchecks the rest.
			listView.setItemChecked(index, true);
		}
	}
	
	private int getActiveMenuItem() {
		PMKit.log(TAG, "getActiveMenuItem()");
		
		int index = 0;
		ListView listView = (ListView) getActivity().findViewById(R.id.ROMenuPanelListView);
		if (listView != null) {
			// The ListView's selected position is -1 when no row is selected, so callers must
			// handle a negative result.
			index = listView.getSelectedItemPosition();
		}
		return index;
	}
	
	/**
	 * Only stores the index. It is applied on the next loadMenu, which runs at the next onResume.
	 */
	public void setActiveMenuItemIndex(int index) {
		mIndex = index;
	}
	
	private String getFrontpageUrl() {
		PMKit.log(TAG, "getFrontpageUrl()");
		
		Menu menu = Menu.getInstance(getActivity());
		if (menu != null) {
			MenuItem item = null;
			// MijnRegio uses the menu item at the selected row, falling back to row 0 when none is
			// selected. Otherwise the URL comes from the first filter item.
			if (RO.isMijnRegio(getActivity())) {
				int index = 0;
				if (getActiveMenuItem() >= 0) {
					index = getActiveMenuItem();
				}
				item = menu.getMenuItem(index);
			} else {
				item = menu.getFilterItem(0);
			}
			if (item != null) {
				return item.getUrl();
			}
		}
		return null;
	}
	
	private void setFrontpage(Frontpage frontpage) {
		PMKit.log(TAG, "setFrontpage()");
		
		if (frontpage != null) {
			// Each part is applied on its own, and each setter skips a null part.
			setNavigationItems(frontpage.getNavigationItems());
			setBanner(frontpage.getBanner());
			setRadio(frontpage.getRadio());
		}
	}
	
	private void setLogo() {
		PMKit.log(TAG, "setLogo()");
		ImageButton imgBtn = (ImageButton) getActivity().findViewById(R.id.ROMenuPanelLogoImageButton);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PMKit.log(TAG, "onClick()");
				
				((ROTabletMainFragmentActivity) getActivity()).openFrontpagePanel();
				loadFrontpage();
				setActiveMenuItem(0);
			}
		});
	}
	
	private void setNavigationItems(List<NavigationItem> navigationItems) {
		PMKit.log(TAG, "setNavigationItems()");
		
		if (navigationItems != null) {
			int length = navigationItems.size();
			for (int i=0; i<length; i++) {
				int imgBtnId = View.NO_ID;
				// Maps items onto the left, middle and right buttons. One item uses left; two use
				// left and right (i=0 left, i=1 right); three use all three. A fourth or later
				// item keeps View.NO_ID, which finds no view, so setNavigationItem skips it.
				switch (i) {
					case 0:
						imgBtnId = R.id.ROMenuPanelNavigationItemLeftImageButton;
						break;
					case 1:
						if (length == 2) {
							imgBtnId = R.id.ROMenuPanelNavigationItemRightImageButton;
						} else {
							imgBtnId = R.id.ROMenuPanelNavigationItemMiddleImageButton;
						}
						break;
					case 2:
						imgBtnId = R.id.ROMenuPanelNavigationItemRightImageButton;
						break;
				}
				setNavigationItem(imgBtnId, navigationItems.get(i));
			}
		}
	}
	
	private void setNavigationItem(int id, final NavigationItem item) {
		PMKit.log(TAG, "setNavigationItem()");
		
		if (item != null) {
			ImageButton imgBtn = (ImageButton) getActivity().findViewById(id);
			if (imgBtn != null) {
				imgBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A navigation page is not a list row, so -1 is passed instead of a real
						// row index.
						setActiveMenuItem(-1);
						openNavigationItem(item);
					}
				});
				ROImageHelper.getInstance().fetchImageOnThread(getActivity(), item.getImageLink(), imgBtn, true);
				imgBtn.setEnabled(true);
			}
		}
	}
	
	private void setBanner(Banner banner) {
		PMKit.log(TAG, "setBanner()");
		
		if (banner != null) {
			// Set before the view lookup, so later orientation changes still consider the banner
			// even if the view was not found this time.
			mHasBanner = true;
			ROMenuBanner webView = (ROMenuBanner) getActivity().findViewById(R.id.ROMenuPanelROTabletBanner);
			if (webView != null) {
				webView.loadUrl(banner.getUrl());
				webView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = webView.getLayoutParams();
				params.width = getResources().getDimensionPixelSize(R.dimen.menu_banner_width);
				webView.setLayoutParams(params);
				showBanner(getResources().getConfiguration(), webView);
			}
		}
	}
	
	private void showBanner(Configuration newConfig, ROMenuBanner webView) {
		PMKit.log(TAG, "setBanner()");
		
		if (webView != null && mHasBanner) {
			// With the resource flag on, the banner always shows. Otherwise it hides only in
			// landscape when the smallest screen width is at most 600, so a width of 600 in
			// landscape hides it and 720 shows it.
			if (getResources().getBoolean(R.bool.enable_menu_banner_7inch_landscape)) {
				webView.setVisibility(View.VISIBLE);
			} else {
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && PMKitUtils.getSmallestScreenWidth(getActivity()) <= 600) {
					webView.setVisibility(View.GONE);
				} else {
					webView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void setRadio(Radio radio) {
		PMKit.log(TAG, "setRadio()");
		
		// The live radio block appears only when the frontpage has a radio with an Android link
		// and the menu_panel_live_radio flag is on.
		if (radio != null && getResources().getBoolean(R.bool.menu_panel_live_radio)) {
			final String url = radio.getAndroidLink();
			if (url != null) {
				// Captured once. The click handler keeps using this instance, and a tap does
				// nothing when it was null.
				final RORadioService radioService = ((RORadioServiceActivity) getActivity()).getRadioService();
				
				getActivity().findViewById(R.id.ROMenuPanelLiveRadioLinearLayout).setVisibility(View.VISIBLE);
				
				ImageButton imgBtn = (ImageButton) getActivity().findViewById(R.id.ROMenuPanelLiveRadioImageButton);
				imgBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (radioService != null) {
							// Only a started stream is stopped. Any other state, paused or errored
							// included, starts the stream again from the URL.
							if (radioService.getState() == PMKitRadioService.STATE_STARTED) {
								stopRadio(radioService);
							} else {
								startRadio(radioService, url);
							}
						}
					}
				});
				
				setRadioState();
				
				if (radioService != null) {
					radioService.setIndex(0);
					// A frontpage loaded again replaces the listener of the one before.
					radioService.removeStateListener(mStateListener);
					mStateListener = new PMKitRadioService.OnStateChangedListener() {
						@Override
						public void onChangedState(int state) {
							switch (state) {
								case PMKitRadioService.STATE_STOPPED:
									setRadioState();
									break;
								case PMKitRadioService.STATE_STARTED:
									setRadioState();
									break;
								case PMKitRadioService.STATE_PAUSED:
									setRadioState();
									break;
								// Playback begins here rather than in startRadio, because
								// prepareAsync reports readiness later through this state, and the
								// spinner is hidden at that point.
								case PMKitRadioService.STATE_PREPARED:
									enableLoadingIndicator(false);
									radioService.start();
									break;
								case PMKitRadioService.STATE_COMPLETED:
									setRadioState();
									break;
								// An error ends the wait as well, so the spinner is hidden and the
								// play icon restored.
								case PMKitRadioService.STATE_ERROR:
									setRadioState();
									enableLoadingIndicator(false);
									break;
							}
						}
					};
					radioService.addStateListener(mStateListener);
				}
			}
		}
	}
	
	private void setRadioState() {
		PMKit.log(TAG, "setRadioState()");
		
		boolean playing = false;
		RORadioService radioService = ((RORadioServiceActivity) getActivity()).getRadioService();
		// Only STATE_STARTED counts as playing. Any other state, or a missing service, shows the
		// play icon.
		if (radioService != null && radioService.getState() == PMKitRadioService.STATE_STARTED) {
			playing = true;
		}
		
		ImageButton imageButton = (ImageButton) getActivity().findViewById(R.id.ROMenuPanelLiveRadioImageButton);
		if (imageButton != null) {
			if (playing) {
				imageButton.setImageResource(R.drawable.btn_radio_pause);
			} else {
				imageButton.setImageResource(R.drawable.btn_radio_play);
			}
		}
	}
		
	private void openNavigationItem(NavigationItem item) {
		PMKit.log(TAG, "openNavigationItem()");
		
		// Navigation items have no list row, so -1 is passed as the index.
		ROFragment fragment = ROTabletWebFragment.newInstance(-1, item, ROFragment.ID);
		ROTabletMainFragmentActivity activity = ((ROTabletMainFragmentActivity) getActivity());
		activity.addFragment(fragment, 1, item.getTitle());
	}
	
	private void openMenuItem(MenuItem item, int index) {
		PMKit.log(TAG, "openMenuItem()");
		
		ROFragment fragment = null;
		if (item != null) {
			String type = item.getType();
			if (type != null) {
				PMKit.log(TAG, "type: " + type);
				
				// Types match exactly and case-sensitively. "radio", "video" and "tv" all open the
				// media fragment, while "filter-edit" and "filter-list" start separate activities
				// through openSection and leave fragment null. An unknown or null type opens
				// nothing.
				if (type.equals("nieuws") || type.equals("news")) {
					fragment = RONewsFragment.newInstance(index, item, ROFragment.ID);
				} else if (type.equals("web") || type.equals("navigation")) {
					fragment = ROTabletWebFragment.newInstance(index, item, ROFragment.ID);
				} else if (type.equals("gemist")) {
					fragment = ROTabletGemistFragment.newInstance(index, item, ROFragment.ID);
				} else if (type.equals("nieuwstip")) {
					fragment = RONieuwstipFragment.newInstance(index, item, ROFragment.ID);
				} else if (type.equals("radio")) {
					fragment = ROTabletMediaFragment.newInstance(index, item, ROFragment.ID);
				} else if (type.equals("video") || type.equals("tv")) {
					fragment = ROTabletMediaFragment.newInstance(index, item, ROFragment.ID);
				} else if (type.equals("about")){
					fragment = ROAboutFragment.newInstance(index, item, ROFragment.ID);
				} else if (type.equals("feedback")) {
					fragment = ROFeedbackFragment.newInstance(index, item, ROFragment.ID);
				} else if (type.equals("filter-edit")) {
					openSection(new Intent(getActivity(), MRPhoneFilterFragmentActivity.class), item, index);
				} else if (type.equals("filter")) {
					fragment = MRNewsFragment.newInstance(index, item, ROFragment.ID);
				} else if (type.equals("filter-list")) {
					openSection(new Intent(getActivity(), MRFilterListFragmentActivity.class), item, index);
				}
			}
		}
		
		if (fragment != null) {
			ROTabletMainFragmentActivity activity = ((ROTabletMainFragmentActivity) getActivity());
			activity.addFragment(fragment, 1, item.getTitle());
		}
	}
	
	protected void openSection(Intent intent, MenuItem item, int index) {
		if (intent != null) {
			intent.putExtra("name", item.getTitle());
			intent.putExtra("url", item.getUrl());
			intent.putExtra("type", item.getType());
			intent.putExtra("index", index);
			startActivity(intent);
		}
	}
	
	private void stopRadio(RORadioService radioService) {
		PMKit.log(TAG, "stopRadio()");
		
		radioService.stop();
		radioService.reset();
		// The icon is refreshed at once instead of waiting for the state listener.
		setRadioState();
	}
	
	private void startRadio(RORadioService radioService, String url) {
		PMKit.log(TAG, "startRadio()");
		
		// The spinner stays visible until the listener sees STATE_PREPARED or STATE_ERROR, or
		// until setDataSource or prepareAsync throws below.
		enableLoadingIndicator(true);
		setRadioState();
		try {
			radioService.setDataSource(url);
			radioService.prepareAsync();
		} catch (IOException exception) {
			PMKit.printStackTrace(exception);
			enableLoadingIndicator(false);
			setRadioState();
		}
		// The play event is recorded even when preparing failed with an exception.
		trackStartRadio();
	}
	
	private void enableLoadingIndicator(boolean enable) {
		PMKit.log(TAG, "enableLoadingIndicator()");
		// A late radio state can arrive after the fragment has detached. This check keeps the
		// lookup from running then.
		if (getActivity() != null) {
			ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.ROMenuPanelLiveRadioProgressBar);
			if (enable) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
	private void setPreferences(Preferences prefs) {
		if (prefs != null) {
			setMenuItems(prefs.getMenuItems());
		} else {
			// Missing preferences reset the shared Menu instead of adding remote items.
			Menu.reset(getActivity());
		}
	}
	
	private void setMenuItems(List<RemoteMenuItem> menuItems) {
		if (menuItems != null && menuItems.size() > 0) {
			int length = menuItems.size();
			for (int i=0; i<length; i++) {
				// Each remote item is inserted, and then the list is rebuilt with its checked row
				// restored; this happens once per item.
				setMenuItem(menuItems.get(i));
				ListView listView = (ListView) getActivity().findViewById(R.id.ROMenuPanelListView);
				if (listView != null) {
					// The adapter holds a copy of the menu: it is built anew, its checked row kept.
					int checked = listView.getCheckedItemPosition();
					loadMenu();
					setActiveMenuItem(checked);
				}
			}
		} else {
			// Reset Menu
			Menu.reset(getActivity());
		}
	}
	
	private void setMenuItem(RemoteMenuItem item) {
		if (item != null) {
			Menu menu = Menu.getInstance(getActivity());
			// Remote positions are 1-based: an item with position 3 is inserted at index 2.
			menu.addItem(item.getPosition()-1, item);
		}
	}
	
	
	private void trackStartRadio() {
		PMKit.log(TAG, "trackStartRadio()");
		
		ROAnalytics analytics = ROAnalytics.getInstance(getActivity());
		analytics.radioPlayEvent();
	}
	
	
}
