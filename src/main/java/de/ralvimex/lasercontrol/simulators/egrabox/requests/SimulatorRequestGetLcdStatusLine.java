/*
 * Replies with the simulated LCD status line text and its blinking flag, both copied from the
 * shared simulator state.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestGetLcdStatusLine extends SimulatorRequest {
	public SimulatorRequestGetLcdStatusLine(byte[] src, int pos) throws ParseException {
		super(src, pos);
	}

	public String getName() {
		return "getLcdStatusLine";
	};

	public void process() {

		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;
		// Clearing first drops the parsed request fields so the reply holds only these two
		// entries; the object is then queued under the queue's lock and one waiter is notified.
		dict.clear();
		dict.put("statusLine", myState.lcdStatusLine);
		dict.put("blinking", myState.lcdBlinking);
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized (outputQueue) {
			outputQueue.add(this);
			outputQueue.notify();
		}
	};
}
