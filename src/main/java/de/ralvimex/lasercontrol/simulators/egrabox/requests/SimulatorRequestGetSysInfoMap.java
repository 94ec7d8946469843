/*
 * Accepts getSysInfoMap without a reply: process queues nothing and only wakes one thread waiting
 * on the output queue.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestGetSysInfoMap extends SimulatorRequest {
	
	public SimulatorRequestGetSysInfoMap( byte[] buffer, int offset ) throws ParseException {
		super( buffer, offset );
	}

	@Override public String getName() {
		return "getSysInfoMap";
	}
	
	@Override public void process() {
		// Not yet implemented, ignore
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized ( outputQueue ) {
			// Notify needs the monitor held, hence the synchronized block around it.
			outputQueue.notify();
		}
	}

}
