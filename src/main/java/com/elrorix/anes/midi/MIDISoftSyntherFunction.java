/*
 * Routes soft-synth commands from the first argument to one MidiSoftSynther held in a field, so
 * the instance lives across calls on the same function object. "init" builds it from the file path
 * in the second argument. "sendNoteMsg" forwards four integers and returns the synth's result, and
 * "isOpen" reports false while no synth exists. Each branch traces before and after its work
 * through JAVA2AS.trace, so a missing closing trace shows where a call stopped.
 */
package com.elrorix.anes.midi;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.elrorix.midi.device.MidiSoftSynther;
import com.elrorix.midi.util.JAVA2AS;

import java.io.File;

/**
 * Keeps one MidiSoftSynther per function object. Actions other than "init", "isOpen" and "close"
 * need "init" to have run first.
 */
public class MIDISoftSyntherFunction implements FREFunction {

    protected MidiSoftSynther midiSoftSynther;
    protected FREContext callContext;

    private Activity getCallActivity() {
        return callContext.getActivity();
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        callContext = context;

        FREObject out = null;
        try {
            String action = args[0].getAsString();
            switch (action) {
                case "isOpen":
                    JAVA2AS.trace(callContext, "isOpen device ...");
                    // The null check lets isOpen run before init or after close without failing.
                    out = FREObject.newObject(midiSoftSynther != null ? midiSoftSynther.isOpen() : false);
                    JAVA2AS.trace(callContext, "isOpen device ...");
                    break;
                case "init":
                    JAVA2AS.trace(callContext, "init device ...");
                    // A second init replaces the field, so later calls use the newest synth.
                    midiSoftSynther = new MidiSoftSynther(new File(args[1].getAsString()));
                    JAVA2AS.trace(callContext, "init device ...");
                    break;
                case "close":
                    JAVA2AS.trace(callContext, "close device ...");
                    if (midiSoftSynther != null) {
                        midiSoftSynther.close();
                    }
                    // Setting the field to null makes a later "isOpen" report false, and a second
                    // "close" closes nothing.
                    midiSoftSynther = null;
                    JAVA2AS.trace(callContext, "close device ...");
                    break;
                case "sendNoteMsg":
                    JAVA2AS.trace(callContext, "sendNoteMsg ...");
                    // Values are read as command, channel, number, data2 and passed on in that
                    // order; out stays null if any read fails, since the exception is caught
                    // before out is set.
                    int command = args[1].getAsInt();
                    int channel = args[2].getAsInt();
                    int number = args[3].getAsInt();
                    int data2 = args[4].getAsInt();
                    JAVA2AS.trace(callContext, "sendNoteMsg2 ...");
                    out = FREObject.newObject(midiSoftSynther.sendNoteMsg(command, channel, number, data2));
                    JAVA2AS.trace(callContext, "sendNoteMsg ...");
                    break;
            }

        } catch (IllegalStateException | FRETypeMismatchException | FREInvalidObjectException | FREWrongThreadException e) {
            e.printStackTrace();
        }
        // out is null for init and close, for unknown actions and after a caught exception.
        return out;
    }
}
