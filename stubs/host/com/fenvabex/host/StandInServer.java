package com.fenvabex.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvabex.network.http.HttpUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import okio.Okio;

/**
 * Stand-in for the servers the project talks to (the fixed `.example` hosts: tracking, promotion, ads, update
 * check, ...), for tests and the start command. A plain HTTP server on 127.0.0.1 and a free port; start() points
 * HttpUtils' server setting (system property {@value HttpUtils#SERVER_PROPERTY}) at it, so requests to any host
 * arrive here with their path, query and original Host header. It records every request and answers through the
 * handler registered for the longest matching path prefix, computing the answer from the request and from
 * standin-data.json (beside this file).
 *
 * Built-in endpoints: /echo/... (answers "METHOD path?query" and the body), /status/{code} (answers that code),
 * /files/{name} (the bytes of a file named in the data), /fileinfo/{name} (that file's JSON description).
 * An area adds its endpoints by a register(prefix, handler) line in the constructor (or in its test), with the
 * handler in its own class here and its data in its own section of standin-data.json.
 */
public final class StandInServer {

    /** Answers one request; the path prefix it was registered for is in request.path too. */
    public interface Handler {
        Reply handle(Received request) throws Exception;
    }

    /** A request as the server received it. */
    public static final class Received {
        public final String method, host, path, query;
        public final Headers headers;
        public final byte[] body;

        Received(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            host = headers.getFirst("Host");
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            body = Okio.buffer(Okio.source(exchange.getRequestBody())).readByteArray();
        }

        /** "method hostpath?query" */
        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query);
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The decoded value of a query parameter, or null. */
        public String param(String name) throws IOException {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (URLDecoder.decode(kv[0], "UTF-8").equals(name)) {
                    return kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                }
            }
            return null;
        }
    }

    /** An answer: status code, content type and body. */
    public static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Reply text(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object value) throws IOException {
            return new Reply(200, "application/json; charset=utf-8", JSON.writeValueAsBytes(value));
        }

        /** A PNG picture of that size in one colour (0xRRGGBB). */
        public static Reply png(int width, int height, int rgb) throws IOException {
            int[] pixels = new int[width * height];
            Arrays.fill(pixels, rgb);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Reply(200, "image/png", png.toByteArray());
        }
    }

    public static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final String base;
    private final JsonNode data;
    private final TreeMap<String, Handler> handlers = new TreeMap<>();
    private final List<Received> received = new ArrayList<>();
    /** The tracking endpoints and the events they accepted. */
    public final TrackingEndpoints tracking;

    private StandInServer() throws IOException {
        data = JSON.readTree(StandInServer.class.getResource("standin-data.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        register("/echo/", r -> Reply.text(200, r.method + " " + r.path + "?" + r.query + "\n" + r.text()));
        register("/status/", r -> Reply.text(Integer.parseInt(r.path.substring(8)), "status " + r.path.substring(8)));
        register("/files/", r -> file(r.path.substring(7), false));
        register("/fileinfo/", r -> file(r.path.substring(10), true));
        register("/ad_management/", new AdServer(this));
        tracking = new TrackingEndpoints(data);
        register("/v2/event_pre", tracking).register("/v2/event_custom", tracking).register("/v2/promo", tracking);
        register("/v1/track", tracking);
        register("/v3/config", new ConfigEndpoint(data.path("config")));
        new PromoEndpoints(this);
        register("/upgrade_info", r -> WJUtilsServers.upgrade(this, r));
        register("/ad_management/app/five_star_info", r -> WJUtilsServers.fiveStar(this, r));
        register("/review_app/app/review/status/v1", r -> WJUtilsServers.review(this, r));
    }

    private String previousSetting;

    /** Starts a server on a free port and points the server setting at it. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.server.start();
        s.previousSetting = System.getProperty(HttpUtils.SERVER_PROPERTY);
        System.setProperty(HttpUtils.SERVER_PROPERTY, s.base);
        return s;
    }

    /** Stops the server and puts the server setting back as it was before start(). */
    public void stop() {
        if (previousSetting == null) {
            System.clearProperty(HttpUtils.SERVER_PROPERTY);
        } else {
            System.setProperty(HttpUtils.SERVER_PROPERTY, previousSetting);
        }
        server.stop(0);
    }

    /** Adds an endpoint: requests whose path starts with pathPrefix go to handler (longest prefix wins). */
    public StandInServer register(String pathPrefix, Handler handler) {
        synchronized (handlers) {
            handlers.put(pathPrefix, handler);
        }
        return this;
    }

    /** The data file's tree (standin-data.json); each area reads its own section. */
    public JsonNode data() {
        return data;
    }

    /** This server's absolute URL for a path, e.g. for links put in answers. */
    public String url(String path) {
        return base + path;
    }

    /** Every request received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** A file named in the data: its bytes ("text" repeated up to "size"), or its description. */
    private Reply file(String name, boolean info) throws IOException {
        JsonNode file = data.path("files").path(name);
        if (!file.isObject()) {
            return Reply.text(404, "no such file " + name);
        }
        int size = file.path("size").asInt();
        if (info) {
            return Reply.json(JSON.createObjectNode().put("name", name).put("size", size).put("url", url("/files/" + name)));
        }
        byte[] text = file.path("text").asText().getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = text[i % text.length];
        }
        return new Reply(200, "application/octet-stream", bytes);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Received request = new Received(exchange);
            synchronized (received) {
                received.add(request);
            }
            Handler handler = null;
            synchronized (handlers) {
                for (String prefix : handlers.descendingKeySet()) {
                    if (request.path.startsWith(prefix)) {
                        handler = handlers.get(prefix);
                        break;
                    }
                }
            }
            reply = handler == null ? Reply.text(404, "no endpoint for " + request.path) : handler.handle(request);
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
