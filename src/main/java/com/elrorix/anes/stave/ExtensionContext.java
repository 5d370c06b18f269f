/*
 * Native-extension context that exposes the stave functions to ActionScript and holds the state
 * they share: the parsed stave events and at most one player. The JSON parser function fills
 * staveEvents, the player function creates the player and loads those events into it, and the
 * events-data function reads from that player. dispose destroys the player if one exists.
 */
package com.elrorix.anes.stave;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elrorix.ane.media.MidiFilePlayerFun;
import com.elrorix.anes.stave.functions.GetStaveMidiPlayCurrentEventsDataFun;
import com.elrorix.anes.stave.functions.InitializeFun;
import com.elrorix.anes.stave.functions.JSONParserFun;
import com.elrorix.anes.stave.functions.StaveMidiPlayerFun;
import com.elrorix.media.StaveMidiPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ExtensionContext extends FREContext
{

	private HashMap<String, FREFunction> functionMaps;
	public JSONArray staveEvents;
	public StaveMidiPlayer staveMidiPlayer;
	
	public ExtensionContext(){}
	
	@Override
	public void dispose()
	{
		if (this.staveMidiPlayer != null)
		{
			this.staveMidiPlayer.destroy();
		}
		this.functionMaps = null;
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// The map is rebuilt on every call, so each call returns new function instances under the
		// same names.
		this.functionMaps = new HashMap<String, FREFunction>();
		this.functionMaps.put("midiStave_initialize", new InitializeFun());
		this.functionMaps.put("jsonParser", new JSONParserFun());
		this.functionMaps.put("staveMidiPlayer", new StaveMidiPlayerFun());
		this.functionMaps.put("getStaveMidiPlayCurrentEventsData", new GetStaveMidiPlayCurrentEventsDataFun());
		this.functionMaps.put("midiStave_MidiFilePlayer", new MidiFilePlayerFun());

		return this.functionMaps;
	}
}
