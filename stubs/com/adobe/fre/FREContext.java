// Stand-in for the Adobe AIR runtime's FREContext (the host program is not to be had here).
// The host hands it the Activity; status events are kept in order for the host to read.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
    private Activity activity;
    private final List<String[]> statusEvents = new ArrayList<>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        statusEvents.add(new String[] {code, level});
    }

    /** The status events dispatched since the last call, as {code, level}, oldest first. */
    public List<String[]> takeStatusEvents() {
        List<String[]> events = new ArrayList<>(statusEvents);
        statusEvents.clear();
        return events;
    }
}
