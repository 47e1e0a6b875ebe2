package nl.dordator.ro.mijnregio;

import static nl.dordator.ro.Fetch.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.dordator.ro.Fetch;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROSectionHelper;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.ListItem;
import nl.dordator.ro.models.Menu;
import nl.dordator.ro.models.Section;
import nl.dordator.server.ContentServer;

/** Mijn Regio's area lists, filter feeds and filter storage. */
@RunWith(RobolectricTestRunner.class)
public class MijnRegioTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @AfterClass
    public static void tearDown() {
        ContentServer.stop();
    }

    @SuppressWarnings("unchecked")
    private List<Area> areas(FilterType type) throws Exception {
        String url = context.getString(R.string.base_url) + FilterType.getPath(type);
        return (List<Area>) fetch(new MRHelper(), h -> h.loadAreas(url));
    }

    private static Filter filter(String name, FilterType type, List<Area> areas, int order) {
        Filter filter = new Filter();
        filter.setName(name);
        filter.setType(type);
        filter.setAreas(areas);
        filter.setOrder(order);
        return filter;
    }

    private static List<String> names(List<Filter> filters) {
        List<String> names = new ArrayList<String>();
        for (Filter filter : filters) {
            names.add(filter.getName());
        }
        return names;
    }

    @Test
    public void areaListsMakeAFilterWhoseFeedHoldsItsNews() throws Exception {
        Fetch.start();
        assertEquals(8, areas(FilterType.City).size());
        List<Area> provinces = areas(FilterType.Municipality);
        assertEquals("Zuid-Holland", provinces.get(0).getName());
        assertEquals("Zwijndrecht", provinces.get(0).getAreas().get(1).getName());
        List<Area> regions = areas(FilterType.Region);
        assertEquals("Hoeksche Waard", regions.get(0).getAreas().get(1).getName());

        MRFilterHelper.saveFilter(context, filter("Eilanden", FilterType.Region, regions.get(0).getAreas().subList(1, 2), 1));
        Menu.reset(context);
        String url = Menu.getInstance(context).getFilterItem("Eilanden").getUrl();
        assertEquals(context.getString(R.string.base_url) + "feed/?region_ids=2", url);

        Section section = (Section) fetch(new ROSectionHelper(), h -> h.loadFrontpage(url));
        List<Integer> ids = new ArrayList<Integer>();
        for (ListItem item : section.getNews().getArticles()) {
            ids.add(((Article) item).getId());
        }
        assertEquals(Arrays.asList(108, 107), ids);
        assertEquals("Hoeksche Waard", section.getNews().getPhoneTitle());
        Menu.reset(context);
    }

    @Test
    public void filtersAreSavedRenamedReorderedAndRemoved() throws Exception {
        Area zwijndrecht = new Area();
        zwijndrecht.setId(2);
        zwijndrecht.setName("Zwijndrecht");
        String name = MRFilterHelper.getNewFilterName(context);
        assertTrue(MRFilterHelper.saveFilter(context, filter(name, FilterType.City, Arrays.asList(zwijndrecht), 0)));
        assertFalse(MRFilterHelper.saveFilter(context, filter(name, FilterType.City, null, 0)));
        assertTrue(MRFilterHelper.saveFilter(context, filter("Werk", FilterType.Region, null,
                MRFilterHelper.getFilterCount(context))));
        assertEquals(Arrays.asList(name, "Werk"), names(MRFilterHelper.getFilters(context)));

        assertTrue(MRFilterHelper.updateFilter(context, name, filter("Thuis", FilterType.City,
                Arrays.asList(zwijndrecht), 5)));
        assertNull(MRFilterHelper.getFilter(context, name));
        assertTrue(MRFilterHelper.filterExists(context, "Thuis"));
        assertEquals("Zwijndrecht", MRFilterHelper.getFilter(context, "Thuis").getAreas().get(0).getName());
        assertEquals(Arrays.asList("Thuis", "Werk"), names(MRFilterHelper.getFilters(context)));

        MRFilterHelper.saveFilter(context, filter("Werk", FilterType.Region, null, 0), false);
        MRFilterHelper.saveFilter(context, filter("Thuis", FilterType.City, null, 1), false);
        assertEquals(Arrays.asList("Werk", "Thuis"), names(MRFilterHelper.getFilters(context)));

        MRFilterHelper.removeFilter(context, "Werk");
        assertEquals(1, MRFilterHelper.getFilterCount(context));
        assertEquals(0, MRFilterHelper.getFilter(context, "Thuis").getOrder());
    }
}
