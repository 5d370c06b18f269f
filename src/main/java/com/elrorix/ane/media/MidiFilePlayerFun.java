/*
 * Drives a single Android MediaPlayer from a command string in the first argument. The player and
 * a prepared flag are kept in fields, so they persist between calls on this function object. The
 * expected order is setup, then loadLoaclFile, then play, pause, seekTo and getCurrentPosition as
 * needed, then stop and release. Every command answers a Boolean except getCurrentPosition, which
 * returns a number. An unknown command, or an exception caught by the outer handler, gives null.
 */
package com.elrorix.ane.media;

import android.media.MediaPlayer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;
import java.io.FileInputStream;

public class MidiFilePlayerFun implements FREFunction {
	MediaPlayer mediaPlayer;
	String filename;
	boolean prepared;
	static final String LOAD_MIDI_EVENT = "loadMidiEvent";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject currResultObj = null;
		try {
			String operation = args[0].getAsString();

			if (operation.equals("setup")) {
				// A new player starts unprepared, so the first play will call prepare.
				mediaPlayer = new MediaPlayer();
				prepared = false;
				currResultObj = FREObject.newObject(true);
			} else if (operation.equals("loadLoaclFile")) {
				try {
					String sourcePath = args[1].getAsString();
					filename = sourcePath;
					File tmpFile = new File(filename);
					FileInputStream fis = new FileInputStream(tmpFile);
					// The finally closes the stream whether or not setDataSource throws. A missing
					// file throws from the FileInputStream constructor, before any stream exists.
					try {
						mediaPlayer.setDataSource(fis.getFD());
					} finally {
						fis.close();
					}
					// The outcome is reported twice: as a status event to listeners and as the
					// Boolean return.
					context.dispatchStatusEventAsync(LOAD_MIDI_EVENT, "success");
					currResultObj = FREObject.newObject(true);
				} catch (Exception ex) {
					context.dispatchStatusEventAsync(LOAD_MIDI_EVENT, "faild");
					currResultObj = FREObject.newObject(false);
				}
			} else if (operation.equals("play")) {
				try {
					// A "play" prepares the player only after setup or stop; after a pause it starts
					// again. Any failure in prepare or start is reported as false and not thrown.
					if (!prepared) {
						mediaPlayer.prepare();
						prepared = true;
					}
					mediaPlayer.start();
				} catch (Exception ex) {
					currResultObj = FREObject.newObject(false);
					return currResultObj;
				}

				currResultObj = FREObject.newObject(true);
			} else if (operation.equals("pause")) {
				mediaPlayer.pause();
				currResultObj = FREObject.newObject(true);
			} else if (operation.equals("stop")) {
				// Clearing prepared after stop makes the next play prepare again, since a stopped
				// MediaPlayer cannot start without it.
				mediaPlayer.stop();
				prepared = false;
				currResultObj = FREObject.newObject(true);
			} else if (operation.equals("getCurrentPosition")) {
				currResultObj = FREObject.newObject(mediaPlayer
						.getCurrentPosition());
			} else if (operation.equals("seekTo")) {
				mediaPlayer.seekTo(args[1].getAsInt());

				currResultObj = FREObject.newObject(true);
			} else if (operation.equals("release")) {
				mediaPlayer.release();
				// After release, only setup gives a usable player again.
				mediaPlayer = null;
				currResultObj = FREObject.newObject(true);
			}

		} catch (IllegalStateException
				| FRETypeMismatchException
				| FREInvalidObjectException
				| FREWrongThreadException e) {
			e.printStackTrace();
		}
		return currResultObj;
	}
}
