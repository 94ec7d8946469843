/*
 * Starts the simulated engraving. It checks the plot state and prepares the output image and
 * measurements in the shared state. It then marks the plot as started and inspects the first
 * queued buffer to decide where the axis begins.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.io.IOException;
import java.text.ParseException;

public class SimulatorRequestStartEngraving extends SimulatorRequest {

	public SimulatorRequestStartEngraving(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
	}

	@Override
	public String getName() {
		return "startEngraving";
	}

	@Override
	public void process() throws IOException, EgraBoxException {
		EgraBoxSimulatorState theState = EgraBoxSimulator.myState;
		// Any state other than PREPARED must pass the three checks below; one that passes them
		// continues to the same setup as PREPARED.
		if (theState.plotState != MachineStatus.PlotState.PREPARED) {
			if (theState.plotState == MachineStatus.PlotState.INITIALIZED || theState.plotState == MachineStatus.PlotState.FINISHED) {
				throw new EgraBoxException("Attempt to call startEngraving() before engraving preparation!");
			} else if (MachineStatus.startedPlotStates.contains(theState.plotState)) {
				throw new EgraBoxException("Attempt to call startEngraving() after start of engraving!");
			} else if (!MachineStatus.engravingPlotStates.contains(theState.plotState)) {
				throw new EgraBoxException("Attempt to call startEngraving() during non-engraving operation!");
			}
		}
		theState.createImage();
		theState.resetMeasurementForEngraving();
		// A job whose downloads have already ended keeps its downloaded state instead of being
		// reset to STARTED.
		if (!MachineStatus.downloadedPlotStates.contains(theState.plotState)) {
			theState.setPlotState(MachineStatus.PlotState.STARTED);
		}
		theState.plotStarted = true;
		// Peeking leaves the buffer queued. An Integer at the head is taken as the first skip.
		// Anything else, including null, starts the axis at position 0 with a warning.
		Object peekedData = theState.peekNextBuffer();
		if (peekedData instanceof Integer) {
			theState.firstSkip = true;
		} else {
			theState.advanceToPosition = 0L;
			EgraBoxSimulator.getInstance().logger.warning("Missing initial skip. Moving axial position to 0.");
		}
	}

}
