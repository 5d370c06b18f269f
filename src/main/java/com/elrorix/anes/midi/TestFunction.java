/*
 * Shows a short toast with fixed text on the activity of the calling context and returns null.
 */
package com.elrorix.anes.midi;

import android.app.Activity;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class TestFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Activity activity = context.getActivity();
        Toast.makeText(activity, "ane ok!!!", Toast.LENGTH_SHORT).show();
        return null;
    }
}
