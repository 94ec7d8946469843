/*
 * Answers hdlVersion with a fixed version packed into one unsigned 32-bit result, which is queued
 * as the reply.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestHDLVersion extends SimulatorRequest {
	
	public SimulatorRequestHDLVersion( byte[] buffer, int offset ) throws ParseException {
		super( buffer, offset );
	}

	@Override public String getName() {
		return "hdlVersion";
	}

	@Override
	public void process() {
		dict.clear();
		int major = 0, minor = 1, patch = 42;
		// Major goes in bits 16 and up, minor in bits 8 to 15 and patch in bits 0 to 7:
		// (0<<16)|(1<<8)|42 = 256+42 = 298. A part above 255 would overlap its neighbour.
		int v = ( major << 16 ) | ( minor << 8 ) | ( patch );
		dict.put( "result", new Unsigned32( v ) );
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized ( outputQueue ) {
			outputQueue.add( this );
			outputQueue.notify();
		}
	}

}
