/*
 * Runs a JDK HttpServer on the loopback address at a free port and routes every path to handle.
 * Tests register canned answers by path with put, build request links with url, read the requests
 * list afterwards, and call stop at the end. handle records each request before it chooses an
 * answer, so requests to unknown paths are still logged and answered with 404.
 */
package nl.dordator.pmkit;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A test's own HTTP server on the loopback address: answers what the test puts, records requests. */
public class LoopbackServer implements HttpHandler {
    /**
     * Canned reply: status code, Content-Type value and body bytes, all fixed at construction.
     */
    public static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** "METHOD path?query body" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Keyed by path without the query, because handle looks answers up with getPath. It is a
     * concurrent map because the server's thread reads it while the test thread writes.
     */
    private final Map<String, Answer> answers = new ConcurrentHashMap<String, Answer>();
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        // Uses the port actually bound, so links work whatever port was chosen. The path is
        // appended as given, query included.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void put(String path, int status, String type, byte[] body) {
        answers.put(path, new Answer(status, type, body));
    }

    public void put(String path, String text) {
        // Shorthand for a 200 plain-text answer.
        put(path, 200, "text/plain; charset=utf-8", text.getBytes());
    }

    /** A solid PNG of the size and colour. */
    public void put(String path, int width, int height, int color) {
        // Creating and compressing a Bitmap needs a graphics backend, which is why the tests using
        // this run Robolectric in native graphics mode. PNG is lossless, so the quality argument
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        put(path, 200, "image/png", png.toByteArray());
    }

    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is read in full first so that it can be logged.
        PMKitIO.copy(in, body);
        String uri = exchange.getRequestURI().toString();
        // For example, a POST to /tip with body naam=Jan+Jansen is logged as "POST /tip
        // naam=Jan+Jansen". A GET has an empty body, which leaves a trailing space.
        requests.add(exchange.getRequestMethod() + " " + uri + " " + body);
        Answer answer = answers.get(exchange.getRequestURI().getPath());
        if (answer == null) {
            answer = new Answer(404, "text/plain", "not found".getBytes());
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        // Closing the body stream ends the exchange.
        out.close();
    }
}
