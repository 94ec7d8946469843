/*
 * Handles the follow-up after an engraving. process sets the thread's targets (rotations to zero,
 * plus the advance and focus positions when requested) and starts it. The thread stops the brush
 * if it is configured for advance and applies the after-engraving lamp current. It then sets the
 * output signals to their end-of-engraving states and waits for the targets. In weekend mode it
 * runs a laser power-off sequence before clearing the brush mode.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.EngravingBox;
import de.ralvimex.lasercontrol.Message;
import de.ralvimex.lasercontrol.configuration.LaserConfiguration;

import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Level;

/**
 * Implementation of the "followUpEngraving" Request of the Engraving Box API. Parses and
 * processes the request.
 */
public class EGRARequestFollowUpEngraving extends EGRARequest
{
	private String taskId         = getStringValue("taskId");
	private double advancePosition = getDoubleValue("advancePosition");
	private boolean returnAdvance = getBooleanValue("returnAdvance");
	private boolean returnFocus   = getBooleanValue("returnFocus");
	private boolean weekendMode   = getBooleanValue("weekendMode");

	public EGRARequestFollowUpEngraving(byte[] buffer, int offset, String name) throws ParseException
	{
		super(buffer, offset, name);
	}

	class FollowUpThread extends EGRATaskThread
	{
		protected FollowUpThread() throws IOException
		{
			super("EGRARequestFollowUpEngraving", EGRARequestFollowUpEngraving.this.taskId);
		}

		@Override
		protected EngravingBox.TaskStatus execute()
		{
			// The mode is captured before the brush is deactivated, because the later wait still
			// decides from the original mode whether to brush during the return.
			final BrushMode prevBrushMode = machine.getBrushMode();
			if (brushDuringAdvance(prevBrushMode))
			{
				deactivateBrush(false);
			}
			double laserLampCurrent = config.getLaserLampCurrentAfterEngraving();
			// A negative configured current leaves the lamp current unchanged; the weekend current
			// below follows the same rule.
			if (laserLampCurrent >= 0.0)
			{
				machine.setLaserLampCurrent(laserLampCurrent);
			}
			machine.setOutSignal(30, false);						// Start-Signal for GRAV
			machine.setOutSignal(31, true);								// Stop-Signal for GRAV
			machine.setOutSignal(39, false);					// Heizung Ein
			machine.setOutSignal(37, false);					// Druckluft Ein
			machine.setOutSignal(36, false);					// Lüfter Ein
			machine.setOutSignal(48, false);					// Gas
			// If the targets are not reached, the task ends FAILED at once, skipping the weekend
			// sequence and the final brush-mode reset.
			if (!waitTargetsReached(false, false, brushDuringReturn(prevBrushMode)))
			{
				return EngravingBox.TaskStatus.FAILED;
			}
			try								// wait 1 second
			{
				Thread.sleep(1000);
			}
			catch (Exception ignored)
			{
			}

			if (EGRARequestFollowUpEngraving.this.weekendMode)				// switch off laser if weekend is coming
			{
				Message msg = new Message(Level.INFO, msgSection, 25, "Powering off laser");
				msg.log(log, status);

				double weekendLaserLampCurrent = config.getWeekendLaserLampCurrent();
				if (weekendLaserLampCurrent >= 0.0)
				{
					machine.setLaserLampCurrent(weekendLaserLampCurrent);
				}
				machine.setOutSignal(24, false);
				machine.setOutSignal(25, true);
				machine.setOutSignal(26, false);
				machine.setOutSignal(27, false);
				machine.setOutSignal(29, true);				// remove Automatic Mode has to be sent to the laser
				try
				{
					Thread.sleep(config.getPowerOffDelay());
				}
				catch (Exception ignored)
				{
				}
				// Output 29 is cleared after the power-off delay only for a ROFIN laser; for other
				// systems it stays set.
				if (config.getLaserSystem() == LaserConfiguration.LaserSystem.ROFIN)
				{
					machine.setOutSignal(29, false);
				}
				machine.setOutSignal(47, true);				// ready for quit
			}
			machine.setBrushMode(BrushMode.NO_BRUSH, false);
			return EngravingBox.TaskStatus.SUCCESSFUL;			
		}
	}
	
	@Override
	public void process() throws IOException
	{
		FollowUpThread	thread = new FollowUpThread();

		// Targets are set before start so that the thread already has them when it waits.
		thread.setTargetRotations(0.0);
		if (returnAdvance)
		{
			thread.setTargetAdvancePosition(advancePosition);
		}
		if (returnFocus)
		{
			thread.setTargetFocusPosition(0.0);
		}
		thread.start();
	}
}
