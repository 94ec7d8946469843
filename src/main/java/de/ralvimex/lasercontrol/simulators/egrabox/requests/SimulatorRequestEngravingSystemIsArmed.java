/*
 * Answers whether the engraving system is armed; the simulator always replies false.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestEngravingSystemIsArmed extends SimulatorRequest {
	public SimulatorRequestEngravingSystemIsArmed(byte[] src, int pos) throws ParseException {
		super(src, pos);
	}

	public String getName() {
		return "engravingSystemIsArmed";
	};

	public void process() {

		// The request's own dict is reused as the reply, so the parsed arguments are dropped
		// before the result is written and the object is queued for sending.
		dict.clear();
		
		dict.put("result", false);
		
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized (outputQueue) {
			outputQueue.add(this);
			outputQueue.notify();
		}
	};
}
