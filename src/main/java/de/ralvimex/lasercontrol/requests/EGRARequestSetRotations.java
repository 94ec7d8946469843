/*
 * Reads a rotations double and passes it with a false flag to Machine.setRotations when processed.
 * It neither waits for a target nor starts a task thread.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.Machine;

import java.io.IOException;
import java.text.ParseException;

public class EGRARequestSetRotations extends EGRARequest {
	private double rotations;

	public EGRARequestSetRotations(byte[] buffer, int offset, String name) throws ParseException {
		super(buffer, offset, name);
		rotations = getDoubleValue("rotations");
	}

	public void process() throws IOException {
		Machine.getInstance().setRotations(rotations, false);
	}
}
