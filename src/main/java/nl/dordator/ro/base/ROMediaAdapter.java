/*
 * Binds each Media item to a newly inflated row, writing its title into the text view and passing
 * its image link to an image helper that loads it into the image view.
 */
package nl.dordator.ro.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.dordator.pmkit.PMKitImageHelper;
import nl.dordator.ro.R;
import nl.dordator.ro.models.Media;

public class ROMediaAdapter extends ArrayAdapter<Media>{
	
	public static final String TAG = ROMediaAdapter.class.getSimpleName();
	
	private PMKitImageHelper mImageHelper;
	
	public ROMediaAdapter(Context context, List<Media> list) {
		super(context, 0, list);
		// One helper is created per adapter and serves every row it builds.
		mImageHelper = new PMKitImageHelper(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//TODO convert view
		Media item = getItem(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is never reused.
        View v = inflater.inflate(R.layout.ro_tablet_media_item, null);
        
        TextView titleTextView = (TextView) v.findViewById(R.id.MediaItemTextView);
        String title = item.getTitle();
        // A null title leaves the layout's own text in place.
        if(title != null){
        	titleTextView.setText(item.getTitle());
        }
        ImageView imageView = (ImageView) v.findViewById(R.id.MediaItemImageView);
        String imageLink = item.getImageLink();
        // Without an image link the image view keeps whatever the layout gives it.
        if(imageLink != null){
        	mImageHelper.loadImage(imageLink, imageView);
        }
        
		return v;
	}
	
}
