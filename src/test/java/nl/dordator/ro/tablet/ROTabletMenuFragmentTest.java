/*
 * Tests the tablet menu panel against the content server. Every menu row type must open the
 * expected panel fragment or activity, and the navigation buttons and the banner must load or open
 * their pages. The live radio button must start and stop the radio service once. The logo must
 * reload the front page, and the remote sections must join the menu at their positions. A screen
 * ended during a reload must take neither the page nor later radio state changes.
 */
package nl.dordator.ro.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import nl.dordator.pmkit.Looper;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROAboutFragment;
import nl.dordator.ro.base.ROFeedbackFragment;
import nl.dordator.ro.base.RONewsFragment;
import nl.dordator.ro.base.RONieuwstipFragment;
import nl.dordator.ro.base.RORadioService;
import nl.dordator.ro.mijnregio.FilterType;
import nl.dordator.ro.mijnregio.MRFilterListFragmentActivity;
import nl.dordator.ro.mijnregio.MRNewsFragment;
import nl.dordator.ro.mijnregio.MRPhoneFilterFragmentActivity;
import nl.dordator.ro.mijnregio.MijnRegio;
import nl.dordator.ro.models.MenuItem;
import nl.dordator.ro.phone.Phone;
import nl.dordator.start.Device;

/** The tablet's menu panel: its rows, navigation buttons, banner, live radio, logo and remote section. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ROTabletMenuFragmentTest {

    @After
    public void leave() {
        Device.leave();
    }

    /**
     * The root that every expected URL starts with.
     */
    private static final String BASE = "http://127.0.0.1:8765/";

    @Test
    public void eachTypeOpensItsPanelOrScreen() throws Exception {
        // A second filter beside the default one, so that the menu also offers to reorder them.
        MijnRegio.save("Dordrecht", FilterType.City, 1, "Dordrecht");
        Activity main = Device.start();
        // Maps each menu row type to what it must open: an Activity subclass is checked as the
        // next started intent, anything else as the fragment of panel 1.
        Map<String, Class<?>> opens = new HashMap<String, Class<?>>();
        opens.put("nieuws", RONewsFragment.class);
        opens.put("news", RONewsFragment.class);
        opens.put("web", ROTabletWebFragment.class);
        opens.put("gemist", ROTabletGemistFragment.class);
        opens.put("nieuwstip", RONieuwstipFragment.class);
        opens.put("radio", ROTabletMediaFragment.class);
        opens.put("tv", ROTabletMediaFragment.class);
        opens.put("video", ROTabletMediaFragment.class);
        opens.put("about", ROAboutFragment.class);
        opens.put("feedback", ROFeedbackFragment.class);
        opens.put("filter", MRNewsFragment.class);
        opens.put("filter-edit", MRPhoneFilterFragmentActivity.class);
        opens.put("filter-list", MRFilterListFragmentActivity.class);

        ListView menu = (ListView) main.findViewById(R.id.ROMenuPanelListView);
        // 18 rows, two more than the 16 the other tests wait for without the saved filter.
        assertTrue(Looper.idleUntil(() -> menu.getCount() == 18));
        Set<String> types = new HashSet<String>();
        for (int i = 0; i < menu.getCount(); i++) {
            MenuItem item = (MenuItem) menu.getItemAtPosition(i);
            Tablet.tap(main, item.getTitle());
            // Every row's type must be a key of this map; a type missing from it fails the test.
            Class<?> type = opens.get(item.getType());
            if (Activity.class.isAssignableFrom(type)) {
                // The activity must have been started with the row's title as its name extra.
                Intent intent = shadowOf(main).getNextStartedActivity();
                assertEquals(type.getName(), intent.getComponent().getClassName());
                assertEquals(item.getTitle(), intent.getStringExtra("name"));
            } else {
                Fragment panel = Tablet.panel(main, 1);
                // The row's title is the failure message, so a failing row is named.
                assertEquals(item.getTitle(), type, panel.getClass());
                // Its url (or e-mail address) is among its arguments.
                Bundle args = panel.getArguments();
                // Matches on value, whatever the key, because the row's url is expected under some
                // argument key.
                assertTrue(item.getTitle(), args.keySet().stream().anyMatch(key -> item.getUrl().equals(args.get(key))));
                // A tap replaces every open panel, leaving one.
                assertEquals(1, Tablet.panels(main));
            }
            types.add(item.getType());
            // What the panel loads arrives before the next tap, as it would on a device.
            assertTrue(Looper.idleUntil(Tablet::loaded));
        }
        // Set equality: every mapped type must appear among the rows at least once, and no row may
        // have another type.
        assertEquals(opens.keySet(), types);
    }

    @Test
    public void navigationButtonsOpenTheirPagesAsPanels() throws Exception {
        Activity main = Device.start();
        ImageButton left = (ImageButton) main.findViewById(R.id.ROMenuPanelNavigationItemLeftImageButton);
        // A drawable on the button is taken as the sign that the navigation items have arrived.
        assertTrue(Looper.idleUntil(() -> left.getDrawable() != null));

        left.performClick();
        assertEquals(BASE + "page/verkeer", page(main));
        main.findViewById(R.id.ROMenuPanelNavigationItemRightImageButton).performClick();
        assertEquals(BASE + "page/weer", page(main));
    }

    /**
     * The last URL that the shadow of panel 1's web view recorded as loaded.
     */
    private static String page(Activity main) throws Exception {
        return shadowOf((WebView) Tablet.panel(main, 1).getView().findViewById(R.id.PanelWebView)).getLastLoadedUrl();
    }

    @Test
    public void theMenuBannerShowsAndOpensItsLinkInTheBrowser() throws Exception {
        Activity main = Device.start();
        WebView banner = (WebView) main.findViewById(R.id.ROMenuPanelROTabletBanner);
        assertTrue(Looper.idleUntil(() -> banner.getVisibility() == View.VISIBLE));
        assertEquals(BASE + "menubanner", shadowOf(banner).getLastLoadedUrl());

        // true from the banner's WebViewClient means the app handles the link itself; here it must
        // start a browser intent instead of loading the page in the banner.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, BASE + "page/weer"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(BASE + "page/weer", browser.getDataString());
    }

    @Test
    public void theLiveRadioButtonPlaysAndStops() throws Exception {
        Activity main = Device.start();
        RORadioService radio = ((ROTabletMainFragmentActivity) main).getRadioService();
        ImageButton button = (ImageButton) main.findViewById(R.id.ROMenuPanelLiveRadioImageButton);
        assertTrue(Looper.idleUntil(() -> ((View) button.getParent()).getVisibility() == View.VISIBLE));
        // The front page loaded again by the logo leaves the menu one listener on the radio: it starts once.
        main.findViewById(R.id.ROMenuPanelLogoImageButton).performClick();
        assertTrue(Looper.idleUntil(Tablet::loaded));
        List<Integer> states = new ArrayList<Integer>();
        // Registered after the reload, so the list records only the states from this point on.
        radio.addStateListener(states::add);

        button.performClick();
        assertTrue(Looper.idleUntil(() -> radio.getState() == RORadioService.STATE_STARTED));
        assertEquals(1, Collections.frequency(states, RORadioService.STATE_STARTED));
        // The button's image follows the state: pause while playing, play once stopped.
        assertEquals(R.drawable.btn_radio_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(RORadioService.STATE_STOPPED, radio.getState());
        assertEquals(R.drawable.btn_radio_play, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aScreenEndedBeforeItsFrontPageArrivesTakesNeitherItNorRadioStates() throws Exception {
        // The activity is built by hand instead of through Device.start, so the test can run its
        // pause, stop and destroy itself.
        Device.prepare();
        ActivityController<ROTabletMainFragmentActivity> screen = Robolectric.buildActivity(
                ROTabletMainFragmentActivity.class).setup();
        View live = screen.get().findViewById(R.id.ROMenuPanelLiveRadioLinearLayout);
        assertTrue(Looper.idleUntil(() -> live.getVisibility() == View.VISIBLE));
        RORadioService radio = screen.get().getRadioService();

        // The screen ends before the front page of a logo tap arrives; the radio changes state after.
        screen.get().findViewById(R.id.ROMenuPanelLogoImageButton).performClick();
        // The screen ends before the main looper is idled, so the answer to the tap is delivered
        // to an ended screen.
        screen.pause().stop().destroy();
        assertTrue(Looper.idleUntil(Tablet::loaded));
        // Apart from the wait above, nothing is asserted: the test fails if handling the late page
        // or this state change throws.
        radio.reset();
    }

    @Test
    public void theLogoReopensTheFrontPage() throws Exception {
        Activity main = Device.start();
        ListView menu = (ListView) main.findViewById(R.id.ROMenuPanelListView);
        assertTrue(Looper.idleUntil(() -> menu.getCount() == 16));
        Tablet.tap(main, "Sport");
        assertEquals(BASE + "section/sport", Tablet.panel(main, 1).getArguments().getString("url"));
        assertTrue(Looper.idleUntil(Tablet::loaded));

        // Keeps the row object at position 3, so the wait below can tell when the list has been
        // rebuilt from a new front page.
        Object remote = menu.getItemAtPosition(3);
        main.findViewById(R.id.ROMenuPanelLogoImageButton).performClick();
        // Waits until panel 1 shows the news section again.
        assertTrue(Looper.idleUntil(() -> Tablet.panel(main, 1).getArguments().getString("url").equals(BASE + "section/nieuws")));
        assertTrue(Tablet.panel(main, 1) instanceof RONewsFragment);
        assertEquals(1, Tablet.panels(main));
        // The front page loaded anew keeps the first row checked.
        assertTrue(Looper.idleUntil(() -> menu.getItemAtPosition(3) != remote));
        assertEquals(0, menu.getCheckedItemPosition());
    }

    @Test
    public void theFrontPagesRemoteSectionJoinsTheMenuAtItsPosition() throws Exception {
        Activity main = Device.start();
        ListView menu = (ListView) main.findViewById(R.id.ROMenuPanelListView);
        assertTrue(Looper.idleUntil(() -> menu.getCount() == 16));
        // After the filter rows: Nieuws, then the remote section at position 2.
        assertEquals("Nieuws", ((MenuItem) menu.getItemAtPosition(2)).getTitle());
        assertEquals("Agenda", ((MenuItem) menu.getItemAtPosition(3)).getTitle());

        Tablet.tap(main, "Agenda");
        assertEquals(BASE + "section/agenda", Tablet.panel(main, 1).getArguments().getString("url"));
    }

    @Test
    public void everyRemoteSectionOfTheFrontPageJoinsTheMenu() throws Exception {
        Activity main = Device.start();
        // The returned server is stopped in finally, whatever the assertions do, so it does not
        // outlive this test.
        HttpServer server = Phone.secondRemoteSection();
        try {
            // A second launch after the server change builds its menu from the front page as now
            // answered; 17 rows is one more than the 16 seen otherwise.
            Activity again = Device.launch(new Intent(main, ROTabletMainFragmentActivity.class));
            ListView menu = (ListView) again.findViewById(R.id.ROMenuPanelListView);
            assertTrue(Looper.idleUntil(() -> menu.getCount() == 17));
            assertEquals("Agenda", ((MenuItem) menu.getItemAtPosition(3)).getTitle());
            assertEquals("Uitagenda", ((MenuItem) menu.getItemAtPosition(5)).getTitle());
        } finally {
            server.stop(0);
        }
    }
}
