/*
 * Extension entry point: createContext builds a stave ExtensionContext and keeps it, so that
 * dispose can pass teardown on to it.
 */
package com.elrorix.anes.stave;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MidiStaveInterface implements FREExtension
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
