// Stand-in for the MidaLor BigFish scene pack (sign-in screens of a sign-in service, not to be had here):
// no screens; each scene ends at once through the MidaLor stand-in.
package co.midalor.bigfishscenepack;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

public final class BigFishScenePack {
    private static boolean initialized;

    public static void initializeScenePack(Context context) {
        initialized = true;
    }

    public static boolean isScenePackInitialized() {
        return initialized;
    }

    /** There is no other app here to share a session with, so this only needs the pack initialized. */
    public static void checkCrossAppLogin(RaveCompletionListener listener) {
        listener.onComplete(initialized ? null : new RaveException("The scene pack is not initialized"));
    }
}
