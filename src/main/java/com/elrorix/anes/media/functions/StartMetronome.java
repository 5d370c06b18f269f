/*
 * Sets the tempo, section and tap count on the shared Metronomer and starts it, reading all three
 * values from the arguments first.
 */
package com.elrorix.anes.media.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.elrorix.anes.media.ExtensionContext;

public class StartMetronome implements FREFunction {

    private ExtensionContext mContext;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        mContext = (ExtensionContext) context;
        try {
            float tempo = (float) args[0].getAsDouble();
            int section = args[1].getAsInt();
            int tap = args[2].getAsInt();
            // A wrong argument type is printed and skips both setTempo and start; the function
            // always returns null.
            mContext.metronomer.setTempo(tempo, section, tap);
            mContext.metronomer.start();
        } catch (IllegalStateException | FRETypeMismatchException | FREInvalidObjectException | FREWrongThreadException e) {
            e.printStackTrace();
        }
        return null;
    }
}
