/*
 * Placeholder behind midiStave_initialize: it ignores its context and arguments and always returns
 * null.
 */
package com.elrorix.anes.stave.functions;

import android.annotation.SuppressLint;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

@SuppressLint("NewApi") 
public class InitializeFun implements FREFunction
{

	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1)
	{
		return null;
	}

}
