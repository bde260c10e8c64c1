// Stand-in for the Facebook SDK and its Graph server (a sign-in service and a server not to be had here):
// the Graph nodes are kept in memory: "graph" in the data that the MidaLor stand-in loads from -Dstubs.data (default stubs/server.json).
package com.facebook;

import android.os.Bundle;

import co.midalor.sdk.MidaLor;

import java.util.UUID;

import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers at once: there is no network here. */
    public void executeAsync() {
        GraphResponse response;
        try {
            response = execute();
        } catch (Exception e) {
            response = new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    /** GET answers a node (only the named "fields" when given), DELETE removes it, POST adds one from the parameters. */
    private GraphResponse execute() throws Exception {
        if (accessToken == null) {
            throw new FacebookException("No access token");
        }
        JSONObject graph = MidaLor.data.getJSONObject("graph");
        if (httpMethod == HttpMethod.POST) {
            JSONObject node = new JSONObject().put("id", UUID.randomUUID().toString());
            for (String key : parameters.keySet()) {
                node.put(key, JSONObject.wrap(parameters.get(key)));
            }
            graph.put(node.getString("id"), node);
            return new GraphResponse(new JSONObject().put("id", node.getString("id")), null);
        }
        JSONObject node = graph.optJSONObject(graphPath);
        if (node == null) {
            throw new FacebookException("Unknown node " + graphPath);
        }
        if (httpMethod == HttpMethod.DELETE) {
            graph.remove(graphPath);
            return new GraphResponse(new JSONObject().put("success", true), null);
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null) {
            return new GraphResponse(node, null);
        }
        JSONObject answer = new JSONObject();
        for (String field : fields.split(",")) {
            answer.putOpt(field.trim(), node.opt(field.trim()));
        }
        return new GraphResponse(answer, null);
    }
}
