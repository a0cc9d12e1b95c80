// Stand-in for the app's API server (which can't be had): a small HTTP server on the loopback address that answers
// each "op" the app's request classes send, from seed.json beside it and from what earlier requests stored.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {

    /** An op's answer that the server refuses: {"code":1,"msg":message}. */
    public static class Refused extends Exception {
        public Refused(String message) {
            super(message);
        }
    }

    public interface Op {
        Object handle(Map<String, String> params) throws Exception;
    }

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final JsonObject seed;
    private final JsonObject state = new JsonObject();
    private final Map<String, Op> ops = new HashMap<String, Op>();

    private ApiServer(int port) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        state.add("user", seed.get("user").deepCopy());
        op("userinfo.getstudentinfo", new Op() {
            @Override
            public Object handle(Map<String, String> p) {
                return state.get("user");
            }
        });
        HomeworkOps.register(this);
        BookOps.register(this);
        WordsOps.register(this);
        SpeakingOps.register(this);
        SceneOps.register(this);
        MeOps.register(this);
        RestOps.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                if (exchange.getRequestURI().getPath().startsWith("/files/")) {
                    serveFile(exchange);
                } else {
                    answer(exchange);
                }
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public JsonObject seed() {
        return seed;
    }

    public JsonObject state() {
        return state;
    }

    public void op(String name, Op handler) {
        ops.put(name, handler);
    }

    /** The handler registered under an op name, or null. */
    Op handler(String name) {
        return ops.get(name);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = decode(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        Op handler = ops.get(params.get("op"));
        try {
            if (handler == null) {
                throw new Refused("unknown op " + params.get("op"));
            }
            Object data;
            synchronized (this) {
                data = handler.handle(params);
            }
            reply.addProperty("code", 0);
            reply.addProperty("msg", "ok");
            reply.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        } catch (Refused e) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", e.getMessage());
        } catch (Exception e) {
            reply.addProperty("code", 2);
            reply.addProperty("msg", String.valueOf(e));
        }
        send(exchange, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().toLowerCase();
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            send(exchange, "image/png", PlaceholderFiles.png());
        } else {
            send(exchange, "audio/wav", PlaceholderFiles.wav());
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> decode(String body) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
