package co.midalor.ane;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does AIR's part under Robolectric. It loads the extension, hands its context an Activity and runs the
 * calls file named by -Dcalls (default example/calls.txt), one call a line: the function name, then its arguments
 * as a JSON array. Run it as {@code mvn -q test -Dtest=AirHost -Dcalls=FILE -Dstubs.data=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.stream = System.out;
        ANECompat extension = new ANECompat();
        extension.initialize();
        FREContext context = extension.createContext("");
        context.setActivity(activity);
        Map<String, FREFunction> functions = context.getFunctions();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] call = line.split("\\s+", 2);
            System.out.println("> " + line);
            if (!functions.containsKey(call[0])) {
                System.out.println("  no such function (AIR throws an ArgumentError)");
                continue;
            }
            FREObject result = call(functions, context, call[0], new JSONArray(call.length > 1 ? call[1] : "[]"));
            System.out.println("  returned " + result);
            for (String[] event : context.takeStatusEvents()) {
                System.out.println("  event " + event[0] + " " + event[1]);
            }
        }
        context.dispose();
        extension.dispose();
    }

    /** Calls a registered function as AIR does, its strings, booleans and ints made FREObjects. */
    static FREObject call(Map<String, FREFunction> functions, FREContext context, String name, JSONArray args)
            throws Exception {
        FREFunction function = functions.get(name);
        if (function == null) {
            throw new IllegalArgumentException("no function " + name);
        }
        FREObject[] objects = new FREObject[args.length()];
        for (int i = 0; i < objects.length; i++) {
            Object arg = args.get(i);
            objects[i] = arg instanceof Boolean ? FREObject.newObject((Boolean) arg)
                    : arg instanceof Integer ? FREObject.newObject((Integer) arg) : FREObject.newObject((String) arg);
        }
        return function.call(context, objects);
    }
}
