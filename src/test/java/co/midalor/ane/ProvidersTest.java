/*
 * Checks that provider readiness follows MidaLor's token map. A provider counts as ready only once
 * a token is stored for it. loginWithProvider stores one for the provider signed in with, and
 * connectToProvider stores one for another provider, but only while someone is signed in.
 */
package co.midalor.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class ProvidersTest extends ExtensionTestBase {
    @Test
    public void readinessSaysWhetherTheProviderIsConnected() throws Exception {
        call("loginWithProvider", "Facebook", "login");
        assertTrue(call("isProviderReady", "Facebook").getAsBool());
        // BigFish has no token because signing in with Facebook connects only Facebook.
        assertFalse(call("isProviderReady", "BigFish").getAsBool());

        call("checkProviderReadiness", "Facebook", "ready");
        JSONObject ready = event("ready");
        assertTrue(ready.getBoolean("ready"));
        // The event carries readiness both as a boolean and as the string status.
        assertEquals("true", ready.getString("status"));
        call("checkProviderReadiness", "BigFish", "ready");
        assertEquals("false", event("ready").getString("status"));
    }

    @Test
    public void connectToProviderNeedsSomeoneSignedIn() throws Exception {
        call("connectToProvider", "BigFish", "connect");
        JSONObject refused = event("connect");
        assertFalse(refused.getBoolean("connected"));
        assertFalse(refused.isNull("error"));

        call("loginAsGuest", "guest");
        call("connectToProvider", "BigFish", "connect");
        assertTrue(event("connect").getBoolean("connected"));
        assertTrue(call("isProviderReady", "BigFish").getAsBool());
    }
}
