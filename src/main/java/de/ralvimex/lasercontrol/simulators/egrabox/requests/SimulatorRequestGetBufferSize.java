/*
 * Reports the size of the simulated engraving buffers, which is allowed only while the plot state
 * is one of the engraving states.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestGetBufferSize extends SimulatorRequest {
	public SimulatorRequestGetBufferSize(byte[] src, int pos) throws ParseException {
		super(src, pos);
	}

	public String getName() {
		return "getBufferSize";
	};

	public void process() throws EgraBoxException {

		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;

		// INITIALIZED is checked first so it gets its own message, and any other state outside
		// engravingPlotStates gets the general message; no reply is queued when an exception is
		// thrown.
		if (myState.plotState == MachineStatus.PlotState.INITIALIZED) {
			throw new EgraBoxException("Attempt to call getBufferSize() before engraving preparation!");
		} else if (MachineStatus.engravingPlotStates.contains(myState.plotState)) {
			// every engraving state is OK
		} else {
			throw new EgraBoxException("Attempt to call getBufferSize() during non-engraving operation!");
		}
	
		dict.clear();
		
		// A null buffers array means none are allocated yet, so 0 is returned even though
		// bufferSize may already hold a value.
		if (myState.buffers == null) {
			// no buffers allocated yet
			dict.put("result", new Unsigned32(0));
		} else {
			dict.put("result", new Unsigned32(myState.bufferSize));
		}
		
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized (outputQueue) {
			outputQueue.add(this);
			outputQueue.notify();
		}
	};
}
