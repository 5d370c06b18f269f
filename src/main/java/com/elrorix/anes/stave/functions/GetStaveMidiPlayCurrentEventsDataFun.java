/*
 * Answers an ActionScript query for the player's current left- or right-hand event by returning a
 * two-element array: that hand's total duration, then the event's string form.
 */
package com.elrorix.anes.stave.functions;

import android.annotation.SuppressLint;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.elrorix.anes.stave.ExtensionContext;

@SuppressLint("NewApi") 
public class GetStaveMidiPlayCurrentEventsDataFun implements FREFunction
{

	@Override
	public FREArray call(FREContext arg0, FREObject[] arg1)
	{
		
		ExtensionContext mContext = (ExtensionContext)arg0;
		
		// If no player exists yet, nothing is read and the call returns null.
		if (mContext.staveMidiPlayer != null)
		{
			
			try
			{
				FREArray dataArray = FREArray.newArray(2);
				
				// The first argument selects the hand. Any string other than the two expected
				// names falls through both checks, so the array is never returned and the result
				// is null.
				if (arg1[0].getAsString().equals("getCurrentRightEvent")) 
		    	{
					dataArray.setObjectAt(0, FREObject.newObject(mContext.staveMidiPlayer.get_rightTotalDuration()));
					dataArray.setObjectAt(1, FREObject.newObject(mContext.staveMidiPlayer.get_currentRightEvent().toString()));
					return dataArray;
		    	}
				else if (arg1[0].getAsString().equals("getCurrentLeftEvent")) 
		    	{
					dataArray.setObjectAt(0, FREObject.newObject(mContext.staveMidiPlayer.get_leftTotalDuration()));
					dataArray.setObjectAt(1, FREObject.newObject(mContext.staveMidiPlayer.get_currentLeftEvent().toString()));
					return dataArray;
		    	}
			}
			catch (FREWrongThreadException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException | FRETypeMismatchException
					| FREInvalidObjectException e)
			{
				e.printStackTrace();
			} 
			catch (FREASErrorException e)
			{
				e.printStackTrace();
			}
			
		}
		
		
		return null;
	}


}
