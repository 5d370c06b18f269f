/*
 * Extension entry point for the timer: createContext builds and keeps a timethreader
 * ExtensionContext, and dispose passes teardown on to it.
 */
package com.elrorix.anes.timethreader;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PlayTimeThreader implements FREExtension
{
    protected ExtensionContext extensionContext;


    @Override
    public FREContext createContext(String arg0) {
        extensionContext = new ExtensionContext();
        return extensionContext;
    }

    @Override
    public void dispose() {
        extensionContext.dispose();
    }

    @Override
    public void initialize() {

    }

}
