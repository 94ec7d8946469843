/*
 * Moves the simulated focus to an absolute position, but only once the focus axis is referenced;
 * otherwise it sets the focus state to an unreferenced error.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;

public class SimulatorRequestFocusMoveAbsolute extends SimulatorRequest {
	public SimulatorRequestFocusMoveAbsolute(byte[] src, int pos) throws ParseException {
		super(src, pos);
		try {
			position = (LaserControlRequest.Unsigned32) dict.get("position");
			slow = (Boolean) dict.get("slow");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName() + " request: " + e, 0);
		}
	}

	public String getName() {
		return "focusMoveAbsolute";
	};

	LaserControlRequest.Unsigned32 position;
	boolean slow;

	public void process() {
		if (EgraBoxSimulator.myState.focusReferenced) {
			// Masking with 0xffffffffL reads the 32-bit value as unsigned, so an int value of -1
			// becomes the target 4294967295 instead of a negative position.
			EgraBoxSimulator.myState.setFocusTargetPosition(position.value & 0xffffffffL, slow);
		} else {
			// No exception is thrown here; the error shows up only in the focus state.
			EgraBoxSimulator.myState.focusState = MachineStatus.FocusState.ERROR_UNREFERENCED;
		}
	};
}
