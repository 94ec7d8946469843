/*
 * Accepts measurePcieTransferSpeed without a reply: process queues nothing and only wakes one
 * thread waiting on the output queue.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestMeasurePCIETransferSpeed extends SimulatorRequest {
	
	public SimulatorRequestMeasurePCIETransferSpeed( byte[] buffer, int offset ) throws ParseException {
		super( buffer, offset );
	}

	@Override public String getName() {
		return "measurePcieTransferSpeed";
	}
	
	@Override public void process() {
		// Not yet implemented, ignore
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized ( outputQueue ) {
			// Notify must run while holding the queue's lock.
			outputQueue.notify();
		}
	}

}
