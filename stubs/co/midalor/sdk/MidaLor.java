// Stand-in for the MidaLor sign-in SDK (a sign-in service, not to be had here): no server;
// the state is kept in memory and seeded from the data file named by -Dstubs.data (default stubs/server.json).
package co.midalor.sdk;

import android.app.Activity;

import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.sdk.login.RaveLoginStatusListener.RaveLoginStatus;

import com.facebook.AccessToken;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one sign-in session in static fields and reads its accounts once from the JSON file named
 * by stubs.data. Signing in (as a guest or with that data's account for a provider) or signing out
 * replaces the user and issues a fresh random session token, or none when signed out. It also
 * clears every provider token. It then tells the login listener before the caller's completion
 * listener. Connecting adds a random provider token, and for Facebook it also sets the current
 * AccessToken.
 */
public final class MidaLor {
    /** The stand-in's server data: its "accounts" and "contacts". */
    public static final JSONObject data = load();
    public static final RaveUsersManager usersManager = new RaveUsersManager();
    public static final RaveContactsManager contactsManager = new RaveContactsManager();
    public static final RaveAuthenticationManager authenticationManager = new RaveAuthenticationManager();

    private static final Progress progress = new Progress();
    private static RaveLoginStatusListener loginListener;
    private static RaveUser currentUser;
    private static String sessionToken;

    /** No progress indicator is shown here, so there is nothing to dismiss. */
    public static final class Progress {
        public void dismiss() {
        }
    }

    private static JSONObject load() {
        try {
            return new JSONObject(Files.readString(Paths.get(System.getProperty("stubs.data", "stubs/server.json"))));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the stand-in data", e);
        }
    }

    public static void setLoginListener(RaveLoginStatusListener listener) {
        loginListener = listener;
    }

    public static void onStart(Activity activity) {
        if (currentUser == null && RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
            startSession(newGuest());
        }
        tellListener();
    }

    public static void loginWith(String provider, RaveCompletionListener listener) {
        JSONObject account = account(provider);
        if (account == null) {
            listener.onComplete(new RaveException("No " + provider + " account to sign in with"));
            return;
        }
        startSession(new RaveUser(account));
        connect(provider);
        tellListener();
        listener.onComplete(null);
    }

    public static void loginAsGuest(RaveCompletionListener listener) {
        startSession(newGuest());
        tellListener();
        listener.onComplete(null);
    }

    public static void logOut(RaveCompletionListener listener) {
        startSession(null);
        tellListener();
        listener.onComplete(null);
    }

    public static void connectTo(String provider, RaveCompletionListener listener) {
        if (currentUser == null) {
            listener.onComplete(new RaveException("Nobody is signed in"));
        } else if (account(provider) == null) {
            listener.onComplete(new RaveException("No " + provider + " account to connect"));
        } else {
            connect(provider);
            listener.onComplete(null);
        }
    }

    public static boolean isPluginReady(String provider) {
        return authenticationManager.getCurrentTokenFrom(provider) != null;
    }

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    public static boolean isLoggedInAsGuest() {
        return currentUser != null && currentUser.isGuest();
    }

    public static boolean isAnonymous() {
        return currentUser == null || currentUser.isGuest();
    }

    public static RaveUser getCurrentUser() {
        return currentUser;
    }

    public static Progress getProgress() {
        return progress;
    }

    /** The signed-in session's token, or null: what RaveUsersManager.fetchAccessToken answers. */
    public static String sessionToken() {
        return sessionToken;
    }

    /** Starts a session for the user (none for null), dropping every provider connection. */
    private static void startSession(RaveUser user) {
        currentUser = user;
        sessionToken = user == null ? null : UUID.randomUUID().toString();
        authenticationManager.tokens.clear();
        AccessToken.setCurrentAccessToken(null);
    }

    private static void connect(String provider) {
        String token = UUID.randomUUID().toString();
        authenticationManager.tokens.put(provider, token);
        if (provider.equals("Facebook")) {
            AccessToken.setCurrentAccessToken(new AccessToken(token));
        }
    }

    private static RaveUser newGuest() {
        return new RaveUser(new JSONObject(Map.of("raveId", UUID.randomUUID().toString(), "isGuest", true)));
    }

    private static JSONObject account(String provider) {
        JSONArray accounts = data.optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (provider.equals(accounts.optJSONObject(i).optString("provider"))) {
                return accounts.optJSONObject(i);
            }
        }
        return null;
    }

    private static void tellListener() {
        if (loginListener != null) {
            loginListener.onLoginStatusChanged(currentUser != null ? RaveLoginStatus.LOGGED_IN : RaveLoginStatus.LOGGED_OUT, null);
        }
    }
}
