package co.midalor.ane;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import co.midalor.sdk.RaveSettings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Loads the extension as AirHost does and calls its functions as ActionScript would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ExtensionTestBase {
    protected Activity activity;
    protected FREContext context;
    private Map<String, FREFunction> functions;

    @Before
    public void loadExtension() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ANECompat extension = new ANECompat();
        extension.initialize();
        context = extension.createContext("");
        context.setActivity(activity);
        functions = context.getFunctions();
        // The stand-ins keep their session for the whole run: each test starts signed out, AutoGuestLogin off.
        call("setSettingBoolean", RaveSettings.General.AutoGuestLogin, false);
        call("logout");
    }

    protected FREObject call(String name, Object... args) throws Exception {
        return AirHost.call(functions, context, name, new JSONArray(Arrays.asList(args)));
    }

    /** The status events dispatched under this code since the last look, as JSON; the others are dropped. */
    protected List<JSONObject> events(String code) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String[] event : context.takeStatusEvents()) {
            if (event[0].equals(code)) {
                found.add(new JSONObject(event[1]));
            }
        }
        return found;
    }

    /** The one status event dispatched under this code since the last look. */
    protected JSONObject event(String code) throws Exception {
        List<JSONObject> found = events(code);
        assertEquals("events under " + code, 1, found.size());
        return found.get(0);
    }
}
