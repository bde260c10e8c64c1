// Stand-in for the MidaLor sign-in SDK (a sign-in service, not to be had here): no server;
// the state is kept in memory and seeded from the data file named by -Dstubs.data (default stubs/server.json).
package co.midalor.sdk.core;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

import org.json.JSONArray;

public class RaveUsersManager {
    /** The current user is the data's own record, so reloading it finds it as it is. */
    public void updateCurrent(RaveCompletionListener listener) {
        listener.onComplete(MidaLor.getCurrentUser() == null ? new RaveException("Nobody is signed in") : null);
    }

    /** An account's or a contact's user, or null. */
    public RaveUser getUserById(String raveId) {
        JSONArray accounts = MidaLor.data.optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (raveId.equals(accounts.optJSONObject(i).opt("raveId"))) {
                return new RaveUser(accounts.optJSONObject(i));
            }
        }
        List<RaveContact> contacts = RaveContactsManager.contacts(contact -> raveId.equals(contact.getRaveId()));
        return contacts.isEmpty() ? null : contacts.get(0).getUser();
    }

    public void updateUserById(String raveId, RaveCompletionListener listener) {
        listener.onComplete(getUserById(raveId) == null ? new RaveException("No user " + raveId) : null);
    }

    public void fetchAccessToken(AccessTokenListener listener) {
        String token = MidaLor.sessionToken();
        listener.onComplete(token, token == null ? new RaveException("Nobody is signed in") : null);
    }
}
