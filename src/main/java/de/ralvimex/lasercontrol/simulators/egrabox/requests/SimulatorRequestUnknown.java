/*
 * Represents a request of an unrecognized type. It keeps the received name, logs an error when
 * constructed and does nothing when processed.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;

public class SimulatorRequestUnknown extends SimulatorRequest {

	String name;

	public SimulatorRequestUnknown(String name, byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
		this.name = name;
		// Logging happens at construction, so an unknown request is reported even if it is never
		// processed.
		EgraBoxSimulator.getInstance().logger.severe("Error: Received an unknown type of request: " + this);
	}

	@Override
	public String getName() {
		return name == null ? "unknown" : name;
	}

	@Override
	public void process() {
	}
}
