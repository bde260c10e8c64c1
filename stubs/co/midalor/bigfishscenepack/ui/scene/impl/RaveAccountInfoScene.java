// Stand-in for the MidaLor BigFish scene pack (sign-in screens of a sign-in service, not to be had here):
// no screens; each scene ends at once through the MidaLor stand-in.
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveException;

public class RaveAccountInfoScene extends StandInScene {
    public RaveAccountInfoScene(Activity activity) {
        super(activity);
    }

    /** Shows the signed-in account and is closed at once; with nobody signed in there is nothing to show. */
    @Override
    public void show() {
        if (MidaLor.isLoggedIn()) {
            listener.onSceneComplete(RaveCallbackResult.RESULT_CANCELED, null, null);
        } else {
            listener.onSceneComplete(RaveCallbackResult.RESULT_ERROR, null, new RaveException("Nobody is signed in"));
        }
    }
}
