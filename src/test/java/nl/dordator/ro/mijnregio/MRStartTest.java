/*
 * Tests the flavour's first start on a phone and on a tablet. On a phone Device.start opens the
 * news screen of the default "Mijn locatie" filter, the only filter saved. On a tablet it opens
 * the main screen with a filter panel, whose title bar carries the filter name, so the news header
 * holds only the province. The tablet test also taps an article and checks that its row becomes
 * checked.
 */
package nl.dordator.ro.mijnregio;

import static nl.dordator.ro.mijnregio.MijnRegio.menu;
import static nl.dordator.ro.mijnregio.MijnRegio.news;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.dordator.ro.R;
import nl.dordator.start.Device;

/** The flavour's start: the first filter's news, the default "my location" filter made on the first start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MijnRegio.class)
public class MRStartTest {

    @After
    public void leave() {
        Device.leave();
    }

    @Test
    public void phoneOpensTheDefaultFiltersNewsAroundThePosition() throws Exception {
        Activity main = Device.start();

        assertTrue(main instanceof MRPhoneNewsFragmentActivity);
        assertEquals("Mijn locatie: Zuid-Holland 104 110 106 108 101 102 103 105 107 109", news(main));
        // The first start saves exactly one filter, the default one.
        assertEquals(1, MRFilterHelper.getFilterCount(main));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletOpensTheFilterPanelWithItsMenuRowChecked() throws Exception {
        Activity main = Device.start();

        assertTrue(main instanceof MRTabletMainFragmentActivity);
        assertEquals("Mijn locatie", ((TextView) main.findViewById(R.id.NewsPanelActionBarTitleTextView)).getText());
        assertEquals("Zuid-Holland 104 110 106 108 101 102 103 105 107 109", news(main));
        // The default filter's row, position 0, is checked in the tablet's menu.
        assertEquals(0, menu(main).getCheckedItemPosition());

        // Below the rotator and the title, the tapped article's row is checked.
        ListView list = (ListView) main.findViewById(R.id.PanelNewsListView);
        // Two header rows come before the articles, so position 3 is the second article.
        assertEquals(2, list.getHeaderViewsCount());
        list.performItemClick(null, 3, 3);
        // The checked position counts the headers, so it equals the tapped position.
        assertEquals(3, list.getCheckedItemPosition());
    }
}
