// Stand-in for the MidaLor sign-in SDK (a sign-in service, not to be had here): no server;
// the state is kept in memory and seeded from the data file named by -Dstubs.data (default stubs/server.json).
package co.midalor.sdk;

public class RaveException extends Exception {
    public RaveException(String message) {
        super(message);
    }
}
