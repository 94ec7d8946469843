/*
 * Accepts one data buffer for the simulated engraving queue. The constructor extracts the buffer
 * and its blockDone flag and rejects any buffer whose length differs from the simulator state's
 * bufferSize. process then checks that the plot state allows filling and hands the buffer to the
 * state. No reply is queued.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;

public class SimulatorRequestFillNextBuffer extends SimulatorRequest {
	public SimulatorRequestFillNextBuffer(byte[] src, int pos) throws ParseException {
		super(src, pos);
		try {
			nextBuffer = (byte[]) dict.get("buffer");
			// A missing blockDone unboxes null and throws inside the try, so it is reported as a
			// ParseException.
			blockDone = (Boolean) dict.get("blockDone");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName() + " request: " + e, 0);
		}
		
		// For example, with bufferSize 512 a 511-byte buffer fails here, before process ever runs.
		if (nextBuffer.length != EgraBoxSimulator.myState.bufferSize) {
			throw new ParseException("Unexpected buffer length in the "+getName()+" request.", 0);
		}
	}

	public String getName() {
		return "fillNextBuffer";
	};

	byte[] nextBuffer;
	boolean blockDone;

	public void process() throws EgraBoxException {

		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;

		// The checks run in this order, so INITIALIZED or FINISHED gets the preparation message
		// before the download and engraving state sets are consulted.
		if ((myState.plotState == MachineStatus.PlotState.INITIALIZED) ||
			(myState.plotState == MachineStatus.PlotState.FINISHED)) {
			throw new EgraBoxException(
					"Attempt to call fillNextBuffer() before engraving preparation!");
		} else if (MachineStatus.downloadedPlotStates.contains(myState.plotState)) {
			throw new EgraBoxException("Attempt to call fillNextBuffer() after download completion!");
		} else if (!MachineStatus.engravingPlotStates.contains(myState.plotState)) {
			throw new EgraBoxException(
					"Attempt to call fillNextBuffer() during non-engraving operation!");
		} else {
			// OK, we may add a buffer to the engraving queue
		}

		// A false return from putNextBuffer is only logged as severe; no exception reaches the
		// caller.
		if (!myState.putNextBuffer(nextBuffer, blockDone)) {
			EgraBoxSimulator.getInstance().logger.severe("Received a fillNextBuffer request, although no "
					+ "buffer is free.");
		}	
	};
}
