/*
 * Timer task that forwards each run to its listener's play; setOnListener must be called before
 * scheduling, because run uses the listener without a null check.
 */
package com.elrorix.media;

import java.util.TimerTask;

class PlayTimerTask extends TimerTask {

	private StaveMidiPlayListener _listener;

	public void setOnListener(StaveMidiPlayListener listener) {

		this._listener = listener;
	}

	@Override
	public synchronized void run() {

		this._listener.play();
	}

}
