// Stand-in for the Facebook SDK and its Graph server (a sign-in service and a server not to be had here):
// the Graph nodes are kept in memory, seeded from "graph" in the data file named by -Dstubs.data (default stubs/server.json).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final FacebookRequestError error;

    public GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{GraphResponse " + (error != null ? error : json) + "}";
    }
}
