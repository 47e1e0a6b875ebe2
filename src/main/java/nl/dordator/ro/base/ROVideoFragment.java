/*
 * Plays a media link in a video player sized to the panel width. It first stops the radio service,
 * then looks up a MediaElement by the "key" argument in RODataHelper and takes the current
 * platform's link. The host activity must be a RORadioServiceActivity.
 */
package nl.dordator.ro.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.Media;
import nl.dordator.ro.models.MediaElement;
import nl.dordator.ro.tablet.ROTabletFragmentContainerLayout;
import nl.dordator.ro.widget.ROVideoPlayer;

public class ROVideoFragment extends ROFragment {
	
	public static final String TAG = ROVideoFragment.class.getSimpleName();	
	
	private ROVideoPlayer mVideoPlayer;

    /**
     * Reference size whose ratio sets the player height from the panel width.
     */
    private int defaultWidth = 535;
    private int defaultHeight = 320;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PMKit.log(TAG, "onCreate()");
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PMKit.log(TAG, "onCreateView()");

		return inflater.inflate(R.layout.fragment_video, null);
	}	
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        PMKit.log(TAG, "onActivityCreated()");
		
		setVideoPlayer();
		
		stopRadioService();	

        String key = getArguments().getString("key");

        MediaElement mediaElement = (MediaElement)RODataHelper.getInstance().get(key);

        String mediaLink = mediaElement.getPlatform(RO.getPlatformName(getActivity())).getMediaLink();

		start(mediaLink);
	}
	
	private void stopRadioService() {
		// The cast throws ClassCastException if the host is some other activity.
		RORadioService service = ((RORadioServiceActivity)getActivity()).getRadioService();

		if (service != null) {
            service.stop();
            service.reset();
		}
	}
	
	private void setVideoPlayer() {
		int w = ROTabletFragmentContainerLayout.getPanelWidth(getActivity());
		// Multiplying before dividing keeps precision. With w=800, 320*800/535 gives 478 after
		// integer truncation, while 800/535 first would give 320.
		int h = defaultHeight * w / defaultWidth;
		
		ViewGroup view = (ViewGroup)getActivity().findViewById(R.id.FragmentVideoPlayerContainer);
		mVideoPlayer = new ROVideoPlayer(getActivity(), w, h);
		mVideoPlayer.setLiveStream(true);
		view.addView(mVideoPlayer);
	}
	
	private void start(String mediaLink) {
		// The player is always given TYPE_VIDEO, whatever the type of the media element.
		mVideoPlayer.setMediaItem(mediaLink, Media.TYPE_VIDEO);
		mVideoPlayer.start();
	}

}
