/*
 * Plays a repeating cycle of loaded sounds as a metronome through an Android SoundPool, and
 * reports each load result and each tick to the host as FREContext status events. Sounds are kept
 * in a shared list in the order they are loaded. setTempo turns beats per minute and a note value
 * into a tick period, and start schedules a task at that fixed rate. pause shuts the executor
 * down, and stop also drops it so that a later start can create a new one. The pool and the id
 * list are static, so all instances share them.
 */
package com.elrorix.media;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;

import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Metronomer {

	/**
	 * _playIndex counts ticks within a section and _tickIndex picks which sound plays; a tick
	 * resets both once _playIndex reaches section.
	 */
	private int _playIndex = 0, _tickIndex = 0;

	public int priority;
	public float rate;
	public int loop;
	public float leftVolume;
	public float rightVolume;
	protected FREContext mContext;
	protected int soundSize;
	protected int section;

	protected static SoundPool soundPool;
	protected static Vector<Integer> soundsIds;

	/**
	 * Tick period in milliseconds, set by setTempo; it stays 0 until then, and scheduleAtFixedRate
	 * throws on a period of 0, so setTempo must run before start.
	 */
	protected long tempTempo;// temp tempo

	public Metronomer(FREContext context) {

		// Replaces the static list, so a new instance forgets the ids that earlier instances
		// loaded into the shared pool.
		soundsIds = new Vector<Integer>();
		mContext = context;
		soundSize = 0;
		section = 0;
		initSoundPool();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected void initSoundPool() {

		// API 21 and above build the pool with game and sonification attributes, and older
		// versions use the deprecated constructor; both branches allow 10 simultaneous streams.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes audioAttrib = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)

					.build();

			soundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib)
					.setMaxStreams(10).build();
		} else {
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		}
		mContext.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC); // 设置成音量可以控制媒体音的音量
		this.soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int soundId,
					int status) {
				// Forwards the SoundPool load status as a string, where 0 means the load
				// succeeded; it fires once for each load call.
				mContext.dispatchStatusEventAsync("loadSoundCompletdEvent",
						String.valueOf(status));

			}

		});
	}

	public int loadSound(String filePath) {
		int soundId = 0;
		try {
			if (soundPool == null) {
				initSoundPool();
			}
			// Ids go into the list in load order, and ticks play them in that order.
			soundId = this.soundPool.load(filePath, 1);
			this.soundsIds.add(soundId);
			this.soundSize = this.soundsIds.size();
		} catch (Exception ex) {
			Log.i("ANE error", "Sound file not found!");
			Log.i("ANE error", ex.getMessage());
			return 0;
		}
		return soundId;
	}

	/**
	 * An id that was never loaded gives indexOf -1, so remove throws; this is caught and returns
	 * false. Releasing the pool only when the last sound goes and release is set lets the next
	 * load rebuild it.
	 */
	public boolean unLoadSound(int soundId, boolean release) {

		try {
			boolean flag = this.soundPool.unload(soundId);
			int pIndex = this.soundsIds.indexOf(soundId);
			this.soundsIds.remove(pIndex);
			this.soundSize = this.soundsIds.size();
			if (this.soundSize == 0 && release) {
				this.soundPool.release();
				this.soundPool = null;
			}
			// Restarting at the first sound keeps the next tick from indexing past the end of the
			// shrunk list.
			_tickIndex = 0;
			return flag;
		} catch (Exception e) {
			Log.e("ANESounds", "Failed to unload sound: "
					+ e.getLocalizedMessage());
		}

		return false;
	}

	public void setTempo(float tempo, int section, int tap) {
		// Worked example: tempo 120 with tap 8 gives 60/120*1000 = 500 ms per beat, halved to 250;
		// the cast to long drops any fraction.
		this.tempTempo = (long) this._math_tap_time(tempo, tap);
		this.section = section;
	}

	private ScheduledExecutorService scheduler = null;

	public class MyTimerTask extends TimerTask {

		@Override
		public void run() {

			// Example: with section 4 and two sounds, the ticks play sound 0, sound 1, sound 1,
			// sound 1, and then the cycle restarts, because _tickIndex stops advancing at the last
			// sound.
			if (_playIndex >= section) {
				_playIndex = 0;
				_tickIndex = 0;
			}
			mContext.dispatchStatusEventAsync("metronomeEvent", "runing");
			// With no sound loaded this get throws, and a scheduled executor runs no further ticks
			// after a task throws.
			int soundID = soundsIds.get(_tickIndex);
			soundPool.play(soundID, leftVolume, rightVolume, priority, loop,
					rate);
			if (_tickIndex < soundSize - 1)
				_tickIndex++;

			_playIndex++;
		}

	}

	public void start() {
		// Does nothing while a scheduler exists, even one that pause has shut down, so stop must
		// run before start can restart; the initial delay of 0 plays the first tick at once.
		if (scheduler == null) {
			scheduler = Executors.newScheduledThreadPool(1);
			synchronized (scheduler) {
				scheduler.scheduleAtFixedRate(new MyTimerTask(), 0, tempTempo,
						TimeUnit.MILLISECONDS);
			}
		}
	}

	public void pause() {

		if (scheduler == null) {
			return;
		}
		synchronized (scheduler) {
			if (scheduler != null && !scheduler.isShutdown()) {
				scheduler.shutdown();
			}
		}
	}

	public void stop() {

		this.pause();
		scheduler = null;
	}

	/**
	 * The base value is one beat in milliseconds; tap 4 and every value not listed keep it
	 * unchanged, tap 2 doubles it, and each power of two from 8 to 128 divides it.
	 */
	private float _math_tap_time(float tempo, int tap) {
		float baseTime = (60f / tempo) * 1000;
		switch (tap) {
		case 2:
			// 二分音符 halfNote 1/2；
			baseTime = baseTime * 2;
			break;
		case 8:
			// 八分音符 eighthNote 1/8；
			baseTime = baseTime / 2;
			break;
		case 16:
			// 十六分音符 sixteenthNote 1/16；
			baseTime = baseTime / 4;
			break;
		case 32:
			// 三十二分音符 thirtySecondNote 1/32；
			baseTime = baseTime / 8;
			break;
		case 64:
			// 六十四分音符 sixtyFourthNote 1/64；
			baseTime = baseTime / 16;
			break;
		case 128:
			// 一百二十八分音符 hundredTwentieth 1/128；
			baseTime = baseTime / 32;
			break;
		default:
			// 1;四分音符
			break;
		}

		return baseTime;
	}

}
