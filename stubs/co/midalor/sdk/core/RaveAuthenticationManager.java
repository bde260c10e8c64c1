// Stand-in for the MidaLor sign-in SDK (a sign-in service, not to be had here): no server;
// the state is kept in memory and seeded from the data file named by -Dstubs.data (default stubs/server.json).
package co.midalor.sdk.core;

import co.midalor.sdk.RaveException;

import java.util.HashMap;
import java.util.Map;

public class RaveAuthenticationManager {
    public interface RaveReadinessListener {
        void onComplete(boolean ready, RaveException exception);
    }

    /** Each connected provider's token; MidaLor adds and drops them. */
    public final Map<String, String> tokens = new HashMap<>();

    public void checkReadinessOf(String provider, RaveReadinessListener listener) {
        listener.onComplete(tokens.containsKey(provider), null);
    }

    public String getCurrentTokenFrom(String provider) {
        return tokens.get(provider);
    }
}
