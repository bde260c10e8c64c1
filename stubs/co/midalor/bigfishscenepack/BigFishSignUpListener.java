// Stand-in for the MidaLor BigFish scene pack (sign-in screens of a sign-in service, not to be had here):
// no screens; each scene ends at once through the MidaLor stand-in.
package co.midalor.bigfishscenepack;

import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveException;

public interface BigFishSignUpListener {
    void onSceneComplete(RaveCallbackResult result, BigFishSignUpData signUpData, RaveException exception);
}
