/*
 * Answers a serial number query by storing a fixed unsigned 32-bit value under the key "result"
 * and queuing this same request object as the reply.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestSerialNumber extends SimulatorRequest {

	public SimulatorRequestSerialNumber(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
	}

	@Override
	public String getName() {
		return "serialNumber";
	}

	@Override
	public void process() {
		// Drops the parsed request fields so that the reply carries only the result entry.
		dict.clear();
		dict.put("result", new LaserControlRequest.Unsigned32(4711L));
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		// Adding and notifying while holding the queue's monitor wakes one thread waiting on the
		// queue, if any.
		synchronized (outputQueue) {
			outputQueue.add(this);
			outputQueue.notify();
		}
	}

}
