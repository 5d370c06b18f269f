/*
 * Builds the name-to-function table that is looked up when the calling side invokes this context.
 * It also holds the one Metronomer that the metronome functions share through it.
 */
package com.elrorix.anes.media;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elrorix.anes.media.functions.Initialize;
import com.elrorix.anes.media.functions.LoadSound;
import com.elrorix.anes.media.functions.SetSound;
import com.elrorix.anes.media.functions.StartMetronome;
import com.elrorix.anes.media.functions.StopMetronome;
import com.elrorix.anes.media.functions.UnloadSound;
import com.elrorix.media.Metronomer;

import java.util.HashMap;
import java.util.Map;

public class ExtensionContext extends FREContext {

    private HashMap<String, FREFunction> functionMaps;
    /**
     * Null until "initialize" runs; every other function in the table dereferences it.
     */
    public Metronomer metronomer;

    @Override
    public void dispose() {
        functionMaps = null;
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Each call builds a fresh map of new function objects.
        functionMaps = new HashMap<String, FREFunction>();
        functionMaps.put("initialize", new Initialize());
        functionMaps.put("loadSound", new LoadSound());
        functionMaps.put("setSound", new SetSound());
        functionMaps.put("unloadSound", new UnloadSound());

        functionMaps.put("startMetronome", new StartMetronome());
        functionMaps.put("stopMetronome", new StopMetronome());

        return functionMaps;
    }

}
