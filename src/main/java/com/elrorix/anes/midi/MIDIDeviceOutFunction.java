/*
 * Handles the USB MIDI output-device commands named by the first argument, using the context's
 * shared MidiUsb and its current output device. Each action name is traced through JAVA2AS.trace
 * before it runs. isOpen and isPermissionGranted return a Boolean, and every other action returns
 * null. findDevice reports asynchronously through findDeviceHandler.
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
import com.elrorix.midi.util.JAVA2AS;

public class MIDIDeviceOutFunction implements FREFunction {

    ExtensionContext mContext;

    private Activity getCallActivity() {
        return mContext.getActivity();
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        mContext = (ExtensionContext) context;
        // Runs before the action is read, so usbMidi is in place for every branch; repeated calls
        // reuse it.
        mContext.initUsb();

        try {
            String action = args[0].getAsString();
            JAVA2AS.trace(context, action);
            switch (action) {
                case "isOpen":
                    // Null-safe, so it answers false before any output device has been set.
                    boolean status = mContext.usbMidi.curMidiOutDevice != null && mContext.usbMidi.curMidiOutDevice.isOpen();
                    return FREObject.newObject(status);
                case "isPermissionGranted":
                    return FREObject.newObject(mContext.usbMidi.IsPermissionGranted());
                case "findDevice":
                    // Posting the result makes the backFindingDeviceOutStatus callback arrive from
                    // findDeviceHandler after this call has returned.
                    Message msg = new Message();
                    if (mContext.usbMidi.FindMidiOutDevice()) {
                        msg.what = 1;
                    } else
                        msg.what = -1;
                    findDeviceHandler.sendMessage(msg);
                    break;
                case "destroyDevice":
                    mContext.usbMidi.curMidiOutDevice.DestroyDevice();
                    break;
                case "sendMidiMsg":
                    // The values are read in the order command, channel, note, velocity; a type
                    // error in any of them sends nothing.
                    int command = args[1].getAsInt();
                    int channel = args[2].getAsInt();
                    int note = args[3].getAsInt();
                    int velocity = args[4].getAsInt();
                    // Only command 0x90 with a positive velocity goes to sendMidiNoteOn.
                    // Everything else goes to sendMidiNoteOff with the same four values, including
                    // 0x90 with velocity 0, which MIDI treats as a note off. For example, command
                    // 0x90 with velocity 100 turns a note on, while 0x80 with velocity 64, or 0x90
                    // with velocity 0, turns it off.
                    if (velocity > 0 && command == 0x90) {
                        mContext.usbMidi.curMidiOutDevice.sendMidiNoteOn(command, channel, note, velocity);
                    } else
                        mContext.usbMidi.curMidiOutDevice.sendMidiNoteOff(command, channel, note, velocity);
                    break;
                case "start":
                    // start, stop and destroyDevice need a current output device; unlike isOpen,
                    // they don't check for one.
                    mContext.usbMidi.curMidiOutDevice.start();
                    break;
                case "stop":
                    mContext.usbMidi.curMidiOutDevice.stop();
                    break;
                default:
                    break;
            }
        } catch (IllegalStateException | FRETypeMismatchException | FREInvalidObjectException | FREWrongThreadException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 1: data read, -1: read error, 0: reading stopped
    Handler readyDeviceInputHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JAVA2AS.call(mContext, "backDeviceInputReading", msg.obj.toString());
                    break;
                case -1:
                    JAVA2AS.call(mContext, "backDeviceInputError", "midi read error!");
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
        // Built without a Looper, so it runs on the thread that constructed this function object
        // and reports through the context stored by the latest call.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JAVA2AS.call(mContext, "backFindingDeviceOutStatus", "success");
                    break;
                case -1:
                    JAVA2AS.call(mContext, "backFindingDeviceOutStatus", "faild");
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
