/*
 * Parses a status line text and a blinking flag. On processing, it stores both in the shared
 * simulator state, replacing the previous line and flag.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;

public class SimulatorRequestSetLcdStatusLine extends SimulatorRequest {

	String statusLine;
	boolean blinking;

	public SimulatorRequestSetLcdStatusLine(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
		try {
			statusLine = (String) dict.get("statusLine");
			// The String cast lets a null through, but unboxing the Boolean needs a real boolean
			// value, otherwise a ParseException is raised.
			blinking = (Boolean) dict.get("blinking");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName() + " " + e, 0);
		}
	}

	@Override
	public String getName() {
		return "setLcdStatusLine";
	}

	@Override
	public void process() {
		EgraBoxSimulatorState theState = EgraBoxSimulator.myState;
		theState.lcdStatusLine = statusLine;
		theState.lcdBlinking = blinking;
	}

}
