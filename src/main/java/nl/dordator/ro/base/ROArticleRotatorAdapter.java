/*
 * Builds each page of the image rotator from a list of Image items. For a position it takes the
 * item, inflates a page layout, shows the image's source caption only on tablets, starts loading
 * the preview image into that layout and adds the page to the ViewPager.
 */
package nl.dordator.ro.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitImageHelper;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.Image;

public class ROArticleRotatorAdapter extends RORotatorAdapter<Image> {

	public static final String TAG = "ROArticleRotatorAdapter";

	public ROArticleRotatorAdapter(Context context, List<Image> contentList) {
		super(context, contentList);
		
		mImageHelper = new PMKitImageHelper(context);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		
		PMKit.log(TAG, "instantiateItem()");
		
	    // get image at given position
	    Image image = getItemAtPosition(position);
	  
	    // inflate view from layout xml
	    LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rotatorItemLayout = layoutInflater.inflate(R.layout.ro_tablet_article_item, null);

		// get source view
	    TextView tv = (TextView)rotatorItemLayout.findViewById(R.id.articleSourceTextView);
	    // The caption needs all three: an image, a non-null source and a tablet platform; in every
	    // other case it is hidden with GONE so it takes no space.
	    if(image != null && image.getSource() != null && RO.isTabletPlatform(mContext)) {
	    	tv.setText(image.getSource());
	    	tv.setVisibility(View.VISIBLE);
	    }
	    else {
	    	
	    	// hide view if no source is given
	    	tv.setVisibility(View.GONE);
	    }

	    // only load image if image is not null
	    if(image != null) {
			// Runs only for a non-null image, so a null item still yields an empty page.
			mImageHelper.loadImage(image.getPreviewLink(), rotatorItemLayout);
	    }
	    
	    // add item to viewpager
	    ((ViewPager) container).addView(rotatorItemLayout, 0);
	    // The inflated layout is returned as the object the pager keys this page by.
	    return rotatorItemLayout;
	}

}
