// Stand-in for the MidaLor BigFish scene pack (sign-in screens of a sign-in service, not to be had here):
// no screens; each scene ends at once through the MidaLor stand-in.
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;

import co.midalor.sdk.MidaLor;

public class RaveLoginScene extends StandInScene {
    public RaveLoginScene(Activity activity) {
        super(activity);
    }

    /** Signs in with the data's first account. */
    @Override
    public void show() {
        signInWith(MidaLor.data.optJSONArray("accounts").optJSONObject(0).optString("provider"));
    }
}
