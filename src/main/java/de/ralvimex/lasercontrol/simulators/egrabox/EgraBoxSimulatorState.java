/*
 * Holds the shared, mostly volatile state of an engraving-machine simulator: a fixed-size ring of
 * queued image buffers and position markers, plotter geometry, motor positions, and plot, focus
 * and axial states. Producers enqueue with putNextBuffer or putNextPosition, and a consumer drains
 * with getNextBuffer or peekNextBuffer under this object's monitor. Byte data then goes through
 * writeBufferToImage, which times the processing and forwards it to the images built by
 * createImage and finished by closeImage. Move, reference and speed requests only set targets,
 * which slowlyApplyChanges moves toward on each call based on elapsed wall-clock time. Limits and
 * timings come from the Configuration singleton at the moment a request is made.
 */
package de.ralvimex.lasercontrol.simulators.egrabox;

import de.ralvimex.lasercontrol.Configuration;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.MachineStatus.AxialState;
import de.ralvimex.lasercontrol.MachineStatus.FocusState;
import de.ralvimex.lasercontrol.MachineStatus.PlotState;
import de.ralvimex.lasercontrol.MachineStatus.PlotStopState;
import de.ralvimex.lasercontrol.configuration.RollerDriveConfiguration;
import de.ralvimex.lasercontrol.configuration.StepperConfiguration;

import java.io.IOException;
import java.util.BitSet;

import static de.ralvimex.lasercontrol.MachineStatus.pausedPlotStates;

/**
 * State of the simulator.
 */
public class EgraBoxSimulatorState
{
	private static final int REFERENCE_DURATION = 3000;	/** time for reference run in ms */
	/**
	 * Capacity of the ring; countFilledBuffers derives the filled count from it and
	 * countFreeBuffers.
	 */
	public static final int MAX_BUFFERS = 128;

	public static enum Direction {
		FROM_0,
		TO_0
	}

	/* image buffers */
	public volatile int nextFreeBuffer;
	public volatile int nextFilledBuffer;
	public Object[] buffers;
	boolean blockDone = true;

	/**
	 * Queue entry pairing one block of image bytes with its own block-done flag; as an inner class
	 * each instance is tied to the enclosing state object.
	 */
	public class Buffer {
		public byte[] buffer;
		public boolean blockDone;

		public Buffer(byte[] buffer, boolean blockDone) {
			this.buffer = buffer;
			this.blockDone = blockDone;
		}
	}

	/** number of free buffers */
	public volatile int countFreeBuffers;

	/** current transfer buffer size */
	public volatile int bufferSize;

	public volatile int buffersProcessed;

	/**
	 * Encoder and rotation values: setRotations sets targetRotations, and slowlyApplyChanges ramps
	 * currentRotations toward it.
	 */
	public volatile long encoderTicks;
	public volatile double targetRotations;
	public volatile double currentRotations;

	/**
	 * Reused by writeSkipToImage and reallocated only when pixelX changes.
	 */
	public byte[] skipBuffer;
	public boolean firstSkip;

	/* plotter configuration */

	public volatile int numEncoderTicks;
	public volatile int numDrumPixels;
	public volatile boolean spiral = true;
	public volatile boolean isBilevel;
	public volatile int[] fullPixelBeamDelays;
	public volatile int[] subPixelBeamDelays;
	public volatile double[] neighborIntensityOff;
	public volatile double[] neighborIntensitySingle;
	public volatile double[] neighborIntensityBoth;
	public volatile double advanceTicksPerRotation;
	public volatile int beamCount;
	public volatile int pixelX;
	public volatile int pixelY;
	public volatile double linesCMx;
	public volatile double linesCMy;
	public volatile boolean separateFiles;
	public volatile int[] beamMapping;

	/**
	 * Filled slots are never stored separately; they are derived, so countFreeBuffers is the only
	 * counter the put and get methods must keep consistent.
	 */
	public int countFilledBuffers()
	{
		return MAX_BUFFERS - countFreeBuffers;
	}

