/*
 * Stops the shared Metronomer; any exception, including one from a missing Metronomer when
 * initialize has not run, is printed and the function returns null.
 */
package com.elrorix.anes.media.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elrorix.anes.media.ExtensionContext;

public class StopMetronome implements FREFunction {

    private ExtensionContext mContext;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        mContext = (ExtensionContext) context;
        try {
            mContext.metronomer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
