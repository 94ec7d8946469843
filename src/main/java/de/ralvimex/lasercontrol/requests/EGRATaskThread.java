package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.Configuration;
import de.ralvimex.lasercontrol.EngravingBox;
import de.ralvimex.lasercontrol.LaserControlThread;
import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.Machine;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.Message;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for all tasks initiated by EGRA requests
 *
 */
public abstract class EGRATaskThread extends LaserControlThread
{
	protected MachineStatus status;
	protected Configuration config;
	protected Machine machine;
	protected Logger log;
	protected static String msgSection = "EGRARequest";

	/**
	 * The task ID
	 */
	private String taskId;
	
	/**
	 * Target positions
	 */
	private Double targetAdvancePosition = null;
	private Double targetFocusPosition = null;
	private Double targetRotations = null;

	/**
	 * Constant epsilon value for floating point comparisons
	 */
	private static double eps = 0.00001;

	/**
	 * The distance advance and focus position may differ
	 */
	private double advanceEpsilon;
	private double focusEpsilon;

	/**
	 * The list of running tasks
	 */
	private static Vector<EGRATaskThread> runningTasks = new Vector<EGRATaskThread>(4);

	/**
	 * Constructor
	 */
	protected EGRATaskThread(String threadName, String taskId) throws IOException
	{
		super(threadName);
		this.taskId = taskId;
		status = MachineStatus.getInstance();
		config = Configuration.getInstance();
		machine = Machine.getInstance();
		log = Logging.getLogger();
		// Tolerance is half a motor step, so a position counts as reached when the nearest step is
		// the target one, e.g. step size 2.0 gives 1.0.
		advanceEpsilon = config.getAdvanceStepSize() / 2.0;
		focusEpsilon = config.getFocusStepSize() / 2.0;
	}

	/**
	 * Sets the target advance position
	 */
	protected void setTargetAdvancePosition(double position) 
	{
		targetAdvancePosition = Double.valueOf(position);
	}
	
	/**
	 * Sets the target focus position
	 */
	protected void setTargetFocusPosition(double position) 
	{
		targetFocusPosition = Double.valueOf(position);
	}

	/**
	 * Sets the target number rotations
	 */
	protected void setTargetRotations(double rotations) 
	{
		targetRotations = Double.valueOf(rotations);			
	}

	/**
	 * Clears any previosly set target number of rotations,
	 * so the thread does not wait for a specific number of rotations.
	 */
	protected void unsetTargetRotations()
	{
		targetRotations = null;
	}
	
	/**
	 * The task main procedure, must be overridden by derived classes
	 */
	abstract protected EngravingBox.TaskStatus execute();
	
	/**
	 * This is the thread's main procedure.
	 */
	public void run()
	{
		runningTasks.add(this);
		EngravingBox.TaskStatus status = execute();
		machine.setTaskStatus(taskId, status);
		runningTasks.remove(this);
	}

	private boolean advancePositionReached() 
	{
		if (targetAdvancePosition == null) 
		{
			// Any position is ok
			return true;
		}
		// Strict comparison plus eps, so a reading exactly half a step off still counts as reached
		// despite rounding.
		return Math.abs(status.getAdvancePosition() - targetAdvancePosition.doubleValue()) < advanceEpsilon + eps;
	}

	private boolean focusPositionReached() 
	{
		if (targetFocusPosition == null) 
		{
			// Any position is ok
			return true;
		}
		return Math.abs(status.getFocusPosition() - targetFocusPosition.doubleValue()) < focusEpsilon + eps;
	}

	private boolean rotationsReached() 
	{
		if (targetRotations == null) 
		{
			// Any (or none) position is ok
			return true;
		}
		// Both the measured rotations and the machine's commanded target must be within 0.5 of
		// this task's target, so a pending different command makes this false and triggers a new
		// setRotations.
		return (Math.abs(status.getRotations() - targetRotations.doubleValue()) < 0.5) && 
			(Math.abs(machine.getTargetRotations() - targetRotations.doubleValue()) < 0.5);
	}

