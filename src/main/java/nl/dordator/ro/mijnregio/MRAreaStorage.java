/*
 * A lazily created singleton behind a synchronized accessor. The picker fills getAllAreas in
 * place. The selected list is either edited in place or replaced by the setters, and after a
 * replacement, references handed out earlier no longer reflect the selection.
 */
package nl.dordator.ro.mijnregio;

import java.util.ArrayList;
import java.util.List;

/**
 * The areas of the filter being edited, shared by the filter screen, the area picker and the area
 * adapters: all areas of the chosen type and the selected ones. Its lists are never null, and the
 * callers may change them.
 */
public class MRAreaStorage {
	public static final String TAG = "MRAreaStorage";

	private static MRAreaStorage sSharedStorage;

	private List<Area> mAllAreas = new ArrayList<Area>();
	private List<Area> mSelectedAreas = new ArrayList<Area>();

	public static synchronized MRAreaStorage sharedStorage() {
		if (sSharedStorage == null) {
			sSharedStorage = new MRAreaStorage();
		}
		return sSharedStorage;
	}

	/**
	 * The next sharedStorage call starts empty. Lists handed out before stay with their holders,
	 * such as a saved filter.
	 */
	public static synchronized void reset() {
		sSharedStorage = null;
	}

	public List<Area> getAllAreas() {
		return mAllAreas;
	}

	public List<Area> getSelectedAreas() {
		return mSelectedAreas;
	}

	/**
	 * A new list of the areas whose names contain the text, ignoring case; all areas for no text.
	 * Runs on the filter's worker thread.
	 */
	public List<Area> getAreasMatching(CharSequence text) {
		// Lowercases both the text and each name with the default locale. Areas with a null name
		// never match, even when no text is given.
		String part = text == null ? "" : text.toString().toLowerCase();
		List<Area> matching = new ArrayList<Area>();
		// Iterates over a snapshot instead of the live list, which the main thread may change
		// while this runs.
		for (Area area : new ArrayList<Area>(mAllAreas)) {
			if (area.getName() != null && area.getName().toLowerCase().contains(part)) {
				matching.add(area);
			}
		}
		return matching;
	}

	/**
	 * Selects the areas of getAllAreas that have these ids.
	 */
	public void setSelectedIDs(int[] ids) {
		List<Area> selected = new ArrayList<Area>();
		for (Area area : mAllAreas) {
			// The nested loop costs the number of areas times the number of ids. The result
			// follows getAllAreas' order, not the order of ids; ids with no loaded area are
			// skipped, and a repeated id adds its area twice.
			for (int id : ids) {
				if (area.getId() == id) {
					selected.add(area);
				}
			}
		}
		// Replaces the list object, so references from earlier getSelectedAreas calls keep the old
		// selection.
		mSelectedAreas = selected;
	}

	/**
	 * Selects a copy of the areas; null selects none.
	 */
	public void setSelectedAreas(List<Area> areas) {
		// Later changes to the caller's list do not reach the selection.
		mSelectedAreas = areas == null ? new ArrayList<Area>() : new ArrayList<Area>(areas);
	}
}
