package com.fenvabex.host;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the two tracking servers: usage statistics (track.example /v2/event_pre, /v2/event_custom, /v2/promo;
 * header sign = MD5 hex of body + app key, the key for the body's appId from the "tracking" section of
 * standin-data.json) and promotion tracking (promote.example /v1/track; sign = MD5 hex of body + the body's appId).
 * An event with a good sign is recorded with its path and JSON body and answered 200; a bad sign answers 403.
 */
public final class TrackingEndpoints implements StandInServer.Handler {

    /** An accepted event. */
    public static final class Event {
        public final String path;
        public final JsonNode body;

        Event(String path, JsonNode body) {
            this.path = path;
            this.body = body;
        }

        public String get(String field) {
            return body.path(field).asText(null);
        }
    }

    private final JsonNode appKeys;
    private final List<Event> events = new ArrayList<>();

    TrackingEndpoints(JsonNode data) {
        appKeys = data.path("tracking").path("appKeys");
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Received request) throws Exception {
        JsonNode body = StandInServer.JSON.readTree(request.body);
        String appId = body.path("appId").asText();
        String key = request.path.startsWith("/v2/") ? appKeys.path(appId).asText(null) : appId;
        byte[] digest = MessageDigest.getInstance("MD5").digest((request.text() + key).getBytes(StandardCharsets.UTF_8));
        if (key == null || !String.format("%032x", new BigInteger(1, digest)).equals(request.header("sign"))) {
            return StandInServer.Reply.text(403, "bad sign");
        }
        synchronized (events) {
            events.add(new Event(request.path, body));
        }
        return StandInServer.Reply.json(StandInServer.JSON.createObjectNode().put("code", 0));
    }

    /** The accepted events whose path starts with the given prefix, oldest first. */
    public List<Event> events(String pathPrefix) {
        List<Event> list = new ArrayList<>();
        synchronized (events) {
            for (Event event : events) {
                if (event.path.startsWith(pathPrefix)) {
                    list.add(event);
                }
            }
        }
        return list;
    }
}
