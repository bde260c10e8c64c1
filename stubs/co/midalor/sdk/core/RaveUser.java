// Stand-in for the MidaLor sign-in SDK (a sign-in service, not to be had here): no server;
// the state is kept in memory and seeded from the data file named by -Dstubs.data (default stubs/server.json).
package co.midalor.sdk.core;

import org.json.JSONObject;

/** A user of the data file, or a guest. */
public class RaveUser {
    private final JSONObject json;

    public RaveUser(JSONObject json) {
        this.json = json;
    }

    public boolean isGuest() {
        return json.optBoolean("isGuest");
    }

    public String getRaveId() {
        return get("raveId");
    }

    public String getDisplayName() {
        return get("displayName");
    }

    public String getRealName() {
        return get("realName");
    }

    public String getUsername() {
        return get("username");
    }

    public String getEmail() {
        return get("email");
    }

    public String getPictureURL() {
        return get("pictureURL");
    }

    public String getFacebookId() {
        return get("facebookId");
    }

    public String getGooglePlusId() {
        return get("googlePlusId");
    }

    public String getTwitterId() {
        return get("twitterId");
    }

    public String getThirdPartyId() {
        return get("thirdPartyId");
    }

    private String get(String name) {
        return json.isNull(name) ? null : json.optString(name);
    }
}
