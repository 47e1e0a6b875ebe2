/*
 * Covers the older ApiClient and ApiClientCache. The first test posts a form through ApiClient to
 * a server that sets a session cookie and records each request's Cookie header. It then asks
 * ApiClientCache for the same address twice: the first fetch reaches the server with the cookie,
 * and the second is answered from the cache. The second test shows which envelopes getJSONData
 * accepts.
 */
package nl.dordator.pmkit.apiold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.dordator.pmkit.LoopbackServer;
import nl.dordator.pmkit.PMKitCookieStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void aFormPostKeepsTheSessionCookieAndTheFileCacheAnswersARepeat() throws Exception {
        final List<String> cookies = new CopyOnWriteArrayList<String>();
        LoopbackServer server = new LoopbackServer() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // String.valueOf records a missing Cookie header as the text null, as the first
                // entry shows.
                cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
                exchange.getResponseHeaders().add("Set-Cookie", "sessie=42; Path=/");
                super.handle(exchange);
            }
        };
        server.put("/api", "{\"message\":\"\",\"status\":\"200\",\"data\":{\"naam\":\"Jan\"}}");
        Context context = RuntimeEnvironment.getApplication();
        PMKitCookieStore.getInstance().setCookieStore(null);
        try {
            ApiClient client = new ApiClient(context, server.url("/api"));
            String body = client.execute(Arrays.<NameValuePair>asList(new BasicNameValuePair("naam", "Jan Jansen")));
            assertEquals("Jan", client.getJSONData(body).getString("naam"));

            ApiClientCache cache = new ApiClientCache(context);
            assertEquals(body, cache.getResponse(server.url("/api")));
            assertEquals(body, cache.getResponse(server.url("/api")));

            // The cache's one request is a POST without a body and it carried the cookie set in
            // answer to the form post; its repeat never reaches the server.
            assertEquals("[POST /api naam=Jan+Jansen, POST /api ]", server.requests.toString());
            assertEquals("[null, sessie=42]", cookies.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theEnvelopeNeedsMessageStatusAndDataAndGivesOnlyAnObject() throws Exception {
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication(), "http://127.0.0.1/api");
        // Unquoted keys and single quotes are accepted; a data array is not an error but gives
        // null, since only an object is returned.
        assertEquals(1, client.getJSONData("{message:'', status:200, data:{a:1}}").getInt("a"));
        assertNull(client.getJSONData("{message:'', status:200, data:[1]}"));
        // These lack message, lack status, have a non-numeric status or lack data, and each must
        // throw InvalidResponseException.
        for (String invalid : new String[] {"{status:200, data:{}}", "{message:'', data:{}}",
                "{message:'', status:'ok', data:{}}", "{message:'', status:200}"}) {
            try {
                client.getJSONData(invalid);
                fail(invalid);
            } catch (InvalidResponseException expected) {
            }
        }
    }
}
