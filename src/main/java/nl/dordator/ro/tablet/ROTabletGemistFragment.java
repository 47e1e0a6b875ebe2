/*
 * Tablet version of the gemist fragment: an opened episode is added to the host activity's panel
 * stack rather than shown in place, and newInstance packs the menu item's data into the arguments.
 */
package nl.dordator.ro.tablet;

import android.os.Bundle;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.base.ROEpisodeFragment;
import nl.dordator.ro.base.ROGemistFragment;
import nl.dordator.ro.models.Episode;
import nl.dordator.ro.models.MenuItem;

public class ROTabletGemistFragment extends ROGemistFragment {

	public static final String	TAG				= "ROTabletGemistFragment";

    @Override
	protected void openEpisode(int position, Episode episode, String programTitle) {
		PMKit.log(TAG,"openEpisode()");

		// Casting assumes the fragment is hosted by ROTabletMainFragmentActivity; this fragment's
		// ID is passed with the new episode fragment.
		ROTabletMainFragmentActivity activity = (ROTabletMainFragmentActivity)getActivity();
		activity.addFragment(ROEpisodeFragment.newInstance(position, episode, programTitle, ID), 2, programTitle);
	}

	/**
	 * The arguments are stored under fixed keys. previousId goes under "previous-fragment-id" and
	 * index under "index".
	 */
	public static ROTabletGemistFragment newInstance(int index, MenuItem item, int previousId){
		ROTabletGemistFragment fragment = new ROTabletGemistFragment();
		Bundle args = new Bundle();

		args.putInt("index", index);
		// The title, URL and type of the menu item are stored under "name", "url" and "type".
		args.putString("name", item.getTitle());
		args.putString("url", item.getUrl());
		args.putString("type", item.getType());
		args.putInt("previous-fragment-id", previousId);

		fragment.setArguments(args);
		return fragment;
	}


}
