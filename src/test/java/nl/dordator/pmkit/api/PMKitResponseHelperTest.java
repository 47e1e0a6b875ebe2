/*
 * Runs PMKitResponseHelper against a LoopbackServer that demands Basic credentials on one path,
 * recording each listener call as a string. Every request gives start and then a response or an
 * error, so each step waits for two more events before the next call. A repeated GET is answered
 * without the server, given credentials get past the challenge, and a JSON error envelope arrives
 * as ApiException with the envelope's message.
 */
package nl.dordator.pmkit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import nl.dordator.pmkit.LoopbackServer;
import nl.dordator.pmkit.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PMKitResponseHelperTest {

    @Test
    public void aGetIsCachedSendsCredentialsWhenAskedAndTurnsTheErrorEnvelopeIntoApiException() throws Exception {
        // The one Authorization value the server accepts: Basic with the Base64 of username and
        // password joined by a colon.
        final String credentials = "Basic " + Base64.getEncoder().encodeToString("jan:geheim".getBytes());
        LoopbackServer server = new LoopbackServer() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Other requests to the protected path get 401, a Basic challenge and no body
                // (length -1). They skip super.handle, so the request log lists only the GET that
                // got through.
                if (exchange.getRequestURI().getPath().equals("/besloten")
                        && !credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ro\"");
                    exchange.sendResponseHeaders(401, -1);
                    exchange.close();
                } else {
                    super.handle(exchange);
                }
            }
        };
        server.put("/nieuws", "nieuws");
        server.put("/besloten", "besloten");
        // An error status whose body is the API's envelope; its message becomes the exception's
        // message.
        server.put("/kapot", 500, "application/json", "{\"status\":500,\"message\":\"Storing\",\"data\":null}".getBytes());
        final List<String> events = new ArrayList<String>();
        PMKitResponseHelper helper = new PMKitResponseHelper(RuntimeEnvironment.getApplication());
        helper.setOnPMKitResponseHelperListener(new PMKitResponseHelper.OnPMKitResponseHelperListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onResponse(Object object) {
                events.add("response " + object);
            }

            @Override
            public void onError(Exception e) {
                events.add(e.getClass().getSimpleName() + " " + e.getMessage());
            }
        });
        try {
            helper.getResponse(server.url("/nieuws"));
            assertTrue(Looper.idleUntil(() -> events.size() == 2));
            // The log's single GET of the news path shows this second answer came from the cache.
            helper.getResponse(server.url("/nieuws"));
            assertTrue(Looper.idleUntil(() -> events.size() == 4));
            helper.getResponse(server.url("/besloten"), "jan", "geheim");
            assertTrue(Looper.idleUntil(() -> events.size() == 6));
            helper.getResponse(server.url("/kapot"));
            assertTrue(Looper.idleUntil(() -> events.size() == 8));

            assertEquals("[start, response nieuws, start, response nieuws, start, response besloten,"
                    + " start, ApiException Storing]", events.toString());
            assertEquals("[GET /nieuws , GET /besloten , GET /kapot ]", server.requests.toString());
        } finally {
            server.stop();
        }
    }
}
