// Stand-in for the app's backend server: a small HTTP server (JDK com.sun.net.httpserver, on
// 127.0.0.1 only, a free port) serving the endpoints the app calls from the JSON data a run gives
// it. Each area's <Area>Endpoints.register adds its handlers; a handler gets the request's JSON
// body and the mutable data, and returns the JSON reply. Unknown paths answer 404.
package com.ralvodor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    public interface Handler {
        JsonElement handle(JsonObject params, JsonObject data) throws Exception;
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Handler> handlers = new HashMap<>();

    private BackendServer(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server over the given data (a JSON object; null or empty for none). */
    public static BackendServer start(String dataJson) {
        try {
            JsonObject data = dataJson == null || dataJson.trim().isEmpty() ? new JsonObject()
                    : JsonParser.parseString(dataJson).getAsJsonObject();
            BackendServer s = new BackendServer(data);
            // One line per area:
            MainEndpoints.register(s);
            LiveEndpoints.register(s);
            ClassEndpoints.register(s);
            UserEndpoints.register(s);
            WriteEndpoints.register(s);
            PushEndpoints.register(s);
            NotifyEndpoints.register(s);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code;
        String reply;
        Handler handler = handlers.get(exchange.getRequestURI().getPath());
        if (handler == null) {
            code = 404;
            reply = "{\"errcode\":404,\"errmsg\":\"not found\"}";
        } else {
            try {
                String body = read(exchange.getRequestBody());
                JsonObject params = body.trim().isEmpty() ? new JsonObject()
                        : JsonParser.parseString(body).getAsJsonObject();
                synchronized (data) {
                    reply = String.valueOf(handler.handle(params, data));
                }
                code = 200;
            } catch (Exception e) {
                code = 500;
                JsonObject error = new JsonObject();
                error.addProperty("errcode", 500);
                error.addProperty("errmsg", String.valueOf(e));
                reply = error.toString();
            }
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
