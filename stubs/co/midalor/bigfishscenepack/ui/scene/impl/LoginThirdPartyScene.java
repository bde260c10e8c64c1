// Stand-in for the MidaLor BigFish scene pack (sign-in screens of a sign-in service, not to be had here):
// no screens; each scene ends at once through the MidaLor stand-in.
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;

public class LoginThirdPartyScene extends StandInScene {
    public LoginThirdPartyScene(Activity activity) {
        super(activity);
    }

    @Override
    public void show() {
        signInWith("BigFish");
    }
}
