/*
 * Reports the number of buffer slots during an engraving. process rejects calls made before
 * preparation or outside the engraving plot states with EgraBoxException. It then answers with the
 * length of the shared buffer array, or 0 if no array exists, and queues the reply.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.MachineStatus.PlotState;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestGetTotalBuffers extends SimulatorRequest {

	public SimulatorRequestGetTotalBuffers( byte[] buffer, int offset ) throws ParseException {
		super( buffer, offset );
	}

	@Override public String getName() {
		return "getTotalBuffers";
	}

	@Override
	public void process() throws EgraBoxException {
		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;
		if ( myState.plotState == PlotState.INITIALIZED ) throw new EgraBoxException( "Attempt to call getTotalBuffers() before engraving preparation!" );
		if ( !MachineStatus.engravingPlotStates.contains( myState.plotState ) ) throw new EgraBoxException( "Attempt to call getTotalBuffers() during non-engraving operation!" );
		dict.clear();
		// A null array is reported as zero buffers instead of failing.
		if ( myState.buffers == null ) {
			dict.put( "result", new Unsigned32( 0 ) );
		} else {
			// This is the array's capacity, set to MAX_BUFFERS by prepareEngraving, not the number
			// of filled slots.
			dict.put( "result", new Unsigned32( myState.buffers.length ) );
		}
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized ( outputQueue ) {
			outputQueue.add( this );
			outputQueue.notify();
		}
	}

}
