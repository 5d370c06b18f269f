/*
 * Callbacks for stave playback: a per-tick play, per-hand and overall completion, an error message
 * and named events.
 */
package com.elrorix.media;

public interface StaveMidiPlayListener {

	void play();

	void leftNoteComplete();

	void rightNoteComplete();

	void playNoteComplete();

	void playError(String errmsg);

	void fireEvent(String data);

}
