/*
 * Reads a laserLampCurrent double from the request and passes it unchanged to the Machine
 * singleton when processed, with no range check and no task thread.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.Machine;

import java.io.IOException;
import java.text.ParseException;

public class EGRARequestSetLaserLampCurrent extends EGRARequest {
	private double laserLampCurrent;

	public EGRARequestSetLaserLampCurrent(byte[] buffer, int offset, String name) throws ParseException {
		super(buffer, offset, name);
		laserLampCurrent = getDoubleValue("laserLampCurrent");
	}

	public void process() throws IOException {
		Machine.getInstance().setLaserLampCurrent(laserLampCurrent);
	}
}
