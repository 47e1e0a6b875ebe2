/*
 * Drives the phone's main screen, its navigation drawer and the screens that the drawer and the
 * action bars open. It checks each launched intent's component and extras, the web and banner
 * screens' WebView loads and link handling, and the error dialog shown for a bad feed. Tests start
 * from Device.start and use the Phone and Device helpers to open drawer rows, tap menu ids and
 * collect the activities or intents that start, waiting with idleUntil for lists that fill after
 * loading. A test that replaces the served content with Phone.serve or Phone.secondRemoteSection
 * stops that server in a finally block.
 */
package nl.dordator.ro.phone;

import static nl.dordator.ro.phone.Phone.idleUntil;
import static nl.dordator.ro.phone.Phone.started;
import static nl.dordator.ro.phone.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import nl.dordator.ro.R;
import nl.dordator.ro.base.RODialog;
import nl.dordator.ro.base.RONavigationDrawerItem;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.Banner;
import nl.dordator.start.Device;

/** The drawer, the news sections and what their lists and action bars open. */
@RunWith(RobolectricTestRunner.class)
public class ROPhoneNewsTest {

    /**
     * JUnit runs this after every test, so Device.leave is called even when an assertion has
     * failed.
     */
    @After
    public void leave() {
        Device.leave();
    }

    @Test
    public void theDrawerOpensTheScreenOfEachType() throws Exception {
        Activity main = Device.start();
        final ListView drawer = (ListView) main.findViewById(R.id.NavigationDrawerListView);
        // The default drawer has 13 rows, and they appear only after loading, hence the wait.
        idleUntil(() -> drawer.getCount() == 13);

        // Maps each menu type to the activity it must launch: nieuws and news share the news
        // screen, and radio and tv share the media screen.
        Map<String, Class<?>> screens = new HashMap<String, Class<?>>();
        screens.put("nieuws", ROPhoneNewsFragmentActivity.class);
        screens.put("news", ROPhoneNewsFragmentActivity.class);
        screens.put("web", ROPhoneWebFragmentActivity.class);
        screens.put("gemist", ROPhoneGemistFragmentActivity.class);
        screens.put("radio", ROPhoneMediaFragmentActivity.class);
        screens.put("tv", ROPhoneMediaFragmentActivity.class);
        screens.put("video", ROPhoneVideoFragmentActivity.class);
        screens.put("nieuwstip", ROPhoneNieuwstipFragmentActivity.class);
        screens.put("feedback", ROPhoneFeedbackFragmentActivity.class);
        for (int i = 0; i < drawer.getCount(); i++) {
            RONavigationDrawerItem row = (RONavigationDrawerItem) drawer.getItemAtPosition(i);
            // The click is made with a null view, and position and id are both i.
            drawer.performItemClick(null, i, i);
            Intent intent = started();
            String type = row.getMenuItem().getType();
            // The row title is the message, so a failure names the row that launched the wrong
            // class.
            assertEquals(row.getTitle(), screens.get(type).getName(), intent.getComponent().getClassName());
            assertEquals(row.getMenuItem().getUrl(), intent.getStringExtra("url"));
            // Both extras must be passed on unchanged, because the opened screen reads its page
            // and its kind from them.
            assertEquals(type, intent.getStringExtra("type"));
        }
    }

