package com.fenvabex.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvabex.host.StandInServer.Received;
import com.fenvabex.host.StandInServer.Reply;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import static com.fenvabex.host.StandInServer.JSON;

/**
 * Stand-in for the promotion server (libpromo Constants' host): the more-games, interstitial and "guess you like"
 * data, computed from the "promo" section of standin-data.json and the request (installList leaves out the installed
 * games, landOrPort picks the pictures), "don't show again" (that udid then gets no "guess you like" data), and the
 * media and pages the data names: one-colour PNG pictures, placeholder videos, plain pages.
 */
final class PromoEndpoints {

    private final StandInServer server;
    private final JsonNode promo;
    private final Set<String> notPopUdids = new HashSet<>();

    PromoEndpoints(StandInServer server) {
        this.server = server;
        promo = server.data().path("promo");
        server.register("/v1/moregame", this::moreGame)
                .register("/v1/inter", this::inter)
                .register("/v1/associated", this::associated)
                .register("/v1/associated/not_pop", this::notPop)
                .register("/promo/media/", this::media)
                .register("/promo/page/", r -> Reply.text(200, "page of " + r.path.substring(12)));
    }

    /** PromoteMoreGameData: each list of "moregame" with its games' items, the button icons. */
    private Reply moreGame(Received r) throws IOException {
        JsonNode request = JSON.readTree(r.body);
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode bigIcons = answer.putArray("bigIcons");
        ArrayNode smallIcons = answer.putArray("smallIcons");
        for (Iterator<String> it = promo.path("moregame").fieldNames(); it.hasNext(); ) {
            String list = it.next();
            ArrayNode items = answer.putArray(list);
            for (JsonNode appId : promo.path("moregame").path(list)) {
                if (!installed(request, appId.asText())) {
                    ObjectNode item = item(appId.asText(), request).put("index", items.size());
                    items.add(list.endsWith("PoolData") ? item.put("groupId", list.substring(0, 1).toUpperCase()) : item);
                }
            }
        }
        for (Iterator<String> it = promo.path("games").fieldNames(); it.hasNext(); ) {
            String appId = it.next();
            bigIcons.add(media(appId + "_big.png"));
            if (smallIcons.size() < 3) {
                smallIcons.add(media(appId + "_small.png"));
            }
        }
        return Reply.json(answer);
    }

    /** PromoteInterstitialData: the first game of "inter.apps" not installed. */
    private Reply inter(Received r) throws IOException {
        JsonNode request = JSON.readTree(r.body);
        for (JsonNode appId : promo.path("inter").path("apps")) {
            if (!installed(request, appId.asText())) {
                ObjectNode answer = item(appId.asText(), request).put("materialType", "vid");
                answer.setAll((ObjectNode) promo.path("inter").path("video"));
                return Reply.json(answer);
            }
        }
        return Reply.text(404, "no interstitial");
    }

    /** PromoteVideoAttachData: the games of "associated.apps" not installed and the more-games picture. */
    private Reply associated(Received r) throws IOException {
        JsonNode request = JSON.readTree(r.body);
        synchronized (notPopUdids) {
            if (notPopUdids.contains(request.path("udid").asText())) {
                return Reply.text(404, "not shown again on this device");
            }
        }
        ObjectNode answer = JSON.createObjectNode().put("ifShowReNotPop", true);
        String shape = shape(request);
        answer.putObject("moreGamePic").put("name", "moregame_" + shape).put("url", media("moregame_" + shape + ".png"));
        ArrayNode table = answer.putArray("tableData");
        for (JsonNode appId : promo.path("associated").path("apps")) {
            if (!installed(request, appId.asText())) {
                table.add(item(appId.asText(), request));
            }
        }
        return Reply.json(answer);
    }

    private Reply notPop(Received r) throws IOException {
        synchronized (notPopUdids) {
            notPopUdids.add(JSON.readTree(r.body).path("udid").asText());
        }
        return Reply.text(200, "ok");
    }

    private Reply media(Received r) throws IOException {
        String name = r.path.substring(13);
        if (name.endsWith(".png")) { // a square icon or a picture of its orientation
            boolean land = name.endsWith("_land.png"), port = name.endsWith("_port.png");
            int game = 0;
            for (Iterator<String> it = promo.path("games").fieldNames(); it.hasNext() && !name.startsWith(it.next() + "_"); ) {
                game++;
            }
            // a hue a game (its place in the data; the more-games picture the last), icons paler than pictures
            float hue = (float) game / (promo.path("games").size() + 1);
            return Reply.png(land ? 320 : port ? 180 : 96, land ? 180 : port ? 320 : 96,
                    Color.HSBtoRGB(hue, land || port ? 0.7f : 0.4f, 0.85f) & 0xffffff);
        }
        return new Reply(200, "video/mp4", ("stand-in video " + name).getBytes(StandardCharsets.UTF_8));
    }

    /** An app's item: names from the data, link by link type, media on this server, pictures for the orientation. */
    private ObjectNode item(String appId, JsonNode request) {
        JsonNode game = promo.path("games").path(appId);
        String linkType = game.path("linkType").asText();
        String link = "app".equals(linkType) ? "market://details?id=" + appId
                : "download".equals(linkType) ? server.url("/files/game.apk") : server.url("/promo/page/" + appId);
        ObjectNode item = JSON.createObjectNode().put("appId", appId).put("appName", game.path("appName").asText())
                .put("desc", game.path("desc").asText()).put("icon", media(appId + "_icon.png"))
                .put("linkType", linkType).put("appLink", link).put("isNew", game.path("isNew").asBoolean());
        String picture = appId + "_" + shape(request);
        item.putObject("materials").put("name", picture).put("pic", media(picture + ".png"))
                .put("vid", media(appId + ".mp4")).put("desc", game.path("desc").asText());
        return item;
    }

    private static boolean installed(JsonNode request, String appId) {
        for (JsonNode installed : request.path("installList")) {
            if (installed.asText().equals(appId)) {
                return true;
            }
        }
        return false;
    }

    private static String shape(JsonNode request) {
        return "LAND".equals(request.path("landOrPort").asText()) ? "land" : "port";
    }

    private String media(String name) {
        return server.url("/promo/media/" + name);
    }
}
