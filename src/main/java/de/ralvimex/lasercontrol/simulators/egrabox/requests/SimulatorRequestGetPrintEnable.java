/*
 * Accepts getPrintEnable without answering it: process queues no reply and only wakes one thread
 * waiting on the output queue, which then finds no new entry from this request.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;
import java.util.LinkedList;

/**
 * Simulates the getPrintEnable command.
 *
 */
public class SimulatorRequestGetPrintEnable extends SimulatorRequest {
	
	public SimulatorRequestGetPrintEnable( byte[] buffer, int offset ) throws ParseException {
		super( buffer, offset );
	}

	@Override public String getName() {
		return "getPrintEnable";
	}
	
	@Override public void process() {
		// No answer will be added to the outputQueue
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized ( outputQueue ) {
			// The notify has to happen inside the lock, or Java throws
			// IllegalMonitorStateException.
			outputQueue.notify();
		}
	}

}
