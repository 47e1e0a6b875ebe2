/*
 * Tablet variant of the radio fragment: it inflates the tablet radio layout and overrides two
 * protected methods of RORadioFragment that reflect playback, swapping the play button icon and
 * showing or hiding the loading spinner. Both overrides look their views up through the host
 * activity rather than mView, so they do nothing when the fragment is detached or the view is
 * absent. newInstance packs the key and index into the arguments bundle.
 */
package nl.dordator.ro.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.base.RORadioFragment;

public class ROTabletRadioFragment extends RORadioFragment {
	public static final String TAG = "ROTabletRadioFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PMKit.log(TAG,"onCreateView()");
		// The inflated view is kept in the inherited mView field; attachToRoot is false because
		// the framework attaches the returned view itself.
		mView = inflater.inflate(R.layout.fragment_tablet_radio, container, false);
		return mView;
	}

	@Override
	protected void setButtonState(boolean isPlaying) {
		PMKit.log(TAG,"setButtonState()");
		if (getActivity()!=null){
			ImageButton button = ((ImageButton)getActivity().findViewById(R.id.RadioPlayImageButton));
			if (button!=null) {
				if (isPlaying) {
					button.setImageResource(R.drawable.btn_pause);	
				} else {
					button.setImageResource(R.drawable.btn_play);
				}
			}	
		}
	}

	@Override
	protected void enableLoadingIndicator(boolean enable) {
		PMKit.log(TAG,"enableLoadingIndicator()");
		if (getActivity()!=null){
			ProgressBar bar = ((ProgressBar)getActivity().findViewById(R.id.RadioProgressBar));
			if (bar!=null) {
				// GONE rather than INVISIBLE also frees the space the bar took in the layout.
				if (enable)
					bar.setVisibility(View.VISIBLE);
				else
					bar.setVisibility(View.GONE);	
			}	
		}
	}

	public static ROTabletRadioFragment newInstance(String key, int index) {
		PMKit.log(TAG,"newInstance()");
		ROTabletRadioFragment f = new ROTabletRadioFragment();
		// Arguments go into a Bundle through setArguments so they survive the system recreating
		// the fragment, which constructor parameters would not.
		Bundle args = new Bundle();
		args.putString("key", key);
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}
}