    @Test
    public void everyRemoteSectionOfTheFrontPageJoinsTheDrawer() throws Exception {
        Activity main = Device.start();
        HttpServer server = Phone.secondRemoteSection();
        try {
            // Launches the main screen again so that its drawer is built while the second section
            // is being served.
            Activity again = Device.launch(new Intent(main, ROPhoneMainFragmentActivity.class));
            final ListView drawer = (ListView) again.findViewById(R.id.NavigationDrawerListView);
            // 14 is one more than the default 13, the row added by the extra section.
            idleUntil(() -> drawer.getCount() == 14);
            assertEquals("Agenda", ((RONavigationDrawerItem) drawer.getItemAtPosition(1)).getTitle());
            assertEquals("Uitagenda", ((RONavigationDrawerItem) drawer.getItemAtPosition(3)).getTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aSectionFromTheDrawerShowsItsArticlesAndRefreshReloadsThem() throws Exception {
        Activity sport = Phone.open(Device.start(), "Sport");
        final ListView list = (ListView) sport.findViewById(R.id.PanelNewsListView);
        idleUntil(() -> list.getCount() > list.getHeaderViewsCount());
        // Position getHeaderViewsCount() is the first article row, just after the header rows.
        assertEquals("FC Dordrecht wint derby", ((Article) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle());

        // Keeps the current adapter so the check after the tap can compare by identity.
        final Object loaded = list.getAdapter();
        tap(sport, 401);
        // Action 401 must install a new adapter object and fill it again, not only change the old
        // one.
        idleUntil(() -> list.getAdapter() != loaded && list.getCount() > list.getHeaderViewsCount());
    }

    @Test
    public void theFrontPagesActionBarIconsOpenTheirPages() throws Exception {
        Activity main = Device.start();
        tap(main, 200);
        // Device.next gives the activity that the tap started, which must be the web screen with
        // its page already loading.
        Activity page = Device.next();
        assertTrue(page instanceof ROPhoneWebFragmentActivity);
        WebView web = (WebView) page.findViewById(R.id.PanelWebView);
        assertEquals("http://127.0.0.1:8765/page/verkeer", shadowOf(web).getLastLoadedUrl());

        tap(main, 201);
        // For action 201 only the url extra of the started intent is checked.
        assertEquals("http://127.0.0.1:8765/page/weer", started().getStringExtra("url"));
    }

    @Test
    public void theWebScreenOpensItsPageInTheBrowser() throws Exception {
        Activity page = Phone.open(Device.start(), "Weer");
        assertEquals("http://127.0.0.1:8765/page/weer", shadowOf((WebView) page.findViewById(R.id.PanelWebView)).getLastLoadedUrl());
        // Action 601 sends the page that is shown to the browser as ACTION_VIEW.
        tap(page, 601);
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8765/page/weer", browser.getDataString());

        WebView web = (WebView) page.findViewById(R.id.PanelWebView);
        // True means the WebView does not load the mailto link itself, and the next intent shows
        // what happens instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:weer@dordator.nl?subject=Weer"));
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        // The address before the ? ends up as the first EXTRA_EMAIL entry of a plain-text
        // ACTION_SEND.
        assertEquals("weer@dordator.nl", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void theWebScreenLeftAndReturnedToRunsItsPageAgain() throws Exception {
        Device.start();
        // Built directly with only the url extra, so the controller can drive each lifecycle step
        // by hand.
        ActivityController<ROPhoneWebFragmentActivity> screen = Robolectric.buildActivity(ROPhoneWebFragmentActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:8765/page/weer")).setup();
        WebView web = (WebView) screen.get().findViewById(R.id.PanelWebView);
        screen.pause().stop();
        // Pausing and stopping the screen must pause its WebView.
        assertTrue(shadowOf(web).wasOnPauseCalled());
        screen.restart().resume();
        // Restarting and resuming the screen must resume the same WebView.
        assertTrue(shadowOf(web).wasOnResumeCalled());
        screen.pause().stop().destroy();
    }

    @Test
    public void recreatedScreensKeepTheirOneFragment() throws Exception {
        Activity main = Device.start();
        for (String row : new String[] {"Video", "Nieuwstip", "Feedback"}) {
            // Each screen is recreated right after it opens, which restores its fragment from
            // saved state.
            Phone.recreate(Phone.open(main, row));
        }
        // The banner screen has no drawer row, so it is launched directly with its url extra.
        Phone.recreate(Device.launch(new Intent(main, ROPhoneBannerFragmentActivity.class)
                .putExtra("url", "http://127.0.0.1:8765/page/radio")));
        Activity page = Phone.recreate(Phone.open(main, "Weer"));
        // After recreation the web screen still has the page from its url extra loaded.
        assertEquals("http://127.0.0.1:8765/page/weer", shadowOf((WebView) page.findViewById(R.id.PanelWebView)).getLastLoadedUrl());
    }

    @Test
    public void bannerRowsOpenTheBannerScreenOrTheBrowser() throws Exception {
        Activity main = Device.start();
        WebView banner = banner((ListView) main.findViewById(R.id.PanelNewsListView));
        // The banner's WebView loads with p=android and the width w=320 in its query.
        assertEquals("http://127.0.0.1:8765/banner/1?p=android&w=320", shadowOf(banner).getLastLoadedUrl());
        // A link followed inside a banner on the front page opens the banner screen.
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://127.0.0.1:8765/page/radio");
        Activity screen = Device.next();
        assertTrue(screen instanceof ROPhoneBannerFragmentActivity);
        WebView web = (WebView) screen.findViewById(R.id.PanelWebView);
        assertEquals("http://127.0.0.1:8765/page/radio", shadowOf(web).getLastLoadedUrl());

        Activity sport = Phone.open(main, "Sport");
        final ListView list = (ListView) sport.findViewById(R.id.PanelNewsListView);
        idleUntil(() -> list.getCount() > list.getHeaderViewsCount());
        banner = banner(list);
        // In a section list a banner link leads to a browser intent instead.
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://127.0.0.1:8765/page/verkeer");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8765/page/verkeer", browser.getDataString());
    }

    private static WebView banner(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Banner) {
                // getView is called with a null convertView, so this builds a new row view for the
                // first Banner item instead of reusing one on screen.
                return (WebView) list.getAdapter().getView(i, null, list).findViewById(R.id.BannerWebView);
            }
        }
        // Fails the test when the list has no banner row at all.
        throw new AssertionError("No banner row");
    }

    @Test
    public void aFeedThatFailsOrDoesNotParseShowsTheErrorDialog() throws Exception {
        Activity main = Device.start();
        // Every path answers with HTML, which the feed parser does not accept.
        HttpServer server = Phone.serve("/", "<html>Onderhoud</html>");
        try {
            tap(main, 401);
            // The dialog may only appear after the load has failed, so the test waits for an
            // RODialog before checking it.
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RODialog);
            assertError();
        } finally {
            server.stop(0);
        }

        ShadowDialog.getLatestDialog().dismiss();
        tap(main, 401);
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        // With the server stopped, a second tap must again show the same parse_error text, so a
        // failed load and a feed that did not parse give the same message.
        assertError();
    }

    @Test
    public void aSectionThatFailsAfterItsScreenWasLeftShowsNothing() throws Exception {
        Device.start();
        // The failure reaches the left screen.
        Phone.answerAfterLeaving(ROPhoneNewsFragmentActivity.class, "/section/sport", null);
    }

    private static void assertError() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must be showing, and its message must be exactly the parse_error string.
        assertEquals(dialog.getContext().getString(R.string.parse_error),
                shadowOf((AlertDialog) dialog).getMessage().toString());
    }
}
