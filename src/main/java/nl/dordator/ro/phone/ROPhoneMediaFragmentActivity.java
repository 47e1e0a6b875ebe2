/*
 * Plays the media of a section, given by "type", "name" and "url" extras. ROMediaHelper fetches
 * the element list in the background, as audio for "radio" and video for "tv" or "video".
 * setMediaElements then chooses what to do: resume the stream the radio service is already
 * playing, offer a stream picker in an action bar submenu when there are several elements, or open
 * a single element directly. An audio element is stored in RODataHelper under a new key and shown
 * by an ROPhoneRadioFragment in the container. A video goes to an external player. Picker item ids
 * are RADIO_ITEMS_MENU_GROUP plus the list index, and onOptionsItemSelected maps them back.
 */
package nl.dordator.ro.phone;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROAnalytics;
import nl.dordator.ro.base.RODataHelper;
import nl.dordator.ro.base.RODialog;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.base.ROMediaHelper;
import nl.dordator.ro.base.RORadioService;
import nl.dordator.ro.models.MediaElement;

import org.json.JSONException;

public class ROPhoneMediaFragmentActivity extends ROPhoneBaseFragmentActivity {
	public static final String TAG = "ROPhoneMediaFragmentActivity";
	/**
	 * Also the base of the picker item ids: element i gets id 500 + i in group 500, so id 502 maps
	 * back to index 2.
	 */
	protected static final int RADIO_ITEMS_MENU_GROUP = 500;
	private String mType;
	private String mSectionName;
	private List<MediaElement> mMediaElements;
	private ROPhoneRadioFragment mFragment;
	/**
	 * mMenu and mSubMenu are captured together in onPrepareOptionsMenu. The menu key and the
	 * delayed auto-open use them to open the picker.
	 */
	private Menu mMenu;
	private SubMenu mSubMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_radio);

		mType = getIntent().getStringExtra("type");
		mSectionName = getIntent().getStringExtra("name");

		String feedLink = getIntent().getStringExtra("url");
		loadMedia(feedLink);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		PMKit.log(TAG, "onPrepareOptionsMenu()");

		// The picker appears only for two or more elements. With one element or none, the menu is
		// left unchanged.
		if (mMediaElements != null && mMediaElements.size() > 1) {

			// The picker menu is inflated only once. Later calls reuse it, then clear and refill
			// its submenu.
			if (menu.findItem(R.id.menu_radio) == null) {
				MenuInflater inflater = getSupportMenuInflater();
				inflater.inflate(R.menu.phone_radio, menu);
			}

			mMenu = menu;
			mSubMenu = menu.findItem(R.id.menu_radio).getSubMenu();
			mSubMenu.clear();

			if (mMediaElements != null) {

				for (int i = 0; i < mMediaElements.size(); i++) {
					int id = i + RADIO_ITEMS_MENU_GROUP;

					if (menu.findItem(id) == null) {
						MediaElement mediaElement = mMediaElements.get(i);
						mSubMenu.addSubMenu(RADIO_ITEMS_MENU_GROUP, id, i, mediaElement.getName());
					}
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PMKit.log(TAG, "onOptionsItemSelected()");
		boolean returnValue = false;
		int groupId = item.getGroupId();
		// The position is computed for every item but is used only for picker items.
		int position = item.getItemId() - RADIO_ITEMS_MENU_GROUP;

		if (groupId == RADIO_ITEMS_MENU_GROUP) {
			MediaElement mediaElement = mMediaElements.get(position);
			openMediaElement(mediaElement, position);
			returnValue = true;
		} else {
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		PMKit.log(TAG, "onKeyUp() " + keyCode);
		boolean returnValue = false;

		if (keyCode == KeyEvent.KEYCODE_MENU) {

			if (mMenu != null) {
				// The submenu's own item is the "menu_radio" entry, so the menu key opens the
				// stream picker and leaves the other menu items alone.
				int itemId = mSubMenu.getItem().getItemId();
				mMenu.performIdentifierAction(itemId, Menu.FLAG_PERFORM_NO_CLOSE);
				returnValue = true;
			} else {
				returnValue = super.onKeyUp(keyCode, event);
			}
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && mFragment != null) {
			// Volume keys go to the radio fragment once it has registered itself through
			// setFragment; before a stream is picked they go to the system.
			return mFragment.onKeyUp(null, null, keyCode, event);
		} else {
			returnValue = super.onKeyUp(keyCode, event);
		}
		return returnValue;
	}

	private void loadMedia(final String feedLink) {
		String type = null;

		// Any other type passes a null type to the helper.
		if (mType.equals("radio")) {
			type = "audio";
		} else if (mType.equals("tv") || mType.equals("video")) {
			type = "video";
		}

		ROMediaHelper helper = new ROMediaHelper(type);
		helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onHelperResult(Object result) {

				// A List result is taken as the media elements. An Exception result is logged, and
				// only a JSONException also shows a parse error dialog with the feed link.
				if (result instanceof List<?>) {
					mMediaElements = (List<MediaElement>) result;
					setMediaElements();
				} else if (result instanceof Exception) {
					Exception e = (Exception) result;
					PMKit.printStackTrace(e);

					if (e instanceof JSONException) {
						RODialog dialog = new RODialog(ROPhoneMediaFragmentActivity.this);
						dialog.setMessage(getString(R.string.parse_error));
						dialog.setException(e, feedLink);
						dialog.show();
					}
				}
			}

			@Override
			public void onHelperException(Exception exception) {
				PMKit.log(TAG, "onHelperException()");
				PMKit.printStackTrace(exception);
			}
		});
		helper.loadMedia(feedLink);
	}

	private void setMediaElements() {
		PMKit.log(TAG, "setMediaElements()");
		RORadioService radio = getRadioService();

		// The radio service is currently playing. Its index is one of the radio list, so
		// only the radio list still holding it resumes that stream.
		boolean playing = radio.getState() == RORadioService.STATE_STARTED && mType.equals("radio") && radio.getIndex() < mMediaElements.size();
		if (playing) {
			// Resumes the stream the service is playing.
			int position = radio.getIndex();
			MediaElement mediaElement = mMediaElements.get(position);
			openMediaElement(mediaElement, position);
		}

		// The order matters: invalidateOptionsMenu leads to onPrepareOptionsMenu, which sets
		// mMenu, and the runnable below checks mMenu 100 ms later.
		if (mMediaElements.size() > 1) {
			invalidateOptionsMenu();

			if (!playing) {
				// The "select a stream" hint is shown only when no stream was resumed.
				// openMediaElement hides it again once an audio element opens.
				findViewById(R.id.RadioSelectStreamTextView).setVisibility(View.VISIBLE);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A menu not prepared by now (or never, on a screen left meanwhile) leaves
						// the picker for the user to open.
						if (mMenu != null) {
							mMenu.performIdentifierAction(mSubMenu.getItem().getItemId(), Menu.FLAG_PERFORM_NO_CLOSE);
						}
					}
				}, 100);
			}
		} else if (!playing && mMediaElements.size() == 1) {

			// A single radio stream plays in place, unless it plays already. A single video goes to
			// an external player and this activity finishes. An empty list opens nothing.
			if (mType.equals("radio")) {
				openMediaElement(mMediaElements.get(0), 0);
			} else {
				openVideo(mMediaElements.get(0), true);
			}
		}
	}

	private void openMediaElement(final MediaElement element, int position) {
		PMKit.log(TAG, "openMediaElement()");
		Fragment fragment = null;
		// The fragment receives only this key. The element itself is kept in RODataHelper for the
		// fragment to look up.
		String key = RODataHelper.getKey();
		RODataHelper.getInstance().put(key, element);

		// Audio replaces the container's fragment. Video opens externally without finishing this
		// screen. Any other type opens nothing, but it is still tracked below.
		if (element.getType().equals("audio")) {
			findViewById(R.id.RadioSelectStreamTextView).setVisibility(View.GONE);
			fragment = ROPhoneRadioFragment.newInstance(key, position);
		} else if (element.getType().equals("video")) {
			openVideo(element, false);
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.Container, fragment);
			ft.commit();
		}
		// Tracking runs for every opened element, audio and video alike.
		trackView(element.getName());
	}

	private void openVideo(final MediaElement element, boolean finishActivity) {
		// The first try asks for a "video/mp4" player. If no app handles that type, the second try
		// sends the bare link and lets the system choose by URI.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String videoLink = element.getPlatform("phone").getMediaLink();
			intent.setDataAndType(Uri.parse(videoLink), "video/mp4");
			startActivity(intent);
		} catch (ActivityNotFoundException exception) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String videoLink = element.getPlatform("phone").getMediaLink();
			intent.setData(Uri.parse(videoLink));
			startActivity(intent);
		}

		// Only the single-video case in setMediaElements asks to finish, so going back does not
		// return to an empty screen.
		if (finishActivity) {
			finish();
		}
	}

	public void setFragment(ROPhoneRadioFragment fragment) {
		mFragment = fragment;
	}

	private void trackView(String title) {
		PMKit.log(TAG, "trackView()");

		ROAnalytics analytics = ROAnalytics.getInstance(this);

		// With no section name, nothing is tracked.
		if (mSectionName != null) {
			analytics.mediaItemView(mSectionName, title);
		}
	}

}
