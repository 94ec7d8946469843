/*
 * Stores the encoder tick count from the request into the shared simulator state as an unsigned
 * number.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.io.IOException;
import java.text.ParseException;

public class SimulatorRequestSetNumEncoderTicks extends SimulatorRequest {
	
	LaserControlRequest.Unsigned32 ticks;

	public SimulatorRequestSetNumEncoderTicks(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
		try {
			// The wire key is "encoderTicks", not the request name.
			ticks = get32BitUnsignedValue("encoderTicks");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName() + " " + e, 0);
		}
	}

	@Override
	public String getName() {
		return "setNumEncoderTicks";
	}

	@Override
	public void process() throws IOException {
		 EgraBoxSimulatorState theState = EgraBoxSimulator.myState;
		 // Interpret the 32-bit value as unsigned.
		 theState.encoderTicks = 0xffffffffL & ticks.value;
	}

}
