/*
 * Handles a pause request: the constructor reads a task id and a returnFocus flag, and process
 * hands them to a PauseThread. Its execute writes the listed outputs, then reports FAILED or
 * SUCCESSFUL depending on whether the targets set in process are reached.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.EngravingBox;

import java.io.IOException;
import java.text.ParseException;

public class EGRARequestPauseEngraving extends EGRARequest {
	private String taskId;
	private boolean returnFocus;

	public EGRARequestPauseEngraving(byte[] buffer, int offset, String name) throws ParseException {
		super(buffer, offset, name);
		taskId = getStringValue("taskId");
		returnFocus = getBooleanValue("returnFocus");
	}

	class PauseThread extends EGRATaskThread {
		protected PauseThread() throws IOException {
			super("EGRARequestPauseEngraving", EGRARequestPauseEngraving.this.taskId);
		}
		protected EngravingBox.TaskStatus execute() {
			machine.setOutSignal(30, false);	// laser signal interrupt
			machine.setOutSignal(31, true);		// laser lamp interrupt
			machine.setOutSignal(39, false);	// check exhauster
			machine.setOutSignal(37, false);	// drain air
			machine.setOutSignal(36, false);	// drain water
			if (! waitTargetsReached(false, false)) {
				return EngravingBox.TaskStatus.FAILED;
			}
			return EngravingBox.TaskStatus.SUCCESSFUL;
		}
	}

	public void process() throws IOException {
		PauseThread thread = new PauseThread();
		// The rotation target 0 is always set, and the focus target 0 only when returnFocus is
		// true. Both are set before start.
		thread.setTargetRotations(0);
		if (returnFocus) {
			thread.setTargetFocusPosition(0);
		}
		thread.start();
	}
}
