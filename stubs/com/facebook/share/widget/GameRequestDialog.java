// Stand-in for the Facebook SDK and its Graph server (a sign-in service and a server not to be had here):
// the Graph nodes are kept in memory, seeded from "graph" in the data file named by -Dstubs.data (default stubs/server.json).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

/** No dialog is drawn: the request is sent as soon as it is shown. */
public class GameRequestDialog {
    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public static boolean canShow() {
        return FacebookSdk.isInitialized();
    }

    /** A game request needs a message. */
    public boolean canShow(GameRequestContent content) {
        return content.getMessage() != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /** Adds the request to the graph as a new node with its message and recipients. */
    public void show(GameRequestContent content) {
        Bundle parameters = new Bundle();
        parameters.putString("message", content.getMessage());
        parameters.putStringArrayList("recipients", new ArrayList<>(content.getRecipients()));
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", parameters, HttpMethod.POST, response -> {
            if (response.getError() != null) {
                callback.onError(new FacebookException(response.getError().getErrorUserMessage()));
            } else {
                callback.onSuccess(new Result(response.getJSONObject().optString("id")));
            }
        }).executeAsync();
    }
}
