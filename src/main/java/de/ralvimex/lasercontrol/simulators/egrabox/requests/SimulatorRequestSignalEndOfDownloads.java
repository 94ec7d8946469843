/*
 * Marks the end of data downloads for the current engraving by moving the shared plot state into a
 * downloaded state. The checks run in order: idle states first, then states that are already
 * downloaded, then any non-engraving state, and each of these is rejected. A paused job then
 * becomes DOWNLOADED_PAUSED and a running one DOWNLOADED, so the pause is kept.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;

public class SimulatorRequestSignalEndOfDownloads extends SimulatorRequest {

	public SimulatorRequestSignalEndOfDownloads(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
	}

	@Override
	public String getName() {
		return "signalEndOfDownloads";
	}

	@Override
	public void process() throws EgraBoxException {
		EgraBoxSimulatorState theState = EgraBoxSimulator.myState;
		if (theState.plotState == MachineStatus.PlotState.INITIALIZED || theState.plotState == MachineStatus.PlotState.FINISHED) {
			throw new EgraBoxException("Attempt to call signalEndOfDownloads() before engraving preparation!");
		} else if (MachineStatus.downloadedPlotStates.contains(theState.plotState)) {
			throw new EgraBoxException("Attempt to call signalEndOfDownloads() after download completion!");
		} else if (!MachineStatus.engravingPlotStates.contains(theState.plotState)) {
			throw new EgraBoxException("Attempt to call signalEndOfDownloads() during non-engraving operation!");
		} else {
			// FIXME: could be that it's acceptable to have DOWNLOADED while PAUSED...
			if (MachineStatus.pausedPlotStates.contains(theState.plotState)) {
				theState.setPlotState(MachineStatus.PlotState.DOWNLOADED_PAUSED);
			} else {
				theState.setPlotState(MachineStatus.PlotState.DOWNLOADED);
			}
		}
	}

}
