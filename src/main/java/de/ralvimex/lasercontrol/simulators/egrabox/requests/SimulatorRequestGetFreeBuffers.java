/*
 * Reports how many simulated engraving buffers are free, using the same plot state gate as the
 * buffer size query.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestGetFreeBuffers extends SimulatorRequest {
	public SimulatorRequestGetFreeBuffers(byte[] src, int pos) throws ParseException {
		super(src, pos);
	}

	public String getName() {
		return "getFreeBuffers";
	};

	public void process() throws EgraBoxException {

		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;

		// INITIALIZED gets a dedicated message, every engraving state passes, and anything else
		// throws; after any throw no reply is queued.
		if (myState.plotState == MachineStatus.PlotState.INITIALIZED) {
			throw new EgraBoxException(
					"Attempt to call getFreeBuffers() before engraving preparation!");
		} else if (MachineStatus.engravingPlotStates.contains(myState.plotState)) {
			// every engraving state is OK
		} else {
			throw new EgraBoxException(
					"Attempt to call getFreeBuffers() during non-engraving operation!");
		}
	
		dict.clear();
		
		// The reply carries countFreeBuffers as kept by the simulator state, so a client can check
		// it before sending fillNextBuffer, which only logs when no buffer is free.
		dict.put("result", new Unsigned32(myState.countFreeBuffers));
		
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized (outputQueue) {
			outputQueue.add(this);
			outputQueue.notify();
		}
	};
}
