/*
 * Checks the user functions. The access token and the current user follow MidaLor's session, while
 * getUser and updateUser take a raveId, and an unknown one gives an empty object or an error.
 */
package co.midalor.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREObject;

import org.json.JSONObject;
import org.junit.Test;

public class UsersTest extends ExtensionTestBase {
    @Test
    public void accessTokenNeedsSomeoneSignedIn() throws Exception {
        call("getAccessToken", "token");
        JSONObject none = event("token");
        assertFalse(none.isNull("error"));
        // With no session, the token is JSON null alongside the error.
        assertTrue(none.isNull("accessToken"));

        call("loginAsGuest", "guest");
        call("getAccessToken", "token");
        JSONObject token = event("token");
        assertTrue(token.isNull("error"));
        // A guest session gets a fresh random token, so only that it is non-empty is checked.
        assertFalse(token.getString("accessToken").isEmpty());
    }

    @Test
    public void currentUserHasEveryFieldButAGuestOnlyItsIds() throws Exception {
        // Signed out, getCurrentUser gives an object with no raveId property rather than null.
        assertNull(call("getCurrentUser").getProperty("raveId"));

        call("loginWithProvider", "Facebook", "login");
        FREObject user = call("getCurrentUser");
        assertEquals("Ana", user.getProperty("displayName").getAsString());
        assertEquals("fb-ana", user.getProperty("facebookId").getAsString());
        assertFalse(user.getProperty("isGuest").getAsBool());

        call("loginAsGuest", "guest");
        FREObject guest = call("getCurrentUser");
        assertTrue(guest.getProperty("isGuest").getAsBool());
        assertFalse(guest.getProperty("raveId").getAsString().isEmpty());
        // A guest user is built from only a random raveId and isGuest, so it has no displayName.
        assertNull(guest.getProperty("displayName"));
    }

    @Test
    public void getUserFindsAContactOrGivesAnEmptyObject() throws Exception {
        assertEquals("Cai Wu", call("getUser", "rave-cai").getProperty("realName").getAsString());
        // An unknown raveId gives an empty object.
        assertNull(call("getUser", "rave-nobody").getProperty("raveId"));
    }

    @Test
    public void updateUserFailsForAnUnknownId() throws Exception {
        call("updateUser", "rave-dee", "update");
        assertTrue(event("update").isNull("error"));
        call("updateUser", "rave-nobody", "update");
        // An unknown raveId reports an error.
        assertFalse(event("update").isNull("error"));
    }
}