	/**
	 * Observes changes of a value.
	 * 
	 * An observer can be queried if the observed value is changing.
	 * The observer gives false as answer only if the value has not
	 * changed by at least epsilon for longer than the timeout period.
	 */
	class ChangeObserver
	{
		private double previousValue;
		private long lastChange;
		/**
		 * Polled about every 100 ms from waitTargetsReached, so roughly 100 unchanged readings end
		 * an observation.
		 */
		private final long timeout = 10000l; // 10 seconds
		
		private ChangeObserver(double previousValue)
		{
			this.previousValue = previousValue;
			this.lastChange = System.currentTimeMillis();
		}
		
		/**
		 * Queries the observer.
		 * 
		 * @param currentValue The new value to compare with the previous (initially remembered) one
		 * @param epsilon The minimum amount the value must differ from the previous value for being
		 * considered as changed.
		 * @return True, if the value has been changed by epsilon at least once within timeout period.
		 */
		private boolean isChanging(double currentValue, double epsilon) 
		{
			// Subtracting eps lets a change of exactly one epsilon count despite floating point
			// rounding.
			if (Math.abs(currentValue - previousValue) >= epsilon - eps) 
			{
				// Value changed, restart timer
				previousValue = currentValue;
				lastChange = System.currentTimeMillis();
			}
			else if (System.currentTimeMillis() - lastChange > timeout)
			{
				// Value was not changed for timeout milliseconds
				return false;
			}
			// No answer yet
			return true;
		}
		private long getTimeout() 
		{
			return timeout;
		}
	}
	
	/**
	 * Stops balancing procedure
	 */
	private void stopBalancing()
	{
		Message msg = new Message(Level.INFO, msgSection, 17, "Stopping balancing unit");
		msg.log(log, status);
		machine.setOutSignal(34, true); // Output 34: Stop balancing
		machine.setOutSignal(33, false); // Output 33: Start balancing
		machine.setOutSignal(35, false); // Output 35: Release balancing
		// Inputs 33 and 35 are cleared while the stop output is held for 2.5 s; the stop output is
		// then cleared again.
		try {Thread.sleep(2500);} catch (Exception e) {}
		machine.setOutSignal(34, false); // Output 34: Stop balancing
		machine.setBalancingActive(false);
	}
	
	/**
	 * Begins balancing procedure
	 */
	private boolean waitBalanced()
	{
		machine.setOutSignal(34, false); // Output 34 cleared. Overrides the stop signal. 
		// The reset pulse is sent only when the unit is not idle or reports disconnect or error;
		// the signals are read again below to decide whether it recovered.
		if (!status.getInSignal(35) || status.getInSignal(36) || status.getInSignal(38)) // Input 35: Idle, Input 36: Disconnected, Input 38: Error
		{
			// First reset the balancing unit.

			machine.setOutSignal(46, true); // Output 46: Reset
			try {Thread.sleep(500);} catch (Exception e) {}
			machine.setOutSignal(46, false); 
			try {Thread.sleep(500);} catch (Exception e) {}
		}
		if (status.getInSignal(35) && !status.getInSignal(36) && !status.getInSignal(38)) // Input 35: Idle, Input 36: Disconnected, Input 38: Error
		{
			// Balancing unit is OK.
			try {Thread.sleep(config.getBalancingStartDelay());} catch (Exception e) {}
			Message msg = new Message(Level.INFO, msgSection, 16, "Starting balancing unit");
			msg.log(log, status);
			machine.setOutSignal(33, true); // Output 33: (6bar) Start balancing
			try {Thread.sleep(1000);} catch (Exception e) {}
			machine.setOutSignal(33, false); 
			try {Thread.sleep(1000);} catch (Exception e) {}
			machine.setOutSignal(35, true); // Output 35: Release balancing
			try {Thread.sleep(1000);} catch (Exception e) {}
			machine.setOutSignal(35, false); 
			
			int timeout = config.getBalancingTimeout();
			do
			{
				machine.triggerSignalRead();
				// The countdown only advances when the sleep completes; an interrupted sleep
				// leaves it unchanged.
				try {Thread.sleep(100); timeout -= 100;} catch (Exception e) {}
				}
			while (!terminate && (timeout > 0) && !status.getInSignal(35)); // Input 35: Drum balanced

			// The loop also ends on timeout or termination, so both inputs are checked again here;
			// success needs 37 as well as 35.
			if (status.getInSignal(35) && status.getInSignal(37)) // Input 35: Drum balanced, Input 37: Balancing active
			{
				machine.setBalancingActive(true);
				return true;
			}
			else 
			{
				// Timeout is shown in whole seconds by integer division, e.g. 45500 ms gives 45.
				msg = new Message(Level.SEVERE, msgSection, 12, "Balancing unit not ready in time (timeout=%d seconds)", config.getBalancingTimeout() / 1000);
				if (!status.getInSignal(35)) // Input 35: Drum balanced
				{
					msg.appendInSignal(35, true); 
				}
				else
				{
					msg.appendInSignal(37, true); // Input 37: Balancing active
				}
				msg.log(log, status);
				stopBalancing();
				return false;
			}
		}
		else
		{
			// Balancing unit error detected
			Message msg = new Message(Level.SEVERE, msgSection, 11, "Balancing unit error");
			if (status.getInSignal(36)) // Input36: Disconnected
			{
				msg.appendInSignal(36, false);
			}
			else if (status.getInSignal(38))
			{
				msg.appendInSignal(38, false); // Input 38: Error
			}
			else
			{
				msg.appendInSignal(35, true); // Input 35: Drum balanced
			}
			msg.log(log, status);
			return false;
		}
	}

