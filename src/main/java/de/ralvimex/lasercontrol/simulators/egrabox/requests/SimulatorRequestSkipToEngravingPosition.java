/*
 * Queues an axial position for the simulated engraving to skip to. The constructor reads an
 * integer position and rejects negative values. Processing admits the request only while a job is
 * prepared or running and not yet fully downloaded. It then hands the position to the shared
 * state's buffer and logs an error when the buffer does not accept it.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;

public class SimulatorRequestSkipToEngravingPosition extends SimulatorRequest {

	int position;

	public SimulatorRequestSkipToEngravingPosition(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
		try {
			position = (Integer) dict.get ("position");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in "+getName()+" "+e, 0);
		}
		// Negative positions are refused at parse time, so a request with position -5 never
		// reaches processing; zero is accepted.
		if (position < 0) {
			throw new ParseException("Negativ position value detected in "+getName()+" request. Is this intended?", 0);
		}
	}

	@Override
	public String getName() {
		return "skipToEngravingPosition";
	}

	@Override
	public void process() throws EgraBoxException {
		EgraBoxSimulatorState theState = EgraBoxSimulator.myState;
		if (theState.plotState == MachineStatus.PlotState.INITIALIZED || theState.plotState == MachineStatus.PlotState.FINISHED) {
			throw new EgraBoxException("Attempt to call skipToEngravingPosition() before engraving preparation!");
		} else if (MachineStatus.downloadedPlotStates.contains(theState.plotState)) {
			throw new EgraBoxException("Attempt to call skipToEngravingPosition() after download completion!");
		} else if (!MachineStatus.engravingPlotStates.contains(theState.plotState)) {
			throw new EgraBoxException("Attempt to call skipToEngravingPosition() during non-engraving operation!");
		} else {
			// When putNextPosition returns false, the request still completes without an exception
			// and the position is not stored.
			if (!theState.putNextPosition(position)) {
				EgraBoxSimulator.getInstance().logger.severe("Received a skipToEngravingPosition request, although no buffer is free.");
			}
		}
	}
}
