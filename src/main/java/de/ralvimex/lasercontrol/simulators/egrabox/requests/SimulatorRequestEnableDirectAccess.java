/*
 * Switches the simulated device into or out of direct access after checking that the change fits
 * the current plot state, then hands the flag to the simulator state; no reply is queued.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;

public class SimulatorRequestEnableDirectAccess extends SimulatorRequest {
	public SimulatorRequestEnableDirectAccess(byte[] src, int pos) throws ParseException {
		super(src, pos);
		try {
			// A missing key unboxes null and throws, and so does a value of another type; the
			// catch turns either into a ParseException at offset 0.
			enable = (Boolean) dict.get("enable");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName() + " request: " + e, 0);
		}
	}

	public String getName() {
		return "enableDirectAccess";
	};

	boolean enable;

	public void process() throws EgraBoxException {

		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;

		// Only INITIALIZED or FINISHED may enable and only DIRECT_ACCESS may disable; every other
		// plot state counts as busy and rejects both values.
		switch (myState.plotState) {
		case INITIALIZED:
		case FINISHED:
			if (!enable) {
				throw new EgraBoxException(
						"Attempt to call enableDirectAccess(false) for device with direct access disabled!");
			}
			break;
		case DIRECT_ACCESS:
			if (enable) {
				throw new EgraBoxException(
						"Attempt to call enableDirectAccess(true) for device with direct access enabled!");
			} else { /* O.K. direct access may be disabled when in direct access */
			}
			break;
		default:
			throw new EgraBoxException(
					"Attempt to call EgraDevice::enableDirectAccess() for busy device!");
		}

		// Reached only when the state check above passed.
		myState.enableDirectAccess(enable);
	};
}