	/**
	 * Waits for the exhaust system to be activated.
	 * 
	 * @return true, if there was at least one activated exhaust.
	 */
	protected boolean waitExhausterOk()
	{
		// Polls every 10 ms until fan #1 is on, overload (if considered) is signalled, time runs
		// out or the task terminates. Because the loop runs while timeout >= 0, a timeout of 1000
		// gives 101 polls.
		int timeout = config.getExhausterTimeout();
		do
		{
			try
			{
				machine.triggerSignalRead();
				Thread.sleep(10);
				timeout -= 10;
			}
			catch (Exception e)
			{
			}
		} while (!status.getInSignal(44) && (!config.considerOverload() || !status.getInSignal(50)) && (timeout >= 0) && !terminate); // 44: Fan#1, 50: Fan#3 overload
		// Timeout is checked before overload; with safety override a failure still returns true.
		if (timeout < 0)
		{
			Message msg = new Message(status.getErrorLogLevel(), msgSection, 3, "Exhauster not ready within %d milliseconds", config
					.getExhausterTimeout());
			msg.appendInSignal(44, true);
			msg.log(log, status);
			if (status.overrideSafety())
			{
				return true;
			}
		}
		else if (config.considerOverload() && status.getInSignal(50))
		{
			// Fan overload
			Message msg = new Message(status.getErrorLogLevel(), msgSection, 24, "Exhauster overload");
			msg.appendInSignal(50, false); // 50: Fan#3 overload
			msg.log(log, status);
			if (status.overrideSafety())
			{
				return true;
			}
		}
		// Without override the result is input 44 alone, also after termination.
		return status.getInSignal(44);
	}

	/**
	 * Waits as long as the given positions are not reached yet or the thread is to be terminated
	 * 
	 * @param doBalance If true, the method checks for balancing unit status
	 * @param vacuum Whether to rotate engraving cylinder while waiting. If the value is
	 * <code>true</code>, the cylinder is rotated in engraving mode, otherwise in positioning/return 
	 * mode.
	 * 
	 * @return True, if the targets were reached, false in case of errors
	 */
	protected boolean waitTargetsReached(boolean doBalance, boolean vacuum)
	{
		return waitTargetsReached(doBalance, vacuum, false);
	}

