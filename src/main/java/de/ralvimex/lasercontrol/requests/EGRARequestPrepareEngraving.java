/*
 * Prepares an area for engraving. The constructor reads positions, rotations, beam width and brush
 * and direction options. Process sets the advance, focus and rotation targets on a PrepareThread
 * and starts it. Execute first waits for those targets, optionally moves the advance back out of
 * the forerun, then writes the laser path outputs and checks input 28 and the exhauster. Only
 * after that does it apply the new brush mode. A failed wait or check returns FAILED at once and
 * leaves all later outputs unwritten.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.EngravingBox;
import de.ralvimex.lasercontrol.configuration.LaserConfiguration;

import java.io.IOException;
import java.text.ParseException;

public class EGRARequestPrepareEngraving extends EGRARequest {
	private String taskId;
	private double advancePosition;
	private double advanceForerun;
	private double focusPosition;
	private double rotations;
	private boolean doBalance;
	private boolean vacuum;
	private boolean firstArea;
	private double beamWidth;
	private LaserControlRequest.BrushMode brushMode;
	private boolean slowBrushRotations;
	private boolean engraveLeftRight;

	public EGRARequestPrepareEngraving(byte[] buffer, int offset, String name) throws ParseException {
		super(buffer, offset, name);
		taskId = getStringValue("taskId");
		advancePosition = getDoubleValue("advancePosition");
		advanceForerun = getDoubleValue("advanceForerun");
		focusPosition = getDoubleValue("focusPosition");
		rotations = getDoubleValue("rotations");
		beamWidth = getDoubleValue("beamWidth");
		doBalance = getBooleanValue("doBalance");
		vacuum = getBooleanValue("vacuum");
		firstArea = getBooleanValue("firstArea");
		brushMode = getBrushModeValue("brushMode");
		slowBrushRotations = getBooleanValue("slowBrushRotations");
		engraveLeftRight = getBooleanValue("engraveLeftRight");
	}

	class PrepareThread extends EGRATaskThread {
		protected PrepareThread() throws IOException {
			super("EGRARequestPrepareEngraving", EGRARequestPrepareEngraving.this.taskId);
		}
		protected EngravingBox.TaskStatus execute() {
			machine.setEngraveLeftRight(engraveLeftRight);
			// On the first area the brush mode is set to NO_BRUSH before prevBrushMode is read, so
			// the deactivate and wait decisions below use the mode read after that reset.
			if (firstArea) {
				machine.setBrushMode(LaserControlRequest.BrushMode.NO_BRUSH, slowBrushRotations);
			}
			LaserControlRequest.BrushMode prevBrushMode = machine.getBrushMode();
			if (brushDuringAdvance(prevBrushMode)) {
				deactivateBrush(false);
			}
			if (! waitTargetsReached(doBalance, vacuum, brushDuringReturn(prevBrushMode))) {
				return EngravingBox.TaskStatus.FAILED;
			}

			// This step runs only on the first area with a forerun larger than 0.001 in magnitude.
			// The first wait targeted advancePosition + advanceForerun, so this one returns to
			// advancePosition. For example, position 100 with forerun 5 goes to 105, then back to
			// 100. The rotation target is dropped for this step.
			if (firstArea && Math.abs(advanceForerun) > 0.001) {
				setTargetAdvancePosition(advancePosition);
				unsetTargetRotations();
				if (! waitTargetsReached(doBalance, vacuum, false)) {
					return EngravingBox.TaskStatus.FAILED;
				}
			}

			// Output 28 is true only for beam widths below 20. For example, 15 sets it, while 20
			// clears it.
			machine.setOutSignal(28, beamWidth < 20);	// focus lens field
			if (config.getLaserSystem() != LaserConfiguration.LaserSystem.ROFIN) {
				machine.setOutSignal(24, false);	// laser lamp interrupt for beam expander light barrier
			}
			machine.setOutSignal(25, true);		// laser lamp interrupt for engrave controller light barrier
			machine.setOutSignal(26, true);		// laser shutter interrupt
			machine.setOutSignal(27, false);	// laser interrupt
			machine.setOutSignal(39, true);		// check exhauster
			machine.setOutSignal(36, true);		// drain water
			machine.setOutSignal(37, true);		// drain air
			// Input 28 is checked only after this 2 s pause, and an interrupted sleep is ignored.
			try { Thread.sleep(2000); } catch (Exception e) {}
			if (! status.checkInputSignal(28, false)) {
				return EngravingBox.TaskStatus.FAILED;
			}
			if (! waitExhausterOk()) {
				return EngravingBox.TaskStatus.FAILED;
			}
			if (firstArea) {
				machine.setOutSignal(30, true);		// laser signal interrupt
				machine.setOutSignal(31, false);	// laser lamp interrupt
				try { Thread.sleep(1000); } catch (Exception e) {}
			}

			// The brush is activated only if the new mode calls for it during advance. The new
			// mode is stored afterwards in either case.
			if (brushDuringAdvance(brushMode)) {
				activateBrush(false);
			}
			machine.setBrushMode(brushMode, slowBrushRotations);

			return EngravingBox.TaskStatus.SUCCESSFUL;
		}
	}

	public void process() throws IOException {
		PrepareThread thread = new PrepareThread();
		if (firstArea) {
			// The first area starts at advancePosition plus the forerun. Execute later moves back
			// to advancePosition; later areas go there directly.
			thread.setTargetAdvancePosition(advancePosition + advanceForerun);
		} else {
			thread.setTargetAdvancePosition(advancePosition);
		}
		thread.setTargetFocusPosition(focusPosition);
		thread.setTargetRotations(rotations);
		thread.start();
	}
}
