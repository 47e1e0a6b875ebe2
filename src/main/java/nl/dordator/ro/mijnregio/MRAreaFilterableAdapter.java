/*
 * Adds text search to the area list. visibleAreas starts as every stored area; AreaFilter replaces
 * it with the storage's matches for the typed text and then tells the list to redraw.
 */
package nl.dordator.ro.mijnregio;

import android.content.Context;
import android.widget.Filterable;

import java.util.List;

public class MRAreaFilterableAdapter extends MRAreaAdapter implements Filterable {

	protected List<Area> visibleAreas;

	public MRAreaFilterableAdapter(Context context) {
		super(context, false);
	}

	@Override
	public android.widget.Filter getFilter() {
		return new AreaFilter();
	}

	@Override
	public List<Area> getItems() {
		// Filled on first use. After that, only publishResults replaces it.
		if (visibleAreas == null) visibleAreas = mSharedStorage.getAllAreas();
		return visibleAreas;
	}

	public class AreaFilter extends android.widget.Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// This runs on the Filter's worker thread and publishResults runs on the UI thread.
			// getAreasMatching must not return null, or areas.size() throws.
			List<Area> areas = mSharedStorage.getAreasMatching(constraint);
			results.values = areas;
			results.count = areas.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			visibleAreas = (List<Area>) results.values;
			notifyDataSetChanged();
		}
	}
}
