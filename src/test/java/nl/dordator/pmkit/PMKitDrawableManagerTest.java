/*
 * Tests the PMKitDrawableManager singleton with the activity as its context. A first fetch of a
 * PNG fills the ImageView once the looper has run. A second fetch of the same link sets the very
 * same Drawable object at once, with no new request. A link that answers 404 makes the view show
 * the given fallback resource. The server sees two requests in all, one per distinct link.
 */
package nl.dordator.pmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PMKitDrawableManagerTest {

    @Test
    public void aFetchedDrawableFillsTheViewFromMemoryTheNextTimeAndAFailedOneShowsTheFallback() throws Exception {
        LoopbackServer server = new LoopbackServer();
        server.put("/logo.png", 8, 8, Color.BLUE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PMKitDrawableManager manager = PMKitDrawableManager.getInstance();
        manager.setContext(activity);
        int fallback = android.R.drawable.ic_delete;
        try {
            final ImageView logo = new ImageView(activity);
            manager.fetchDrawableOnThread(server.url("/logo.png"), logo, fallback);
            assertTrue(Looper.idleUntil(() -> logo.getDrawable() != null));
            assertEquals(Color.BLUE, ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(4, 4));

            ImageView again = new ImageView(activity);
            manager.fetchDrawableOnThread(server.url("/logo.png"), again, fallback);
            // No idling happens before this check, so the cached drawable must be set
            // synchronously during the fetch call.
            assertSame(logo.getDrawable(), again.getDrawable());

            final ImageView missing = new ImageView(activity);
            manager.fetchDrawableOnThread(server.url("/weg.png"), missing, fallback);
            assertTrue(Looper.idleUntil(() -> missing.getDrawable() != null));
            // Compared by constant state, because getDrawable on resources returns a new Drawable
            // object each time.
            assertSame(activity.getResources().getDrawable(fallback).getConstantState(), missing.getDrawable().getConstantState());

            assertEquals(2, server.requests.size());
        } finally {
            server.stop();
        }
    }
}
