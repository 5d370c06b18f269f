/*
 * Extension entry point: each createContext call makes a new ExtensionContext and keeps the latest
 * one, which dispose later disposes.
 */
package com.elrorix.anes.media;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MetronomeConfig implements FREExtension {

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
