/*
 * Scales each loaded bitmap so that its width equals the longer side of the screen, keeping its
 * aspect ratio.
 */
package nl.dordator.ro.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitImageHelper;

public class ROSlideshowImageHelper extends PMKitImageHelper {

    public static final String TAG = ROSlideshowImageHelper.class.getSimpleName();

    public ROSlideshowImageHelper(Context context) {
        super(context);
    }

    @Override
    protected Bitmap getBitmap(String url) {
        Bitmap bitmap = super.getBitmap(url);
        // An image that did not load has nothing to scale.
        if (bitmap == null) {
            return null;
        }

        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        try {
            display.getSize(size);
        } catch(NoSuchMethodError e) {
            // getSize doesn't exist so use deprecated methods
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        // The longer side is used, so the target does not depend on orientation. On an 800x1280
        // screen a 640x360 bitmap gets factor 2.0 and becomes 1280x720.
        int screenWidth = (size.x > size.y) ? size.x : size.y;

        PMKit.log(TAG, "screen width: " + screenWidth);

        float factor = (float)screenWidth / (float)bitmap.getWidth();
        bitmap = getResizedBitmap(bitmap, factor);

        return bitmap;
    }

    private Bitmap getResizedBitmap(Bitmap bitmap, float factor) {
        int width = (int)(bitmap.getWidth() * factor);
        int height =  (int)(bitmap.getHeight() * factor);

        // The filter flag is false, so scaling uses nearest-neighbour sampling without smoothing.
        return  Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
}
