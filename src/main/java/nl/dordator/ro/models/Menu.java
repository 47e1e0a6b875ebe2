package nl.dordator.ro.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.mijnregio.Filter;
import nl.dordator.ro.mijnregio.MRFilterHelper;
import nl.dordator.ro.mijnregio.MRLinkHelper;

/**
 * Data model van een gebruikersmenu. Je kunt een statische kopie ophalen van
 * dit data model met {@link #getInstance(Context)}.
 */
public class Menu {

	/**
	 * The class keeps one instance per process until reset is called.
	 */
	public static final String TAG = "Menu";
	private static final String DELIMITER = "@@";
	private static Menu instance;

	private List<MenuItem> items = new ArrayList<MenuItem>();

	private Context context;

	/**
	 * Deze constructor is private zodat enkel de static
	 * {@link #getInstance(Context)} methode deze publiek beschikbaar maakt.
	 */
	private Menu(Context context) {
		PMKit.log(TAG, "Menu()");
		this.context = context;

		init(context);
	}

	/**
	 * Haal een instance van {@link Menu} op en creeer beschikbare menu items.
	 */
	public static Menu getInstance(Context context) {
		PMKit.log(TAG, "getInstance()");

		// The context passed on the first call is kept for the instance's lifetime. Contexts
		// passed on later calls are ignored.
		if (instance == null) {
			instance = new Menu(context);
		}

		return instance;
	}

	/**
	 * Zorg dat het menu bij de volgende aanvraag opnieuw wordt opgebouwd.
	 */
	public static void reset(Context context) {
		// The context argument is not used. The next getInstance call rebuilds the menu from
		// resources.
		instance = null;
	}

	private void init(Context context) {
		PMKit.log(TAG, "init()");

		// Uses the phone menu array unless the platform is a tablet.
		int res = R.array.ro_phone_menu_items;

		if (RO.isTabletPlatform(context)) {
			res = R.array.ro_tablet_menu_items;
		}

		String[] input = context.getResources().getStringArray(res);

		for (int i = 0; i < input.length; i++) {
			// getItem returns null for malformed entries, so the list can hold nulls.
			items.add(getItem(context, input[i]));
		}
	}

	/**
	 * Haal het MijnRegio-menu op voor tablets. 
	 */
	public List<MenuItem> getMRTabletMenu() {
		// The order is fixed: saved filters, then "new filter", then the reorder item, then the
		// regular menu items.
		List<MenuItem> items = new ArrayList<MenuItem>();

		List<MenuItem> filters = getFilters(context);

		for (MenuItem item : filters) {
			// The default filter is recognised by its title only. A user filter with the same name
			// also gets the location icon.
			if (item.getTitle().equals(
					context.getString(R.string.mijn_regio_default_filter_name))) {
				item.setIcon(R.drawable.ic_menu_mijn_locatie);
			} else {
				item.setIcon(R.drawable.ic_menu_filter);
			}

			item.setType("filter");
			items.add(item);
		}

		MenuItem filterMaken = new MenuItem();
		filterMaken.setTitle(context
				.getString(R.string.mijn_regio_menu_item_filter_maken_title));
		filterMaken.setIcon(R.drawable.ic_menu_nieuw);
		filterMaken.setType("filter-edit");
		items.add(filterMaken);

		// Reordering is only offered when there are at least two filters.
		if (filters.size() > 1) {
			MenuItem filterOrder = new MenuItem();
			filterOrder
					.setTitle(context
							.getString(R.string.mijn_regio_menu_item_filter_list));
			filterOrder.setIcon(R.drawable.ic_menu_filter_reorder);
			filterOrder.setType("filter-list");
			items.add(filterOrder);
		}

		List<MenuItem> menuItems = getItems();
		for (MenuItem item : menuItems) {
			items.add(item);
		}

		return items;

	}

