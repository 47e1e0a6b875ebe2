/*
 * Feeds a grid with one view per Episode from a caller-owned list, showing a shortened title, the
 * episode date and a preview image. The layout is picked on each call by platform, phone or
 * tablet, and images load through one PMKitImageHelper made in the constructor.
 */
package nl.dordator.ro.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import nl.dordator.pmkit.PMKitImageHelper;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.Episode;

public class ROGridViewImageAdapter extends BaseAdapter implements ListAdapter {

	public static final String TAG = "ROGridViewImageAdapter";
	
	private PMKitImageHelper mImageHelper;
    private List<Episode> mEpisodeList;
    private Context mContext;
	
	public ROGridViewImageAdapter(Context context, List<Episode> episodeList) {
		
		// The list is kept by reference, so clear() empties the caller's list too, and outside
		// changes show only after notifyDataSetChanged.
		mEpisodeList = episodeList;
		mContext = context;
		mImageHelper = new PMKitImageHelper(mContext);
		
	}

	@Override
	public int getCount() {
		return mEpisodeList.size();
	}

	@Override
	public Object getItem(int i) {
		return mEpisodeList.get(i);
	}

	public void clear() {
		mEpisodeList.clear();
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int arg0) {
		// Every item reports id 0.
		return 0;
	}
	
	private String getTitle(String title) {
		
		String parsedTitle = title;
		
		// Titles over 23 characters are cut to their first 19 plus "...", giving 22; a
		// 30-character title becomes 19 + 3 characters, while titles of 20 to 23 characters stay
		// whole.
		if(parsedTitle != null && parsedTitle.length() > 23)
			parsedTitle = parsedTitle.substring(0, 19) + "...";
		
		return parsedTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Episode episode = mEpisodeList.get(position);
		
		LayoutInflater inflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout linearLayout;
		
		if(RO.isPhonePlatform(mContext)) {
			
			// Inflated with a null parent, so the row takes no layout params from the grid; the
			// phone row also gets 10 pixels of horizontal padding.
			linearLayout = (LinearLayout) inflater.inflate(R.layout.ro_phone_gemist_episode, null);
			linearLayout.setPadding(10, 0, 10, 0);
		}
		else {
			
			linearLayout = (LinearLayout) inflater.inflate(R.layout.ro_tablet_gemist_episode, null);
		}
		
		
		
		// get EpisodeTitleTextView
		String title = getTitle(episode.getTitle());
		TextView titleTextView = (TextView) linearLayout.findViewById(R.id.EpisodeTitleTextView);
		// INVISIBLE rather than GONE keeps the empty slot's space in the row.
		if(title != null)
			titleTextView.setText(title);
		else
			titleTextView.setVisibility(View.INVISIBLE);
		
		// get Description
		TextView descriptionTextView = (TextView) linearLayout.findViewById(R.id.VideoDescriptionTextView);
		// The description slot shows the episode date formatted with the programm_date_format
		// string; a null result hides the view.
		String description = episode.getDateString(mContext.getString(R.string.programm_date_format));
		if(description != null)
			descriptionTextView.setText(description);
		else
			descriptionTextView.setVisibility(View.INVISIBLE);
		
		// get ImageView
		ImageView videoPreviewImageView = (ImageView) linearLayout.findViewById(R.id.VideoPreviewImageView);
		
		mImageHelper.loadImage(mEpisodeList.get(position).getImageLink(), videoPreviewImageView);
		
		return linearLayout;
	}

}
