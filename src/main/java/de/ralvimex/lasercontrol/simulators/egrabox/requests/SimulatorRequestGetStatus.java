/*
 * Builds a getStatus reply from fixed values and the shared simulator state. Encoder ticks and
 * drum pixels are reported as both requested and measured, and the tick period is derived from the
 * rotation speed. Uptimes are counted from the simulator start time. The filled dictionary is then
 * queued as the reply.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestGetStatus extends SimulatorRequest {
	
	public SimulatorRequestGetStatus( byte[] buffer, int offset ) throws ParseException {
		super( buffer, offset );
	}

	@Override public String getName() {
		return "getStatus";
	}
	
	@Override
	public void process() {
		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;
		dict.clear();
		dict.put( "fpgaTemperature", new Double( 36.7 ) );
		dict.put( "vccInt", new Double( 0 ) );
		dict.put( "vccAux", new Double( 0 ) );
		double encoderstrichzahl = myState.encoderTicks;
		// currentRotations is divided by 60 to give revolutions per second; for example, 600 gives
		// 10.
		double rps = myState.currentRotations / 60.0;
		double tickPeriod = 0;
		// Example: 10 revolutions per second and 20000 ticks give 200000000 / 10 / 20000 = 1000.
		// The guard avoids dividing by zero or by a near-zero speed; in those cases the period
		// stays 0.
		if ( rps > 0.0001 && encoderstrichzahl > 0 ) tickPeriod = 200000000.0 / rps / encoderstrichzahl;
		dict.put( "encoderTicks", new Unsigned32( myState.encoderTicks ) );
		dict.put( "encoderTicksMeasured", new Unsigned32( myState.encoderTicks ) );
		dict.put( "encoderPosition", new Unsigned32( 0 ) );
		dict.put( "maxTickPeriod", new Unsigned32( (long) tickPeriod ) ); // Always = minTickPeriod in simulator
		dict.put( "minTickPeriod", new Unsigned32( (long) tickPeriod ) );
		dict.put( "encoderJitter", new Unsigned32( 0 ) );
		dict.put( "encoderErrors", new Unsigned32( 0 ) );
		dict.put( "numDrumPixelsRequested", new Unsigned32( myState.numDrumPixels ) );
		dict.put( "numDrumPixelsMeasured", new Unsigned32( myState.numDrumPixels ) );
		dict.put( "numPixelClockErrors", new Unsigned32( 0 ) );
		dict.put( "numPlotRotationsRequested", new Unsigned32( 0 ) );
		dict.put( "numPlotRotationsLeft", new Unsigned32( 0 ) );
		dict.put( "plotStatus", new Unsigned32( 0 ) );
		// Milliseconds since start, cut down to whole seconds below; 2500 ms is reported as 2.
		final long uptime = System.currentTimeMillis() - EgraBoxSimulator.startTime;
		dict.put( "fpgaUptime", new Unsigned64( uptime / 1000 ) );
		dict.put( "osUptime", new Unsigned64( uptime / 1000 ) );
		dict.put( "rearPanelInputs", new Unsigned32( 0 ) );
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized ( outputQueue ) {
			outputQueue.add( this );
			outputQueue.notify();
		}
	}
}
