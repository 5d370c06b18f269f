/*
 * Sends named events with a string payload to the ActionScript side through an FREContext's
 * asynchronous status events; trace uses the fixed name "trace".
 */
package com.elrorix.midi.util;

import com.adobe.fre.FREContext;

public class JAVA2AS {
    private FREContext _context;

    public JAVA2AS(FREContext nContext) {
        this._context = nContext;
    }

    public static void call(FREContext context, String eventName, String eventParam) {
        context.dispatchStatusEventAsync(eventName, eventParam);
    }

    public static void trace(FREContext context, String arg) {
        context.dispatchStatusEventAsync("trace", arg);
    }

    /**
     * Instance form of call, bound to the context given at construction.
     */
    public void callAS(String eventName, String eventParam) {
        _context.dispatchStatusEventAsync(eventName, eventParam);
    }
}
