package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game's server (the base URL of net.ApiServices). It answers shopApi/list (page,
 * pageSize, type: 0 for all groups, else one group type), shopApi/recommendList and
 * shopApi/recommendDetails (id, page, pageSize) in the envelope {"c":200,"m":"","d":...} that
 * net.ApiCallback decodes, built from a data folder: catalogue.json (the pictures and the
 * features) and pictures/ (the picture files), which it serves at the URLs it puts in
 * resourcesUrl and url. A request it can't answer gets "c":500 and the reason in "m".
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=gameserver.GameServer -Dexec.args="PORT [DATA_DIR]"
 */
public class GameServer {
    private final HttpServer server;
    private final File pictureDir;
    private final JsonArray pictures;
    private final JsonArray features;

    private GameServer(HttpServer server, File dataDir) throws IOException {
        this.server = server;
        this.pictureDir = new File(dataDir, "pictures");
        try (Reader reader = new FileReader(new File(dataDir, "catalogue.json"))) {
            JsonObject catalogue = new JsonParser().parse(reader).getAsJsonObject();
            pictures = catalogue.getAsJsonArray("pictures");
            features = catalogue.getAsJsonArray("features");
        }
    }

    /**
     * Serves dataDir on the loopback address at port (0 takes a free one).
     */
    public static GameServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final GameServer gameServer = new GameServer(http, dataDir);
        http.createContext("/", exchange -> {
            try {
                gameServer.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        http.start();
        return gameServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/pictures/")) {
            File file = new File(pictureDir, path.substring("/pictures/".length()));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, Files.readAllBytes(file.toPath()));
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            JsonElement data;
            if (path.equals("/shopApi/list")) {
                int type = Integer.parseInt(query.get("type"));
                JsonArray found = new JsonArray();
                for (JsonElement picture : pictures) {
                    if (type == 0 || picture.getAsJsonObject().get("groupType").getAsInt() == type) {
                        found.add(picture(picture.getAsJsonObject(), base));
                    }
                }
                data = page(found, query);
            } else if (path.equals("/shopApi/recommendList")) {
                JsonArray found = new JsonArray();
                for (JsonElement element : features) {
                    JsonObject feature = element.getAsJsonObject().deepCopy();
                    JsonArray ids = feature.remove("pictures").getAsJsonArray();
                    feature.addProperty("url", base + "pictures/" + feature.remove("preview").getAsString());
                    if (feature.get("type").getAsInt() == 1) {
                        feature.add("mData", picture(pictureById(ids.get(0).getAsInt()), base));
                    }
                    found.add(feature);
                }
                data = found;
            } else if (path.equals("/shopApi/recommendDetails")) {
                int id = Integer.parseInt(query.get("id"));
                JsonArray found = null;
                for (JsonElement feature : features) {
                    if (feature.getAsJsonObject().get("id").getAsInt() == id) {
                        found = new JsonArray();
                        for (JsonElement pictureId : feature.getAsJsonObject().getAsJsonArray("pictures")) {
                            found.add(picture(pictureById(pictureId.getAsInt()), base));
                        }
                    }
                }
                if (found == null) {
                    throw new IllegalArgumentException("no feature " + id);
                }
                data = page(found, query);
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            envelope.put("c", 200);
            envelope.put("m", "");
            envelope.put("d", data);
        } catch (RuntimeException e) {
            envelope.put("c", 500);
            envelope.put("m", String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, new Gson().toJson(envelope).getBytes("UTF-8"));
    }

    /**
     * A catalogue picture as the app's beans read it: its file becomes resourcesUrl.
     */
    private static JsonObject picture(JsonObject entry, String base) {
        JsonObject picture = entry.deepCopy();
        picture.addProperty("resourcesUrl", base + "pictures/" + picture.remove("file").getAsString());
        return picture;
    }

    private JsonObject pictureById(int id) {
        for (JsonElement picture : pictures) {
            if (picture.getAsJsonObject().get("id").getAsInt() == id) {
                return picture.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no picture " + id);
    }

    /**
     * Page numbers start at 1; a page past the end is empty.
     */
    private static JsonArray page(JsonArray all, Map<String, String> query) {
        int page = Integer.parseInt(query.get("page"));
        int pageSize = Integer.parseInt(query.get("pageSize"));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < all.size() && i < page * pageSize; i++) {
            result.add(all.get(i));
        }
        return result;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server-data");
        GameServer server = start(port, dataDir);
        System.out.println("Game server stand-in: " + server.baseUrl() + " (data: " + dataDir + ")");
        System.out.println("Point the app at it with -Dapi.base.url=" + server.baseUrl());
    }
}
