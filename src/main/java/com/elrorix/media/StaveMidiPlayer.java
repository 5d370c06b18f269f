/*
 * Steps through timed note events for two hands and fires listener events when the playback clock
 * reaches each one. parse stores an array whose element 0 holds the right-hand events and element
 * 1 the left-hand events, each a JSON object with a "queuedTime". play starts a Timer that calls
 * playEventsByCurrentTime every millisecond with handStyle 0 and then advances _currentTime by
 * one. Each hand keeps a running total, which is the time at which its next event is due. pause
 * keeps the position, stop resets it, and finishing both hands clears _playing.
 */
package com.elrorix.media;

import android.util.Log;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaveMidiPlayer {

	/**
	 * Timer period in milliseconds; _currentTime counts these ticks rather than measured time.
	 */
	private final int PLAY_STEP_TIME = 1; // 1ms
	private final String TAG = "StaveMidiPlayer";
	private long _currentTime; // 已播放的时间
	private int _currentRightEventIndex; // 当前比较的事件
	private int _currentLeftEventIndex; // 当前比较的事件
	private JSONObject _currentRightEvent = null;
	private JSONObject _currentLeftEvent = null;
	private long _rightTotalDuration; // 有效事件总时长
	private long _leftTotalDuration; // 有效事件总时长
	private JSONArray _events;
	private StaveMidiPlayListener _staveMidiPlayListener;
	private Timer playTimer;
	/**
	 * Number of hands that have finished; when it reaches 2, playback ends.
	 */
	private int _tempCompleteCount;
	private boolean _rightComplete; // 右手已完成
	private boolean _leftComplete; // 左手已完成
	private boolean _playing;

	public StaveMidiPlayer() {

		this.set_rightTotalDuration(0);
		this.set_leftTotalDuration(0);
		_currentTime = 0;
		_tempCompleteCount = 0;
		_playing = false;
		// Created here so that pause and stop can cancel it even before any play.
		playTimer = new Timer();
	}

	public long get_rightTotalDuration() {
		return _rightTotalDuration;
	}

	public void set_rightTotalDuration(long _rightTotalDuration) {
		this._rightTotalDuration = _rightTotalDuration;
	}

	public long get_leftTotalDuration() {
		return _leftTotalDuration;
	}

	public void set_leftTotalDuration(long _leftTotalDuration) {
		this._leftTotalDuration = _leftTotalDuration;
	}

	public void setOnPlayListener(StaveMidiPlayListener listener) {

		this._staveMidiPlayListener = listener;
	}

	public JSONObject get_currentRightEvent() {
		return _currentRightEvent;
	}

	public JSONObject get_currentLeftEvent() {
		return _currentLeftEvent;
	}

	public void parse(JSONArray data) {

		this._events = data;
	}

	public void play() {

		this._playing = true;

		// Only play is called on this inner listener, by PlayTimerTask on every tick; its other
		// callbacks have nothing to do.
		PlayTimerTask timerTask = new PlayTimerTask();
		timerTask.setOnListener(new StaveMidiPlayListener() {
			@Override
			public void play() {
				playEventsByCurrentTime(_currentTime, 0);
				// The clock advances after the check, so the first tick checks time 0.
				_currentTime++;
				if (_staveMidiPlayListener != null) {
					_staveMidiPlayListener.play();
				}
				Log.d(TAG, "play>>>>>>>>>> " + _currentTime);
			}

			@Override
			public void rightNoteComplete() {
			}

			@Override
			public void playError(String errmsg) {
			}

			@Override
			public void playNoteComplete() {
			}

			@Override
			public void fireEvent(String data) {
			}

			@Override
			public void leftNoteComplete() {
			}
		});

		// A java.util.Timer cannot schedule again once cancelled, so each play() runs on a new
		// one; a pause keeps the time and the indices, so playback resumes where it paused.
		playTimer.cancel();
		playTimer = new Timer();
		playTimer.schedule(timerTask, 0, PLAY_STEP_TIME);
	}

	public void pause() {

		playTimer.cancel();
	}

	/**
	 * Resets the time, the durations, the event indices and the completion count, so the next
	 * play() starts from the first event.
	 */
	public void stop() {

		// Cancelling and resetting the complete flags is needed because, once both hands finish,
		// later ticks find both flags set and do nothing until stop clears them.
		playTimer.cancel();
		this.set_rightTotalDuration(0);
		this.set_leftTotalDuration(0);
		_currentTime = 0;
		_currentRightEventIndex = 0;
		_currentLeftEventIndex = 0;
		_tempCompleteCount = 0;
		_rightComplete = false;
		_leftComplete = false;
		_playing = false;

	}

	public void destroy() {

		playTimer.cancel();
		playTimer = null;
	}

	/**
	 * handStyle 0 checks both hands, 1 only the right and 2 only the left; any other value checks
	 * neither hand.
	 */
	public void playEventsByCurrentTime(long currentTime, int handStyle) {

		if (!_playing) {
			return;
		}

		long tempTimeDifference = 0;

		if (handStyle == 0 || handStyle == 1) {
			// Example with right-hand queued times 0, 500 and 800: at time 0 it fires event 0 and
			// moves the total to 500; at 500 it fires event 1 and moves the total to 800; at 800
			// the index is on the last event, so it completes.
			if (currentTime >= get_rightTotalDuration() && !_rightComplete) {
				try {
					_currentRightEvent = _events.getJSONArray(0).getJSONObject(
							_currentRightEventIndex);
					// Index of the last event. For an empty hand, getJSONObject(0) above throws a
					// JSONException, which is caught and printed, so that hand never completes.
					int rightEventLength = _events.getJSONArray(0).length() - 1;
					if (_currentRightEvent != null
							&& _currentRightEventIndex < rightEventLength) {
						tempTimeDifference = _events.getJSONArray(0)
								.getJSONObject(_currentRightEventIndex + 1)
								.getLong("queuedTime")
								- _currentRightEvent.getLong("queuedTime");
						this.set_rightTotalDuration(get_rightTotalDuration()
								+ tempTimeDifference);

						if (_staveMidiPlayListener != null) {
							_staveMidiPlayListener.fireEvent("right");
						}
						_currentRightEventIndex++;

					} else if (_currentRightEventIndex == rightEventLength) {
						// Reached once the index sits on the last event, which is fired, and counted
						// once; both hands must do so before playback ends.
						_tempCompleteCount++;
						_rightComplete = true;
						if (_staveMidiPlayListener != null) {
							_staveMidiPlayListener.fireEvent("right");
							_staveMidiPlayListener.rightNoteComplete();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (handStyle == 0 || handStyle == 2) {
			// Mirrors the right hand, using element 1 of the events, the left total and the left
			// index.
			if (currentTime >= get_leftTotalDuration() && !_leftComplete) {
				try {
					_currentLeftEvent = _events.getJSONArray(1).getJSONObject(
							_currentLeftEventIndex);
					int leftEventLength = _events.getJSONArray(1).length() - 1;
					if (_currentLeftEvent != null
							&& _currentLeftEventIndex < leftEventLength) {
						tempTimeDifference = _events.getJSONArray(1)
								.getJSONObject(_currentLeftEventIndex + 1)
								.getLong("queuedTime")
								- _currentLeftEvent.getLong("queuedTime");
						this.set_leftTotalDuration(get_leftTotalDuration()
								+ tempTimeDifference);

						if (_staveMidiPlayListener != null) {
							_staveMidiPlayListener.fireEvent("left");
						}
						_currentLeftEventIndex++;
					} else if (_currentLeftEventIndex == leftEventLength) {
						_tempCompleteCount++;
						_leftComplete = true;
						if (_staveMidiPlayListener != null) {
							_staveMidiPlayListener.fireEvent("left");
							_staveMidiPlayListener.leftNoteComplete();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Checked after both hands on each tick, so playNoteComplete fires once, after the second
		// hand finishes.
		if (_tempCompleteCount == 2) {
			_playing = false;
			_tempCompleteCount = 0;
			if (_staveMidiPlayListener != null) {
				_staveMidiPlayListener.playNoteComplete();
			}
		}

	}

}
