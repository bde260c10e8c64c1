// Stand-in for the MidaLor sign-in SDK (a sign-in service, not to be had here): no server;
// the state is kept in memory and seeded from the data file named by -Dstubs.data (default stubs/server.json).
package co.midalor.sdk;

import java.util.HashMap;
import java.util.Map;

public final class RaveSettings {
    public static final class General {
        public static final String AutoGuestLogin = "General.AutoGuestLogin";
    }

    private static final Map<String, Object> values = new HashMap<>();

    public static void set(String name, Object value) {
        values.put(name, value);
    }

    /** An unset setting reads false. */
    public static boolean getAsBoolean(String name) {
        return Boolean.parseBoolean(String.valueOf(values.get(name)));
    }
}
