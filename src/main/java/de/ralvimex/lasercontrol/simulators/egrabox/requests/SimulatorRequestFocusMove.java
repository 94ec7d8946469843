/*
 * Moves the simulated focus axis by a relative number of steps, counted from the pending target if
 * one is set and otherwise from the current position.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;

public class SimulatorRequestFocusMove extends SimulatorRequest {
	public SimulatorRequestFocusMove(byte[] src, int pos) throws ParseException {
		super(src, pos);
		try {
			steps = (Integer) dict.get("steps");
			slow = (Boolean) dict.get("slow");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName() + " request: " + e, 0);
		}
	}

	public String getName() {
		return "focusMove";
	};

	int steps;
	boolean slow;

	public void process() {
		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;
		long position;
		// A negative focusToPosition is taken as no pending target; for example, position 100.4
		// and steps -30 give round(100.4) - 30 = 70.
		if (myState.focusToPosition < 0) {
			position = Math.round(myState.focusPosition) + steps;
		} else {
			position = myState.focusToPosition + steps;
		}
		// The slow flag is passed through unchanged.
		myState.setFocusTargetPosition(position, slow);
	};
}