	/**
	 * Waits as long as the given positions are not reached yet or the thread is to be terminated
	 * 
	 * @param doBalance If true, the method checks for balancing unit status
	 * @param vacuum Whether to rotate engraving cylinder while waiting. If the value is
	 * <code>true</code>, the cylinder is rotated in engraving mode, otherwise in positioning/return 
	 * mode.
	 * @param useBrush Whether to activate the brush while advancing
	 * 
	 * @return True, if the targets were reached, false in case of errors
	 */
	protected boolean waitTargetsReached(boolean doBalance, boolean vacuum, boolean useBrush)
	{
		boolean advanceSpindleAdjust = false;
		int advanceSpindleAdjustStep = 0;
		double advanceSpindleAdjustDistance = config.getAdvanceSpindleAdjustDistance();
		boolean engraveLeftRight = machine.getEngraveLeftRight();
		// Balancing is only attempted when a rotation target is set.
		if (targetRotations == null)
		{
			doBalance = false;
		}
		// A target below 1 rpm with balancing active stops balancing before the new speed is
		// commanded.
		if ((targetRotations != null) && (Math.abs(targetRotations) < 1) && machine.isBalancingActive())
		{
			stopBalancing();
		}
		// Begin moving advance and focus.
		if (!rotationsReached())
		{
			machine.setRotations(targetRotations, vacuum);
		}
		if (!advancePositionReached())
		{
			if (useBrush) activateBrush(true);
			// Spindle clearance compensation applies only when the configured distance exceeds 0.1
			// and the move runs against the engraving direction.
			if (Math.abs(advanceSpindleAdjustDistance) > 0.1)
			{
				// Advance Spindle adjusting is activated (distance > 0.1 micron)
				boolean advanceMoveLeftRight = (status.getAdvancePosition() < targetAdvancePosition);
				advanceSpindleAdjust =  advanceMoveLeftRight != engraveLeftRight;
			}
			machine.setAdvancePosition(targetAdvancePosition);
		}
		if (!focusPositionReached())
		{
			machine.setFocusPosition(targetFocusPosition);
		}
		boolean reached;
		// Observers start after the move commands, so each axis has the observer timeout from now
		// on to show progress.
		ChangeObserver rotationsObserver = new ChangeObserver(status.getRotations());
		ChangeObserver advancePositionObserver = new ChangeObserver(status.getAdvancePosition());
		ChangeObserver focusPositionObserver = new ChangeObserver(status.getFocusPosition());
		boolean rotationSpeedDeviationWarned = false;
		do
		{
			try 
			{
				Thread.sleep(100);
			}
			catch (Exception e) 
			{ }
			if (machine.hasRollerDriveError())
			{
				return false;
			}
			if (status.getInSignal(1)) // Input 1: advance motor error
			{
				{
					Message msg = new Message(Level.SEVERE, msgSection, 6, "Advance motor error");
					msg.appendInSignal(1, false);
					msg.log(log, status);
					return false;
				}
			}
			if (status.getInSignal(9)) // Input 9: Focus error
			{
				{
					Message msg = new Message(Level.SEVERE, msgSection, 7, "Focus motor error");
					msg.appendInSignal(9, false);
					msg.log(log, status);
					return false;
				}
			}
			// Assume we are at the target (until proven otherwise)
			reached = true;
			if (!machine.rotationsReached())
			{
				reached = false;
			}
			else
			{
				// Speed deviation is checked only for a non-zero target that the machine is
				// actually commanded to, not while another speed is pending.
				if ((targetRotations != null) && (Math.abs(targetRotations) > 0.1) && 
					(Math.abs(targetRotations - machine.getTargetRotations()) < 0.1)) // Not flying, not stopped
				{
					double currentRotations = status.getRotations();					
					// Example: target 400, actual 370 gives 7.5 % and fails the 7 % limit; target
					// 200, actual 175 gives 12.5 % and passes the 15 % limit.
					double diffPercent = Math.abs(100 * (targetRotations - currentRotations) / targetRotations);
					if (Math.abs(currentRotations) < 0.1)
					{
						// Rotation Axis did not move
						Message msg = new Message(Level.SEVERE, msgSection, 26, "Measured actual rotation speed: 0.0 rpm, should be about %.1f rpm. Maybe cylinder does not rotate or encoder error?", targetRotations);
						msg.log(log, status);
						return false;
					}
					else if (
                        ((targetRotations > 300) && (diffPercent > 7)) ||
                        ((targetRotations <= 300) && (diffPercent > 15)) 
                        ) 
					{
						// target speed deviates from actual speed by many percent.
						if (!config.tolerateRotationSpeedDeviation())
						{
							Message msg = new Message(Level.SEVERE, msgSection, 23, "Difference between target and actual rotation speed too big. Target: %.1f rpm, Actual: %.1f rpm", targetRotations, currentRotations);
							msg.log(log, status);
							return false;
						}
						if (!rotationSpeedDeviationWarned)
						{
							Message msg = new Message(Level.WARNING, msgSection, 23, "Difference between target and actual rotation speed too big. Target: %.1f rpm, Actual: %.1f rpm", targetRotations, currentRotations);
							msg.log(log, status);
							rotationSpeedDeviationWarned = true;
						}
					}
				}
				// Balancing is started only after the rotation target is reached, and at most once
				// while the machine reports it inactive.
				if (doBalance && !machine.isBalancingActive())
				{
					if (!waitBalanced())
					{
						// An error occurred while waiting for balancing. Abort!
						return false;
					}
				}
			}
			if (advancePositionReached())
			{
				// Called on every pass with the target reached; only the first call acts, since
				// deactivateBrush returns when output 48 is off.
				if (useBrush) deactivateBrush(true);
				if (advanceSpindleAdjust)
				{
					// Step 0 moves the target by the distance in engraving direction, step 1 moves
					// it back, step 2 logs once. Example: target 5000, distance 20, left to right
					// gives 5020, then 5000. Steps 0 and 1 clear reached to keep looping.
					switch (advanceSpindleAdjustStep)
					{
					case 0:
						if (engraveLeftRight)
						{
							targetAdvancePosition += advanceSpindleAdjustDistance;
						}
						else
						{
							targetAdvancePosition -= advanceSpindleAdjustDistance;
						}
						machine.setAdvancePosition(targetAdvancePosition);
						advanceSpindleAdjustStep = 1;
						reached = false;
						break;
					case 1:
						if (engraveLeftRight)
						{
							targetAdvancePosition -= advanceSpindleAdjustDistance;
						}
						else
						{
							targetAdvancePosition += advanceSpindleAdjustDistance;
						}
						machine.setAdvancePosition(targetAdvancePosition);
						advanceSpindleAdjustStep = 2;
						reached = false;
						break;
					case 2:
						Message msg = new Message(Level.INFO, msgSection, 22, "Advance spindle clearance compensated (%.1f \u00b5m)", advanceSpindleAdjustDistance);
						msg.log(log, status);
						advanceSpindleAdjustStep = 3;
						break;
					}
				}
			}
			else
			{
				reached = false;
				// The observer is fed only while the advance is not reached; a move of at least
				// advanceEpsilon must occur within its timeout.
				if (!advancePositionObserver.isChanging(status.getAdvancePosition(), advanceEpsilon))
				{
					// Advance did not move during past timeout
					Message msg = new Message(Level.SEVERE, msgSection, 9, "Could not reach advance position %.3f mm. The advance position is unchanged at %.3f mm for more than %d seconds.", targetAdvancePosition/1000, status.getAdvancePosition()/1000, advancePositionObserver.getTimeout()/1000);
					msg.log(log, status);
					return false;
				}
			}
			if (!focusPositionReached())
			{
				reached = false;
				if (!focusPositionObserver.isChanging(status.getFocusPosition(), focusEpsilon))
				{
					// Focus did not move during past timeout
					Message msg = new Message(Level.SEVERE, msgSection, 10, "Could not reach focus position %.3f mm. The focus position is unchanged at %.3f mm for more than %d seconds.", targetFocusPosition/1000, status.getFocusPosition()/1000 , focusPositionObserver.getTimeout()/1000);
					msg.log(log, status);
					return false;
				}
			}
		} while (!reached && !terminate);
		// On termination only axes still short of their target are stopped; the method then
		// returns false.
		if (terminate)
		{
			if (!advancePositionReached())
			{
				machine.stopAdvance(false);
			}
			if (!focusPositionReached())
			{
				machine.stopFocus(false);
			}
		}
		
		return !terminate;
	}

