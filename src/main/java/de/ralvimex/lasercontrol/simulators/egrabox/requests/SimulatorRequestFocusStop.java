/*
 * Stops the simulated focus movement by passing the request's emergency flag to stopFocus; no
 * reply is queued.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;

public class SimulatorRequestFocusStop extends SimulatorRequest {
	public SimulatorRequestFocusStop(byte[] src, int pos) throws ParseException {
		super(src, pos);
		try {
			// A missing or non-Boolean emergency value fails parsing here rather than in process.
			emergency = (Boolean) dict.get("emergency");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName() + " request: " + e, 0);
		}
	}

	public String getName() {
		return "focusStop";
	};

	boolean emergency;

	public void process() {
		EgraBoxSimulator.myState.stopFocus(emergency);
	};
}
