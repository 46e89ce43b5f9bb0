/*
 * Replacement of the app's server, for the tests and the start here. It answers the three calls of
 * connection.API and serves the image files, from wallpapers.json and images/ beside it and from the
 * calls made since it started.
 */
package wallpaperserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WallpaperServer {

    private static final File HOME = new File("stubs/server");

    private final Gson gson = new Gson();
    private final Map<Long, JsonObject> wallpapers = new HashMap<>();
    // wallpaper id -> serial -> rating, a later rating of the same serial replacing the earlier one
    private final Map<Long, Map<String, JsonObject>> ratings = new HashMap<>();
    private final HttpServer http;

    /** Starts on a free loopback port. */
    public WallpaperServer() throws IOException {
        JsonArray data = gson.fromJson(new String(Files.readAllBytes(new File(HOME, "wallpapers.json").toPath()), StandardCharsets.UTF_8), JsonArray.class);
        for (JsonElement e : data) {
            JsonObject w = e.getAsJsonObject();
            Map<String, JsonObject> byserial = new LinkedHashMap<>();
            for (JsonElement r : w.remove("ratings").getAsJsonArray()) {
                byserial.put(r.getAsJsonObject().get("serial").getAsString(), r.getAsJsonObject());
            }
            wallpapers.put(w.get("id").getAsLong(), w);
            ratings.put(w.get("id").getAsLong(), byserial);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The stored wallpaper, with its counters as they stand now. */
    public synchronized JsonObject wallpaper(long id) {
        return wallpapers.get(id);
    }

    public synchronized Map<String, JsonObject> ratings(long id) {
        return ratings.get(id);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        if (ex.getRequestURI().getQuery() != null) {
            for (String pair : ex.getRequestURI().getQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        if (path.startsWith("/uploads/wallpaper/")) {
            File f = new File(HOME, "images/" + new File(path).getName());
            if (f.isFile()) {
                send(ex, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "failed");
        if (path.equals("/services/getWallpaperDetails")) {
            JsonObject w = wallpaper(parseId(query.get("id")));
            if (w != null) {
                long id = w.get("id").getAsLong();
                if ("1".equals(query.get("eligible"))) {
                    w.addProperty("total_view", w.get("total_view").getAsLong() + 1);
                }
                JsonObject shown = w.deepCopy();
                JsonArray tags = shown.remove("tags").getAsJsonArray();
                JsonArray categories = shown.remove("categories").getAsJsonArray();
                double sum = 0;
                for (JsonObject r : ratings.get(id).values()) sum += r.get("rating").getAsDouble();
                shown.addProperty("avg_rate", ratings.get(id).isEmpty() ? 0 : sum / ratings.get(id).size());
                JsonObject mine = ratings.get(id).get(query.get("serial"));
                answer.addProperty("status", "success");
                answer.add("wallpaper", shown);
                answer.add("tags", tags);
                answer.add("categories", categories);
                answer.add("rating", mine == null ? JsonNull.INSTANCE : mine);
            }
        } else if (path.equals("/services/submitRating")) {
            JsonObject r = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            Map<String, JsonObject> byserial = r == null || !r.has("wallpaper_id") || !r.has("serial") ? null : ratings.get(r.get("wallpaper_id").getAsLong());
            if (byserial != null) {
                byserial.put(r.get("serial").getAsString(), r);
                answer.addProperty("status", "success");
                answer.add("rating", r);
            }
        } else if (path.equals("/services/download")) {
            JsonObject w = wallpaper(parseId(query.get("id")));
            if (w != null) {
                w.addProperty("total_download", w.get("total_download").getAsLong() + 1);
                answer.addProperty("status", "success");
            }
        }
        send(ex, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
