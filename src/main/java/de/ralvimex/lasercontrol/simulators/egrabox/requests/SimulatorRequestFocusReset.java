/*
 * Resets the simulated focus to IDLE and marks it unreferenced, so a later absolute focus move
 * sets ERROR_UNREFERENCED until focusReferenced is set again.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;

public class SimulatorRequestFocusReset extends SimulatorRequest {
	public SimulatorRequestFocusReset(byte[] src, int pos) throws ParseException {
		super(src, pos);
	}

	public String getName() {
		return "focusReset";
	};

	public void process() {
		EgraBoxSimulator.myState.focusState = MachineStatus.FocusState.IDLE;
		EgraBoxSimulator.myState.focusReferenced = false;
	};
}
