/*
 * Holds the one MidiUsb object that the MIDI device functions share, created on demand by initUsb,
 * and forwards its USB device events through JAVA2AS.call. The input and output functions call
 * initUsb on every call, so whichever runs first creates usbMidi and registers the handler. The
 * handler turns each message code into a named callback. For code 2, it checks whether the device
 * just opened really is open.
 */
package com.elrorix.anes.midi;

import android.os.Handler;
import android.os.Message;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elrorix.midi.usb.MidiUsb;
import com.elrorix.midi.util.JAVA2AS;

import java.util.HashMap;
import java.util.Map;

public class ExtensionContext extends FREContext {

    private HashMap<String, FREFunction> functionMaps;
    public MidiUsb usbMidi;

    @Override
    public void dispose() {
        functionMaps = null;
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        functionMaps = new HashMap<String, FREFunction>();
        functionMaps.put("MIDIDeviceIn", new MIDIDeviceInFunction());
        functionMaps.put("MIDIDeviceOut", new MIDIDeviceOutFunction());
        functionMaps.put("MIDISoftSynther", new MIDISoftSyntherFunction());
        return functionMaps;
    }

    public void initUsb() {
        // The null check keeps repeated initUsb calls from creating a second MidiUsb or
        // registering the receiver twice.
        if (usbMidi == null) {
            usbMidi = new MidiUsb(getActivity());
            usbMidi.registerDeviceReceiver(usbDeviceReceiverHandler);
        }
    }

    /////////********----------******----------* listener *----------*******-------/////////////////////
    // -1: permission denied, 0: detached, 1: attached, 2: device opened, 3: permission granted
    private Handler usbDeviceReceiverHandler = new Handler() {
        // The Handler is built with no Looper argument, so it runs messages on the looper of the
        // thread that constructed this context, not on the sender's thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JAVA2AS.call(getContext(), "backDeviceAttachedReceiver", "MIDI device attached!");
                    break;
                case 0:
                    JAVA2AS.call(getContext(), "backDeviceDetachedReceiver", "MIDI device detached!");
                    break;
                case 3:
                    JAVA2AS.call(getContext(), "backDevicePermission", "true");
                    break;
                case -1:
                    JAVA2AS.call(getContext(), "backDevicePermission", "false");
                    break;
                case 2:
                    // msg.obj names which side was opened, and any other value sends no callback.
                    // The status becomes "opened" only if the current device reports open;
                    // otherwise it stays "openFaild".
                    if (String.valueOf(msg.obj).equals("backOpenedDeviceInSuccess")) {
                        String status = "openFaild";
                        if (usbMidi.curMidiInDevice.isOpen()) {
                            status = "opened";
                        }
                        JAVA2AS.call(getContext(), "backOpenedDeviceInSuccess", status);
                    } else if (String.valueOf(msg.obj).equals("backOpenedDeviceOutSuccess")) {
                        String status = "openFaild";
                        if (usbMidi.curMidiOutDevice.isOpen()) {
                            status = "opened";
                        }
                        JAVA2AS.call(getContext(), "backOpenedDeviceOutSuccess", status);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private FREContext getContext() {
        return this;
    }
}
