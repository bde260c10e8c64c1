// Stand-in for the MidaLor sign-in SDK (a sign-in service, not to be had here): no server;
// the state is kept in memory and seeded from the data file named by -Dstubs.data (default stubs/server.json).
package co.midalor.sdk.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** A contact of the data file: its "user", its kinds and its ids at other providers. */
public class RaveContact {
    private final JSONObject json;

    public RaveContact(JSONObject json) {
        this.json = json;
    }

    public RaveUser getUser() {
        return new RaveUser(json.optJSONObject("user"));
    }

    public String getRaveId() {
        return getUser().getRaveId();
    }

    public String getDisplayName() {
        return getUser().getDisplayName();
    }

    public boolean isFacebook() {
        return json.optBoolean("facebook");
    }

    public boolean isGooglePlus() {
        return json.optBoolean("googlePlus");
    }

    public boolean isMidaLor() {
        return json.optBoolean("midaLor");
    }

    public boolean isEmail() {
        return json.optBoolean("email");
    }

    /** Provider name to this contact's id there. */
    public Map<String, String> getExternalIds() {
        Map<String, String> ids = new HashMap<>();
        JSONObject external = json.optJSONObject("externalIds");
        if (external != null) {
            for (Iterator<String> it = external.keys(); it.hasNext(); ) {
                String provider = it.next();
                ids.put(provider, external.optString(provider));
            }
        }
        return ids;
    }
}
