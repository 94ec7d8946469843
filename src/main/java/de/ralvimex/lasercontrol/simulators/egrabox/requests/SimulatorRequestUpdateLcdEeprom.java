/*
 * Accepts an LCD EEPROM update request; processing leaves the simulator state unchanged, so the
 * request only needs to parse.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import java.text.ParseException;

public class SimulatorRequestUpdateLcdEeprom extends SimulatorRequest {

	public SimulatorRequestUpdateLcdEeprom(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
	}

	@Override
	public String getName() {
		return "updateLcdEeprom";
	}

	@Override
	public void process() {
	}

}
