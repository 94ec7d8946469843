/*
 * Resumes a paused engraving. Process sets only the rotation target on a ResumeThread and starts
 * it. Execute waits for that target, then re-enables the laser signals and the exhauster, water
 * and air outputs. It then requires input 28 to be false and the exhauster check to pass,
 * returning FAILED on either, and waits one second before reporting SUCCESSFUL.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.EngravingBox;

import java.io.IOException;
import java.text.ParseException;

public class EGRARequestResumeEngraving extends EGRARequest {
	private String taskId;
	private double rotations;
	private boolean doBalance;
	private boolean vacuum;

	public EGRARequestResumeEngraving(byte[] buffer, int offset, String name) throws ParseException {
		super(buffer, offset, name);
		taskId = getStringValue("taskId");
		rotations = getDoubleValue("rotations");
		doBalance = getBooleanValue("doBalance");
		vacuum = getBooleanValue("vacuum");
	}

	class ResumeThread extends EGRATaskThread {
		protected ResumeThread() throws IOException {
			super("EGRARequestResumeEngraving", EGRARequestResumeEngraving.this.taskId);
		}
		protected EngravingBox.TaskStatus execute() {
			if (! waitTargetsReached(doBalance, vacuum)) {
				return EngravingBox.TaskStatus.FAILED;
			}
			// These values are set only after the targets are reached, and each is the opposite of
			// what the pause request writes.
			machine.setOutSignal(30, true);		// laser signal interrupt
			machine.setOutSignal(31, false);	// laser lamp interrupt
			machine.setOutSignal(39, true);		// check exhauster
			machine.setOutSignal(36, true);		// drain water
			machine.setOutSignal(37, true);		// drain air
			if (! status.checkInputSignal(28, false)) {
				return EngravingBox.TaskStatus.FAILED;
			}
			if (! waitExhausterOk()) {
				return EngravingBox.TaskStatus.FAILED;
			}

			try { Thread.sleep(1000); } catch (Exception e) {}

			return EngravingBox.TaskStatus.SUCCESSFUL;
		}
	}

	public void process() throws IOException {
		ResumeThread thread = new ResumeThread();
		thread.setTargetRotations(rotations);
		thread.start();
	}
}
