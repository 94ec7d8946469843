/*
 * Parses a block-done request carrying a boolean level flag; processing ignores the flag.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import java.text.ParseException;

public class SimulatorRequestSetBlockDone extends SimulatorRequest {

	boolean level;

	public SimulatorRequestSetBlockDone(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
		try {
			// Casting to Boolean and unboxing means that a non-boolean value ends in a
			// ParseException.
			level = (Boolean) dict.get("level");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName()
					+ " request: " + e, 0);
		}
	}

	@Override
	public String getName() {
		return "setBlockDone";
	}

	@Override
	public void process() {
	}

}
