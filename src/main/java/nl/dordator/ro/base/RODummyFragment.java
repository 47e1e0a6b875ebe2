/*
 * Placeholder screen that shows three strings from its arguments, a name, a type and a URL, in
 * three text views. The factory methods fill those arguments, either from a menu item or from an
 * index and a type, and onCreateView reads them back, so the fragment has to be created through a
 * factory or given the same keys, or getArguments() is null.
 */
package nl.dordator.ro.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.models.MenuItem;

public class RODummyFragment extends ROFragment {

	public static final String TAG = "RODummyFragment";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		PMKit.log(TAG, "onActivityCreated()");
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		PMKit.log(TAG, "onCreateView()");
		
		// Inflated with no parent, so layout parameters from the container are not applied to the
		// root view.
		View rootView = inflater.inflate(R.layout.fragment_dummy, null);
		
		((TextView) rootView.findViewById(R.id.DummyTitleTextView)).setText(getArguments().getString("name"));
		((TextView) rootView.findViewById(R.id.DummyTypeTextView)).setText(getArguments().getString("type"));
		((TextView) rootView.findViewById(R.id.DummyUrlTextView)).setText(getArguments().getString("url"));

		return rootView;
	}
	
	public static RODummyFragment newInstance(MenuItem menuItem) {
		
		PMKit.log(TAG, "newInstance()");
		
		// Arguments go in a Bundle rather than fields so they are restored when the fragment is
		// recreated.
		RODummyFragment fragment = new RODummyFragment();
		
		// Put arguments
		Bundle args = new Bundle();
		args.putString("name", menuItem.getTitle());
		args.putString("url", menuItem.getUrl());
		args.putString("type", menuItem.getType());
		fragment.setArguments(args);
		
		return fragment;		
	}
	
	/**
	 * The index becomes the name, the type parameter is stored under "url", and "type" is always
	 * "article".
	 */
	public static RODummyFragment newInstance(int index, String type) {

		PMKit.log(TAG, "newInstance()");
	
		RODummyFragment fragment = new RODummyFragment();
		
		// Put arguments
		Bundle args = new Bundle();
		// For example, index 3 and type "news" show name "3", type "article" and URL "news".
		args.putString("name", Integer.toString(index));
		args.putString("url", type);
		args.putString("type", "article");
		fragment.setArguments(args);
		
		return fragment;
	}
}
