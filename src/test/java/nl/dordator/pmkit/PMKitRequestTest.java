/*
 * Runs PMKitRequest's asynchronous GET and POST against a local LoopbackServer and turns what the
 * shared listener receives into strings. Each call waits for its result before the next starts, so
 * the results and the server's request log stay in the same order. The cases are a parsed body, an
 * unparsed POST answer, a missing path, an empty error body, a repeat served from PMKitURLCache,
 * and a long body of two-byte characters.
 */
package nl.dordator.pmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PMKitRequestTest {

    @Test
    public void queuedRequestsReachTheirListenerWithTheParsedResultOrTheError() throws Exception {
        // The cache is installed before any request so the repeated GET can be answered from it;
        // 3600000 ms is one hour.
        PMKitURLCache.install(RuntimeEnvironment.getApplication().getCacheDir().toString(), 3600000);
        LoopbackServer server = new LoopbackServer();
        server.put("/nieuws", "nieuws");
        server.put("/tip", "bedankt");
        server.put("/leeg", 400, "text/plain", new byte[0]);
        server.put("/lang", "x" + "\u00e9".repeat(3000)); // a two-byte character across the 4 kB read buffer's end
        final List<String> results = new CopyOnWriteArrayList<String>();
        // Errors are cast to RequestException and shown as code and body; without a parser the
        // result is an InputStream, read to text here.
        PMKitRequest.Listener listener = (result, e) -> {
            try {
                if (e != null) {
                    PMKitRequest.RequestException error = (PMKitRequest.RequestException) e;
                    results.add(error.code + " " + error.body);
                } else {
                    results.add(result instanceof InputStream ? PMKitIO.readInput((InputStream) result) : "parsed " + result);
                }
            } catch (Exception unexpected) {
                results.add(unexpected.toString());
            }
        };
        PMKitParser parser = new PMKitParser() {
            @Override
            public Object parse(String input) {
                // Returning the length shows how many characters were decoded: 3001 for the long
                // body means no two-byte character was split.
                return input.length();
            }
        };
        try {
            PMKitRequest.get(server.url("/nieuws"), parser, listener);
            assertTrue(Looper.idleUntil(() -> results.size() == 1));
            PMKitRequest.post(new URL(server.url("/tip")), Collections.singletonMap("tekst", "Brand in de haven"), null, listener);
            assertTrue(Looper.idleUntil(() -> results.size() == 2));
            PMKitRequest.get(server.url("/weg"), null, listener);
            assertTrue(Looper.idleUntil(() -> results.size() == 3));
            PMKitRequest.get(server.url("/leeg"), null, listener);
            assertTrue(Looper.idleUntil(() -> results.size() == 4));
            PMKitRequest.get(server.url("/nieuws"), parser, listener); // from the cache
            assertTrue(Looper.idleUntil(() -> results.size() == 5));
            PMKitRequest.get(server.url("/lang"), parser, listener);
            assertTrue(Looper.idleUntil(() -> results.size() == 6));

            assertEquals("[parsed 6, bedankt, 404 not found, 400 , parsed 6, parsed 3001]", results.toString());
            // Only one GET of the news path is logged, proving the repeat never reached the
            // server; the POST body is the form, URL-encoded with spaces as plus signs.
            assertEquals("[GET /nieuws , POST /tip tekst=Brand+in+de+haven, GET /weg , GET /leeg , GET /lang ]", server.requests.toString());
        } finally {
            server.stop();
        }
    }
}
