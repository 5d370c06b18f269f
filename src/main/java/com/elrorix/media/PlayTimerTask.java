package com.elrorix.media;

import java.util.TimerTask;

class PlayTimerTask extends TimerTask {

	private StaveMidiPlayListener _listenter;

	public void setOnListenter(StaveMidiPlayListener listenter) {

		this._listenter = listenter;
	}

	/**
	 * Each tick is forwarded to the listener on the Timer thread; the listener must be set first.
	 */
	@Override
	public synchronized void run() {

		this._listenter.play();
	}

}
