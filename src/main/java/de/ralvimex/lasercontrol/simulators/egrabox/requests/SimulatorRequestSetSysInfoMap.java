/*
 * Parses a system information request into author, value and date strings.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestSetSysInfoMap extends SimulatorRequest {

	String author;
	String value;
	String date;

	public SimulatorRequestSetSysInfoMap(byte[] buffer, int offset) throws ParseException {
		super(buffer, offset);
		try {
			// Each cast to String rejects a value of another type with a ParseException, while a
			// null value passes the cast.
			author = (String) dict.get("author");
			value = (String) dict.get("value");
			date = (String) dict.get("date");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName() + " " + e, 0);
		}
	}

	@Override
	public String getName() {
		return "setSysInfoMap";
	}

	@Override
	public void process() {
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized(outputQueue) {
		}
	}

}
