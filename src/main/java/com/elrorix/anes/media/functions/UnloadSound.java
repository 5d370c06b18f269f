/*
 * Unloads the sound whose id the first argument gives, passing the Boolean second argument through
 * to the Metronomer's unLoadSound; the function returns null.
 */
package com.elrorix.anes.media.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.elrorix.anes.media.ExtensionContext;

public class UnloadSound implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext mContext = (ExtensionContext) context;

        try {
            int id = args[0].getAsInt();
            boolean alsoRelease = args[1].getAsBool();
            // Both arguments are read first, so a wrong argument type is printed and nothing is
            // unloaded.
            mContext.metronomer.unLoadSound(id, alsoRelease);
        } catch (IllegalStateException | FRETypeMismatchException | FREInvalidObjectException | FREWrongThreadException e) {
            e.printStackTrace();
        }
        return null;
    }
}
