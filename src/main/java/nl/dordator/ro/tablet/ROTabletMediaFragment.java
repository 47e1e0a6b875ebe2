/*
 * Shows the media items of one menu section in a tablet panel. The arguments carry the section's
 * feed address, type and title, and once the activity exists the feed is fetched through a media
 * helper that reports back to a listener. When the returned list holds more than one item it fills
 * a grid of choices. One item is then opened in a nested container as a video or radio fragment,
 * picked by the radio service's current index. Each opened item reaches its fragment through a
 * shared data store under a generated key and is recorded as a media view for the section.
 */
package nl.dordator.ro.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROAnalytics;
import nl.dordator.ro.base.RODataHelper;
import nl.dordator.ro.base.RODialog;
import nl.dordator.ro.base.ROFragment;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.base.ROMediaHelper;
import nl.dordator.ro.base.RORadioService;
import nl.dordator.ro.base.RORadioServiceActivity;
import nl.dordator.ro.models.MediaElement;
import nl.dordator.ro.models.MenuItem;

import org.json.JSONException;

public class ROTabletMediaFragment extends ROFragment {
	public static final String TAG = "ROTabletMediaFragment";
	private String mSectionName;
	private String mType;
	private String mUrl;
	private List<MediaElement> mMediaElements;
	
	int mCurrentPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PMKit.log(TAG, "onCreate()");
		
		// Both values are null when the fragment was created without arguments; newInstance puts
		// both keys.
		mUrl = getArguments() != null ? getArguments().getString("url") : null;
		mSectionName = getArguments() != null ? getArguments().getString("name") : null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PMKit.log(TAG, "onActivityCreated()");
		
		// Loading starts once the activity exists, since setMediaElements looks up the grid and
		// the radio service through it.
		loadMedia();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PMKit.log(TAG, "onViewCreated()");
		
		return inflater.inflate(R.layout.fragment_tablet_media, container, false);
	}
	
	public static ROTabletMediaFragment newInstance(int position, MenuItem menuItem, int previousFragmentId) {
		ROTabletMediaFragment tabletMediaFragment = new ROTabletMediaFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("url", menuItem.getUrl());
		bundle.putString("type", menuItem.getType());
		bundle.putString("name", menuItem.getTitle());
		bundle.putInt("previous-fragment-id", previousFragmentId);
		
		tabletMediaFragment.setArguments(bundle);
		
		return tabletMediaFragment;
	}
	
	
	/* LOAD MEDIA ELEMENTS */
	
	private void loadMedia() {
		PMKit.log(TAG, "loadMedia()");
		
		String type = "radio";
		if (getArguments() != null) {
			type = getArguments().getString("type");
		}

		// The menu type is mapped to the helper's media kind: radio becomes audio, tv and video
		// become video, and any other value is passed on unchanged; without arguments the default
		// radio gives audio.
		if (type.equals("radio")) 
			type = "audio";
		else if (type.equals("tv") || type.equals("video")) 
			type = "video";
		
		ROMediaHelper helper = new ROMediaHelper(type);
		helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onHelperResult(Object result) {
				// The helper can deliver an exception as its result; only a JSONException shows a
				// parse-error dialog with the feed address, other exceptions are just logged.
				if (result instanceof List<?>) {
					mMediaElements = (List<MediaElement>) result;

					setMediaElements();
				} else if (result instanceof Exception) {
		    		Exception exception = (Exception) result;
		    		PMKit.printStackTrace(exception);
		    		if (exception instanceof JSONException) {
		    			RODialog dialog = new RODialog(getActivity());
						dialog.setMessage(getString(R.string.parse_error));
						dialog.setException(exception, mUrl);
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
		
		helper.loadMedia(mUrl);
	}
	
	private void setMediaElements() {
		PMKit.log(TAG, "setMediaElements()");
		
		// A result that arrives after the fragment lost its activity is dropped.
		if (getActivity() != null) {
			if (mMediaElements.size() > 1) {
				final GridView gridView = (GridView) getActivity().findViewById(R.id.MediaFragmentGridView);
				if (gridView != null) {
					gridView.setVisibility(View.VISIBLE);
					
					int size = mMediaElements.size();
					
					// The column count changes only for an odd number of items whose rounded
					// square root exceeds 2: 9 items give 3 columns and 25 give 5, while 5 items
					// (root 2.24, rounded 2) or any even count keep the layout's own column
					// setting.
					int numColumns = (int) Math.round(Math.sqrt(size));
					if ((size % 2) != 0) {
						if (numColumns > 2)
							gridView.setNumColumns(numColumns);
					}
					
					ROTabletMediaGridViewAdapter adapter = new ROTabletMediaGridViewAdapter(getActivity(), mMediaElements);
					gridView.setAdapter(adapter);
					
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							PMKit.log(TAG, "onItemClick()");
							
							// The element is opened before the selected position moves, and
							// notifyDataSetChanged makes the grid redraw its cells for the new
							// selection.
							openMediaElement(mMediaElements.get(position), position);
							
							ROTabletMediaGridViewAdapter adapter = (ROTabletMediaGridViewAdapter) gridView.getAdapter();
							adapter.setSelectedItem(position);
							adapter.notifyDataSetChanged();
						}
					});
				}
			} else {
				final GridView gridView = (GridView) getActivity().findViewById(R.id.MediaFragmentGridView);
				if (gridView != null) {
					gridView.setVisibility(View.GONE);
				}
			}
			
			// The host activity must implement RORadioServiceActivity. The service's current index
			// picks the element opened first; an index past the list end, one of a longer radio
			// list, opens the first element.
			RORadioService radioService = ((RORadioServiceActivity) getActivity()).getRadioService();
			if (radioService != null) {
				int index = radioService.getIndex() < mMediaElements.size() ? radioService.getIndex() : 0;
				// The size check keeps an empty list from opening anything, since index 0 is then
				// out of range.
				if (mMediaElements.size() > 0 &&  index < mMediaElements.size()) {
					openMediaElement(mMediaElements.get(index), index);
				}
			}
		}
	}
	
	private void openMediaElement(MediaElement mediaElement, int index) {
		PMKit.log(TAG, "openMediaElement()");
		
		/* Put the MediaElement in the RODataHelper and
		 * pass the key to the video or radio fragment
		 */
		String key = RODataHelper.getKey();
		// The element itself is not put into the fragment arguments; the new fragment receives
		// only this key and the list index.
		RODataHelper.getInstance().put(key, mediaElement);
		
		Fragment fragment;
		PMKit.log(TAG, "type: " + mediaElement.getType());
		// Any type other than video, including audio, opens the radio fragment.
		if ((mediaElement.getType()).equals("video")) {
			fragment = ROTabletVideoFragment.newInstance(key, index);
		} else {
			fragment = ROTabletRadioFragment.newInstance(key, index);
		}

		if (fragment != null) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			// Replacing the fragment in the nested container means only one opened item is shown
			// at a time.
			ft.replace(R.id.MediaFragmentContainer, fragment);
			// The media list can arrive after the app went to the background.
			ft.commitAllowingStateLoss();
		}
		
		trackView(mediaElement.getName());
	}
	
	private void trackView(String title) {
		PMKit.log(TAG, "trackView()");
		ROAnalytics analytics = ROAnalytics.getInstance(getActivity());
		// Views are recorded only when a section name came in through the arguments.
		if (mSectionName != null) {
			analytics.mediaItemView(mSectionName, title);
		}
	}
}
