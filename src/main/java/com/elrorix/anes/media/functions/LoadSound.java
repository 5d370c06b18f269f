/*
 * Loads the sound named by the first argument through the context's Metronomer and returns the
 * integer id it gives, the same kind of id UnloadSound takes.
 */
package com.elrorix.anes.media.functions;

import android.annotation.TargetApi;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elrorix.anes.media.ExtensionContext;

@TargetApi(8)
public class LoadSound implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext soundsContext = (ExtensionContext) context;

        FREObject toReturn = null;

        try {
            String srcName = args[0].getAsString();
            int id = soundsContext.metronomer.loadSound(srcName);
            toReturn = FREObject.newObject(id);
        } catch (Exception e) {
            Log.i("ANE error", "Sound file not found!");
            Log.i("ANE error", e.getMessage());
        }

        return toReturn;
    }

}
