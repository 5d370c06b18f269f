/*
 * Context for the timer extension. It registers the single timer function and holds four executors
 * that StartTimerFunction creates, shuts down and sets back to null. A null field means that timer
 * is idle.
 */
package com.elrorix.anes.timethreader;

import android.os.Handler;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elrorix.anes.timethreader.functions.StartTimerFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public class ExtensionContext extends FREContext
{
	
	public Handler handler;
	private HashMap<String, FREFunction> functionMaps;
	
	
	/**
	 * StartTimerFunction creates each of these with a pool size of one, so its task runs on that
	 * worker thread rather than the caller's.
	 */
	public ScheduledExecutorService timeTimer = null;
	public ScheduledExecutorService synTimer = null;
	public ScheduledExecutorService rightTimer = null;
	public ScheduledExecutorService leftTimer = null;
	
	
	public ExtensionContext(){}

	@Override
	public void dispose()
	{
		this.functionMaps = null;
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		this.functionMaps = new HashMap<String, FREFunction> ();
		
		// 开启高精度计时器
		this.functionMaps.put("PlayHighTimerThread", new StartTimerFunction());
		
		return this.functionMaps;
	}
}
