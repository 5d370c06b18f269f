package com.elrorix.midi.device;

import android.util.Log;

import java.io.File;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;

/**
 * The JDK's software synthesizer playing the instruments of one soundbank file (SF2, DLS or WAV).
 * If the synthesizer or the soundbank cannot be opened, it stays closed.
 */
public class MidiSoftSynther {

	private Synthesizer synthesizer;

	public MidiSoftSynther(File soundbankFile) {
		try {
			synthesizer = MidiSystem.getSynthesizer();
			synthesizer.open();
			Soundbank soundbank = MidiSystem.getSoundbank(soundbankFile);
			synthesizer.loadAllInstruments(soundbank);
		} catch (Exception e) {
			Log.e("MidiSoftSynther", "cannot open: " + e);
			// Leaves isOpen false whichever step failed; synthesizer is still null if
			// getSynthesizer itself threw.
			close();
		}
	}

	public boolean isOpen() {
		return synthesizer != null && synthesizer.isOpen();
	}

	public void close() {
		if (synthesizer != null) {
			synthesizer.close();
		}
	}

	/**
	 * Sends the message at once; false when it is not a valid MIDI message or the synthesizer is
	 * closed.
	 */
	public boolean sendNoteMsg(int command, int channel, int data1, int data2) {
		if (!isOpen()) {
			return false;
		}
		try {
			// ShortMessage rejects a channel outside 0 to 15 or a data byte above 127, so channel
			// 16 answers false.
			synthesizer.getReceiver().send(
					new ShortMessage(command, channel, data1, data2), -1);
			return true;
		} catch (InvalidMidiDataException | MidiUnavailableException e) {
			return false;
		}
	}
}
