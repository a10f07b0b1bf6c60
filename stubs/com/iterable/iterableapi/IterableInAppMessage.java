// Stand-in for the Iterable SDK's in-app message: its custom payload.
package com.iterable.iterableapi;

import org.json.JSONObject;

public class IterableInAppMessage {
    private final JSONObject customPayload;

    public IterableInAppMessage(JSONObject customPayload) {
        this.customPayload = customPayload;
    }

    public JSONObject getCustomPayload() {
        return customPayload;
    }
}
