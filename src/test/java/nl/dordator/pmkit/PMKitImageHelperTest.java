/*
 * Tests PMKitImageHelper.loadImage. A 40 by 20 red PNG requested at width 20 must appear in the
 * ImageView as a 20 by 10 bitmap, keeping the aspect ratio, with its pixels still red.
 */
package nl.dordator.pmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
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
public class PMKitImageHelperTest {

    @Test
    public void aDownloadedPictureAppearsInTheImageViewAtTheAskedWidth() throws Exception {
        LoopbackServer server = new LoopbackServer();
        server.put("/red.png", 40, 20, Color.RED);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final ImageView view = new ImageView(activity);
            // loadImage returns before the image is set, so the looper must run before the view
            // has a drawable.
            new PMKitImageHelper(activity).loadImage(server.url("/red.png"), 20, view);

            assertTrue(Looper.idleUntil(() -> view.getDrawable() != null));
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // The height follows from the ratio: 20 × 20 / 40 = 10.
            assertEquals(20, shown.getWidth());
            assertEquals(10, shown.getHeight());
            assertEquals(Color.RED, shown.getPixel(5, 5));
        } finally {
            server.stop();
        }
    }
}
