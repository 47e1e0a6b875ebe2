/*
 * Feeds a navigation drawer list that mixes section headers and selectable items, each with its
 * own layout and view type. Headers are disabled for clicks. Rows are recycled with a ViewHolder
 * kept in the view tag, so view lookups run once per inflated view.
 */
package nl.dordator.ro.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nl.dordator.ro.R;
import nl.dordator.ro.models.MenuItem;

public class RONavigationDrawerAdapter extends ArrayAdapter<RONavigationDrawerItem> {

	/**
	 * These constants must stay between zero and getViewTypeCount minus one.
	 */
	public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    public RONavigationDrawerAdapter(Context context) {
        super(context, 0);
    }

    public void addHeader(String title) {
        add(new RONavigationDrawerItem(title, true));
    }

    public void addItem(String title, int imageId) {
        add(new RONavigationDrawerItem(title, imageId));
    }

    public void addItem(String title) {
        add(new RONavigationDrawerItem(title));
    }
    
    public void addItem(MenuItem menuItem) {
        add(new RONavigationDrawerItem(menuItem));
    }

    @Override
    public int getViewTypeCount() {
        // TODO: Could be cleaner. Increment when adding custom rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The list recycles rows only within the same view type, so a header layout is never
        // handed back for an item; this lets getView pick the layout only when inflating.
        return getItem(position).isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be clicked or selected.
        return !getItem(position).isHeader();
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        RONavigationDrawerItem item = getItem(position);

        View view = convertView;
        ViewHolder holder = null;

        if (view == null) {
            LayoutInflater inflater =
            		(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final int layout = item.isHeader() 
            		? R.layout.navigation_drawer_header 
            		: R.layout.navigation_drawer_item;
            view = inflater.inflate(layout, null);
            holder = new ViewHolder((TextView) view.findViewById(R.id.NavigationDrawerItemTextView),
            		(ImageView) view.findViewById(R.id.NavigationDrawerItemImageView));
            
            view.setTag(holder);
        }

        // A newly inflated view also passes through here, reading back the holder it just stored.
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            }
        }

        if (item != null && holder != null) {
        	if(holder.textView != null){// all views should have a text view
        		holder.textView.setText(item.getTitle());
        	}
        	if(holder.imageView != null){//maybe this view has no image view
        		// Ids of zero or less mean no icon; the item constructors use minus one for that.
        		if (item.getIconResourceId() > 0) {// does this item have an icon?
        			holder.imageView.setVisibility(View.VISIBLE);
        			holder.imageView.setImageResource(item.getIconResourceId());
        		}else{
        			// hide the image view (needed because of our re-used list items)
        			holder.imageView.setVisibility(View.GONE);
        		}
        	}
        	
        	
        }

        return view;
    }

    /**
     * Holds the row's text and image views, either of which may be null when the layout lacks it.
     */
    public static class ViewHolder {
        
    	public final TextView textView;
        public final ImageView imageView;

        public ViewHolder(TextView textView, ImageView imageView) {
            this.textView = textView;
            this.imageView = imageView;
        }
        
    }
}