	/**
	 * Enqueues at nextFreeBuffer and wraps the index to 0 at the array end; returns false without
	 * storing when no slot is free, so the caller must retry later. Clearing allBuffersPlotted
	 * marks that fresh work is pending.
	 */
	public synchronized boolean putNextBuffer(byte[] buffer, boolean blockDone)
	{
		if (countFreeBuffers == 0) {
			return false;
		}

		allBuffersPlotted = false;
		Buffer newBuffer = new Buffer(buffer, blockDone);

		this.buffers[this.nextFreeBuffer++] = newBuffer;
		if (this.nextFreeBuffer >= this.buffers.length) {
			this.nextFreeBuffer = 0;
		}
		--this.countFreeBuffers;

		return true;
	}

	/**
	 * Shares the ring with image buffers, so the consumer sees an Integer where a position change
	 * sits between blocks and must check each entry's type.
	 */
	public synchronized boolean putNextPosition(int position)
	{
		if (countFreeBuffers == 0) {
			return false;
		}

		allBuffersPlotted = false;
		this.buffers[this.nextFreeBuffer++] = Integer.valueOf(position);
		if (this.nextFreeBuffer >= this.buffers.length) {
			this.nextFreeBuffer = 0;
		}
		--this.countFreeBuffers;

		return true;
	}

	/**
	 * Wakes one thread waiting on this object's monitor; it must be synchronized because notify
	 * needs the monitor held.
	 */
	public synchronized void wakeUp()
	{
		notify();
	}

	/**
	 * Dequeues in FIFO order from nextFilledBuffer and returns null when the ring is empty. The
	 * slot is nulled so the ring keeps no reference to consumed data.
	 */
	public synchronized Object getNextBuffer()
	{
		Object buffer = null;

		int countFilledBuffers = countFilledBuffers();
		if (countFilledBuffers > 0) {
			buffer = this.buffers[this.nextFilledBuffer];
			this.buffers[this.nextFilledBuffer] = null;
			++this.nextFilledBuffer;
			if (this.nextFilledBuffer >= this.buffers.length) {
				this.nextFilledBuffer = 0;
			}
			++this.countFreeBuffers;
		}

		return buffer;
	}

	/**
	 * Same lookup as getNextBuffer but leaves indexes and counters unchanged, so repeated calls
	 * return the same entry.
	 */
	public synchronized Object peekNextBuffer()
	{
		Object buffer = null;

		int countFilledBuffers = countFilledBuffers();
		if (countFilledBuffers > 0) {
			buffer =  this.buffers[this.nextFilledBuffer];
		}

		return buffer;
	}

	public volatile double advancePosition;
	public volatile double focusPosition;

	/**
	 * A value of -1 means no move is pending; slowlyApplyChanges only steps an axis while its
	 * target is 0 or more.
	 */
	public volatile long advanceToPosition = -1;
	public volatile long focusToPosition = -1;

	public volatile Direction advanceDirection = Direction.FROM_0;
	public volatile Direction focusDirection = Direction.FROM_0;

	/**
	 * Per-step durations used as divisors in slowlyApplyChanges; the target setters overwrite them
	 * with activeTime plus the slow or fast inactive time.
	 */
	public int advanceStepDuration = 120;
	public int focusStepDuration = 400;

	public double rotationChangeDuration = 1;

	/**
	 * Time of the last applied step; 0 means the next step is the first of a move and gets a fixed
	 * head start.
	 */
	private long timeAdvancePositionChange = 0;
	private long timeFocusPositionChange = 0;
	private long timeRotationsChange = 0;

	/**
	 * writeBufferToImage takes a timing sample every this many counted buffers.
	 */
	public static final long BUFFERS_BETWEEN_MEASUREMENTS = 128;
	public volatile long buffersProcessedCurrentBlock;
	public volatile long timeLastMeasurement;
	public volatile long timeBetweenLastMeasurements;
	public volatile long timeTotal;
	public volatile long maximumTimeBetweenMeasurements;

	/**
	 * A zero timestamp makes the next sample only set a new baseline, so idle time before it is
	 * not added to timeTotal.
	 */
	public void stopMeasurementForEngraving()
	{
		this.timeLastMeasurement = 0L;
	}

	public void resetMeasurementForEngraving()
	{
		this.buffersProcessedCurrentBlock = 0L;
		this.timeLastMeasurement = 0L;
		this.timeBetweenLastMeasurements = 0L;
		this.timeTotal = 0L;
		this.maximumTimeBetweenMeasurements = 0L;
	}

