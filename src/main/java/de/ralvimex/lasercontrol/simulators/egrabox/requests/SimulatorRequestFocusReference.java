/*
 * Starts a reference run of the simulated focus axis by calling startReference with false; the
 * request carries no arguments and queues no reply.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;

public class SimulatorRequestFocusReference extends SimulatorRequest {
	public SimulatorRequestFocusReference(byte[] src, int pos) throws ParseException {
		super(src, pos);
	}

	public String getName() {
		return "focusReference";
	};

	public void process() {
		EgraBoxSimulator.myState.startReference(false);
	};
}
