/*
 * Drives the phone app under Robolectric from a section's article list into the article pager, and
 * checks what the pager and its pages do: analytics log lines, swiping, button navigation, text
 * sizing, the body WebView's pause and resume, share and comment intents, load failures, body
 * links, media players, the map and the slideshow. pick scans a section's list for the article row
 * with a given title and clicks it. open then takes the screen that click started from
 * Device.next. page and title read the fragment view of the pager's current item. Device.leave
 * runs after every test, pairing each test's Device.start.
 */
package nl.dordator.ro.phone;

import static nl.dordator.ro.phone.Phone.idleUntil;
import static nl.dordator.ro.phone.Phone.marker;
import static nl.dordator.ro.phone.Phone.started;
import static nl.dordator.ro.phone.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import nl.dordator.ro.R;
import nl.dordator.ro.base.RODialog;
import nl.dordator.ro.base.ROSlideshowFragmentActivity;
import nl.dordator.ro.base.ROSlideshowImageHelper;
import nl.dordator.ro.models.Article;
import nl.dordator.server.ContentServer;
import nl.dordator.start.Device;

/** The article pager opened from a section's list, and what its pages open. */
@RunWith(RobolectricTestRunner.class)
public class ROPhoneArticleTest {

    @After
    public void leave() {
        // Runs after every test, a failed one included, so no test begins with what the previous
        // one set up through Device.start.
        Device.leave();
    }

    /** Taps the list's article with the title and returns the pager screen. */
    private static Activity open(Activity section, String title) throws Exception {
        // The click starts the pager, and Device.next hands back that started screen, so callers
        // get the pager without building it themselves.
        pick(section, title);
        return Device.next();
    }

