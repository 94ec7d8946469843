/*
 * Pauses a running engraving in the shared simulator state and sends no reply. process rejects the
 * idle states INITIALIZED, PREPARED and FINISHED, and any state outside the engraving states. It
 * then moves a started plot to STARTED_PAUSED and a downloaded plot to DOWNLOADED_PAUSED.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.MachineStatus.PlotState;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;

public class SimulatorRequestPauseEngraving extends SimulatorRequest {

	public SimulatorRequestPauseEngraving( byte[] buffer, int offset ) throws ParseException {
		super( buffer, offset );
	}

	@Override public String getName() {
		return "pauseEngraving";
	}

	@Override
	public void process() throws EgraBoxException {
		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;
		if ( myState.plotState == PlotState.INITIALIZED || myState.plotState == PlotState.PREPARED || myState.plotState == PlotState.FINISHED ) throw new EgraBoxException( "Attempt to call pauseEngraving() while not engraving!" );
		if ( !MachineStatus.engravingPlotStates.contains( myState.plotState ) ) throw new EgraBoxException( "Attempt to call pauseEngraving() during non-engraving operation!" );
		// If the current state is in neither set, nothing changes and no exception is raised.
		if ( MachineStatus.startedPlotStates.contains( myState.plotState ) ) {
			myState.setPlotState( PlotState.STARTED_PAUSED );
		} else if ( MachineStatus.downloadedPlotStates.contains( myState.plotState ) ) {
			myState.setPlotState( PlotState.DOWNLOADED_PAUSED );
		}
	}

}
