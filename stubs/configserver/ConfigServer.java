/*
 * Stub config server: a small stand-in for the app's remote config server, which can't be had.
 * It answers the app's config lookup (POST /config/get with {"appSource", "channelName",
 * "configKey"}) from a JSON file of configs given at start:
 *   { "<config key>": { "configValue": "<text>", "status": 1 }, ... }
 * A known key gets {"code":200,"msg":"success","data":{"configKey","configValue","status"}},
 * an unknown one {"code":404,"msg":"config not found"} (no data).
 *
 * Start: java configserver.ConfigServer <configs.json> [port]   (port 8866 when left out,
 * the port of the app's default base URL, res/values/update.xml).
 */
package configserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ConfigServer {
    public static final int DEFAULT_PORT = 8866;

    /** One entry of the configs file. */
    static final class Config {
        String configValue;
        int status;
    }

    private ConfigServer() {
    }

    /** Reads the configs file and serves it on 127.0.0.1:port (0 = any free port). */
    public static HttpServer start(String configsFile, int port) throws IOException {
        Map<String, Config> configs;
        try (Reader in = Files.newBufferedReader(Paths.get(configsFile), StandardCharsets.UTF_8)) {
            configs = new Gson().fromJson(in, new TypeToken<LinkedHashMap<String, Config>>() { }.getType());
        }
        if (configs == null) {
            throw new IOException("no configs in " + configsFile);
        }
        Map<String, Config> known = configs;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config/get", exchange -> answer(exchange, known));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Map<String, Config> configs) throws IOException {
        try {
            JsonObject request;
            try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                request = new Gson().fromJson(in, JsonObject.class);
            } catch (RuntimeException e) {
                request = null;
            }
            String key = request != null && request.has("configKey") && !request.get("configKey").isJsonNull()
                    ? request.get("configKey").getAsString() : null;
            Config config = key == null ? null : configs.get(key);
            System.out.println("config server: " + request + " -> " + (config == null ? "404" : "200"));
            JsonObject body = new JsonObject();
            if (config == null) {
                body.addProperty("code", 404);
                body.addProperty("msg", "config not found");
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("configKey", key);
                data.addProperty("configValue", config.configValue);
                data.addProperty("status", config.status);
                body.addProperty("code", 200);
                body.addProperty("msg", "success");
                body.add("data", data);
            }
            send(exchange, 200, new Gson().toJson(body));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int httpStatus, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ConfigServer <configs.json> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        HttpServer server = start(args[0], port);
        System.out.println("config server: " + args[0] + " on http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }
}
