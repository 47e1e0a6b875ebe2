/*
 * Shows menu items as rows with a title and an icon. The icon comes from a local resource or, for
 * remote items, is fetched from the item's icon link on a background thread by the image helper.
 * The icon is tinted with the active colour when its row is the ListView's checked position and
 * with the normal colour otherwise. This keeps the look of each row in step with the list's
 * single-choice state.
 */
package nl.dordator.ro.tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import nl.dordator.ro.R;
import nl.dordator.ro.base.ROImageHelper;
import nl.dordator.ro.models.MenuItem;
import nl.dordator.ro.models.RemoteMenuItem;

public class ROTabletMenuAdapter extends ArrayAdapter<MenuItem> {
	
	public static final String TAG = "ROTabletMenuAdapter";
	private Context mContext;

	public ROTabletMenuAdapter(Context context, List<MenuItem> objects) {
		// Resource id 0 is enough because getView inflates its own layout and never uses the base
		// class's default row.
		super(context, 0, objects);
		mContext = context;
	}
		
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.ro_tablet_menu_item, parent, false);
		}
		
		MenuItem item = getItem(position);
		if (item != null) {
			TextView textView = (TextView) view.findViewById(R.id.ROTabletMenuItemTextView);
			textView.setText(item.getTitle());
			ImageView imgView = (ImageView) view.findViewById(R.id.ROTabletMenuItemImageView);
			// Clearing the image first stops a recycled row from showing the previous item's icon
			// while a remote icon is still loading.
			imgView.setImageResource(android.R.color.transparent);
			if (item instanceof RemoteMenuItem) {
				ROImageHelper.getInstance().fetchImageOnThread(mContext, ((RemoteMenuItem) item).getIconLink(), imgView);
			} else {
				imgView.setImageResource(item.getIcon());
			}
			 
			// The cast means this adapter only works inside a ListView. With nothing checked the
			// position is -1, so every icon gets the normal tint.
			int activated = ((ListView) parent).getCheckedItemPosition();
			if (activated == position) {
				imgView.setColorFilter(mContext.getResources().getColor(R.color.menu_item_text_active));
			} else {
				imgView.setColorFilter(mContext.getResources().getColor(R.color.menu_item_text));
			}
		}
		
		return view;
	}

}
