/*
 * Tests PMKitConnection and PMKitCacheConnection against a LoopbackServer. A Recorder handler
 * pushes a connection to PMKitConnectionManager and idles the main looper until two messages
 * arrive, keeping their codes and the last message's object. The first test checks how GET queries
 * are built, that POST sends form bodies, that the UPPER_CASE parser is applied, and that a 404
 * yields code 1 with an IOException. The second test checks that a cached bitmap is fetched from
 * the server only once.
 */
package nl.dordator.pmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PMKitConnectionTest {

    /** The caller's handler: keeps the message codes and the last result. */
    static class Recorder extends Handler {
        /**
         * Codes in arrival order. The tests expect 0 first, then 2 on success or 1 on error.
         */
        final List<Integer> codes = new ArrayList<Integer>();
        Object result;

        @Override
        public void handleMessage(Message message) {
            codes.add(message.what);
            result = message.obj;
        }

        Object run(PMKitConnection connection) throws Exception {
            PMKitConnectionManager.getInstance().push(connection);
            // Waits for exactly two messages, start and outcome, and fails the test if the looper
            // helper times out.
            assertTrue(Looper.idleUntil(() -> codes.size() == 2));
            return result;
        }
    }

    private static final PMKitParser UPPER_CASE = new PMKitParser() {
        @Override
        public Object parse(String input) {
            return input.toUpperCase();
        }
    };

    @Test
    public void getAndPostReachTheServerAndTheHandlerGetsStartThenSuccessOrError() throws Exception {
        LoopbackServer server = new LoopbackServer();
        server.put("/nieuws", "eerste\nregel");
        server.put("/tip", "bedankt");
        List<NameValuePair> pairs = Arrays.<NameValuePair>asList(new BasicNameValuePair("naam", "Jan Jansen"));
        try {
            Recorder get = new Recorder();
            PMKitConnection connection = new PMKitConnection(get, UPPER_CASE);
            connection.get(server.url("/nieuws"), pairs);
            // The body "eerste\nregel" comes back as EERSTEREGEL, so the line break is gone before
            // the parser sees the text.
            assertEquals("EERSTEREGEL", get.run(connection));
            assertEquals("[0, 2]", get.codes.toString());
            // A connection without a parser. Only the request it sends is checked, in the log
            // below.
            connection = new PMKitConnection(get = new Recorder());
            // The pairs are appended after the existing query with an ampersand, as the request
            // log shows.
            connection.get(server.url("/nieuws?lang=nl"), pairs);
            get.run(connection);

            Recorder post = new Recorder();
            connection = new PMKitConnection(post);
            // post sends the pairs as a form-encoded request body, not in the link.
            connection.post(server.url("/tip"), pairs);
            assertEquals("bedankt", post.run(connection));

            Recorder missing = new Recorder();
            connection = new PMKitConnection(missing);
            // No answer is registered for /weg, so the server replies 404.
            connection.get(server.url("/weg"));
            assertTrue(missing.run(connection) instanceof IOException);
            assertEquals("[0, 1]", missing.codes.toString());

            // Requests are logged in order as method, link and body. Each GET's empty body leaves
            // a trailing space before the comma.
            assertEquals("[GET /nieuws?naam=Jan+Jansen , GET /nieuws?lang=nl&naam=Jan+Jansen , POST /tip naam=Jan+Jansen, GET /weg ]", server.requests.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theCacheConnectionKeepsABitmapAndServesItAgainFromTheCache() throws Exception {
        LoopbackServer server = new LoopbackServer();
        server.put("/rood.png", 4, 2, Color.RED);
        Context context = RuntimeEnvironment.getApplication();
        try {
            // Two rounds, each with a new connection, so the second bitmap must come from the
            // cache.
            for (int i = 0; i < 2; i++) {
                Recorder recorder = new Recorder();
                PMKitCacheConnection connection = new PMKitCacheConnection(context, recorder);
                connection.bitmap(server.url("/rood.png"));
                Bitmap bitmap = (Bitmap) recorder.run(connection);
                assertEquals(4, bitmap.getWidth());
                int pixel = bitmap.getPixel(1, 1); // the cache keeps a JPEG
                // The bounds are loose because JPEG is lossy: red must stay near 255 and green
                // near 0.
                assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16);
            }
            // A single server request across both rounds shows that the second was served from the
            // cache.
            assertEquals(1, server.requests.size());
        } finally {
            server.stop();
        }
    }
}
