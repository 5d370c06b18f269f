/*
 * Creates the Metronomer for the calling context and stores it there, replacing any earlier one;
 * it must run before the other metronome functions and always returns null.
 */
package com.elrorix.anes.media.functions;

import android.annotation.SuppressLint;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elrorix.anes.media.ExtensionContext;
import com.elrorix.media.Metronomer;

@SuppressLint("NewApi")
public class Initialize implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext soundsContext = (ExtensionContext) context;
        soundsContext.metronomer = new Metronomer(context);
        return null;
    }

}
