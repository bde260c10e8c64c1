// Stand-in for the MidaLor sign-in SDK (a sign-in service, not to be had here): no server;
// the state is kept in memory and seeded from the data file named by -Dstubs.data (default stubs/server.json).
package co.midalor.sdk.core;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;

/**
 * Answers at once from the "contacts" array in MidaLor.data instead of a server;
 * updateAllUsingThisApplication keeps the contacts that have a raveId, and fetchExternalFrom keeps
 * its result for getFacebook only when the provider is "Facebook".
 */
public class RaveContactsManager {
    public enum RaveContactsFilter {
        INCLUDE_ALL
    }

    public interface RaveContactsListener {
        void onComplete(List<RaveContact> contacts, RaveException exception);
    }

    private List<RaveContact> usingThisApplication = new ArrayList<>();
    private List<RaveContact> facebook = new ArrayList<>();

    public void updateAllUsingThisApplication(RaveCompletionListener listener) {
        usingThisApplication = contacts(contact -> contact.getRaveId() != null);
        listener.onComplete(null);
    }

    public List<RaveContact> getAllUsingThisApplication() {
        return usingThisApplication;
    }

    public List<RaveContact> getFacebook() {
        return facebook;
    }

    public void fetchExternalFrom(String provider, RaveContactsFilter filter, RaveContactsListener listener) {
        if (!MidaLor.isPluginReady(provider)) {
            listener.onComplete(null, new RaveException(provider + " is not connected"));
            return;
        }
        List<RaveContact> found = contacts(contact -> contact.getExternalIds().containsKey(provider));
        if (provider.equals("Facebook")) {
            facebook = found;
        }
        listener.onComplete(found, null);
    }

    static List<RaveContact> contacts(Predicate<RaveContact> wanted) {
        List<RaveContact> found = new ArrayList<>();
        JSONArray all = MidaLor.data.optJSONArray("contacts");
        for (int i = 0; i < all.length(); i++) {
            RaveContact contact = new RaveContact(all.optJSONObject(i));
            if (wanted.test(contact)) {
                found.add(contact);
            }
        }
        return found;
    }
}
