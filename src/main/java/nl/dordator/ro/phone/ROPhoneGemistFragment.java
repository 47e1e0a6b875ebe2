/*
 * Opens a tapped episode in its own screen, using the intent that ROEpisodeFragment.newIntent
 * builds from the episode and the program title.
 */
package nl.dordator.ro.phone;

import android.content.Intent;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.base.ROEpisodeFragment;
import nl.dordator.ro.base.ROGemistFragment;
import nl.dordator.ro.models.Episode;

public class ROPhoneGemistFragment extends ROGemistFragment {

	public static final String TAG = "ROPhoneGemistFragment";
	
	@Override
	protected void openEpisode(int position, Episode episode, String programTitle) {
	
		PMKit.log(TAG, "openEpisode()");

		PMKit.log(TAG, "title: " + episode.getTitle());

		Intent intent = ROEpisodeFragment.newIntent(getActivity(), episode, programTitle);

		startActivity(intent);
		
	}

}
