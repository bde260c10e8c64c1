/*
 * Checks sign-in and settings through the extension against MidaLor's in-memory session: init,
 * guest and provider logins, logout, the login and account scenes, and the cross-app permission
 * check. Each test starts signed out with AutoGuestLogin off, so a test that needs the setting on
 * turns it on itself.
 */
package co.midalor.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import co.midalor.sdk.RaveSettings;

import org.json.JSONObject;
import org.junit.Test;

public class SessionTest extends ExtensionTestBase {
    private static final String AUTO_GUEST = RaveSettings.General.AutoGuestLogin;

    @Test
    public void initSendsItsFirstStatusToItsCodeAndLaterOnesToLoginStatus() throws Exception {
        call("init", "ready");
        // init's answer comes from MidaLor.onStart telling the login listener; signed out with
        // AutoGuestLogin off, loggedIn is false.
        assertFalse(event("ready").getBoolean("loggedIn"));
        call("loginWithProvider", "Facebook", "login");
        // After init has answered, the status change that loginWith reports to the listener
        // arrives under loginStatus rather than under the login code.
        assertTrue(event("loginStatus").getBoolean("loggedIn"));
    }

    @Test
    public void initWithAutoGuestLoginSignsInAGuest() throws Exception {
        call("setSettingBoolean", AUTO_GUEST, true);
        call("init", "ready");
        // Nobody is signed in and the setting is on, so onStart starts a guest session before
        // telling the listener.
        assertTrue(event("ready").getBoolean("loggedIn"));
        assertTrue(call("isLoggedInAsGuest").getAsBool());
        // isLoggedIn stays false for a guest, so it counts only non-guest sign-ins.
        assertFalse(call("isLoggedIn").getAsBool());
    }

    @Test
    public void settingsAreSetByNameAndAWrongTypeLeavesThemAsTheyWere() throws Exception {
        call("setSettingString", AUTO_GUEST, "true");
        assertTrue(RaveSettings.getAsBoolean(AUTO_GUEST));
        // Stored values are read through String.valueOf and parseBoolean, so the string true reads
        // true and the integer 0 reads false.
        call("setSettingInteger", AUTO_GUEST, 0);
        assertFalse(RaveSettings.getAsBoolean(AUTO_GUEST));
        call("setSettingBoolean", AUTO_GUEST, "true");
        // A string where a boolean is expected is ignored, so the setting keeps the integer 0 and
        // still reads false.
        assertFalse(RaveSettings.getAsBoolean(AUTO_GUEST));
    }

    @Test
    public void loginAsGuestIsRefusedWhileAutoGuestLoginIsOn() throws Exception {
        call("loginAsGuest", "guest");
        assertTrue(event("guest").isNull("error"));
        assertTrue(call("isLoggedInAsGuest").getAsBool());

        call("setSettingBoolean", AUTO_GUEST, true);
        call("loginAsGuest", "guest");
        JSONObject refused = event("guest");
        assertEquals("Cannot login as guest when AutoGuestLogin enabled", refused.getString("error"));
        // loggedIn stays true because the guest signed in above is still the current user.
        assertTrue(refused.getBoolean("loggedIn"));
    }

    @Test
    public void loginWithProviderSignsInOrFailsForAProviderWithNoAccount() throws Exception {
        call("loginWithProvider", "Facebook", "login");
        JSONObject loggedIn = event("login");
        assertTrue(loggedIn.getBoolean("loggedIn"));
        assertTrue(loggedIn.isNull("error"));
        assertTrue(call("isLoggedIn").getAsBool());

        call("loginWithProvider", "Nowhere", "login");
        assertFalse(event("login").getBoolean("loggedIn"));
        // MidaLor.loginWith fails before starting a session when the data has no account for the
        // provider, so the Facebook user rave-ana stays signed in.
        assertEquals("rave-ana", call("getCurrentUser").getProperty("raveId").getAsString());
    }

    @Test
    public void loginWithBigFishGoesThroughItsScene() throws Exception {
        // LoginThirdPartyScene ends by signing in with BigFish, so rave-ben is the data's BigFish
        // account.
        call("loginWithProvider", "BigFish", "login");
        JSONObject result = event("login");
        assertTrue(result.getBoolean("accountCreated"));
        assertTrue(result.getBoolean("loggedIn"));
        assertFalse(result.getBoolean("canceled"));
        assertEquals("rave-ben", call("getCurrentUser").getProperty("raveId").getAsString());
    }

    @Test
    public void logoutSignsOutAndDropsConnections() throws Exception {
        call("loginWithProvider", "Facebook", "login");
        call("logout", "out");
        assertTrue(event("out").isNull("error"));
        assertFalse(call("isLoggedIn").getAsBool());
        // Logout starts an empty session, which clears every provider token, so Facebook reads as
        // not ready.
        assertFalse(call("isProviderReady", "Facebook").getAsBool());
    }

    @Test
    public void loginSceneSignsInWithTheFirstAccount() throws Exception {
        // RaveLoginScene signs in with the provider of the data's first account.
        call("showLoginScene", "scene");
        JSONObject result = event("scene");
        assertTrue(result.getBoolean("loggedIn"));
        assertFalse(result.getBoolean("canceled"));
        assertTrue(call("isLoggedIn").getAsBool());
    }

    @Test
    public void accountSceneNeedsSomeoneSignedIn() throws Exception {
        call("showAccountScene", "account");
        // RaveAccountInfoScene ends with an error when nobody is signed in and as canceled when
        // someone is.
        assertFalse(event("account").isNull("error"));

        call("loginAsGuest", "guest");
        call("showAccountScene", "account");
        JSONObject closed = event("account");
        assertTrue(closed.getBoolean("canceled"));
        assertFalse(closed.getBoolean("signedOut"));
        assertTrue(closed.isNull("error"));
    }

    @Test
    public void crossAppLoginReportsTheStoragePermission() throws Exception {
        call("init", "ready");
        call("checkCrossAppLoginPermissions", "permissions");
        JSONObject denied = event("permissions");
        assertFalse(denied.getBoolean("permissionsGranted"));
        // Robolectric grants no permissions unless asked, so the check reports false without an
        // error until WRITE_EXTERNAL_STORAGE is granted below.
        assertTrue(denied.isNull("error"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("checkCrossAppLoginPermissions", "permissions");
        assertTrue(event("permissions").getBoolean("permissionsGranted"));
    }
}
