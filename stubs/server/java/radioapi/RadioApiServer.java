/*
 * Stand-in for the radio directory HTTP API the app calls through app.network.RadioApiService
 * (the real server can't be had). Listens on loopback only, answers every endpoint from the data
 * file radioapi/stations.json on the class path, serves a placeholder PNG for image URLs and a few
 * bytes of audio/mpeg for stream URLs.
 *
 * Alone:  mvn -q test-compile exec:java -Dexec.mainClass=radioapi.RadioApiServer
 *             -Dexec.classpathScope=test [-Dexec.args=8080]
 * Tests:  RadioApiServer server = RadioApiServer.start(0); server.baseUrl(); server.stop();
 */
package radioapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class RadioApiServer {
    /** The seven keys of a station object in every reply. */
    private static final String[] STATION_KEYS =
            {"st_id", "name", "image", "genre", "region", "st_link", "country_name"};
    /** A 16x16 grey PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mPYTSJgGNUwqmH4agAAPWUxHytRwcYAAAAASUVORK5CYII=");
    /** A few bytes of an MPEG audio frame header and padding. */
    private static final byte[] AUDIO = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 0, 0, 0, 0};

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final JsonObject data;
    private final int pageSize;
    /**
     * These records, read through errorReports, anonymousUsers, requestPaths and bodiesOf, exist
     * only in this stub; the app reaches the real API over HTTP alone, which gives no such view of
     * what it was sent.
     */
    private final List<Map<String, String>> errorReports = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> anonymousUsers = new CopyOnWriteArrayList<>();
    private final List<String> requestPaths = new CopyOnWriteArrayList<>();
    private final Map<String, List<Map<String, String>>> bodies = new ConcurrentHashMap<>();

    private RadioApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        data = loadData(baseUrl);
        pageSize = data.get("page_size").getAsInt();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "RadioApiServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on loopback; port 0 picks a free port. */
    public static RadioApiServer start(int port) {
        try {
            return new RadioApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the radio API server on port " + port, e);
        }
    }

    /** The API base URL, ending in "/". */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Bodies received by error_station.php (not-working reports), oldest first. */
    public List<Map<String, String>> errorReports() {
        return Collections.unmodifiableList(errorReports);
    }

    /** Bodies received by user_anonymous.php (push tokens / devices), oldest first. */
    public List<Map<String, String>> anonymousUsers() {
        return Collections.unmodifiableList(anonymousUsers);
    }

    /** Paths of every request received (e.g. "/search.php"), oldest first. */
    public List<String> requestPaths() {
        return Collections.unmodifiableList(requestPaths);
    }

    /** JSON bodies received on one endpoint path (e.g. "/search.php"), oldest first. */
    public List<Map<String, String>> bodiesOf(String path) {
        return Collections.unmodifiableList(bodies.getOrDefault(path, new CopyOnWriteArrayList<>()));
    }

    /** Forgets what was received so far. */
    public void clearRecords() {
        errorReports.clear();
        anonymousUsers.clear();
        requestPaths.clear();
        bodies.clear();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        RadioApiServer s = start(port);
        System.out.println("Radio API stand-in listening at " + s.baseUrl());
        Thread.currentThread().join();
    }

    private static JsonObject loadData(String base) throws IOException {
        try (InputStream in = RadioApiServer.class.getResourceAsStream("/radioapi/stations.json")) {
            if (in == null) {
                throw new IOException("radioapi/stations.json is not on the class path");
            }
            String text = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requestPaths.add(path);
            if (path.startsWith("/image/")) {
                send(ex, 200, "image/png", PNG);
            } else if (path.startsWith("/stream/")) {
                boolean known = findStation(path.substring("/stream/".length())) != null;
                send(ex, known ? 200 : 404, "audio/mpeg", known ? AUDIO : new byte[0]);
            } else if (path.endsWith(".php") && "POST".equals(ex.getRequestMethod())) {
                Map<String, String> body = readBody(ex);
                bodies.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(body);
                JsonObject reply = answer(path.substring(1), body);
                if (reply == null) {
                    send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8",
                            reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> readBody(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new HashMap<>();
        }
        Map<String, String> body = new Gson().fromJson(text, new TypeToken<Map<String, String>>() {}.getType());
        return body == null ? new HashMap<>() : body;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The reply payload of one endpoint, or null for an unknown one. */
    private JsonObject answer(String endpoint, Map<String, String> body) {
        switch (endpoint) {
            case "country_data.php": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("countries")) {
                    JsonObject c = e.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.addProperty("cc", str(c, "cc"));
                    item.addProperty("image", str(c, "image"));
                    item.addProperty("total_radio_stations", String.valueOf(stations(s -> str(s, "cc").equals(str(c, "cc"))).size()));
                    item.addProperty("c_name", str(c, "c_name"));
                    item.addProperty("c_lang", str(c, "c_lang"));
                    list.add(item);
                }
                return listReply(list, "Countries found");
            }
            case "network_data.php":
                return listReply(groups("networks", "network_name", "network", "network_lang", "network_image"), null);
            case "genre_data.php":
                return listReply(groups("genres", "genre_name", "genre", "genre_lang", "genre_image"), null);
            case "language_data.php":
                return listReply(groups("languages", "lang_name", "language", "lang_trans", "lang_image"), null);
            case "stations_data.php": {
                String code = body.getOrDefault("c_code", "");
                String state = body.get("state");
                boolean allStates = state == null || state.isEmpty() || "Popular".equals(state);
                JsonObject reply = page(stations(s -> str(s, "cc").equalsIgnoreCase(code)
                        && (allStates || str(s, "region").equalsIgnoreCase(state))), body);
                JsonObject country = findCountry(code);
                if ("".equals(state) && country != null && country.has("states")) {
                    JsonArray states = new JsonArray();
                    for (JsonElement name : country.getAsJsonArray("states")) {
                        JsonObject item = new JsonObject();
                        item.add("name", name);
                        states.add(item);
                    }
                    reply.add("state_data", states);
                }
                return reply;
            }
            case "genre_stations_data.php":
                return page(stations(s -> str(s, "genre").equalsIgnoreCase(body.getOrDefault("genre_name", ""))), body);
            case "lang_stations_data.php":
                return page(stations(s -> str(s, "language").equalsIgnoreCase(body.getOrDefault("lang_name", ""))), body);
            case "network_stations_data.php":
                return page(stations(s -> str(s, "network").equalsIgnoreCase(body.getOrDefault("network_name", ""))), body);
            case "search.php": {
                String query = body.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
                if (query.isEmpty()) {
                    return message(0, "No data found");
                }
                JsonArray hits = stations(s -> {
                    for (String key : new String[]{"name", "genre", "region", "country_name"}) {
                        if (str(s, key).toLowerCase(Locale.ROOT).contains(query)) {
                            return true;
                        }
                    }
                    return false;
                });
                JsonObject reply = message(1, hits.size() == 0 ? "No data found" : hits.size() + " stations found");
                if (hits.size() == 0) {
                    reply.addProperty("data", "");
                } else {
                    reply.add("data", hits);
                }
                return reply;
            }
            case "browse_recommended_list.php": {
                JsonObject reply = message(1, "Recommended stations");
                JsonObject inner = new JsonObject();
                inner.add("station_data", first(localOrAll(body.get("cc")), pageSize));
                reply.add("data", inner);
                return reply;
            }
            case "recommended_list.php": {
                // Stations of the given country (else of the user's), narrowed to the state or city
                // when it has any there; none at all gives "data":"".
                String code = body.get("country_code");
                if (code == null || code.isEmpty()) {
                    code = body.getOrDefault("cc", "");
                }
                String countryCode = code;
                JsonArray hits = stations(s -> str(s, "cc").equalsIgnoreCase(countryCode));
                for (String place : new String[]{body.get("state"), body.get("city")}) {
                    JsonArray near = filter(hits, s -> place != null && str(s, "region").equalsIgnoreCase(place));
                    if (near.size() > 0) {
                        hits = near;
                        break;
                    }
                }
                JsonObject reply = message(1, hits.size() == 0 ? "No data found" : "Recommended stations");
                if (hits.size() == 0) {
                    reply.addProperty("data", "");
                } else {
                    reply.add("data", first(hits, pageSize));
                }
                return reply;
            }
            case "top_radio.php": {
                JsonObject reply = message(1, "Top stations");
                reply.add("data", first(localOrAll(body.get("cc")), pageSize));
                return reply;
            }
            case "get_st_info.php": {
                JsonObject station = findStation(body.getOrDefault("st_id", ""));
                JsonObject reply = new JsonObject();
                reply.addProperty("success", station == null ? 0 : 1);
                if (station != null) {
                    reply.add("data", visible(station));
                }
                return reply;
            }
            case "firstdefault.php": {
                JsonObject first = visible(data.getAsJsonArray("stations").get(0).getAsJsonObject());
                first.add("ads", data.get("ads"));
                JsonArray list = new JsonArray();
                list.add(first);
                JsonObject reply = new JsonObject();
                reply.addProperty("success", 1);
                reply.add("data", list);
                return reply;
            }
            case "error_station.php":
                errorReports.add(body);
                return message(1, "ok");
            case "user_anonymous.php":
                anonymousUsers.add(body);
                return message(1, "ok");
            case "stations_pls.php":
                return message(1, "ok");
            default:
                return null;
        }
    }

    /** One page of a station list; success 0 (with the paging keys) past the last page. */
    private JsonObject page(JsonArray all, Map<String, String> body) {
        int current;
        try {
            current = Integer.parseInt(body.getOrDefault("curentpage", "1"));
        } catch (NumberFormatException e) {
            current = 1;
        }
        int total = Math.max(1, (all.size() + pageSize - 1) / pageSize);
        JsonArray items = new JsonArray();
        for (int i = (current - 1) * pageSize; current >= 1 && i < Math.min(all.size(), current * pageSize); i++) {
            items.add(all.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", items.size() > 0 ? 1 : 0);
        reply.addProperty("curentpage", current);
        reply.addProperty("totalpages", total);
        reply.add("data", items);
        return reply;
    }

    /** Countries, genres, languages or networks with the number of stations in each. */
    private JsonArray groups(String listKey, String nameKey, String stationKey, String langKey, String imageKey) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(listKey)) {
            JsonObject g = e.getAsJsonObject();
            String name = str(g, nameKey);
            JsonObject item = new JsonObject();
            item.addProperty("total_radio_stations", String.valueOf(stations(s -> str(s, stationKey).equals(name)).size()));
            item.addProperty(nameKey, name);
            item.addProperty(langKey, str(g, langKey));
            item.addProperty(imageKey, str(g, imageKey));
            list.add(item);
        }
        return list;
    }

    private static JsonObject listReply(JsonArray list, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", list.size() > 0 ? 1 : 0);
        if (message != null) {
            reply.addProperty("message", list.size() > 0 ? message : "No data found");
        }
        reply.add("data", list);
        return reply;
    }

    private static JsonObject message(int success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        return reply;
    }

    /** The stations of the user's country, else every station. */
    private JsonArray localOrAll(String cc) {
        JsonArray local = stations(s -> str(s, "cc").equalsIgnoreCase(cc == null ? "" : cc));
        return local.size() > 0 ? local : stations(s -> true);
    }

    private JsonArray stations(Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("stations")) {
            if (test.test(e.getAsJsonObject())) {
                out.add(visible(e.getAsJsonObject()));
            }
        }
        return out;
    }

    private static JsonArray filter(JsonArray list, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonArray first(JsonArray list, int n) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(n, list.size()); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** A station as replies carry it: the seven keys only. */
    private static JsonObject visible(JsonObject station) {
        JsonObject out = new JsonObject();
        for (String key : STATION_KEYS) {
            out.addProperty(key, str(station, key));
        }
        return out;
    }

    private JsonObject findStation(String id) {
        for (JsonElement e : data.getAsJsonArray("stations")) {
            if (str(e.getAsJsonObject(), "st_id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findCountry(String cc) {
        for (JsonElement e : data.getAsJsonArray("countries")) {
            if (str(e.getAsJsonObject(), "cc").equalsIgnoreCase(cc)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
