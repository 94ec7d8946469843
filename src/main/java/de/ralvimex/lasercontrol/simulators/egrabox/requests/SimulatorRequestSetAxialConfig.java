/*
 * Parses an axial configuration request into six unsigned 32-bit timing and step-limit fields.
 * Processing does nothing with them, so the simulator only checks that the message is well formed.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;

import java.text.ParseException;

public class SimulatorRequestSetAxialConfig extends SimulatorRequest {

	LaserControlRequest.Unsigned32 active_time;
	LaserControlRequest.Unsigned32 max_inactive_time;
	LaserControlRequest.Unsigned32 min_inactive_time;
	LaserControlRequest.Unsigned32 inactive_time_delta;
	LaserControlRequest.Unsigned32 max_steps_to_zero;
	LaserControlRequest.Unsigned32 max_steps_from_zero;

	public SimulatorRequestSetAxialConfig(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
		// Any failure while reading a field is rethrown as a ParseException at error offset 0,
		// with the original exception text appended. Callers therefore see a single kind of parse
		// failure for this request.
		try {
			active_time = get32BitUnsignedValue("active_time");
			max_inactive_time = get32BitUnsignedValue("max_inactive_time");
			min_inactive_time = get32BitUnsignedValue("min_inactive_time");
			inactive_time_delta = get32BitUnsignedValue("inactive_time_delta");
			max_steps_to_zero = get32BitUnsignedValue("max_steps_to_zero");
			max_steps_from_zero = get32BitUnsignedValue("max_steps_from_zero");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName() + " request: " + e, 0);
		}
	}

	@Override
	public String getName() {
		return "setAxialConfig";
	}

	@Override
	public void process() {
	}

}
