/*
 * Drives the shared StaveMidiPlayer from ActionScript commands. The first call creates the player
 * and registers a listener that forwards its callbacks as status events. The first argument then
 * picks play, stop, pause, parseLoadData or destroy. parseLoadData passes in whatever jsonParser
 * last stored, so jsonParser has to run first for there to be events to load.
 */
package com.elrorix.anes.stave.functions;

import android.annotation.SuppressLint;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.elrorix.anes.stave.ExtensionContext;
import com.elrorix.media.StaveMidiPlayListener;
import com.elrorix.media.StaveMidiPlayer;

@SuppressLint("NewApi") 
public class StaveMidiPlayerFun implements FREFunction
{

	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1)
	{
		final ExtensionContext mContext = (ExtensionContext)arg0;
		
		// The player is created lazily, so any command, even stop or destroy, first brings a
		// player into being. After destroy, the next call builds a new one.
		if (mContext.staveMidiPlayer == null)
		{
			mContext.staveMidiPlayer = new StaveMidiPlayer();
			// Completion callbacks reach ActionScript as 'trace' status events with fixed text, as
			// do playError messages. Only fireEvent uses its own 'aneFireEvent' code, passing the
			// player's message through.
			mContext.staveMidiPlayer.setOnPlayListener(new StaveMidiPlayListener()
			{
				@Override
				public void play()
				{
				}

				@Override
				public void rightNoteComplete()
				{
					mContext.dispatchStatusEventAsync("trace", "rightNoteComplete >>>>>>>>>>>>>>>>>>");
				}

				@Override
				public void leftNoteComplete()
				{
					mContext.dispatchStatusEventAsync("trace", "leftNoteComplete >>>>>>>>>>>>>>>>>>");
				}

				@Override
				public void playNoteComplete()
				{
					mContext.dispatchStatusEventAsync("trace", "playNoteComplete >>>>>>>>>>>>>>>>>>");
				}
				
				@Override
				public void fireEvent(String msg)
				{
					mContext.dispatchStatusEventAsync("aneFireEvent", msg);
				}

				@Override
				public void playError(String msg)
				{
					mContext.dispatchStatusEventAsync("trace", msg);
				}
				
			});
		}
		
		try
		{
			switch (arg1[0].getAsString())
			{
			case "play":
				mContext.staveMidiPlayer.play();
				break;
				
			case "stop":
				mContext.staveMidiPlayer.stop();
				break;
				
			case "pause":
				mContext.staveMidiPlayer.pause();
				break;
				
			case "parseLoadData":
				mContext.staveMidiPlayer.parse(mContext.staveEvents);
				break;
				
			case "destroy":
				mContext.staveMidiPlayer.destroy();
				// Clearing the field makes the events-data function return null until this
				// function is called again.
				mContext.staveMidiPlayer = null;
				break;

			default:
				break;
			}
		}
		catch (IllegalStateException | FRETypeMismatchException
				| FREInvalidObjectException | FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		

		return null;
	}

}
