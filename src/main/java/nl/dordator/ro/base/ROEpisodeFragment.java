/*
 * Shows one episode in detail. The static factories store the Episode in RODataHelper under a new
 * key and pass only that key and the program title on. The fragment reads the episode back under
 * that key and fills in the title, the HTML text, an optional image rotator and a video area,
 * finding each view through the activity. On tablets an embedded ROVideoPlayer starts at once and
 * pauses and resumes with the fragment. On phones a thumbnail and a play button hand the video
 * link to an outside player. Each path ends in trackView, which reports the view to ROAnalytics.
 */
package nl.dordator.ro.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitImageHelper;
import nl.dordator.pmkit.PMKitUtils;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.Episode;
import nl.dordator.ro.models.Image;
import nl.dordator.ro.models.Media;
import nl.dordator.ro.phone.ROPhoneEpisodeFragmentActivity;
import nl.dordator.ro.tablet.StackScrollView;
import nl.dordator.ro.widget.ROArticleRotatorView;
import nl.dordator.ro.widget.ROVideoPlayer;

public class ROEpisodeFragment extends ROFragment {
	public static final String TAG = "ROEpisodeFragment";
	public static final String KEY = "key";
	public static final String PROGRAM_TITLE = "program-title";
	public static final String INDEX = "index";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String URL = "url";
	public static final String PREVIOUS_FRAGMENT_ID = "previous-fragment-id";
	private String mProgramTitle;
	private Episode mEpisode;
	private ROVideoPlayer mVideoPlayer;
	/**
	 * This pair fixes the video aspect ratio: a height is always computed as defaultHeight * width
	 * / defaultWidth, so a width of 1070 gives 640. The phone thumbnail also uses defaultWidth -
	 * 20, which is 515 pixels.
	 */
	private int defaultWidth = 535;
	private int defaultHeight = 320;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PMKit.log(TAG, "onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PMKit.log(TAG, "onCreateView()");
		// The view is inflated without a parent. Its children are later looked up through
		// getActivity().findViewById, which finds them only once this view is attached, so all
		// filling-in waits for onActivityCreated.
		return inflater.inflate(R.layout.ro_tablet_gemist_detail_panel, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before the episode is built. The scroll is only posted, so it takes effect after
		// the pending layout; if the scroll view is not found, nothing happens.
		scrollToTop();
		PMKit.log(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		// The store hands the episode out once; a view made again shows the one read before.
		String key = getArguments().getString(KEY);
		if (key != null && mEpisode == null) {
			mEpisode = RODataHelper.getInstance().getEpisode(key);
		}

		// A missing title becomes the empty string, so trackView still reports, with an empty
		// program name.
		mProgramTitle = getArguments().getString(PROGRAM_TITLE);
		if (mProgramTitle == null) {
			mProgramTitle = "";
		}

		PMKit.log(TAG, "Episode " + mEpisode);
		// A null episode leaves the layout exactly as it was inflated.
		buildViewForEpisode(mEpisode);
	}

	@Override
	public void onPause() {
		super.onPause();
		PMKit.log(TAG, "onPause()");
		// Only the tablet path creates a player, so on phones this is always null and pause and
		// resume do nothing.
		if (mVideoPlayer != null) {
			mVideoPlayer.onPause();
		}

	}

	@Override
	public void onResume() {
		PMKit.log(TAG, "onResume()");
		if (mVideoPlayer != null) {
			mVideoPlayer.onResume();
		}
		super.onResume();
	}

	/**
	 * Each missing title or text hides its own TextView. The rotator appears only when the
	 * enable_gemist_detail_rotator resource is true and the episode has at least one image. The
	 * preview link for the video comes from the first image, or else from the episode's own image
	 * link.
	 */
	private void buildViewForEpisode(Episode episode) {

		if (episode != null) {
			String title = episode.getTitle();
			TextView titleTextView = (TextView) getActivity().findViewById(
					R.id.TitleTextView);
			if (title != null) {
				titleTextView.setText(title);
			} else {
				titleTextView.setVisibility(View.GONE);
			}

			String text = episode.getText();
			TextView textTextView = (TextView) getActivity().findViewById(
					R.id.TextTextView);
			if (text != null) {
				// The text is treated as HTML, with no image getter and no tag handler supplied.
				textTextView.setText(Html.fromHtml(text, null, null));
			} else {
				textTextView.setVisibility(View.GONE);
			}

			LinearLayout rotatorLayout = (LinearLayout) getActivity()
					.findViewById(R.id.GemistDetailRotatorLayout);
			boolean enableRotator = getResources().getBoolean(
					R.bool.enable_gemist_detail_rotator);
			if (enableRotator) {
				List<Image> imgList = episode.getImages();
				if (imgList != null && imgList.size() > 0) {
					rotatorLayout.setVisibility(View.VISIBLE);
					// Both rotator callbacks do nothing here; episode views are counted by
					// setupVideoPlayer instead.
					rotatorLayout.addView(new ROArticleRotatorView(
							getActivity(), imgList) {

						@Override
						public void onOpenRotatorItem(int index, Image t) {

						}

						@Override
						public void trackView() {
						}

					});
				}
			}
			List<Image> images = episode.getImages();
			String previewLink;
			// With images, the first image's preview link wins even when the episode also has an
			// image link; an empty or null list falls back to getImageLink().
			if (images != null && images.size() > 0) {
				Image preview = images.get(0);
				previewLink = preview.getPreviewLink();
			} else {
				previewLink = episode.getImageLink();
			}

			setupVideoPlayer(episode.getVideoLink(), previewLink);

		}
	}

	/**
	 * On tablets this returns the stack panel's width, not the screen's; on phones it returns the
	 * full screen width in pixels.
	 */
	private int getWidth() {
		int width;
		if (RO.isTabletPlatform(getActivity())) {
			width = StackScrollView.getPanelWidth(getActivity());
		} else {
			width = RO.getScreenMetrics(getActivity()).widthPixels;
		}
		return width;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		/**
		 * Deal with orientation changes on tablet platform, set new height on
		 * ScrollView
		 */
		if (RO.isTabletPlatform(getActivity())) {
			// Sets the scroll view height to the new screen height, as setupVideoPlayer does the
			// first time, so the panel follows the rotation.
			getActivity()
					.findViewById(R.id.GemistDetailPanelScrollView)
					.getLayoutParams().height = PMKitUtils
					.getScreenHeight(getActivity());
		}
	}

	/**
	 * path is the episode's video link and thumbnailUrl is the preview chosen in
	 * buildViewForEpisode. The thumbnail is used only on phones.
	 */
	private void setupVideoPlayer(final String path, String thumbnailUrl) {

		LinearLayout view = (LinearLayout) getActivity().findViewById(
				R.id.GemistDetailLinearLayout);
		// set up player for tablet
		if (RO.isTabletPlatform(getActivity())) {
			int width = getWidth();
			// Integer arithmetic, with the multiplication done first: a panel width of 800 gives
			// 320 * 800 / 535 = 478, with the fraction dropped.
			int height = defaultHeight * width / defaultWidth;

			/**
			 * video Player init.
			 */
			mVideoPlayer = new ROVideoPlayer(getActivity(), width, height);
			mVideoPlayer.setMediaItem(path, Media.TYPE_VIDEO);
			// Playback starts straight away. The player is then inserted two places before the end
			// of GemistDetailLinearLayout, so the last two children stay below it.
			mVideoPlayer.start();
			/**
			 * add View into layout
			 */
			view.addView(mVideoPlayer, view.getChildCount() - 2);
			getActivity().findViewById(R.id.GemistDetailPanelScrollView)
					.getLayoutParams().height = PMKitUtils
					.getScreenHeight(getActivity());
			// Tablets count a view as soon as the player starts, while phones count one only when
			// play is tapped.
			trackView(); // gemist view
		} else {

			FrameLayout thumbFrameLayout = (FrameLayout) view
					.findViewById(R.id.ThumbnailFrameLayout);
			// Load video preview
			PMKitImageHelper imgHelper = new PMKitImageHelper(getActivity());
			// The thumbnail width is fixed at 515 pixels and does not depend on the screen.
			imgHelper.loadImage(thumbnailUrl, defaultWidth - 20,
					thumbFrameLayout, Gravity.CENTER);

			ImageButton playButton = (ImageButton) view
					.findViewById(R.id.GemistDetailPlayButton);
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent videoIntent = new Intent(Intent.ACTION_VIEW);

					videoIntent.setDataAndType(Uri.parse(path), "video/*");
					startActivity(videoIntent);
					trackView(); // gemist view
				}
			});

			int width = getWidth();
			int height = defaultHeight * width / defaultWidth;
			// The button takes the full width with the same ratio: a width of 1080 gives 320 *
			// 1080 / 535 = 645.
			playButton.getLayoutParams().height = height;
			playButton.getLayoutParams().width = width;
			thumbFrameLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Of the parameters, only the episode, stored under a new key, and the title end up in the
	 * arguments.
	 */
	public static ROEpisodeFragment newInstance(int index, Episode episode,
			String title, int prevFragmentId) {
		ROEpisodeFragment f = new ROEpisodeFragment();
		Bundle args = new Bundle();
		String key = RODataHelper.getKey();
		RODataHelper.getInstance().putEpisode(key, episode);
		args.putString(KEY, key);
		args.putString(PROGRAM_TITLE, title);
		f.setArguments(args);
		return f;
	}

	/**
	 * Use this when the episode is already stored in RODataHelper under key, for example a key
	 * received as an intent extra.
	 */
	public static ROEpisodeFragment newFragment(String key, String programTitle) {
		ROEpisodeFragment f = new ROEpisodeFragment();
		Bundle args = new Bundle();
		args.putString(KEY, key);
		args.putString(PROGRAM_TITLE, programTitle);
		f.setArguments(args);
		return f;
	}

	/**
	 * Stores the episode the same way newInstance does, then opens the phone activity with KEY and
	 * PROGRAM_TITLE extras, the same names the fragment reads.
	 */
	public static Intent newIntent(Context context, Episode episode,
			String programTitle) {
		Intent intent = new Intent(context, ROPhoneEpisodeFragmentActivity.class);
		String key = RODataHelper.getKey();
		RODataHelper.getInstance().putEpisode(key, episode);
		intent.putExtra(KEY, key);
		intent.putExtra(PROGRAM_TITLE, programTitle);
		return intent;
	}

	private void scrollToTop() {
		final ScrollView scrollView = (ScrollView) getActivity().findViewById(
				R.id.GemistDetailPanelScrollView);
		if (scrollView != null) {
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, 0);
				}
			});
		}

	}

	/**
	 * Reports only when the episode and its title exist. The date is formatted with the pattern
	 * "EE dd MMMM yyyy HH:mm".
	 */
	protected void trackView() {
		PMKit.log(TAG, "trackView()");
		ROAnalytics tracker = ROAnalytics.getInstance(getActivity());
		if (mProgramTitle != null && mEpisode != null
				&& mEpisode.getTitle() != null) {
			tracker.gemistVideoView(mProgramTitle, mEpisode.getTitle(),
					mEpisode.getDateString("EE dd MMMM yyyy HH:mm"));
		}

	}

}
