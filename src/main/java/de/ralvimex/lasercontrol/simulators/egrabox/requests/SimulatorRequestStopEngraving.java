/*
 * Aborts the simulated engraving from any state: the plot returns to INITIALIZED, queued buffers
 * are discarded and the image is closed.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.io.IOException;
import java.text.ParseException;

public class SimulatorRequestStopEngraving extends SimulatorRequest {

	public SimulatorRequestStopEngraving(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
	}

	@Override
	public String getName() {
		return "stopEngraving";
	}

	@Override
	public void process() throws IOException {
		EgraBoxSimulatorState theState = EgraBoxSimulator.myState;
		theState.setPlotState(MachineStatus.PlotState.INITIALIZED);
		// Clear all buffers.
		while (theState.getNextBuffer() != null);
		theState.closeImage();
	}

}
