package com.elrorix.anes.midi;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The USB MIDI extension. Keeps only the most recent context; dispose reaches only that last one.
 */
public class MidiDeviceInterface implements FREExtension
{
    protected ExtensionContext extensionContext;


    /**
     * The context type argument is ignored; every type gets a new ExtensionContext, which replaces
     * the one kept before.
     */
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
