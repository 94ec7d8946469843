/*
 * Replies to a features query with a fixed feature value of 1, sent as an unsigned 32-bit result.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestFeatures extends SimulatorRequest {
	public SimulatorRequestFeatures(byte[] src, int pos) throws ParseException {
		super(src, pos);
	}

	public String getName() {
		return "features";
	};

	public void process() {

		// Same reply pattern as the other queries: clear dict, write the result, queue this object
		// under the queue's lock and notify one waiter.
		dict.clear();
		
		dict.put("result", new Unsigned32(1));
		
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized (outputQueue) {
			outputQueue.add(this);
			outputQueue.notify();
		}
	};
}