    /**
     * Walks every position, headers and banners included, because getItemAtPosition counts header
     * views too. Only Article rows whose title equals the given one match, so banner rows are
     * passed over. The position is passed as both position and id, with no view, so the list's
     * click handling must work from the position alone.
     */
    private static void pick(Activity section, String title) {
        ListView list = (ListView) section.findViewById(R.id.PanelNewsListView);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Article && title.equals(((Article) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A title that matches nothing fails here at once, instead of leaving a later Device.next
        // with no screen to return.
        throw new AssertionError("No article " + title);
    }

    /**
     * Opens the named section from the start screen and waits until the list holds more rows than
     * header views, meaning at least one loaded row has arrived; a pick before that would find no
     * article.
     */
    private static Activity section(String title) throws Exception {
        Activity section = Phone.open(Device.start(), title);
        final ListView list = (ListView) section.findViewById(R.id.PanelNewsListView);
        idleUntil(() -> list.getCount() > list.getHeaderViewsCount());
        return section;
    }

    /**
     * Asks the pager's ROPhoneArticleAdapter for the fragment at the current item and returns its
     * view. That view is null until the fragment has been made, which is why the tests wait for
     * page != null after moving the pager.
     */
    private static View page(Activity pager) {
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        return ((ROPhoneArticleAdapter) viewPager.getAdapter()).getActiveFragment(viewPager.getCurrentItem()).getView();
    }

    private static String title(Activity pager) {
        return ((TextView) page(pager).findViewById(R.id.ArticlePanelTitleTextView)).getText().toString();
    }

    @Test
    public void theFrontSectionAndAnArticleSendTheirAnalyticsHits() throws Exception {
        open(Device.start(), "Veerpont Zwijndrecht vaart weer");

        // Joins every Tracker log message with a trailing newline, so the contains checks below
        // match whole lines: the front section's view, and the opened article's view with its id
        // 102 and title.
        String hits = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            hits += item.msg + "\n";
        }
        assertTrue(hits, hits.contains("view: Sectie/Nieuws\n"));
        assertTrue(hits, hits.contains("view: Artikel/102/Veerpont Zwijndrecht vaart weer\n"));
    }

    @Test
    public void thePagerSwipesStepsAndSizesTheText() throws Exception {
        Activity pager = open(Device.start(), "Veerpont Zwijndrecht vaart weer");
        assertEquals("Veerpont Zwijndrecht vaart weer", title(pager));

        // A swipe to the left shows the next article; the banner between them has no page.
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        // Builds a leftward drag that goes down at x=300, moves at x=280, 240, 200, 160, 120, 80
        // and 40, stamped 20, 60, …, 260 ms after the down, and ends with an up at x=0 after 300
        // ms. The pager takes this 300 px movement as a swipe to the next item.
        long now = SystemClock.uptimeMillis();
        viewPager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int x = 280; x > 0; x -= 40) {
            viewPager.dispatchTouchEvent(MotionEvent.obtain(now, now + 300 - x, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        viewPager.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 0, 300, 0));
        idleUntil(() -> page(pager) != null);
        assertEquals("Weekmarkt Papendrecht verhuist", title(pager));

        // Two steps back from Weekmarkt Papendrecht verhuist land on Nieuwe brug, so the order is
        // Nieuwe brug, Veerpont, Weekmarkt, with a banner between the last two. One step forward
        // then returns to Veerpont.
        pager.findViewById(R.id.ArticleNavigaitonPreviousImageButton).performClick();
        pager.findViewById(R.id.ArticleNavigaitonPreviousImageButton).performClick();
        idleUntil(() -> page(pager) != null);
        assertEquals("Nieuwe brug over de Oude Maas geopend", title(pager));
        pager.findViewById(R.id.ArticleNavigaitonNextImageButton).performClick();
        idleUntil(() -> page(pager) != null);
        assertEquals("Veerpont Zwijndrecht vaart weer", title(pager));

        // Two increases and one decrease leave a net change of one step up, and the assertion pins
        // the current page WebView's default font size at 17.
        pager.findViewById(R.id.ArticleFontSizePlusImageButton).performClick();
        pager.findViewById(R.id.ArticleFontSizePlusImageButton).performClick();
        pager.findViewById(R.id.ArticleFontSizeMinImageButton).performClick();
        WebView body = (WebView) page(pager).findViewById(R.id.ArticlePanelBodyWebView);
        assertEquals(17, body.getSettings().getDefaultFontSize());
    }

    @Test
    public void anArticleBodyRunsAgainWhenTheAppOrItsPageIsReturnedTo() throws Exception {
        // pick starts the pager, but the test builds the pager itself from the intent that was
        // started. That way the ActivityController can drive its pause, stop, restart and resume.
        pick(Device.start(), "Nieuwe brug over de Oude Maas geopend");
        ActivityController<ROPhoneArticleFragmentActivity> pager = Robolectric.buildActivity(
                ROPhoneArticleFragmentActivity.class, started()).setup();
        WebView body = (WebView) page(pager.get()).findViewById(R.id.ArticlePanelBodyWebView);
        // Stopping the screen must pause the body's WebView, and restarting it must resume that
        // WebView.
        pager.pause().stop();
        assertTrue(shadowOf(body).wasOnPauseCalled());
        pager.restart().resume();
        assertTrue(shadowOf(body).wasOnResumeCalled());

        // The next page, out of sight until now, runs once it is shown.
        ViewPager viewPager = (ViewPager) pager.get().findViewById(R.id.pager);
        // getActiveFragment(current + 1) reads the neighbour page that the pager has already made
        // off screen. Its WebView must stay unresumed until the Next button brings it into view.
        WebView next = (WebView) ((ROPhoneArticleAdapter) viewPager.getAdapter()).getActiveFragment(viewPager.getCurrentItem() + 1)
                .getView().findViewById(R.id.ArticlePanelBodyWebView);
        assertFalse(shadowOf(next).wasOnResumeCalled());
        pager.get().findViewById(R.id.ArticleNavigaitonNextImageButton).performClick();
        assertTrue(shadowOf(next).wasOnResumeCalled());
        // Takes the controller-built screen through the rest of its lifecycle before the test
        // ends.
        pager.pause().stop().destroy();
    }

    @Test
    public void inAListWithTwoBannersTheTappedArticleOpens() throws Exception {
        // Cultuur's list: banner, article, banner, article.
        Activity pager = open(section("Cultuur"), "Tentoonstelling in het Dordrechts Museum");
        assertEquals("Tentoonstelling in het Dordrechts Museum", title(pager));
    }

    @Test
    public void shareAndCommentsLeaveTheArticle() throws Exception {
        Activity pager = open(Device.start(), "Nieuwe brug over de Oude Maas geopend");
        // The tap with 201 must start a chooser around ACTION_SEND. Its text begins with the
        // title, the address of article 101 and a space.
        tap(pager, 201);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Nieuwe brug over de Oude Maas geopend http://127.0.0.1:8765/article/101 "));

        // The tap with 202 opens the comments screen, whose WebView loads the article's address
        // with /comments appended.
        tap(pager, 202);
        Activity comments = Device.next();
        WebView web = (WebView) comments.findViewById(R.id.PanelWebView);
        assertEquals("http://127.0.0.1:8765/article/101/comments", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anArticleByIdThatDoesNotLoadSaysSo() throws Exception {
        // The intent names the article only through its article-id extra, with no list involved.
        // Stopping ContentServer before the launch makes that load fail.
        Intent tap = new Intent(Device.start(), ROPhoneArticleFragmentActivity.class).putExtra("article-id", "101");
        ContentServer.stop();
        Activity article = Device.launch(tap);
        // Waits for the app's RODialog, then requires the progress overlay to be GONE, so a failed
        // load does not leave the spinner over the error.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RODialog);
        assertEquals(View.GONE, article.findViewById(R.id.PanelProgressBarRelativeLayout).getVisibility());

        // Nor does a page that is no section.
        final Dialog failed = ShadowDialog.getLatestDialog();
        // Phone.serve answers "/" with a maintenance page instead of section data. The server
        // stops in finally, so it goes away even when the wait fails.
        HttpServer server = Phone.serve("/", "<html>Onderhoud</html>");
        try {
            Device.launch(tap);
            idleUntil(() -> ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog() instanceof RODialog);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bodyLinksOpenTheWebScreenAndMediaItemsTheirPlayers() throws Exception {
        Activity pager = open(section("Sport"), "FC Dordrecht wint derby");
        WebView body = (WebView) page(pager).findViewById(R.id.ArticlePanelBodyWebView);
        // shouldOverrideUrlLoading returning true means the body does not load the link itself.
        // The intent that was started must open ROPhoneWebFragmentActivity with the link as its
        // url extra.
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "http://127.0.0.1:8765/page/verkeer"));
        Intent link = started();
        assertEquals(ROPhoneWebFragmentActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/page/verkeer", link.getStringExtra("url"));

        ListView media = (ListView) page(pager).findViewById(R.id.ArticlePanelMediaListView);
        media.performItemClick(null, 0, 0);
        Intent video = started();
        assertEquals("http://127.0.0.1:8765/stream/derby.mp4", video.getDataString());
        assertEquals("video/*", video.getType());
        media.performItemClick(null, 1, 1);
        assertEquals("vnd.youtube://roDerby2013", started().getDataString());
        media.performItemClick(null, 2, 2);
        Intent rtsp = started();
        assertEquals(Intent.ACTION_VIEW, rtsp.getAction());
        assertEquals("rtsp://127.0.0.1:8765/stream/derby.sdp", rtsp.getDataString());
        assertNull(rtsp.getType());
    }

    @Test
    public void theMapButtonShowsTheArticlesPlaceWithAMarker() throws Exception {
        Activity pager = open(Device.start(), "Nieuwe brug over de Oude Maas geopend");
        page(pager).findViewById(R.id.ArticlePanelLocationImageButton).performClick();
        FragmentActivity map = (FragmentActivity) Device.next();
        assertTrue(map instanceof ROPhoneMapFragmentActivity);

        // marker reads the map marker's position. The 1e-9 tolerance requires the article's
        // coordinates to arrive unchanged.
        LatLng place = marker(map);
        assertEquals(51.8131, place.latitude, 1e-9);
        assertEquals(4.6712, place.longitude, 1e-9);
    }

    @Test
    public void theImageRotatorOpensTheFullscreenSlideshowWithItsCaptions() throws Exception {
        Activity pager = open(Device.start(), "Nieuwe brug over de Oude Maas geopend");
        page(pager).findViewById(R.id.RotatorOverlayFullscreenSlideshowImageButton).performClick();
        Activity slideshow = Device.next();
        assertTrue(slideshow instanceof ROSlideshowFragmentActivity);
        TextView caption = (TextView) slideshow.findViewById(R.id.titleView);
        assertEquals("Nieuwe brug over de Oude Maas geopend", caption.getText().toString());
        assertEquals(View.VISIBLE, caption.getVisibility());
        // A picture that does not load leaves its slide empty.
        assertNull(new ROSlideshowImageHelper(slideshow) {
            // The anonymous subclass only exposes getBitmap to the test. With that image not
            // loading, it returns null.
            Bitmap load(String url) {
                return getBitmap(url);
            }
        }.load("http://127.0.0.1:8765/img/brug.jpg"));
    }

    @Test
    public void aMediaItemWithoutALinkOpensNothing() throws Exception {
        Activity pager = open(Device.start(), "Nieuwe brug over de Oude Maas geopend");
        ((ListView) page(pager).findViewById(R.id.ArticlePanelMediaListView)).performItemClick(null, 1, 1);
        // Row 1 of this article's media list carries no link, so clicking it starts nothing and
        // started returns null.
        assertNull(started());
    }
}
