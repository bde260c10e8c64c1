/*
 * Adobe AIR native extension entry point: createContext builds and initializes a context kept in a
 * static field that dispose clears, while static helpers log messages, exception stack traces and
 * map-to-JSON results.
 */
package co.midalor.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import java.util.Map;

import org.json.JSONObject;

public class ANECompat implements FREExtension {

    public static String TAG = "RaveANE";
    public static ANECompatContext context = null;

    public ANECompat() {
    }

    public void initialize() {

    }

    @Override
    public FREContext createContext(String extId) {
        // Each call replaces the static context, so only the newest one stays reachable through
        // this field.
        context = new ANECompatContext();
        context.initContext();

        return context;
    }

    @Override
    public void dispose() {
        context = null;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(Exception ex) {
        if (ex != null) {
            String errString = Log.getStackTraceString(ex);
            Log.e(TAG, "Exception " + errString);
        }
    }

    /**
     * The map is serialized by JSONObject's own rules.
     */
    public static String toJson(Map <String,Object> map) {
        JSONObject jsonObj = new JSONObject(map);
        String result = jsonObj.toString();
        log("JSON RESULT: " + result);
        return result;
    }
}
