/*
 * Reads the focus signal polarity word from the parsed request; processing ignores it.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;

import java.text.ParseException;

public class SimulatorRequestSetFocusSignalPolarities extends SimulatorRequest {
	
	int polarities;

	public SimulatorRequestSetFocusSignalPolarities(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
		try {
			// A value that is not an Unsigned32 fails the cast and is rethrown as a
			// ParseException.
			polarities = ((LaserControlRequest.Unsigned32) (dict.get("polarities"))).value;
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName() + " " + e, 0);
		}
	}

	@Override
	public String getName() {
		return "setFocusSignalPolarities";
	}

	@Override
	public void process() {
	}

}
