/*
 * Feeds a grid of media elements, showing each element's name in an inflated radio-item view. One
 * chosen position gets the active background and grey text, and every other cell gets the normal
 * background and white text. The selected position lives here, starts at 0, and changes only
 * through setSelectedItem. Setting it redraws nothing by itself, so the grid shows the change only
 * when it next asks for views.
 */
package nl.dordator.ro.tablet;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import nl.dordator.ro.R;
import nl.dordator.ro.models.MediaElement;

public class ROTabletMediaGridViewAdapter extends BaseAdapter implements ListAdapter{

	/**
	 * Held by reference, so the count and items follow any later change the caller makes to this
	 * list.
	 */
	private List<MediaElement> mMediaElements;
	private Context mContext;
	/**
	 * Not range-checked. A value outside 0..count-1 leaves every cell in the normal style.
	 */
	private int mSelectedItem;
	public static final String TAG = "ROTabletMediaGridViewAdapter";

	
	public ROTabletMediaGridViewAdapter(Context context, List<MediaElement> elementsList) {
		mSelectedItem = 0;
		mMediaElements = elementsList;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return mMediaElements.size();
	}

	@Override
	public Object getItem(int position) {
		return mMediaElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id 0, so only the position tells rows apart.
		return 0;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
	    // A recycled view is reused as is. Only a fresh one is inflated, and without a parent.
	    if (v == null)
	    {
	        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = inflater.inflate(R.layout.ro_tablet_radio_item, null);
	    }
	    // Background and text colour are both set in each branch because a recycled view keeps the
	    // styling of whatever row it showed before.
	    if (position == mSelectedItem) {
	        v.setBackgroundResource(R.drawable.btn_channel_active);
	    } else {
	    	v.setBackgroundResource(R.drawable.btn_channel_normal);
	    }
	    
	    MediaElement element = (MediaElement) getItem(position);
	    TextView txtView = (TextView) v.findViewById(R.id.RadioItemTextView);
	    txtView.setText(element.getName());
	    if (position == mSelectedItem) {
	    	txtView.setTextColor(Color.parseColor("#999999"));
	    } else {
	    	txtView.setTextColor(Color.WHITE);
	    }
	    return v;
	}
	
	public void setSelectedItem(int position) {
		mSelectedItem = position;
	}
	
	public int getSelectedItem() {
		return mSelectedItem;
	}

}
