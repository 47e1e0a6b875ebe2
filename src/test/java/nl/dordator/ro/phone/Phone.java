/*
 * Static helpers for the phone tests and the Mijn Regio tests. tap finds an action bar item by
 * walking the window's view tree for an ActionMenuItemView with the item's id, letting main-looper
 * time pass in 100 ms steps until the menu exists. Other helpers stand in for the network.
 * answerAfterLeaving holds a loopback server's reply until the screen is destroyed, then waits
 * until the app's Volley queue is empty. serve and secondRemoteSection replace the content server
 * on port 8765. recreate, started and marker read screens back through Device, the Robolectric
 * shadows and reflection.
 */
package nl.dordator.ro.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.internal.view.menu.ActionMenuItemView;
import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import nl.dordator.pmkit.LoopbackServer;
import nl.dordator.pmkit.Looper;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.server.ContentServer;
import nl.dordator.start.Device;

/** The user's taps in the phone tests, and in those of the Mijn Regio screens: the action bar's items, the drawer's rows. */
public final class Phone {
    /**
     * Only static helpers, so no instances are made.
     */
    private Phone() {
    }

    /** Where the app put the first marker on the map of its map screen. */
    @SuppressWarnings("unchecked")
    public static LatLng marker(FragmentActivity map) throws Exception {
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager()
                .findFragmentById(R.id.ArticleMapFragment)).getMap();
        // The map keeps its markers in the private field mMarkers, which is read by reflection. A
        // map with no marker throws on get(0).
        Field markers = GoogleMap.class.getDeclaredField("mMarkers");
        markers.setAccessible(true);
        return ((List<MarkerOptions>) markers.get(googleMap)).get(0).getPosition();
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // If the condition never becomes true, the assertion fails the test instead of returning.
        assertTrue(Looper.idleUntil(condition));
    }

    /**
     * The action bar's view of the item with the id, once the screen has built its menu; time
     * passes meanwhile, as the article screen builds its menu 100 ms after its pages.
     */
    static ActionMenuItemView action(Activity activity, final int id) throws Exception {
        final View decor = activity.getWindow().getDecorView();
        final ActionMenuItemView[] found = new ActionMenuItemView[1];
        // Each poll stores the view it finds. When none is found yet, later() runs 100 ms of the
        // main looper and returns false, so polling goes on.
        idleUntil(() -> (found[0] = find(decor, id)) != null || later());
        return found[0];
    }

    private static boolean later() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Always false, so in the condition above it only lets time pass.
        return false;
    }

    public static void tap(Activity activity, int id) throws Exception {
        action(activity, id).performClick();
    }

    private static ActionMenuItemView find(View view, int id) {
        // A view matches by the id of the menu item it shows.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            return (ActionMenuItemView) view;
        }
        // The loop condition also guards the cast: a view that is not a ViewGroup ends the loop at
        // once. The search is depth-first and returns the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuItemView found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the drawer's row with the title; returns the screen it starts. */
    static Activity open(Activity activity, String title) throws Exception {
        ListView drawer = (ListView) activity.findViewById(R.id.NavigationDrawerListView);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Only the drawer is searched, unlike MijnRegio.open, which also takes the tablet's
            // menu panel.
            if (title.equals(((nl.dordator.ro.base.RONavigationDrawerItem) drawer.getItemAtPosition(i)).getTitle())) {
                drawer.performItemClick(null, i, i);
                return Device.next();
            }
        }
        throw new AssertionError("No row " + title);
    }

    /**
     * Opens the screen on the path of the test's own server, which answers with the body (none: 404) only once the
     * screen has been left, as on a slow network; returns when the app has taken the answer.
     */
    static void answerAfterLeaving(Class<? extends Activity> screen, String path, String body) throws Exception {
        // The latch is released only once the screen has been destroyed.
        final CountDownLatch left = new CountDownLatch(1);
        final LoopbackServer late = new LoopbackServer() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // The server's handler thread blocks here, holding back the reply until the
                    // latch is released.
                    left.await();
                } catch (InterruptedException e) {
                    // handle may only throw IOException, so an interruption is wrapped in one.
                    throw new IOException(e);
                }
                super.handle(exchange);
            }
        };
        // With no body the path is never registered.
        if (body != null) {
            late.put(path, body);
        }
        // The whole lifecycle up to destroy runs before countDown, so the reply always arrives
        // after the screen is gone.
        Robolectric.buildActivity(screen, new Intent().putExtra("url", late.url(path))).setup().pause().stop().destroy();
        left.countDown();
        // Waits for exactly one request to the server and for the Volley queue to hold no more
        // requests.
        idleUntil(() -> late.requests.size() == 1 && answered());
        late.stop();
    }

    /** True once every request of the app's Volley queue has been answered on the main thread. */
    private static boolean answered() {
        final int[] pending = {0};
        // The filter counts each queued request and returns true only for a negative count, which
        // counts from 1 upward never reach, so nothing is cancelled. With two pending requests the
        // count ends at 2 and answered returns false.
        ROHelper.getRequestQueue().cancelAll((RequestQueue.RequestFilter) request -> ++pending[0] < 0);
        return pending[0] == 0;
    }

    /** In place of the content server, a server answering the path with the body and other paths with 404. */
    static HttpServer serve(String path, String body) throws IOException {
        // secondRemoteSection reads the content server at this address just before calling here,
        // so the content server is stopped first to free port 8765 for the new server.
        ContentServer.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        // A context handles every path that begins with its own path. Paths outside it get 404
        // from HttpServer.
        server.createContext(path, exchange -> {
            byte[] page = body.getBytes(StandardCharsets.UTF_8);
            // The length is known ahead, so the reply is sent with a fixed length.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** In place of the content server, on every path: the front page with a second remote section, Uitagenda at position 4. */
    public static HttpServer secondRemoteSection() throws Exception {
        URL url = new URL("http://127.0.0.1:8765/section/nieuws");
        // The front page is read from the running content server before serve stops it.
        JSONObject page = new JSONObject(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8));
        JSONArray sections = page.getJSONObject("preferences").getJSONArray("sections");
        // The first section is copied through its JSON text, so renaming the copy leaves the
        // original unchanged. The copy is appended with position 4.
        sections.put(new JSONObject(sections.getJSONObject(0).toString()).put("name", "Uitagenda").put("position", 4));
        // The context "/" is a prefix of every path, so this page answers every request.
        return serve("/", page.toString());
    }

    /** The screen made anew from its saved state, as on a configuration change; it holds its one fragment. */
    static FragmentActivity recreate(Activity screen) {
        FragmentActivity made = (FragmentActivity) Device.recreate(screen);
        int added = 0;
        for (Fragment fragment : made.getSupportFragmentManager().getFragments()) {
            // Empty entries in the fragment list are skipped. Exactly one added fragment must
            // remain after recreation.
            added += fragment != null && fragment.isAdded() ? 1 : 0;
        }
        assertEquals(1, added);
        return made;
    }

    /** The screen the app asked for last, not yet started. */
    static Intent started() {
        // Taking the intent removes it from the shadow's queue, so a second call returns the
        // request made before it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
