// Stand-in for the MidaLor sign-in SDK (a sign-in service, not to be had here): no server;
// the state is kept in memory and seeded from the data file named by -Dstubs.data (default stubs/server.json).
package co.midalor.sdk.login;

import co.midalor.sdk.RaveException;

public interface RaveLoginStatusListener {
    enum RaveLoginStatus {
        LOGGED_IN, LOGGED_OUT
    }

    void onLoginStatusChanged(RaveLoginStatus status, RaveException exception);
}
