/*
 * Drives the USB MIDI extension through AirHost under Robolectric, with UsbKeyboard's shadows of
 * the USB manager and connection. Each test calls the extension's functions by name. It checks the
 * status events that the context records, in order, and for output the packets the keyboard
 * received. Event positions are counted from the start of the list, so each assertion depends on
 * how many events the earlier steps recorded.
 */
package com.elrorix.anes.midi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import airhost.AirHost;
import airhost.UsbKeyboard;

import com.elrorix.midi.usb.MidiUsb;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { UsbKeyboard.AcceptingUsbManager.class, UsbKeyboard.KeyboardConnection.class })
public class MidiDeviceInterfaceTest {

    private final AirHost host = new AirHost();

    @Before
    public void load() throws Exception {
        host.load(MidiDeviceInterface.class.getName());
    }

    // Compares every event from index from to the end with the expected list, so extra events fail
    // as well as missing ones.
    private void assertEventsSince(int from, String... events) {
        assertEquals(Arrays.asList(events), host.context.events.subList(from, host.context.events.size()));
    }

    @Test
    public void findDeviceFindsAKeyboardPluggedInAfterAFailedSearch() throws Exception {
        // Before any search, permission reads false. A search with nothing attached records
        // exactly one failure event, at index 0.
        assertEquals("false", host.call("MIDIDeviceIn", "isPermissionGranted").toString());
        host.call("MIDIDeviceIn", "findDevice");
        assertEventsSince(0, "backFindingDeviceInStatus faild");
        host.usb("attach");
        assertEventsSince(1, "backDeviceAttachedReceiver MIDI device attached!");
        host.call("MIDIDeviceIn", "findDevice");
        // A single search after attach records three events, at indices 2 to 4: found, permission
        // answered, opened.
        assertEventsSince(2, "backFindingDeviceInStatus success", "backDevicePermission true",
                "backOpenedDeviceInSuccess opened");
        assertEquals("true", host.call("MIDIDeviceIn", "isOpen").toString());
        assertEquals("true", host.call("MIDIDeviceIn", "isPermissionGranted").toString());
        // The permission granted during the input search also shows on the output side.
        assertEquals("true", host.call("MIDIDeviceOut", "isPermissionGranted").toString());
        host.usb("detach");
        // This starts at 6, not 5, so one event recorded after the open goes unchecked.
        assertEventsSince(6, "backDeviceDetachedReceiver MIDI device detached!");
    }

    /** A permission reply for a device the search did not find comes before the keyboard's own. */
    private void findDeviceAfterAReplyForAnotherDevice(String function, String opened)
            throws Exception {
        // The function must report closed before attach. Then a permission request for a keyboard
        // built at another bus path goes through the extension's own manager and intent, so its
        // reply arrives before the search's own. The search must still end with the opened event
        // and isOpen true.
        assertEquals("false", host.call(function, "isOpen").toString());
        host.usb("attach");
        MidiUsb usb = ((ExtensionContext) host.context).usbMidi;
        usb.manager.requestPermission(UsbKeyboard.build("/dev/bus/usb/001/003"), usb.mPermissionIntent);
        host.call(function, "findDevice");
        assertEquals(opened, host.context.events.get(host.context.events.size() - 1));
        assertEquals("true", host.call(function, "isOpen").toString());
    }

    @Test
    public void inputOpensAfterAPermissionReplyForAnotherDevice() throws Exception {
        findDeviceAfterAReplyForAnotherDevice("MIDIDeviceIn", "backOpenedDeviceInSuccess opened");
    }

    @Test
    public void outputOpensAfterAPermissionReplyForAnotherDevice() throws Exception {
        findDeviceAfterAReplyForAnotherDevice("MIDIDeviceOut", "backOpenedDeviceOutSuccess opened");
    }

    @Test
    public void recordingReadsNotesWithTheirTimestamps() throws Exception {
        host.usb("attach");
        host.call("MIDIDeviceIn", "findDevice");
        int from = host.context.events.size();
        host.call("MIDIDeviceIn", "startRecording");
        // Each in packet is one USB-MIDI event: 09 90 3C 64 is note-on, channel 0, note 60,
        // velocity 100. The extension reports it as 144 144 0 60 100 followed by a timestamp.
        host.usb("in", "09", "90", "3C", "64");
        host.waitFor(200);
        host.usb("in", "09", "90", "40", "64");
        host.waitFor(100);
        host.call("MIDIDeviceIn", "stopRecording");

        // Exactly two events are expected, so starting and stopping the recording must record
        // nothing.
        assertEquals(from + 2, host.context.events.size());
        assertEquals("backDeviceInputReading 144 144 0 60 100 0", host.context.events.get(from));
        String second = host.context.events.get(from + 1);
        assertTrue(second, second.startsWith("backDeviceInputReading 144 144 0 64 100 "));
        long timestamp = Long.parseLong(second.substring(second.lastIndexOf(' ') + 1));
        // About 200 ms of waitFor passes between the two packets; the bound of 150 leaves room for
        // timing jitter.
        assertTrue("timestamp " + timestamp, timestamp >= 150);
    }

    @Test
    public void sendMidiMsgWritesUsbMidiPackets() throws Exception {
        host.usb("attach");
        host.call("MIDIDeviceOut", "findDevice");
        assertEquals("true", host.call("MIDIDeviceOut", "isOpen").toString());
        // start comes before the sends so that the interface is claimed when they are written.
        host.call("MIDIDeviceOut", "start");
        host.call("MIDIDeviceOut", "sendMidiMsg", 0x90, 0, 60, 100);
        host.call("MIDIDeviceOut", "sendMidiMsg", 0x90, 1, 60, 0);
        host.call("MIDIDeviceOut", "stop");
        // The second call shows the channel merged into the status byte, 0x90 | 1 = 0x91.
        assertEquals(Arrays.asList("09 90 3C 64", "09 91 3C 00"), UsbKeyboard.received);
    }

    @Test
    public void softSyntherPlaysValidMessagesUntilClosed() throws Exception {
        String synth = "MIDISoftSynther";
        host.call(synth, "init", "examples/tock.wav");
        assertEquals("true", host.call(synth, "isOpen").toString());
        assertEquals("true", host.call(synth, "sendNoteMsg", 0x90, 0, 60, 100).toString());
        // Channel 16 is outside ShortMessage's 0 to 15, so the message is rejected and the answer
        // is false rather than an exception.
        assertEquals("false", host.call(synth, "sendNoteMsg", 0x90, 16, 60, 100).toString());
        host.call(synth, "close");
        assertEquals("false", host.call(synth, "isOpen").toString());
        // A missing soundbank leaves the new synthesizer closed.
        host.call(synth, "init", "examples/missing.sf2");
        assertEquals("false", host.call(synth, "isOpen").toString());
    }
}
