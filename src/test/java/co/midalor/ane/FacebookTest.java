/*
 * Checks the extension's Facebook functions by calling each one first while signed out and then
 * after loginWithProvider with Facebook. That login makes MidaLor sign in as the data's Facebook
 * account, store a token for Facebook and set it as the current Facebook access token. Results
 * come back as status events under the code passed as the last argument, except for
 * contactsGetThisApp, which returns its array directly.
 */
package co.midalor.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREArray;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FacebookTest extends ExtensionTestBase {
    @Test
    public void contactsUsingThisAppAreMarkedFacebookWhenFacebookListsThem() throws Exception {
        call("loginWithProvider", "Facebook", "login");
        call("contactsUpdateThisApp", "update");
        // event() takes every pending event, so the login event is dropped here and exactly one
        // update event must remain, with a null error.
        assertTrue(event("update").isNull("error"));
        call("getFacebookFriends", "friends");

        // The expected rows pin the order the extension returns: index 1 is rave-dee, whom
        // Facebook lists, and index 2 is an email contact that Facebook does not list.
        FREArray contacts = (FREArray) call("contactsGetThisApp");
        assertEquals(3, contacts.getLength());
        assertEquals("rave-dee", contacts.getObjectAt(1).getProperty("raveId").getAsString());
        assertTrue(contacts.getObjectAt(1).getProperty("isFacebook").getAsBool());
        assertFalse(contacts.getObjectAt(2).getProperty("isFacebook").getAsBool());
        assertTrue(contacts.getObjectAt(2).getProperty("isEmail").getAsBool());
    }

    @Test
    public void facebookFriendsNeedFacebookConnected() throws Exception {
        call("getFacebookFriends", "friends");
        JSONObject refused = event("friends");
        // Signed out there is no Facebook token, so the result carries an error and no friends key
        // at all.
        assertFalse(refused.isNull("error"));
        assertFalse(refused.has("friends"));

        call("loginWithProvider", "Facebook", "login");
        call("getFacebookFriends", "friends");
        JSONArray friends = event("friends").getJSONArray("friends");
        assertEquals(3, friends.length());
        assertEquals("fb-fay", friends.getJSONObject(2).getString("facebookId"));
        // For these friends, the picture URL is built from the friend's facebookId.
        assertEquals("http://graph.facebook.com/fb-fay/picture", friends.getJSONObject(2).getString("pictureURL"));
    }

    @Test
    public void invitableFriendsComeFromTheGraph() throws Exception {
        call("getFacebookInvitableFriends", "invitable");
        assertFalse(event("invitable").has("friends"));

        call("loginWithProvider", "Facebook", "login");
        call("getFacebookInvitableFriends", "invitable");
        JSONObject result = event("invitable");
        // has() is stricter than isNull(), so the error key must be absent and not merely null.
        assertFalse(result.has("error"));
        JSONObject gus = result.getJSONArray("friends").getJSONObject(0);
        assertEquals("inv-gus", gus.getString("facebookId"));
        // Unlike getFacebookFriends, this picture URL comes from the graph data rather than from
        // the id.
        assertEquals("https://example.com/gus.png", gus.getString("pictureURL"));
    }

    @Test
    public void sendFacebookRequestNeedsAToken() throws Exception {
        call("sendFacebookRequest", "fb-cai,fb-dee", "", "Come and play", "sent");
        List<JSONObject> refused = events("sent");
        // The two comma-separated ids give two events here.
        assertEquals(2, refused.size());
        assertFalse(refused.get(0).isNull("error"));

        call("loginWithProvider", "Facebook", "login");
        call("sendFacebookRequest", "fb-cai,fb-dee", "", "Come and play", "sent");
        for (JSONObject sent : events("sent")) {
            // Once signed in, each event is an empty object with no error key.
            assertEquals(0, sent.length());
        }
    }

    @Test
    public void incomingRequestIsAnsweredOnceThenDeleted() throws Exception {
        call("processIncomingFacebookRequest", "app://open?x=1&request_ids=req-1", "incoming");
        // Signed out, the answer is an empty object.
        assertEquals(0, event("incoming").length());

        call("loginWithProvider", "Facebook", "login");
        call("processIncomingFacebookRequest", "app://open?x=1&request_ids=req-1,req-2", "incoming");
        assertEquals("Come and play", event("incoming").getString("message"));
        call("processIncomingFacebookRequest", "app://open?x=1&request_ids=req-1", "incoming");
        // req-1 was answered by the call above, so a second lookup finds nothing; a link without
        // request_ids likewise gives an empty object.
        assertEquals(0, event("incoming").length());
        call("processIncomingFacebookRequest", "app://open?x=1", "incoming");
        assertEquals(0, event("incoming").length());
    }
}