	/**
	 * Whether to activate the brush when returning
	 */
	protected boolean brushDuringReturn(LaserControlRequest.BrushMode brushMode) 
	{
		return (brushMode == LaserControlRequest.BrushMode.RETURN_BRUSH || brushMode == LaserControlRequest.BrushMode.BOTH_BRUSH);
	}

	/**
	 * Whether to activate the brush when advancing
	 */
	protected boolean brushDuringAdvance(LaserControlRequest.BrushMode brushMode) 
	{
		return (brushMode == LaserControlRequest.BrushMode.ADVANCE_BRUSH || brushMode == LaserControlRequest.BrushMode.BOTH_BRUSH);
	}

	/**
	 * Activate the Brush while processing a request. To be called at the beginning of the request handling.
	 *
	 * @param isReturn Whether to return the brush or while advancing to the initial engraving position.
	 */
	public void activateBrush(boolean isReturn) {
		boolean slowBrushRotations = machine.getSlowBrushRotations();
		boolean engraveLeftRight = true;
		if (isReturn) {
			// Return uses the previous engraving direction so the brush turns as the last
			// engraving movement did.
			engraveLeftRight = machine.getPreviousEngraveLeftRight();
		} else {
			engraveLeftRight = machine.getEngraveLeftRight();
		}
		// Brush rotates in direction of last engraving part movement
		if (isReturn && slowBrushRotations) {
			machine.setSlowBrushRotations();
			do
			{
				try 
				{
					Thread.sleep(10);
				}
				catch (Exception e) 
				{ }
			}
			while (!terminate && !machine.rotationsReached());
			if (terminate) 
			{
				return;
			}
		}
		Message msg;
		if (isReturn) {
			msg = new Message(Level.INFO, msgSection, 18,
				"Activating brush for return");
		} else {
			msg = new Message(Level.INFO, msgSection, 19,
				"Activating brush for engraving part");
		}
		msg.log(log, status);

		machine.setOutSignal(48, true); // Output 48: Brush
		machine.setOutSignal(49, engraveLeftRight); // Output 49: Brush direction
	}

