/*
 * Stand-in for the app's content server (not the broadcaster's server): a small server on the JDK's
 * com.sun.net.httpserver that answers every URL the app asks, computing each answer on request
 * from its store, stubs/server/store.json. It listens on the loopback address and the port of
 * R.string.base_url (src/main/res/values/urls.xml) and keeps the push registrations it is sent.
 * Use: ContentServer.start() (idempotent), getRegistrations(), ContentServer.stop().
 */
package nl.dordator.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer implements HttpHandler {

    private static final String URLS = "src/main/res/values/urls.xml";
    private static final String STORE = "stubs/server/store.json";

    /** The salt GCMRegistrationHelper hashes with. */
    private static final String SALT = "<HASH_SALT>";
    private static final Pattern IMAGE = Pattern.compile("(\\w+?)(?:@([\\d.]+)x)?\\.png");

    private static ContentServer running;

    private final HttpServer server;
    private final JSONObject store;
    private final String base;
    /** Push registrations: token to app id. */
    private final Map<String, String> registrations = new ConcurrentHashMap<String, String>();

    private ContentServer() throws IOException {
        Matcher url = Pattern.compile("name=\"base_url\"[^>]*>([^<]+)<").matcher(read(URLS));
        url.find();
        base = url.group(1);
        try {
            store = new JSONObject(read(STORE));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(base).getPort()), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server unless it runs already. */
    public static synchronized ContentServer start() throws IOException {
        if (running == null) {
            running = new ContentServer();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public Map<String, String> getRegistrations() {
        return registrations;
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1).split("/"),
                    query(exchange.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            e.printStackTrace();
            answer = null;
        }
        byte[] body;
        String type;
        if (answer instanceof BufferedImage) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write((BufferedImage) answer, "png", png);
            body = png.toByteArray();
            type = "image/png";
        } else if (answer instanceof String) {
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (answer instanceof byte[]) {
            body = (byte[]) answer;
            type = URLConnection.guessContentTypeFromName(exchange.getRequestURI().getPath());
        } else if (answer != null) {
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else {
            body = new byte[0];
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer != null ? 200 : 404, body.length > 0 ? body.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Values as the app sends them: not URL-encoded. */
    private static Map<String, String> query(String query) {
        Map<String, String> values = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int is = pair.indexOf('=');
                values.put(is < 0 ? pair : pair.substring(0, is), is < 0 ? "" : pair.substring(is + 1));
            }
        }
        return values;
    }

    /** The answer to a path: JSON, an HTML string, an image, stream bytes, or null when unknown. */
    private Object answer(String[] path, Map<String, String> query) throws Exception {
        String id = path.length > 1 ? path[1] : null;
        switch (path[0]) {
            case "section":
                return section(id);
            case "feed":
                return feed(query);
            case "cities":
            case "provinces":
            case "regions":
                return new JSONObject().put(path[0], areas(path[0]));
            case "geocode":
                return geocode(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("long")));
            case "gemist":
                return id == null ? gemist(store.getString("gemistTitle"), list("programs"))
                        : id.equals("programs") ? programs() : program(path[2]);
            case "media":
                return media(id);
            case "gcm":
                return registration(query);
            case "page":
                JSONObject page = store.getJSONObject("pages").optJSONObject(id);
                return page == null ? null : html(page.getString("title"), page.getString("html"));
            case "article":
                return path.length > 2 ? comments(find("articles", "id", id)) : articlePage(find("articles", "id", id));
            case "banner":
                return banner(find("banners", "id", id));
            case "menubanner":
                return banner(find("banners", "id", store.getString("menuBanner")));
            case "img":
                return image(id);
            case "stream":
                return mentions(store, "stream", id) ? new byte[0] : null;
            default:
                return null;
        }
    }

    // Store look-ups ------------------------------------------------------------------------------

    private List<JSONObject> list(String name) throws JSONException {
        return objects(store.getJSONArray(name));
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The entry of a store list whose key has the value, compared as text; null if none. */
    private JSONObject find(String name, String key, Object value) throws JSONException {
        for (JSONObject entry : list(name)) {
            if (String.valueOf(value).equals(entry.optString(key))) {
                return entry;
            }
        }
        return null;
    }

    private static boolean mentions(Object node, String key, String value) throws JSONException {
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                if (mentions(((JSONArray) node).get(i), key, value)) {
                    return true;
                }
            }
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (value.equals(object.optString(key, null))) {
                return true;
            }
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                if (mentions(object.get(keys.next()), key, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list, final String time) {
        list.sort(new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong(time), a.optLong(time));
            }
        });
        return list;
    }

    private JSONObject cityOf(JSONObject article) throws JSONException {
        return find("cities", "id", article.get("city"));
    }

    private JSONObject regionOf(JSONObject city) throws JSONException {
        return find("regions", "id", find("municipalities", "id", city.get("municipality")).get("region"));
    }

    private static double distance(JSONObject a, double lat, double lng) throws JSONException {
        double dLat = Math.toRadians(lat - a.getDouble("lat"));
        double dLng = Math.toRadians(lng - a.getDouble("long"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(a.getDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private String img(String name) {
        return base + "img/" + name + ".png";
    }

    private String stream(String file) {
        return base + "stream/" + file;
    }

    // News ----------------------------------------------------------------------------------------

    private JSONObject section(String slug) throws JSONException {
        JSONObject section = find("sections", "slug", slug);
        if (section == null) {
            return null;
        }
        List<JSONObject> articles = new ArrayList<JSONObject>();
        for (JSONObject article : list("articles")) {
            if (slug.equals(article.getString("section"))) {
                articles.add(article);
            }
        }
        String title = section.getString("title");
        return news(title, section.optString("tabletTitle", title), articles, slug);
    }

    /**
     * The Mijn Regio feed: articles in the listed cities (or within city_radius km of them),
     * municipalities or regions, and, with a position, within radius km of it, or in the province
     * when there is no radius.
     */
    private JSONObject feed(Map<String, String> query) throws JSONException {
        Set<String> cities = ids(query.get("city_ids"));
        Set<String> municipalities = ids(query.get("municipality_ids"));
        Set<String> regions = ids(query.get("region_ids"));
        double cityRadius = number(query.get("city_radius"));
        double radius = number(query.get("radius"));
        String province = query.get("province");
        boolean located = query.get("lat") != null && !query.get("lat").isEmpty()
                && query.get("long") != null && !query.get("long").isEmpty();

        List<JSONObject> articles = new ArrayList<JSONObject>();
        for (JSONObject article : list("articles")) {
            JSONObject city = cityOf(article);
            JSONObject region = regionOf(city);
            boolean match = cities.contains(city.getString("id"))
                    || municipalities.contains(city.getString("municipality"))
                    || regions.contains(region.getString("id"));
            for (String id : cities) {
                JSONObject listed = find("cities", "id", id);
                match |= cityRadius > 0 && listed != null && distance(article, listed.getDouble("lat"), listed.getDouble("long")) <= cityRadius;
            }
            if (located) {
                match |= radius > 0 ? distance(article, Double.parseDouble(query.get("lat")),
                        Double.parseDouble(query.get("long"))) <= radius : region.getString("province").equals(province);
            }
            if (match) {
                articles.add(article);
            }
        }

        List<String> names = new ArrayList<String>();
        names(names, "regions", regions);
        names(names, "municipalities", municipalities);
        names(names, "cities", cities);
        names(names, "provinces", province != null ? ids(province) : new HashSet<String>());
        String title = names.isEmpty() ? store.getString("feedTitle") : join(names);
        return news(title, title, articles, null);
    }

    private static Set<String> ids(String list) {
        return new HashSet<String>(list == null || list.isEmpty() ? new ArrayList<String>() : Arrays.asList(list.split(",")));
    }

    private static double number(String value) {
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private void names(List<String> names, String list, Set<String> ids) throws JSONException {
        for (JSONObject area : list(list)) {
            if (ids.contains(area.getString("id"))) {
                names.add(area.getString("name"));
            }
        }
    }

    private static String join(List<String> names) {
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            builder.append(builder.length() > 0 ? ", " : "").append(name);
        }
        return builder.toString();
    }

    /**
     * A section document, newest first: the rotator, the news list with the banners of the
     * section, and the front page's keys, so that one document serves both of the app's parsers.
     */
    private JSONObject news(String phoneTitle, String tabletTitle, List<JSONObject> articles, String slug)
            throws JSONException {
        List<Object> rotator = new ArrayList<Object>();
        List<Object> items = new ArrayList<Object>();
        for (JSONObject article : newestFirst(articles, "created")) {
            if (article.optBoolean("rotator")) {
                rotator.add(article(article));
            }
            items.add(article(article));
        }
        for (JSONObject banner : list("banners")) {
            if (banner.optString("section").equals(slug)) {
                items.add(Math.min(banner.getInt("position"), items.size()), new JSONObject()
                        .put("type", "banner").put("bannerLink", base + "banner/" + banner.getInt("id"))
                        .put("externalBrowser", banner.optBoolean("externalBrowser")));
            }
        }
        JSONObject title = new JSONObject().put("phone", phoneTitle).put("tablet", tabletTitle);
        return frontpage()
                .put("rotator", new JSONObject().put("title", title).put("articles", new JSONArray(rotator)))
                .put("news", new JSONObject().put("title", title).put("articles", new JSONArray(items)));
    }

    private JSONObject article(JSONObject article) throws JSONException {
        int id = article.getInt("id");
        String link = base + "article/" + id;
        JSONArray names = article.getJSONArray("images");
        JSONArray images = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            images.put(new JSONObject().put("previewLink", img(names.getString(i)))
                    .put("fullScreenLink", img(names.getString(i))).put("title", article.getString("title")));
        }
        JSONArray media = new JSONArray();
        JSONArray stored = article.optJSONArray("media");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject item = stored.getJSONObject(i);
            // A link elsewhere (YouTube, an rtsp stream of this host) instead of a stream file; neither: no link.
            String played = item.has("link") ? item.getString("link").replace("{host}", URI.create(base).getAuthority())
                    : item.has("stream") ? stream(item.getString("stream")) : null;
            JSONObject links = new JSONObject().put("highLink", played);
            media.put(new JSONObject().put("type", item.getInt("type")).put("title", item.getString("title"))
                    .put("imageLink", img(item.getString("image"))).put("android", links).put("tablet", links));
        }
        JSONObject json = new JSONObject().put("id", id).put("title", article.getString("title"))
                .put("imageLink", img(names.getString(0))).put("images", images)
                .put("coordinate", new JSONObject().put("lat", article.getDouble("lat")).put("long", article.getDouble("long")))
                .put("createdTimestamp", article.getLong("created"))
                .put("updatedTimestamp", article.optLong("updated", article.getLong("created")))
                .put("text", article.getString("text")).put("contentLink", link)
                .put("commentsLink", link + "/comments").put("media", media);
        if (article.has("source")) {
            json.put("source", article.getString("source"))
                    .put("sourceLink", new JSONObject().put("android", link).put("tablet", link));
        }
        return json;
    }

    /** Navigation items, menu banner, live radio and the remote section with its 1-based position. */
    private JSONObject frontpage() throws JSONException {
        JSONArray navigation = new JSONArray();
        for (JSONObject item : list("navigationItems")) {
            navigation.put(new JSONObject().put("title", item.getString("title"))
                    .put("imageLink", img(item.getString("image")))
                    .put("contentLink", base + "page/" + item.getString("page")));
        }
        JSONObject remote = store.getJSONObject("remoteSection");
        String slug = remote.getString("section");
        JSONObject section = new JSONObject().put("name", find("sections", "slug", slug).getString("title"))
                .put("type", "news").put("position", remote.getInt("position"))
                .put("iconLink", img(remote.getString("icon"))).put("feedLink", base + "section/" + slug);
        String radio = stream(store.getJSONObject("media").getJSONArray("radio").getJSONObject(0).getString("stream"));
        return new JSONObject().put("navigationItems", navigation)
                .put("banner", new JSONObject().put("webViewLink", base + "menubanner"))
                .put("radio", new JSONObject().put("audio", new JSONObject().put("androidLink", radio)))
                .put("preferences", new JSONObject().put("sections", new JSONArray().put(section)));
    }

    // Areas ---------------------------------------------------------------------------------------

    /**
     * Cities, or provinces with their municipalities ("provinces") or their regions ("regions"), as
     * ids and names; the area picker shows the map of a province.
     */
    private JSONArray areas(String kind) throws JSONException {
        JSONArray areas = new JSONArray();
        for (JSONObject area : list(kind.equals("cities") ? kind : "provinces")) {
            JSONObject json = new JSONObject().put("id", area.getInt("id")).put("name", area.getString("name"));
            if (!kind.equals("cities")) {
                String inside = kind.equals("provinces") ? "municipalities" : "regions";
                JSONArray children = new JSONArray();
                for (JSONObject child : list(inside)) {
                    JSONObject region = inside.equals("regions") ? child : find("regions", "id", child.get("region"));
                    if (region.getInt("province") == area.getInt("id")) {
                        children.put(new JSONObject().put("id", child.getInt("id")).put("name", child.getString("name")));
                    }
                }
                json.put(inside, children);
            }
            areas.put(json);
        }
        return areas;
    }

    /** The province of the city nearest to the position. */
    private JSONObject geocode(double lat, double lng) throws JSONException {
        JSONObject nearest = null;
        for (JSONObject city : list("cities")) {
            if (nearest == null || distance(city, lat, lng) < distance(nearest, lat, lng)) {
                nearest = city;
            }
        }
        JSONObject province = find("provinces", "id", regionOf(nearest).get("province"));
        return new JSONObject().put("province", province.getString("name"));
    }

    // Gemist and media ----------------------------------------------------------------------------

    private JSONArray programs() throws JSONException {
        JSONArray programs = new JSONArray();
        for (JSONObject program : list("programs")) {
            programs.put(new JSONObject().put("title", program.getString("title"))
                    .put("feedLink", base + "gemist/program/" + program.getInt("id")));
        }
        return programs;
    }

    private JSONObject program(String id) throws JSONException {
        JSONObject program = find("programs", "id", id);
        return program == null ? null : gemist(program.getString("title"), Arrays.asList(program));
    }

    /** A gemist feed, newest first: the newest episode of each program in the rotator, all as items. */
    private JSONObject gemist(String title, List<JSONObject> programs) throws JSONException {
        List<JSONObject> newest = new ArrayList<JSONObject>();
        List<JSONObject> episodes = new ArrayList<JSONObject>();
        for (JSONObject program : programs) {
            List<JSONObject> list = newestFirst(objects(program.getJSONArray("episodes")), "timestamp");
            newest.add(list.get(0));
            episodes.addAll(list);
        }
        return new JSONObject().put("title", title).put("rotator", episodes(newestFirst(newest, "timestamp")))
                .put("items", episodes(newestFirst(episodes, "timestamp")));
    }

    private JSONArray episodes(List<JSONObject> episodes) throws JSONException {
        JSONArray json = new JSONArray();
        for (JSONObject episode : episodes) {
            String image = img(episode.getString("image"));
            json.put(new JSONObject().put("title", episode.getString("title"))
                    .put("text", episode.getString("text")).put("season", episode.getInt("season"))
                    .put("episode", episode.getInt("episode")).put("timestamp", episode.getLong("timestamp"))
                    .put("imageLink", image).put("tLink", stream(episode.getString("stream")))
                    .put("images", new JSONArray().put(new JSONObject().put("previewLink", image)
                            .put("fullScreenLink", image).put("title", episode.getString("title")))));
        }
        return json;
    }

    /** A media list (radio, tv or video): each element with its type and its android and tablet entry. */
    private JSONArray media(String kind) throws JSONException {
        JSONArray elements = store.getJSONObject("media").optJSONArray(kind);
        if (elements == null) {
            return null;
        }
        String type = kind.equals("radio") ? "audio" : "video";
        JSONArray media = new JSONArray();
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.getJSONObject(i);
            JSONObject platform = new JSONObject().put(type + "Link", stream(element.getString("stream")))
                    .put("imageLinkPortrait", img(element.getString("portrait")))
                    .put("imageLinkLandscape", img(element.getString("landscape")));
            media.put(new JSONObject().put("name", element.getString("name")).put("type", type)
                    .put("android", platform).put("tablet", platform));
        }
        return media;
    }

    // Registration --------------------------------------------------------------------------------

    /** registerToken and unregisterToken, with the hash checked as GCMRegistrationHelper makes it. */
    private JSONObject registration(Map<String, String> query) throws Exception {
        String method = query.get("method");
        String token = query.get("token");
        String appId = query.get("appid");
        String hash = hex(MessageDigest.getInstance("SHA-512").digest((hex(MessageDigest.getInstance("MD5")
                .digest(appId.getBytes()), 32) + token + query.get("timestamp") + SALT + query.get("platform"))
                .getBytes()), 128);
        String message;
        if (!hash.equals(query.get("hash"))) {
            message = "invalid hash";
        } else if ("registerToken".equals(method)) {
            registrations.put(token, appId);
            return new JSONObject().put("status", "OK").put("message", "registered");
        } else if ("unregisterToken".equals(method) && registrations.remove(token) != null) {
            return new JSONObject().put("status", "OK").put("message", "unregistered");
        } else {
            message = "unknown method or token";
        }
        return new JSONObject().put("status", "ERROR").put("message", message);
    }

    private static String hex(byte[] digest, int length) {
        return String.format("%0" + length + "x", new BigInteger(1, digest));
    }

    // Pages and images ----------------------------------------------------------------------------

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private String articlePage(JSONObject article) throws JSONException {
        if (article == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        JSONArray images = article.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            body.append("<img src=\"").append(img(images.getString(i))).append("\" width=\"100%\">");
        }
        return html(article.getString("title"), body.append(article.getString("text")).toString());
    }

    private String comments(JSONObject article) throws JSONException {
        if (article == null) {
            return null;
        }
        StringBuilder body = new StringBuilder("<ul>");
        JSONArray comments = article.optJSONArray("comments");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            body.append("<li><b>").append(comment.getString("author")).append("</b> ")
                    .append(comment.getString("text")).append("</li>");
        }
        return html(article.getString("title"), body.append("</ul>").toString());
    }

    /** A banner: its text on its colour, linking to its page. */
    private String banner(JSONObject banner) throws JSONException {
        return banner == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head>"
                + "<body style=\"margin:0;background:" + banner.getString("color") + "\"><a href=\"" + base + "page/"
                + banner.getString("page") + "\" style=\"display:block;padding:8px;color:#fff\">"
                + banner.getString("text") + "</a></body></html>";
    }

    /** A solid PNG of the image's size and colour; name@2x.png and the like are scaled. */
    private BufferedImage image(String file) throws JSONException {
        Matcher matcher = IMAGE.matcher(file);
        JSONArray image = matcher.matches() ? store.getJSONObject("images").optJSONArray(matcher.group(1)) : null;
        if (image == null) {
            return null;
        }
        double scale = matcher.group(2) != null ? Double.parseDouble(matcher.group(2)) : 1;
        int width = (int) Math.round(image.getInt(0) * scale);
        int height = (int) Math.round(image.getInt(1) * scale);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.decode(image.getString(2)).getRGB());
        BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        png.setRGB(0, 0, width, height, pixels, 0, width);
        return png;
    }
}
