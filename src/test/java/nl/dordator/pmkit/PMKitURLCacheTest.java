/*
 * Shows PMKitURLCache's time to live. A stored stream reads back while its file is young. Once the
 * file is older than the lifetime, has reports no entry, the file is deleted and get returns null.
 */
package nl.dordator.pmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PMKitURLCacheTest {

    @Test
    public void anEntryLivesForTheTimeToLiveThenIsDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PMKitURLCache.install(context.getCacheDir().toString(), 3600000);
        PMKitURLCache cache = PMKitURLCache.getInstance();
        URL url = new URL("http://127.0.0.1/picture.png");

        cache.put(url, new ByteArrayInputStream("abc".getBytes()));
        assertTrue(cache.has(url));
        InputStream in = cache.get(url);
        assertEquals('a', in.read());
        in.close();

        File file = cache.urlToFile(url);
        // Age is taken from the file's modification time, so backdating it one millisecond past
        // the 3600000 ms lifetime expires the entry.
        file.setLastModified(System.currentTimeMillis() - 3600001);
        assertFalse(cache.has(url));
        assertFalse(file.exists());
        assertNull(cache.get(url));
    }
}
