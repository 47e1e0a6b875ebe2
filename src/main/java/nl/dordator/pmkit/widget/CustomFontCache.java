/*
 * Loads typefaces from the app's assets by file name and keeps them in a static map of soft
 * references. Repeated lookups reuse one Typeface until memory pressure clears it.
 */
package nl.dordator.pmkit.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class CustomFontCache {
    public static final String TAG = "CustomFontCache";
    
    /** Holds a cache of the typefaces we're currently using in the app. */
    private static final Hashtable<String, SoftReference<Typeface>> cache =
        new Hashtable<String, SoftReference<Typeface>>();
    
    /**
     * Method to retrieve a custom typeface from the assets folder. Stores an
     * index of loaded typefaces via a SoftReference to minimize memory usage.
     * 
     * The typeface name should include the file extension, for example;
     * 'Roboto-Regular.ttf'.
     */
    public static Typeface getFont(Context ctx, String name)
    {
        synchronized (cache)
        {
            SoftReference<Typeface> reference = cache.get(name);
            // A cleared reference falls through to a fresh load from assets, which then overwrites
            // the stale entry under the same name.
            if (reference != null)
            {
                final Typeface cachedTypeface = reference.get();
                if (cachedTypeface != null)
                {
                    return cachedTypeface;
                }
            }
        }
        final Typeface newTypeface = Typeface.createFromAsset(ctx.getAssets(), name);
        cache.put(name, new SoftReference<Typeface>(newTypeface));
        return newTypeface;
    }
}