	/**
	 * Rebuilds the output images from the current configuration; with engraveToFiles off, images
	 * becomes null and writes are skipped. A negative advanceTicksPerRotation means reversed
	 * advance.
	 */
	public synchronized void createImage() throws IOException
	{
		if (!this.engraveToFiles) {
			images = null;
			return;
		}

		boolean reverse = this.advanceTicksPerRotation < 0.0;

		BitSet usedBeams = new BitSet(8);

		// Without a mapping, beams 0 to beamCount-1 are marked used; with one, the first eight
		// entries are read and each non-negative value marks that target beam. For example,
		// mapping {0,2,-1,...} marks beams 0 and 2.
		if (this.beamMapping == null) {
			usedBeams.set(0, this.beamCount, true);
		} else {
			for (int i = 0; i < 8; i++)
				if (this.beamMapping[i] >= 0) {
					usedBeams.set(this.beamMapping[i]);
				}
		}

		// One image per beam, each given its beam index, or a single image given -1 that receives
		// all beams.
		if (this.separateFiles) {
			images = new EgraBoxSimulatorImage[beamCount];

			for (int i = 0; i < this.beamCount; i++) {
				images[i] = new EgraBoxSimulatorImage(this.beamCount, i, usedBeams, this.pixelX, this.pixelY, this.linesCMx, this.linesCMy, reverse);
			}
		} else {
			images = new EgraBoxSimulatorImage[1];
			images[0] = new EgraBoxSimulatorImage(this.beamCount, -1, usedBeams, this.pixelX, this.pixelY, this.linesCMx, this.linesCMy, reverse);
		}
	}

	/**
	 * noSkip false means filler data: it is still written to the images but not counted for
	 * timing.
	 */
	public void writeBufferToImage(byte[] buffer, boolean noSkip) throws IOException
	{
		if (noSkip) {
			this.buffersProcessedCurrentBlock++;
			// A measurement is taken every BUFFERS_BETWEEN_MEASUREMENTS buffers. The first
			// measurement after a reset or stop only sets the baseline, so a pause is not added to
			// timeTotal.
			if (this.buffersProcessedCurrentBlock % BUFFERS_BETWEEN_MEASUREMENTS == 0L) {
				long timeCurrentMeasurement = System.currentTimeMillis();
				if (this.timeLastMeasurement == 0L) {
					this.timeLastMeasurement = timeCurrentMeasurement;
				} else {
					this.timeBetweenLastMeasurements = timeCurrentMeasurement - this.timeLastMeasurement;
					this.timeLastMeasurement = timeCurrentMeasurement;
					if (this.timeBetweenLastMeasurements > this.maximumTimeBetweenMeasurements) {
						this.maximumTimeBetweenMeasurements = this.timeBetweenLastMeasurements;
					}
					this.timeTotal += this.timeBetweenLastMeasurements;
				}
			}
		}

		// The field is read once into a local so a concurrent createImage replacing it does not
		// change the array mid-loop; locking on that array serializes writes with closeImage.
		EgraBoxSimulatorImage[] images = this.images;
		if (images != null) {
			synchronized (images) {
				for (int beamNr = 0; beamNr < images.length; beamNr++) {
					if (images[beamNr] != null) {
						images[beamNr].writeBuffer(buffer);
					}
				}
			}
		}
	}

	/**
	 * Ends the current timing run before writing, so filler does not skew the measured interval.
	 * The skip block is pixelX*8 zero bytes, e.g. pixelX 1000 gives 8000 bytes.
	 */
	public void writeSkipToImage() throws IOException
	{
		stopMeasurementForEngraving();

		int sz = this.pixelX * 8;
		if ((this.skipBuffer == null) || (this.skipBuffer.length != sz))
		{
			this.skipBuffer = new byte[sz];
		}

		writeBufferToImage(this.skipBuffer, false);
	}

	/**
	 * Each image's error message is logged as a warning before that image is closed.
	 */
	public synchronized void closeImage() throws IOException
	{
		stopMeasurementForEngraving();

		if (images != null) {
			synchronized (images) {
				String s;
				for (int i = 0; i < images.length; i++) {
					if ((s = images[i].getErrorMessage()) != null) {
						EgraBoxSimulator.getInstance().logger.warning(s);
					}
					images[i].close();
				}
			}
		}
	}

