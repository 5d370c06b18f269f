// Stand-in for the AIR runtime's Java API (AIR supplies the real class on a device).
// Status events print as "event <code> <level>" and are kept in events for the host and the tests.
package com.adobe.fre;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FREContext {

    public final List<String> events = new CopyOnWriteArrayList<String>();
    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** Called by the host (AIR) before any function runs. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Thread-safe: timer and reader threads call it as well as the main thread. */
    public void dispatchStatusEventAsync(String code, String level) {
        // AIR sends a StatusEvent to ActionScript; this stub only records and prints it.
        String event = code + " " + level;
        events.add(event);
        System.out.println("event " + event);
    }
}
