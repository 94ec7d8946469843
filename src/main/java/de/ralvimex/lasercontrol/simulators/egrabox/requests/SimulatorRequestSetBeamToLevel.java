/*
 * Handles a request to set one beam to a level, which the simulator only logs. Parsing reads an
 * integer beam id and a fractional level. Processing requires the direct-access plot state and
 * valid ranges before logging.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;

public class SimulatorRequestSetBeamToLevel extends SimulatorRequest {
	
	int id;
	double value;

	public SimulatorRequestSetBeamToLevel(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
		try {
			// The casts require an Integer and a Double, so a value of another type is reported as
			// a ParseException.
			id = (Integer) dict.get("id");
			value = (Double) dict.get("value");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName() + " request: " + e, 0);
		}
	}

	@Override
	public String getName() {
		return "setBeamToLevel";
	}

	@Override
	public void process() throws EgraBoxException {
		if (EgraBoxSimulator.myState.plotState != MachineStatus.PlotState.DIRECT_ACCESS) {
			throw new EgraBoxException("Attempt to call setBeamToLevel() for device with direct access disabled!");
		} else if ((id < 0) || (id >= 8) || (value < 0) || (value > 1)) {
			throw new EgraBoxException("Attempt to call setBeamToLevel() with invalid parameters!");
		} else {
			if (EgraBoxSimulator.myState.plotState == MachineStatus.PlotState.DIRECT_ACCESS) {
				EgraBoxSimulator.getInstance().logger.warning("Beam " + id + " set to level " + value);
			} else {
				EgraBoxSimulator.getInstance().logger.severe("Cannot set beam level because direct access not enabled.");
			}
		}
	}

}
