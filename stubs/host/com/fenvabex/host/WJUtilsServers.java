package com.fenvabex.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import static com.fenvabex.host.StandInServer.JSON;

/**
 * Stand-in for the servers wj.utils.WJUtils asks at start (part of StandInServer): the update check
 * (version-upgrade.../upgrade_info), the praise ("five star") reward params (mgapi.../five_star_info) and the review
 * status (review-status.../review/status/v1). Each answer is computed from the request and the "wjutils" section of
 * standin-data.json.
 */
final class WJUtilsServers {

    /** POST {bundle_id, channel, version_code}: rt 0 and the newer version with its APK url, else rt 1. */
    static StandInServer.Reply upgrade(StandInServer server, StandInServer.Received r) throws Exception {
        JsonNode request = JSON.readTree(r.body);
        JsonNode latest = server.data().path("wjutils").path("upgrade").path(request.path("bundle_id").asText());
        long version = latest.path("version_code").asLong();
        if (version <= request.path("version_code").asLong()) {
            return StandInServer.Reply.json(JSON.createObjectNode().put("rt", 1));
        }
        String info = JSON.createObjectNode().put("version_code", version)
                .put("url", server.url("/files/" + latest.path("apk").asText())).toString();
        return StandInServer.Reply.json(JSON.createObjectNode().put("rt", 0).put("upgrade_info", info));
    }

    /** GET ?appId&channel: act 1 and the params kept for that app and channel, else act 0. */
    static StandInServer.Reply fiveStar(StandInServer server, StandInServer.Received r) throws Exception {
        JsonNode data = server.data().path("wjutils").path("five_star").path(r.param("appId")).path(r.param("channel"));
        ObjectNode answer = JSON.createObjectNode().put("act", data.isMissingNode() ? 0 : 1);
        return StandInServer.Reply.json(data.isMissingNode() ? answer : answer.put("data", data.toString()));
    }

    /** GET ?appId&channel&appVersion: act 0 (under review) when that version is listed for review, else act 1. */
    static StandInServer.Reply review(StandInServer server, StandInServer.Received r) throws Exception {
        JsonNode versions = server.data().path("wjutils").path("review").path(r.param("appId")).path(r.param("channel"));
        boolean inReview = false;
        for (JsonNode v : versions) {
            inReview |= v.asText().equals(r.param("appVersion"));
        }
        return StandInServer.Reply.json(JSON.createObjectNode().put("act", inReview ? 0 : 1));
    }
}
