package pushserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sydefen.utils.RC4_Base64_encode_decode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the two push servers, on 127.0.0.1. The legacy alarm-set API (POST
 * /pda_mao_api.php, RC4 + Base64 JSON answered with "re") keeps each phone token's bells with
 * their alarm type and on/off flag. The token API (POST /alarm_set.php, JSON) keeps each phone's
 * FCM token and bells. GET /registrations shows both. Registrations live in memory.
 * Run: java -cp target/classes:<dependencies> pushserver.PushServer [port], default 8089.
 */
public class PushServer {
    /** Legacy API: phone token -> bell gid -> {devname, alarmtype, flag}. */
    public final Map<String, Map<String, JsonObject>> legacy = new LinkedHashMap<>();
    /** Token API: phone id -> {account, active, tokens, bells: gid -> {dev_name, alarm_type}}. */
    public final Map<String, JsonObject> tokenPhones = new LinkedHashMap<>();
    private final HttpServer server;

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pda_mao_api.php", this::legacyApi);
        server.createContext("/alarm_set.php", this::tokenApi);
        server.createContext("/registrations", exchange -> reply(exchange, 200, registrations()));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void legacyApi(HttpExchange exchange) throws IOException {
        RC4_Base64_encode_decode codec = new RC4_Base64_encode_decode();
        int re;
        try {
            JsonObject bean = JsonParser.parseString(codec.decode2(body(exchange))).getAsJsonObject();
            Map<String, JsonObject> bells = legacy.computeIfAbsent(bean.get("token").getAsString(), t -> new LinkedHashMap<>());
            JsonArray list = bean.has("dlist") ? bean.getAsJsonArray("dlist") : new JsonArray();
            for (JsonElement element : list) {
                JsonObject device = element.getAsJsonObject();
                bells.put(device.get("devno").getAsString(), device);
            }
            re = 1;
        } catch (RuntimeException e) {
            re = -2;
        }
        reply(exchange, 200, codec.encode2("{\"re\":" + re + "}"));
    }

    private synchronized void tokenApi(HttpExchange exchange) throws IOException {
        JsonObject bean = JsonParser.parseString(body(exchange)).getAsJsonObject();
        JsonObject phone = tokenPhones.computeIfAbsent(bean.get("phone_imei").getAsString(), id -> {
            JsonObject p = new JsonObject();
            p.add("bells", new JsonObject());
            return p;
        });
        phone.add("account", bean.get("account"));
        if (bean.has("app_token_list") && bean.getAsJsonObject("app_token_list").size() > 0) {
            phone.add("tokens", bean.get("app_token_list"));
        }
        String act = bean.get("act_type").getAsString();
        phone.addProperty("active", !act.equals("2"));
        if (act.equals("2")) {
            phone.add("bells", new JsonObject());
        } else if (bean.has("dev_list")) {
            for (JsonElement element : bean.getAsJsonArray("dev_list")) {
                JsonObject device = element.getAsJsonObject();
                phone.getAsJsonObject("bells").add(device.get("dev_id").getAsString(), device);
            }
        }
        reply(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
    }

    private synchronized String registrations() {
        JsonObject all = new JsonObject();
        all.add("legacy", new Gson().toJsonTree(legacy));
        all.add("token", new Gson().toJsonTree(tokenPhones));
        return all.toString();
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new PushServer(port);
        System.out.println("push server stand-in on 127.0.0.1:" + port);
    }
}
