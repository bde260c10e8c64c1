// Stand-in for the MidaLor BigFish scene pack (sign-in screens of a sign-in service, not to be had here):
// no screens; each scene ends at once through the MidaLor stand-in.
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;

import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCallbackResult;

abstract class StandInScene {
    protected BigFishSignUpListener listener;

    StandInScene(Activity activity) {
    }

    public void setListener(BigFishSignUpListener listener) {
        this.listener = listener;
    }

    public abstract void show();

    /** Signs in as the data's account of that provider and ends the scene with the outcome. */
    void signInWith(String provider) {
        MidaLor.loginWith(provider, ex -> listener.onSceneComplete(
                ex == null ? RaveCallbackResult.RESULT_SUCCESSFUL : RaveCallbackResult.RESULT_ERROR, null, ex));
    }
}
