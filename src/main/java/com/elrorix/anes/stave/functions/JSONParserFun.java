/*
 * Parses a JSON array string sent from ActionScript into the shared context's staveEvents and
 * reports success as a Boolean, so the player function's parseLoadData can later load those
 * events.
 */
package com.elrorix.anes.stave.functions;

import android.annotation.SuppressLint;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.elrorix.anes.stave.ExtensionContext;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi") 
public class JSONParserFun implements FREFunction
{
	private final String TAG = "JSONParserFunction";

	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1)
	{
		FREObject returnObject = null;
		ExtensionContext uContext = (ExtensionContext)arg0;
		// flag becomes true only after the JSONArray is built and stored. A read or parse failure
		// leaves any earlier staveEvents in place and returns false.
		boolean flag = false;
		
		try
		{
			String eventsJSON = arg1[0].getAsString();//the stave events as a JSON string from AS3
			uContext.staveEvents = new JSONArray(eventsJSON);
			flag = true;
			Log.d(TAG,"staveEvents ok");
			
		} catch (IllegalStateException | FRETypeMismatchException
				| FREInvalidObjectException | FREWrongThreadException e1)
		{
			e1.printStackTrace();
			Log.d(TAG,"staveEvents !ok");
		}
		catch (JSONException e2)
		{
			e2.printStackTrace();
			Log.d(TAG,"staveEvents !ok");
		}
		
		try
		{
			// If even the Boolean result cannot be created, null is returned instead.
			returnObject = FREObject.newObject(flag);
		}
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		
		return returnObject;
	}

}