	public volatile EgraBoxSimulatorImage[] images;

	/**
	 * The ramp time is capped at 30000 and spread over the configured output range, then halved.
	 * For example rampTime 2000 and range 0..100 give 1000*2000/100 = 20000, halved to 10000. With
	 * an empty or inverted range the previous duration is kept.
	 */
	public void setRotations(double rotations)
	{
		this.targetRotations = rotations;
		RollerDriveConfiguration rollerDrive = Configuration.getInstance().getRollerDriveConfig();
		if (rollerDrive.outputRange.max > rollerDrive.outputRange.min) {
			int rampTime = rollerDrive.rampTime;
			if (rampTime > 30000) {
				rampTime = 30000;
			}
			this.rotationChangeDuration = (1000L * rampTime / (rollerDrive.outputRange.max - rollerDrive.outputRange.min));
			this.rotationChangeDuration /= 2;
		}
	}

	/**
	 * Synchronized so target, direction and state are updated together for readers of this object.
	 */
	private synchronized void setAdvanceToPosition(long position, MachineStatus.AxialState axialState, Direction direction)
	{
		this.advanceToPosition = position;
		this.advanceDirection = direction;
		this.axialState = axialState;
	}

	/**
	 * Clamps the target to 0..getMaxAdvanceSteps. A target equal to the current position falls
	 * into the TO_0 branch; slowlyApplyChanges then finishes it on the first call.
	 */
	public void setAdvanceTargetPosition(long targetPosition, boolean slow)
	{
		if (targetPosition < 0L) {
			targetPosition = 0L;
		}
		if (targetPosition > Configuration.getInstance().getMaxAdvanceSteps()) {
			targetPosition = Configuration.getInstance().getMaxAdvanceSteps();
		}

		Direction direction;
		MachineStatus.AxialState axialState;

		StepperConfiguration advanceStepper = Configuration.getInstance().getAdvanceStepperConfig();
		this.advanceStepDuration = advanceStepper.activeTime;
		if (slow) {
			this.advanceStepDuration += advanceStepper.maxInactiveTime;
		} else {
			this.advanceStepDuration += advanceStepper.minInactiveTime;
		}

		if (targetPosition > this.advancePosition) {
			if (slow) {
				axialState = AxialState.SLOW_MOVE_FROM_0;
			} else {
				axialState = AxialState.MOVE_FROM_0;
			}
			direction = Direction.FROM_0;
		} else {
			if (slow) {
				axialState = AxialState.SLOW_MOVE_TO_0;
			} else {
				axialState = AxialState.MOVE_TO_0;
			}
			direction = Direction.TO_0;
		}
		setAdvanceToPosition(targetPosition, axialState, direction);
	}

	/**
	 * Focus counterpart of setAdvanceToPosition, setting the three fields together.
	 */
	private synchronized void setFocusToPosition(long position, MachineStatus.FocusState focusState, Direction direction)
	{
		this.focusToPosition = position;
		this.focusDirection = direction;
		this.focusState = focusState;
	}

	/**
	 * Same clamping, timing and direction rules as setAdvanceTargetPosition, using the focus
	 * limits and stepper configuration.
	 */
	public void setFocusTargetPosition(long targetPosition, boolean slow)
	{
		if (targetPosition < 0L) {
			targetPosition = 0L;
		}
		if (targetPosition > Configuration.getInstance().getMaxFocusSteps()) {
			targetPosition = Configuration.getInstance().getMaxFocusSteps();
		}

		Direction direction;
		MachineStatus.FocusState focusState;

		StepperConfiguration focusStepper = Configuration.getInstance().getFocusStepperConfig();
		this.focusStepDuration = focusStepper.activeTime;
		if (slow) {
			this.focusStepDuration += focusStepper.maxInactiveTime;
		} else {
			this.focusStepDuration += focusStepper.minInactiveTime;
		}

		if (targetPosition > this.focusPosition) {
			if (slow) {
				focusState = FocusState.SLOW_MOVE_FROM_0;
			} else {
				focusState = FocusState.MOVE_FROM_0;
			}
			direction = Direction.FROM_0;
		} else {
			if (slow) {
				focusState = FocusState.SLOW_MOVE_TO_0;
			} else {
				focusState = FocusState.MOVE_TO_0;
			}
			direction = Direction.TO_0;
		}
		setFocusToPosition(targetPosition, focusState, direction);
	}

