/*
 * Holds one MIDI message's raw bytes and timestamp; toString lists each byte as unsigned decimal,
 * then the timestamp.
 */
package com.elrorix.midi.usb;

public class MidiMessage {
    public byte[] data;
    public long timestamp;

    @Override
    public String toString() {
        String output = "";

        for (Byte b : data) {
            output += Integer.parseInt(String.format("%X", b), 16) + " ";
        }

        output += timestamp;

        return output;
    }
}
