/*
 * Handles the USB MIDI input-device commands named by the first argument, working on the context's
 * shared MidiUsb and its current input device. findDevice answers through findDeviceHandler, and
 * startRecording hands readyDeviceInputHandler to the device. Both results therefore reach
 * JAVA2AS.call as messages after call has returned. mContext is overwritten on each call and is
 * the context the handlers report through.
 */
package com.elrorix.anes.midi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.elrorix.midi.device.MidiInDevicer;
import com.elrorix.midi.util.JAVA2AS;

import java.util.Set;

public class MIDIDeviceInFunction implements FREFunction {
    protected ExtensionContext mContext;

    protected MidiInDevicer currentUsbMidiIn;

    private Activity getCallActivity() {
        return mContext.getActivity();
    }

    Set<MidiInDevicer> midiInDevicers;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        mContext = (ExtensionContext) context;
        // initUsb runs before any action so that usbMidi exists for every branch below; after the
        // first time it does nothing.
        mContext.initUsb();

        try {
            String action = args[0].getAsString();
            switch (action) {
                case "isPermissionGranted":
                    return FREObject.newObject(mContext.usbMidi.IsPermissionGranted());
                case "findDevice":
                    // The find result is posted instead of reported here, so the callback comes
                    // from findDeviceHandler on its looper after this call returns null.
                    Message msg = new Message();
                    if (mContext.usbMidi.FindMidiInDevice()) {
                        msg.what = 1;
                    } else
                        msg.what = -1;
                    findDeviceHandler.sendMessage(msg);

                    break;
                case "destroyDevice":
                    // destroyDevice, startRecording and stopRecording need a current input device;
                    // unlike isOpen, they don't check for one.
                    mContext.usbMidi.curMidiInDevice.DestroyDevice();
                    break;
                case "startRecording":
                    // Readings come back as messages to readyDeviceInputHandler, which passes the
                    // code 1 payload on as a string.
                    mContext.usbMidi.curMidiInDevice.ReadyDeviceInput(readyDeviceInputHandler);
                    break;
                case "stopRecording":
                    mContext.usbMidi.curMidiInDevice.StopReadyDeviceInput();
                    break;
                case "isOpen":
                    // This and isPermissionGranted are the actions that return a value; it is
                    // null-safe when no device is set. The other actions return null.
                    boolean status = mContext.usbMidi.curMidiInDevice != null && mContext.usbMidi.curMidiInDevice.isOpen();
                    return FREObject.newObject(status);
            }

        } catch (IllegalStateException | FRETypeMismatchException | FREInvalidObjectException | FREWrongThreadException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 1: data read, -1: read error, 0: reading stopped
    Handler readyDeviceInputHandler = new Handler() {
        // Built without a Looper, like findDeviceHandler, so it runs on the thread that created
        // this function object and reports through whichever context the latest call stored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj must be non-null for code 1, since its toString result is the
                    // reading sent on.
                    JAVA2AS.call(mContext, "backDeviceInputReading", msg.obj.toString());
                    break;
                case -1:
                    JAVA2AS.call(mContext, "backDeviceInputError", "midiInError");
                    break;
                case 0:
                    JAVA2AS.call(mContext, "backDeviceInputStop", "midi stop");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 1: device found, -1: no device found
    Handler findDeviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JAVA2AS.call(mContext, "backFindingDeviceInStatus", "success");
                    break;
                case -1:
                    JAVA2AS.call(mContext, "backFindingDeviceInStatus", "faild");
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
