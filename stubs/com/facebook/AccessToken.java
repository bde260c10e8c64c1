// Stand-in for the Facebook SDK and its Graph server (a sign-in service and a server not to be had here):
// the Graph nodes are kept in memory, seeded from "graph" in the data file named by -Dstubs.data (default stubs/server.json).
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    @Override
    public String toString() {
        return "{AccessToken " + token + "}";
    }
}
