/*
 * Runs millisecond timers on single-thread scheduled executors and reports each run to
 * ActionScript as a status event. The first argument picks a command. A start command creates the
 * task and executor when they are null, then schedules the task at a fixed rate with no initial
 * delay. A stop command shuts the executor down and clears the context field. The time task
 * repeats until stopped. The syn, left and right tasks shut down their own executor after their
 * first run, so each fires once.
 */
package com.elrorix.anes.timethreader.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elrorix.anes.timethreader.ExtensionContext;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;


// 开启高精度计时器
public class StartTimerFunction implements FREFunction
{
	/**
	 * This field is set on every call and read by the inner tasks, so they report to whichever
	 * context last invoked this function.
	 */
	private ExtensionContext mContext = null;
	/**
	 * Task objects persist across calls and are created only when null, so the same instance is
	 * rescheduled on each start unless a stop discarded it.
	 */
	private TimeTimerTask timeTimerTask = null;
	private SynTimerTask synTimerTask = null;
	private RightTimerTask	rightTimerTask = null;
	private LeftTimerTask leftTimerTask = null;
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1)
	{
		mContext = (ExtensionContext)arg0;
		
		try
		{
			switch (arg1[0].getAsString())
			{
			case "timeStart"://计时计时器
				if (timeTimerTask == null)
					timeTimerTask = new TimeTimerTask();
				
				if (mContext.timeTimer == null)
					mContext.timeTimer = Executors.newScheduledThreadPool(1);
				
				// The second argument is the period in milliseconds. For example, 20 fires at 0,
				// 20, 40 ms and so on, until timeStop.
				mContext.timeTimer.scheduleAtFixedRate(timeTimerTask, 0, arg1[1].getAsInt(), TimeUnit.MILLISECONDS);
				break;
				
			case "timeStop":
				mContext.timeTimer.shutdown();
				mContext.timeTimer = null;
				
				// For stop commands the second argument is a Boolean: true also discards the task
				// object, while false keeps it for the next start.
				if (arg1[1].getAsBool())
					timeTimerTask = null;
				break;
				
			case "synStart":
				
				if (synTimerTask == null)
					synTimerTask = new SynTimerTask();
				
				if (mContext.synTimer == null)
					mContext.synTimer = Executors.newScheduledThreadPool(1);
				
				// The second and third arguments are the right and left periods. For example, 500
				// and 500 give a single synPlayThreadEvent, while 500 and 250 give one
				// rightPlayThreadEvent and one leftPlayThreadEvent instead.
				if (arg1[1].getAsInt() == arg1[2].getAsInt())//双手同速
				{
					mContext.synTimer.scheduleAtFixedRate(synTimerTask, 0, arg1[1].getAsInt(), TimeUnit.MILLISECONDS);
				}else{//双手不同速
					if (leftTimerTask == null)
						leftTimerTask = new LeftTimerTask();
					
					if (rightTimerTask == null)
						rightTimerTask = new RightTimerTask();
					
					
					if (mContext.rightTimer == null)
						mContext.rightTimer = Executors.newScheduledThreadPool(1);
					
					if (mContext.leftTimer == null)
						mContext.leftTimer = Executors.newScheduledThreadPool(1);
					
					mContext.rightTimer.scheduleAtFixedRate(rightTimerTask, 0, arg1[1].getAsInt(), TimeUnit.MILLISECONDS);
					mContext.leftTimer.scheduleAtFixedRate(leftTimerTask, 0, arg1[2].getAsInt(), TimeUnit.MILLISECONDS);
				}
				
				break;
				
			case "synStop":
				
				// Only one branch of synStart runs, so null checks let synStop stop whichever
				// executors it created.
				if (mContext.synTimer != null)
					mContext.synTimer.shutdown();
				
				if (mContext.leftTimer != null)
					mContext.leftTimer.shutdown();
				
				if (mContext.rightTimer != null)
					mContext.rightTimer.shutdown();
				
				mContext.synTimer = null;
				mContext.leftTimer = null;
				mContext.rightTimer = null;
				
				if (arg1[1].getAsBool())
				{
					synTimerTask = null;
					leftTimerTask = null;
					rightTimerTask = null;
				}
				break;
				
			case "leftStart"://左手播放计时器
				
				if (leftTimerTask == null)
					leftTimerTask = new LeftTimerTask();
				
				if (mContext.leftTimer == null)
					mContext.leftTimer = Executors.newScheduledThreadPool(1);
				
				mContext.leftTimer.scheduleAtFixedRate(leftTimerTask, 0, arg1[1].getAsInt(), TimeUnit.MILLISECONDS);
				
				break;
				
			case "leftStop":
				mContext.leftTimer.shutdown();
				mContext.leftTimer = null;
				
				if (arg1[1].getAsBool())
					leftTimerTask = null;
				
				break;
				
			case "rightStart"://右手播放计时器
				
				if (rightTimerTask == null)
					rightTimerTask = new RightTimerTask();
				
				if (mContext.rightTimer == null)
					mContext.rightTimer = Executors.newScheduledThreadPool(1);
				
				mContext.rightTimer.scheduleAtFixedRate(rightTimerTask, 0, arg1[1].getAsInt(), TimeUnit.MILLISECONDS);
				
				break;
				
			case "rightStop":
				
				mContext.rightTimer.shutdown();
				mContext.rightTimer = null;
				
				if (arg1[1].getAsBool())
					rightTimerTask = null;
				
				break;

			default:
				break;
			}
			
		}
		catch (Exception e)
		{
		}
		
		return null;// 不用返回
	}
	
	/**
	 * The syn task posts one event, then shuts down and clears the synced executor. Under the
	 * default shutdown policy, that cancels the fixed-rate repeats.
	 */
	class SynTimerTask extends TimerTask
	{
		@Override
		public synchronized void run()
		{
			mContext.dispatchStatusEventAsync("synPlayThreadEvent", "runing");
			
			if (mContext.synTimer != null)
			{
				mContext.synTimer.shutdown();
				mContext.synTimer = null;
			}
		}
	}
	
	/**
	 * The left task follows the same fire-once pattern for the left hand, clearing leftTimer.
	 */
	class LeftTimerTask extends TimerTask
	{
		@Override
		public synchronized void run()
		{
			mContext.dispatchStatusEventAsync("leftPlayThreadEvent", "runing");
			
			if (mContext.leftTimer != null)
			{
				mContext.leftTimer.shutdown();
				mContext.leftTimer = null;
			}
		}
	}
	
	/**
	 * Unlike the other tasks, this one never stops its executor, so it keeps posting
	 * timeThreadEvent at the set period until timeStop.
	 */
	class TimeTimerTask extends TimerTask
	{
		@Override
		public synchronized void run()
		{
			mContext.dispatchStatusEventAsync("timeThreadEvent", "runing");
		}
	}
	
	/**
	 * The right task is the right-hand counterpart and clears rightTimer after its single event.
	 */
	class RightTimerTask extends TimerTask
	{
		@Override
		public synchronized void run()
		{
			mContext.dispatchStatusEventAsync("rightPlayThreadEvent", "runing");
			
			if (mContext.rightTimer != null)
			{
				mContext.rightTimer.shutdown();
				mContext.rightTimer = null;
			}
		}
	}

}
