/*
 * Copies playback settings into the shared Metronomer's fields in the order left volume, right
 * volume, loop count and playback rate, and fixes priority at 1; it returns null.
 */
package com.elrorix.anes.media.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elrorix.anes.media.ExtensionContext;

public class SetSound implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext soundsContext = (ExtensionContext) context;

        try {
            float left = (float) args[0].getAsDouble();
            float right = (float) args[1].getAsDouble();
            int loopTimes = args[2].getAsInt();
            float playbackRate = (float) args[3].getAsDouble();

            // All four arguments are read before any field is written, so if one fails to read, no
            // setting changes and the error is swallowed.
            soundsContext.metronomer.leftVolume = left;
            soundsContext.metronomer.rightVolume = right;
            soundsContext.metronomer.loop = loopTimes;
            soundsContext.metronomer.priority = 1;
            soundsContext.metronomer.rate = playbackRate;

        } catch (Exception e) {
        }
        return null;
    }

}
