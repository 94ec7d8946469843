/*
 * Answers an echo request by sending the received request back unchanged: process leaves dict as
 * it was parsed and appends this object to the simulator's shared output queue.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestEchoRequest extends SimulatorRequest {
	public SimulatorRequestEchoRequest(byte[] src, int pos) throws ParseException {
		super(src, pos);
	}

	public String getName() {
		return "EchoRequest";
	};

	public void process() {

		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		// Adding and notifying while holding the queue's own lock wakes one thread waiting on that
		// queue.
		synchronized (outputQueue) {
			outputQueue.add(this);
			outputQueue.notify();
		}
	};
}