	/**
	 * Haal alle opgeslagen {@link Filter} modellen op. Als er nog geen filter
	 * is opgeslagen dan wordt een standaard-regio filter aangemaakt. De method
	 * slaat deze automatisch op. Na deze filter functie wordt de filter in een
	 * {@link MenuItem} object gestopt zodat deze in het navigatiemenu kunnen
	 * worden getoond.
	 * 
	 * @return Geeft alle filters terug die zijn opgeslagen in het
	 *         gebruikersprofiel. Deze worden in een lijst teruggegeven.
	 */
	public List<MenuItem> getFilters(Context context) {
		PMKit.log(TAG, "getFilters()");

		List<MenuItem> items = new ArrayList<MenuItem>();

		List<Filter> filters = MRFilterHelper.getFilters(context);

		// Voeg een filter toe als er geen filter is opgeslagen. 
		if (filters.size() == 0) {
			MRFilterHelper.saveFilter(context, getDefaultFilter(context));
			filters = MRFilterHelper.getFilters(context);
		}

		for (Filter filter : filters) {
			items.add(getMenuItem(filter));
		}

		return items;
	}

	private MenuItem getMenuItem(Filter filter) {
		MenuItem item = new MenuItem();
		item.setTitle(filter.getName());
		// The URL is base_url + "feed/" + the helper's filter link.
		item.setUrl(context.getString(R.string.base_url) + "feed/"
				+ MRLinkHelper.getLink(context, filter));
		item.setType("filter");

		return item;
	}

	/**
	 * Haal een filter menu item op. Hierbij word automatisch ook de filter link
	 * ingevuld.
	 * 
	 * @param position
	 *            Index of the filter menu item.
	 */
	public MenuItem getFilterItem(int position) {
		PMKit.log(TAG, "getFilterItem()");

		// Each call re-reads the stored filters and may create the default one.
		List<MenuItem> filters = getFilters(context);
		// An out-of-range position throws IndexOutOfBoundsException.
		return filters.get(position);
	}
	
	/**
	 * Haal een filter menu item op. Hierbij word automatisch ook de filter link
	 * ingevuld.
	 * 
	 * @param name
	 *            Naam van de filter.
	 */
	public MenuItem getFilterItem(String name) {
		Filter filter = MRFilterHelper.getFilter(context, name);
		
		return getMenuItem(filter);
	}

	private MenuItem getItem(Context context, String input) {
		PMKit.log(TAG, String.format("getItem(%s)", input));

		// Entries have the form "title@@type@@url@@icon". "@" has no special meaning in a regex,
		// so the split is literal.
		String[] values = input.split(DELIMITER);

		MenuItem item = null;

		// Any entry that does not split into exactly four parts yields null.
		if (values.length == 4) {
			item = new MenuItem();
			item.setTitle(values[0]);
			item.setType(values[1]);
			item.setUrl(values[2]);
			item.setIcon(RO.getDrawableResourceIdentifierByName(context,
					values[3], R.class.getPackage().getName()));
		}

		return item;
	}

	/**
	 * Haal alle beschikbare menu items op.
	 * 
	 * @return Alle menu items.
	 */
	public List<MenuItem> getItems() {
		PMKit.log(TAG, "getItems()");

		return items;
	}

	/**
	 * Stel de menu items in.
	 * 
	 * @param items
	 *            Array van menu items.
	 */
	public void setItems(List<MenuItem> items) {
		PMKit.log(TAG, "setItems()");

		// The list is kept by reference, so later changes to it show in the menu.
		this.items = items;
	}

	/**
	 * Haal een bestaand menu item op.
	 * 
	 * @param id
	 *            Index van het gewenste menu item.
	 * 
	 * @return Geeft een menu item terug.
	 */
	public MenuItem getMenuItem(int id) {
		PMKit.log(TAG, "getMenuItem()");

		return getItems().get(id);
	}

	public void addItem(int position, MenuItem item) {
		// position must be an existing index, or get throws.
		MenuItem current = items.get(position);

		// A remote item at that position is replaced. Any other item is pushed one place down.
		if (current instanceof RemoteMenuItem) {
			items.remove(current);
		}

		items.add(position, item);
	}

	private Filter getDefaultFilter(Context context) {
		Filter filter = new Filter();
		filter.setName(context
				.getString(R.string.mijn_regio_default_filter_name));
		filter.setType(Filter.TYPE_CITY);
		// The default filter is a city filter with radius 20 and order 0.
		filter.setRadius(20);
		filter.setOrder(0);

		return filter;
	}
}
