/*
 * Moves a paused engraving back to its running state in the shared simulator state. The call is
 * rejected with an exception when no job has been prepared or started, or when the state is not an
 * engraving state. Otherwise each paused state maps to its unpaused counterpart. Any other
 * engraving state is left unchanged, so resuming a job that is not paused completes without
 * effect.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;

public class SimulatorRequestResumeEngraving extends SimulatorRequest {

	public SimulatorRequestResumeEngraving(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
	}

	@Override
	public String getName() {
		return "resumeEngraving";
	}

	@Override
	public void process() throws EgraBoxException {
		EgraBoxSimulatorState theState = EgraBoxSimulator.myState;
		if (theState.plotState == MachineStatus.PlotState.INITIALIZED
				|| theState.plotState == MachineStatus.PlotState.PREPARED
				|| theState.plotState == MachineStatus.PlotState.FINISHED) {
			throw new EgraBoxException("Attempt to call resumeEngraving() while not engraving!");
		} else if (!MachineStatus.engravingPlotStates.contains(theState.plotState)) {
			throw new EgraBoxException("Attempt to call resumeEngraving() during non-engraving operation!");
		} else {
			// A job paused before its downloads ended goes back to STARTED. One paused after them
			// goes back to DOWNLOADED, so the download progress is kept.
			if (theState.plotState == MachineStatus.PlotState.STARTED_PAUSED) {
				theState.setPlotState(MachineStatus.PlotState.STARTED);
			} else if (theState.plotState == MachineStatus.PlotState.DOWNLOADED_PAUSED) {
				theState.setPlotState(MachineStatus.PlotState.DOWNLOADED);
			}
		}
	}

}