	/**
	 * Cancels the pending move and clears the step timestamp; an emergency stop sets STOP and
	 * clears axialReferenced, a normal stop returns to IDLE.
	 */
	public void stopAdvance(boolean emergency)
	{
		this.advanceToPosition = -1;
		this.timeAdvancePositionChange = 0;
		if (emergency) {
			this.axialState = MachineStatus.AxialState.STOP;
			this.axialReferenced = false;
		} else {
			this.axialState = MachineStatus.AxialState.IDLE;
		}
	}

	/**
	 * Focus counterpart of stopAdvance with the same emergency handling.
	 */
	public void stopFocus(boolean emergency)
	{
		this.focusToPosition = -1;
		this.timeFocusPositionChange = 0;
		if (emergency) {
			this.focusState = MachineStatus.FocusState.STOP;
			this.focusReferenced = false;
		} else {
			this.focusState = MachineStatus.FocusState.IDLE;
		}
	}

	/**
	 * Apply slow changes over time.
	 * @return true if pending changes have been completed by this call, false if nothing was pending or changes are still in progress.
	 */
	public boolean slowlyApplyChanges()
	{
		// A reference run completes once more than REFERENCE_DURATION ms have passed since
		// startReference; the axis is then marked referenced, set IDLE and its position reset to
		// 0.
		long timeCurrent = System.currentTimeMillis();

		if ((this.axialState == MachineStatus.AxialState.REFERENCE) &&
				(timeCurrent > (this.axialReferenceStart + REFERENCE_DURATION))) {
			this.axialReferenced = true;
			this.axialState = MachineStatus.AxialState.IDLE;
			this.advancePosition = 0;
		}

		if ((this.focusState == MachineStatus.FocusState.REFERENCE) &&
				(timeCurrent > (this.focusReferenceStart + REFERENCE_DURATION))) {
			this.focusReferenced = true;
			this.focusState = MachineStatus.FocusState.IDLE;
			this.focusPosition = 0;
		}

		if ((this.advanceToPosition < 0) && (this.focusToPosition < 0)
				&& (this.currentRotations == this.targetRotations)) {
			return false;
		}

		// Steps per call are elapsed ms times 1000 divided by the step duration. On the first call
		// the head start gives (1000+120)/120 = 9 steps for a 120 duration. The timestamp only
		// moves when at least one step is taken, so short intervals accumulate until they add up
		// to a step.
		if (this.advanceToPosition >= 0) {
			long timePassed;
			if (this.timeAdvancePositionChange == 0) {
				timePassed = 1000 + this.advanceStepDuration;
			} else {
				timePassed = 1000 * (timeCurrent - this.timeAdvancePositionChange);
			}
			long advanceDelta = timePassed / this.advanceStepDuration;
			if (advanceDelta > 0) {
				// When the remaining distance fits within this call's steps, the position snaps to
				// the target and the move ends in IDLE, so it never overshoots.
				if (Math.abs(this.advancePosition - this.advanceToPosition) <= advanceDelta) {
					this.advancePosition = this.advanceToPosition;
					setAdvanceToPosition(-1, MachineStatus.AxialState.IDLE, this.advanceDirection);
					this.timeAdvancePositionChange = 0;
				} else if (this.advancePosition < this.advanceToPosition) {
					this.advancePosition += advanceDelta;
					this.timeAdvancePositionChange = timeCurrent;
				}
				else {
					this.advancePosition -= advanceDelta;
					this.timeAdvancePositionChange = timeCurrent;
				}
			}
		}

		// Same stepping rule as the advance axis, using focusStepDuration.
		if (this.focusToPosition >= 0) {
			long timePassed;
			if (this.timeFocusPositionChange == 0) {
				timePassed = 1000 + focusStepDuration;
			} else {
				timePassed = 1000 * (timeCurrent - this.timeFocusPositionChange);
			}
			long focusDelta = timePassed / this.focusStepDuration;
			if (focusDelta > 0) {
				if (Math.abs(this.focusPosition - this.focusToPosition) <= focusDelta) {
					this.focusPosition = this.focusToPosition;
					setFocusToPosition(-1, FocusState.IDLE, this.focusDirection);
					this.timeFocusPositionChange = 0;
				} else if (this.focusPosition < this.focusToPosition) {
					this.focusPosition += focusDelta;
					this.timeFocusPositionChange = timeCurrent;
				}
				else {
					this.focusPosition -= focusDelta;
					this.timeFocusPositionChange = timeCurrent;
				}
			}
		}

		// Same scheme for rotations, but the delta is a double, so any positive elapsed time moves
		// currentRotations by a fraction.
		if (this.currentRotations != this.targetRotations) {
			long timePassed;
			if (this.timeRotationsChange == 0) {
				timePassed = 1000 + (long) this.rotationChangeDuration;
			} else {
				timePassed = 1000 * (timeCurrent - this.timeRotationsChange);
			}
			double rotationsDelta = (double) timePassed / this.rotationChangeDuration;
			if (rotationsDelta > 0) {
				if (Math.abs(this.currentRotations - this.targetRotations) <= rotationsDelta) {
					this.currentRotations = this.targetRotations;
					this.timeRotationsChange = 0;
				} else if (this.currentRotations < this.targetRotations) {
					this.currentRotations += rotationsDelta;
					this.timeRotationsChange = timeCurrent;
				}
				else {
					this.currentRotations -= rotationsDelta;
					this.timeRotationsChange = timeCurrent;
				}
			}
		}

		return (this.advanceToPosition < 0) && (this.focusToPosition < 0) && (this.currentRotations == this.targetRotations);
	}

