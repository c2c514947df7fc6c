package com.fenvabex.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ad servers of com.fenvabex.fm.ads (paths under /ad_management/app/): the ad-management server
 * (ad_manage_info, sdk/ad_ids/v0_00, per channel) and the ad API server (api/ad_request: an iFlytek-style ad whose
 * urls point back here), with the ad's impression/click/download beacons (api/beacon/...), landing page
 * (api/landing), creative image (api/creative), GDT-style download link (api/dstlink) and APK (api/apk/...).
 * Answers are computed from the request and the "ads" section of standin-data.json; StandInServer records every
 * request, beacons included.
 */
final class AdServer implements StandInServer.Handler {
    private static final String BASE = "/ad_management/app/";

    private final StandInServer server;

    AdServer(StandInServer server) {
        this.server = server;
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Received r) throws Exception {
        JsonNode ads = server.data().path("ads");
        String path = r.path.substring(BASE.length());
        if (path.equals("ad_manage_info") || path.equals("sdk/ad_ids/v0_00")) {
            String channel = path.equals("ad_manage_info") ? r.param("channel") : r.param("channelId");
            JsonNode answer = ads.path(path.equals("ad_manage_info") ? "manage" : "ids").path(String.valueOf(channel));
            return answer.isMissingNode() ? StandInServer.Reply.text(404, "channel not served: " + channel)
                    : StandInServer.Reply.json(answer);
        }
        if (path.equals("api/ad_request")) {
            return adRequest(ads, StandInServer.JSON.readTree(r.body));
        }
        if (path.startsWith("api/beacon/")) {
            return StandInServer.Reply.text(200, "ok");
        }
        if (path.startsWith("api/apk/")) {
            byte[] apk = new byte[ads.path("apkSize").asInt()];
            byte[] text = ("PK " + path.substring(8) + " ").getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < apk.length; i++) {
                apk[i] = text[i % text.length];
            }
            return new StandInServer.Reply(200, "application/vnd.android.package-archive", apk);
        }
        JsonNode unit = ads.path("units").path(String.valueOf(r.param("ad")));
        if (unit.isMissingNode()) {
            return StandInServer.Reply.text(404, "no ad " + r.param("ad"));
        }
        switch (path) {
            case "api/landing":
                String title = unit.path("title").asText();
                return new StandInServer.Reply(200, "text/html; charset=utf-8", ("<html><head><title>" + title
                        + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            case "api/creative":
                return creative(unit);
            case "api/dstlink":
                ObjectNode answer = StandInServer.JSON.createObjectNode().put("ret", 0);
                answer.putObject("data").put("dstlink", api("apk/" + unit.path("package_name").asText() + ".apk"))
                        .put("clickid", "click-" + r.param("ad") + "-" + r.param("app"));
                return StandInServer.Reply.json(answer);
            default:
                return StandInServer.Reply.text(404, "no endpoint " + r.path);
        }
    }

    private String api(String path) {
        return server.url(BASE + "api/" + path);
    }

    /** The ad for the request's adtype (ban, inter, splash), or ret 1 when there is none or a field is missing. */
    private StandInServer.Reply adRequest(JsonNode ads, JsonNode request) throws Exception {
        for (String field : new String[]{"adtype", "pkgname", "appver", "os", "dvw", "dvh", "ts"}) {
            if (request.path(field).asText().isEmpty()) {
                return StandInServer.Reply.json(StandInServer.JSON.createObjectNode().put("ret", 1).put("msg", "missing " + field));
            }
        }
        String adtype = request.path("adtype").asText();
        JsonNode unit = ads.path("units").path(adtype);
        if (unit.isMissingNode()) {
            return StandInServer.Reply.json(StandInServer.JSON.createObjectNode().put("ret", 1).put("msg", "no ad for " + adtype));
        }
        String query = "?ad=" + adtype + "&app=" + request.path("pkgname").asText();
        int downloadType = unit.path("download_type").asInt();
        String landing = !"download".equals(unit.path("adtype").asText()) ? api("landing" + query)
                : downloadType == 1 ? api("dstlink" + query) : api("apk/" + unit.path("package_name").asText() + ".apk");
        ObjectNode answer = StandInServer.JSON.createObjectNode().put("ret", 0).put("msg", "ok");
        ObjectNode ad = answer.putObject("ad").put("rc", 70200).put("batch_cnt", 1).putArray("batch_ma").addObject()
                .put("adtype", unit.path("adtype").asText()).put("title", unit.path("title").asText())
                .put("image", api("creative" + query)).put("landing_url", landing)
                .put("package_name", unit.path("package_name").asText(null)).put("download_type", downloadType);
        for (String beacon : new String[]{"impr", "click", "downstart", "downsucc"}) {
            String name = beacon.startsWith("down") ? "inst_" + beacon + "_url" : beacon + "_url";
            ad.putArray(name).add(api("beacon/" + beacon + query));
        }
        return StandInServer.Reply.json(answer);
    }

    /** A PNG of the unit's size and colour. */
    private static StandInServer.Reply creative(JsonNode unit) throws Exception {
        return StandInServer.Reply.png(unit.path("width").asInt(), unit.path("height").asInt(),
                Integer.parseInt(unit.path("color").asText().substring(1), 16));
    }
}