	/**
	 * Deactivate the Brush while processing a request. To be called at the end of the request handling.
	 *
	 * @param isReturn Whether to return the brush or while advancing to the initial engraving position.
	 */
	public void deactivateBrush(boolean isReturn) {
		// Nothing to do when the brush output is already off.
		if(!status.getOutSignal(48)) return;
		boolean slowBrushRotations = machine.getSlowBrushRotations();
		Message msg;
		if (isReturn) {
			msg = new Message(Level.INFO, msgSection, 20,
					"Deactivating brush after return");
		} else {
			msg = new Message(Level.INFO, msgSection, 21,
					"Deactivating brush after engraving part");
		}
		msg.log(log, status);

		machine.setOutSignal(48, false); // Output 48: Brush
		machine.setOutSignal(49, false); // Output 49: Brush direction
		// Normal rotation speed is restored and awaited only for a return with slow brush
		// rotations.
		if (isReturn && slowBrushRotations) {
			machine.resetSlowBrushRotations();
			do
			{
				try 
				{
					Thread.sleep(10);
				}
				catch (Exception e) 
				{ }
			}
			while (!terminate && !machine.rotationsReached());
		}
	}
	
	/**
	 * Finds a task in the list of running tasks
	 */
	static public EGRATaskThread findTask(String taskId)
	{
		// Only tasks currently inside run are listed; with duplicate IDs the first registered is
		// returned, and null if none matches.
		for (EGRATaskThread task : new Vector<EGRATaskThread>(runningTasks))
		{
			if (task.taskId.equals(taskId))
			{
				return task;
			}
		}
		return null;
	}

	/**
	 * Terminates all running tasks
	 */
	static public void terminateAll()
	{
		for (EGRATaskThread task : new Vector<EGRATaskThread>(runningTasks))
		{
			// Only tasks whose thread is still alive are asked to terminate.
			if (task.isAlive())
			{
				task.terminate();
			}
		}
	}
}