	public volatile String lcdStatusLine = "";
	public volatile boolean lcdBlinking;

	/*
	 * mode
	 */

	public volatile MachineStatus.AxialState axialState = MachineStatus.AxialState.IDLE;
	public volatile boolean axialReferenced;
	private long axialReferenceStart;

	public volatile MachineStatus.FocusState focusState = MachineStatus.FocusState.IDLE;
	public volatile boolean focusReferenced;
	private long focusReferenceStart;

	/**
	 * axial true starts the advance reference run, false the focus one; either clears the
	 * referenced flag until slowlyApplyChanges completes the run.
	 */
	public void startReference(boolean axial)
	{
		if (axial) {
			this.axialReferenced = false;
			this.axialState = AxialState.REFERENCE;
			this.axialReferenceStart = System.currentTimeMillis();
		} else {
			this.focusReferenced = false;
			this.focusState = FocusState.REFERENCE;
			this.focusReferenceStart = System.currentTimeMillis();
		}
	}

	public volatile PlotState plotState = PlotState.INITIALIZED;
	public volatile boolean plotStarted;
	public volatile MachineStatus.PlotStopState plotStopState = PlotStopState.INVALID_STATE;
	/**
	 * Cleared whenever a buffer or position is queued.
	 */
	public boolean allBuffersPlotted;

	/**
	 * Paused states expect a plot stop, so plotStopState becomes WAIT_FOR_PLOT_STOP; every other
	 * state resets it to INVALID_STATE.
	 */
	public void setPlotState(PlotState plotState)
	{
		this.plotState = plotState;
		if (pausedPlotStates.contains(plotState)) {
			this.plotStopState = PlotStopState.WAIT_FOR_PLOT_STOP;
		} else {
			this.plotStopState = PlotStopState.INVALID_STATE;
		}
	}

	public volatile boolean engraveToFiles = true;

	/**
	 * Direct access can start only from INITIALIZED or FINISHED and end only from DIRECT_ACCESS,
	 * returning to INITIALIZED; any other request logs a severe message and leaves plotState
	 * unchanged.
	 */
	public void enableDirectAccess(boolean enable)
	{
		if (enable) {
			if ((this.plotState == PlotState.INITIALIZED) || (this.plotState == PlotState.FINISHED)) {
				this.plotState = PlotState.DIRECT_ACCESS;
			} else {
				EgraBoxSimulator.getInstance().logger.severe("Cannot activate direct access");
			}
		} else {
			if (this.plotState == PlotState.DIRECT_ACCESS) {
				this.plotState = PlotState.INITIALIZED;
			} else {
				EgraBoxSimulator.getInstance().logger.severe("Cannot deactivate direct access");
			}
		}
	}

	/**
	 * Package-private, so instances are created only within this package.
	 */
	EgraBoxSimulatorState()
	{
	}
}
