/*
 * Answers a test request by echoing this same request object, with its parsed fields unchanged,
 * back through the output queue.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestTestRequest extends SimulatorRequest {

	public SimulatorRequestTestRequest(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
	}

	@Override
	public String getName() {
		return "TestRequest";
	}

	@Override
	public void process() {
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		// Adding and calling notify while holding the queue's monitor lets a thread waiting on the
		// queue pick up the reply.
		synchronized(outputQueue) {
			outputQueue.add(this);
			outputQueue.notify();
		}
	}
}
