package com.fenvabex.host;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Stand-in for the installer's config server (BaseCrackSdk.CONFIG_URL, /v3/config?appId=...): answers
 * {"<appId>": <that appId's entry in the "config" section of standin-data.json>}, or {} for an unknown appId.
 */
final class ConfigEndpoint implements StandInServer.Handler {
    private final JsonNode config;

    ConfigEndpoint(JsonNode config) {
        this.config = config;
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Received request) throws Exception {
        String appId = request.param("appId");
        JsonNode entry = appId == null ? null : config.get(appId);
        return StandInServer.Reply.json(entry == null ? StandInServer.JSON.createObjectNode()
                : StandInServer.JSON.createObjectNode().set(appId, entry));
    }
}
