/*
 * Single shared front end to the engraving machine. Output and register writes go through a
 * MachineIO, inputs are read from the MachineStatus snapshot, and drive, engraving and language
 * calls are passed on to an EngravingBox. A RollerDriveThread created by initialize controls
 * roller rotations. initialize must run before the roller methods take effect: it sets all 64
 * outputs, runs the compressed air sequence, waits on supply inputs and calibrates the drives.
 * terminate sets a volatile flag that the polling waits and the initialize steps check, then
 * drives the machine to a fixed end state and stops the box, IO and roller threads. Master
 * ownership is one identifier held in MachineStatus and claimed under this object's lock.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.configuration.LaserConfiguration;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;

import java.io.IOException;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Interface to the complete engraving machine.
 *
 * Offers functions to use the machine and receive information about it.
 * This includes processing the signals from and to Beckhoff and
 * supervising the engraving box.
 */
public class Machine
{
    /**
     * The singleton instance of the class
     */
    private static Machine instance;

    /**
     * Flag indicating that the machine should terminate.
     */
    private volatile boolean terminate;

    /**
     * Possible types of drive
     */
    public static enum Drive
    {
        /**
         * Drum advance drive
         */
        ADVANCE,
        /**
         * Focus drive
         */
        FOCUS,
        /**
         * Roller drive
         */
        ROLLER
    }

    /**
     * Section for status messages
     */
    private static String msgSection = "Machine";

    /**
     * Access to the engraving box
     */
    protected EngravingBox egraBox;

    /**
     * Access to the machine IO
     */
    protected MachineIO beckhoff;

    /**
     * Thread controlling the roller drive
     */
    private RollerDriveThread rollerDriveThread;

    /**
     * The configuration to use
     */
    private Configuration config;

    /**
     * The current status of the machine
     */
    private MachineStatus status;

    /**
     * The logging channel for the machine
     */
    private Logger log;

    /**
     * Whether the machine has already been initialized
     */
    private volatile boolean initialized = false;

    /**
     * Whether dynamic balancing is active
     */
    private boolean balancingActive = false;

    /**
     * The last requested brush mode
     */
    private LaserControlRequest.BrushMode brushMode = LaserControlRequest.BrushMode.NO_BRUSH;


    /**
     * Whether brushes should rotate slowly
     */
    private boolean slowBrushRotations = false;


    /**
     * Whether engraving is performed left to right.
     */
    private boolean engraveLeftRight = true;

    /**
     * Whether engraving was performed left to right
     * before the last change.
     */
    private boolean prevEngraveLeftRight = true;

    /**
     * Start up machine and connect to Beckhoff
     * 
     * @param simulationEgra Simulate the engraving box
     * @param logEgra Log engraving box communication
     * @param simulateBeckhoff Simulate Beckhoff
     * @param beckhoffHostname Hostname of beckhoff
     * @throws IOException Unable to connect to Beckhoff
     */
    private Machine(boolean simulationEgra, boolean logEgra, boolean simulateBeckhoff, String beckhoffHostname)
        throws IOException
    {
        // Configuration and MachineStatus are shared singletons, so every user of Machine sees the
        // same signal snapshot and settings.
        this.config = Configuration.getInstance();
        this.status = MachineStatus.getInstance();
        this.log = Logging.getLogger();
        this.egraBox = new EgraBox(simulationEgra, logEgra);

        // With simulation on, a SimulatedIO stands in for the real connection. Otherwise the
        // shared real IO instance for beckhoffHostname is used and may throw IOException.
        if (simulateBeckhoff)
        {
            this.beckhoff = new SimulatedIO(simulationEgra);
        }
        else
        {
            this.beckhoff = Beckhoff.getInstance(simulationEgra, beckhoffHostname);
        }
    }


    /**
     * Get the instance of the singleton.
     * 
     * Only returns the already existing instance, without parameters to
     * create a new one; if no instance exists, a normal instance,
     * created with the value of parameters false, is returned. For explicit
     * initialization, {@link #getInstance(boolean, boolean, boolean, String)}
     * must be called first.
     * 
     * @return The singleton instance
     */
    public static Machine getInstance() throws IOException
    {
        if (Machine.instance == null)
        {
            // If the parameterless call comes first, the instance is created with no simulation
            // and a null host name, and later explicit calls cannot change that.
            Machine.instance = Machine.getInstance(false, false, false, null);
        }
        return Machine.instance;
    }

    
    /**
     * Get the instance of the singleton with or without using the physical machine.
     * 
     * If simulateEgra is set the connection to the egra box is simulated in software. 
     * Otherwise we establish a socket connection.
     * 
     * @param simulateEgra Simulate the engraving box
     * @param logEgra Log engraving box communication
     * @param simulateBeckhoff simulate Beckhoff
     * @param beckhoffHostname Hostname of beckhoff
     * @return The singleton instance
     */
    public static Machine getInstance(boolean simulateEgra, boolean logEgra, boolean simulateBeckhoff, String beckhoffHostname)
        throws IOException
    {
        // Arguments only matter on the first call. Once an instance exists, it is returned and
        // different flags or host names are ignored.
        if (Machine.instance == null)
        {
            Machine.instance = new Machine(simulateEgra, logEgra, simulateBeckhoff, beckhoffHostname);
        }

        return Machine.instance;
    }

    /**
     * Assigns the master to the given requester, if free
     * 
     * @param identifier The requester's identifier
     * @return True: The requester is master; False: Occupied
     */
    protected boolean allocateMaster(String identifier)
    {
        // An existing owner passes without taking the lock.
        if (status.isMaster(identifier))
        {
            return true;
        }
        // The check for a free master ("NONE") and the claim happen under one lock, so two
        // requesters cannot both get it. Example: A holds it, so B gets false; after A
        // deallocates, B gets true.
        synchronized (this)
        {
            if (status.isMaster("NONE"))
            {
                status.setMaster(identifier);
                return true;
            }
            return false;
        }
    }

    /**
     * Frees the master if possible
     * 
     * @param identifier The requester's identifier
     */
    protected void deallocateMaster(String identifier)
    {
        // Only the current owner can release, so a stray release by another identifier leaves
        // ownership unchanged.
        synchronized (this)
        {
            if (status.isMaster(identifier))
            {
                status.setMaster("NONE");
            }
        }
    }

    /**
     * Get the machine level access to Beckhoff.
     * 
     * @return The enhanced Beckhoff interface
     */
    public MachineIO getMachineIO()
    {
        return this.beckhoff;
    }

    /**
     * Wait until given signal has given state.
     * 
     * Frequently tests signal. Blocks until signal in required state.
     * If safety is overridden, only logs a wrong state without waiting.
     * 
     * @param inSignal Signal number
     * @param shouldbe Required signal state
     * @throws InterruptedException Termination requested
     */
    private void waitSupplySignal(int inSignal, boolean shouldbe) throws InterruptedException
    {
        // Prepare log message
        Message msg;
        // Inputs 40, 41 and 45 get their own message codes; any other signal gets code -1 and
        // wording chosen by the expected state.
        switch (inSignal)
        {
            case 40:
                msg = new Message(Level.INFO, msgSection, 3, "5V supply not enabled");
                break;
            case 41:
                msg = new Message(Level.INFO, msgSection, 2, "24V supply not enabled");
                break;
            case 45:
                msg = new Message(Level.INFO, msgSection, 4, "Emergency stop active");
                break;
            default:
                if (shouldbe)
                {
                    msg = new Message(Level.INFO, msgSection, -1, "Unknown control signal missing");
                }
                else
                {
                    msg = new Message(Level.INFO, msgSection, -1, "Unknown control signal active");
                }
                break;
        }
        msg.appendInSignal(inSignal, shouldbe);

        // With safety overridden there is no waiting: a wrong state is logged once with status and
        // start-up continues.
        if (this.config.overrideSafety())
        {
            if (this.status.getInSignal(inSignal) != shouldbe)
            {
                msg.log(this.log, status);
            }
        }
        else
        {
            // Wait for proper signal, toggling outputs 45 and 53 on each retry
            for (int i = 0; this.status.getInSignal(inSignal) != shouldbe; i++)
            {
                // Only the first message carries the status; repeats every 400 ms are logged
                // without it. The loop never reads the input itself, it only polls the status
                // snapshot.
                if (i == 0)
                {
                    msg.log(this.log, status);
                }
                else
                {
                    msg.log(this.log);
                }
                // Termination is checked on every retry, so a blocked start-up ends with
                // InterruptedException, and initialize propagates it.
                if (this.terminate)
                {
                    // User has requested termination
                    throw new InterruptedException();
                }
                // Wait and retry
                Thread.sleep(400);
                // Outputs 45 and 53 change state on every retry, so they keep toggling for as long
                // as the wait lasts.
                this.beckhoff.invertOutSignal(45);
                this.beckhoff.invertOutSignal(53);
            }
        }
    }

    /**
     * Wait until given drive becomes ready
     * 
     * Frequently tests signal. Blocks until signal in required state.
     * Signal should be high to reflect ready state.
     * 
     * @param readySignal Signal number
     * @throws InterruptedException Termination requested
     */
    private void waitStepperReady(int readySignal) throws InterruptedException
    {
        // Prepare the log message
        Message msg;
        // Stepper waits are never skipped by the safety override. They only end when the ready
        // input goes high or termination is requested.
        switch (readySignal)
        {
            case InSignals.ADVANCE_STEPPER_READY:
                msg = new Message(Level.INFO, msgSection, 5, "Advance drive not ready");
                break;
            case InSignals.FOCUS_STEPPER_READY:
                msg = new Message(Level.INFO, msgSection, 6, "Focus drive not ready");
                break;
            default:
                msg = new Message(Level.INFO, msgSection, -1, "Unknown drive not ready");
                break;
        }
        msg.appendInSignal(readySignal, false);

        // Wait for ready signal
        for (int i = 0; !this.status.getInSignal(readySignal); i++)
        {
            // As in waitSupplySignal, status is attached only to the first of the messages
            // repeated every 400 ms.
            if (i == 0)
            {
                msg.log(this.log, status);
            }
            else
            {
                msg.log(this.log);
            }
            if (this.terminate)
            {
                // User has requested termination
                throw new InterruptedException();
            }
            // Wait and retry
            Thread.sleep(400);
        }
    }

    /**
     * Activate the given stepper motor
     * 
     * The control signals of a drive follow its enable signal:
     * not halted (+1), micro step (+2), fault reset (+3) and current control (+4).
     * 
     * @param enableSignal Enable signal
     * @param readySignal Ready signal of controller
     * @throws InterruptedException Termination requested
     */
    private void activateStepper(int enableSignal, int readySignal) throws InterruptedException
    {
        // Example: for an enable signal of E, power is E, not halted is E+1, micro step is E+2,
        // fault reset is E+3 and current control is E+4, so one number selects all five outputs.
        final int DRIVE_RESET_SIGNAL = enableSignal + 3;
        final int DRIVE_POWER_ON_SIGNAL = enableSignal;
        final int DRIVE_MICROSTEP_SIGNAL = enableSignal + 2;
        final int DRIVE_CURRENT_CONTROL_SIGNAL = enableSignal + 4;
        final int DRIVE_NOT_HALTED_SIGNAL = enableSignal + 1;

        // Enable the stepper
        this.beckhoff.setOutSignal(DRIVE_POWER_ON_SIGNAL, true);
        this.beckhoff.setOutSignal(DRIVE_MICROSTEP_SIGNAL, true);
        this.beckhoff.setOutSignal(DRIVE_CURRENT_CONTROL_SIGNAL, true);
        // Not halted is set false together with the three enabling outputs.
        this.beckhoff.setOutSignal(DRIVE_NOT_HALTED_SIGNAL, false);

        // Check whether the drive is ready, or else reset it
        this.beckhoff.triggerSignalRead();
        // Requests a fresh input read and waits one read interval, so the ready check below sees
        // input taken after the outputs changed.
        Thread.sleep(BeckhoffReadThread.interval);
        if (!this.status.getInSignal(readySignal))
        {
            // A drive that is not ready gets a 1 ms reset pulse and then a power cycle. Whether it
            // is ready afterwards is not checked here; calibrate waits for that when drive errors
            // are considered.
            this.beckhoff.setOutSignal(DRIVE_RESET_SIGNAL, true);
            Thread.sleep(1);
            this.beckhoff.setOutSignal(DRIVE_RESET_SIGNAL, false);
            Thread.sleep(1);

            // Switch drive power off and on again
            this.beckhoff.setOutSignal(DRIVE_POWER_ON_SIGNAL, false);
            Thread.sleep(1);
            this.beckhoff.setOutSignal(DRIVE_POWER_ON_SIGNAL, true);
            // 300 ms settling time after power returns, before the next drive is activated or
            // calibration continues.
            Thread.sleep(300);
        }
    }

    /**
     * Calibrate the drives and complete initialization.
     * 
     * Initializes the given drives, waits for both drives to become ready
     * if drive errors are considered, and calibrates the engraving box.
     * 
     * @param toCalibrate Which drives need calibration
     * @throws InterruptedException Termination requested
     */
    private void calibrate(EnumSet<Machine.Drive> toCalibrate) throws InterruptedException
    {
        // With IGNORE_INIT set, the stepper power sequence is skipped and only the ready wait and
        // box calibration run.
        if (!this.config.hasOptionFlag(Configuration.OptionFlags.IGNORE_INIT))
        {
            // Fixed pauses of 2 s before and 1 s after switching the enables off give the drives
            // time to settle.
            Thread.sleep(2000);

            // Disable drive power, drum advance and focus
            if (toCalibrate.contains(Drive.ADVANCE))
            {
                this.beckhoff.setOutSignal(OutSignals.ADVANCE_STEPPER_ENABLE, false);
            }
            if (toCalibrate.contains(Drive.FOCUS))
            {
                this.beckhoff.setOutSignal(OutSignals.FOCUS_STEPPER_ENABLE, false);
            }
            Thread.sleep(1000);
            
            // Enable drive power, drum advance and focus
            
            if (toCalibrate.contains(Drive.ADVANCE))
            {
                this.activateStepper(OutSignals.ADVANCE_STEPPER_ENABLE, InSignals.ADVANCE_STEPPER_READY);
            }
            if (toCalibrate.contains(Drive.FOCUS))
            {
                this.activateStepper(OutSignals.FOCUS_STEPPER_ENABLE, InSignals.FOCUS_STEPPER_READY);
            }
            Thread.sleep(1000);
        }

        // Both ready inputs are awaited here, whichever drives were passed in.
        if (this.config.considerDriveErrors())
        {
            // Check if both drum advance and focus are ready
            this.waitStepperReady(InSignals.ADVANCE_STEPPER_READY);
            this.waitStepperReady(InSignals.FOCUS_STEPPER_READY);
        }

        // Calibrate the egra box
        this.egraBox.calibrate(toCalibrate);
    }


    /**
     * Set status of signal tower.
     * 
     * @param red Red light on tower
     * @param yellow Yellow light on tower
     * @param green Green light on tower
     */
    private void setSignalTower(boolean red, boolean yellow, boolean green)
    {
        // Written green, yellow, red. Callers pass all three, so any light not requested is
        // switched off.
        this.beckhoff.setOutSignal(OutSignals.MACHINE_SIGNAL_TOWER_GREEN, green);
        this.beckhoff.setOutSignal(OutSignals.MACHINE_SIGNAL_TOWER_YELLOW, yellow);
        this.beckhoff.setOutSignal(OutSignals.MACHINE_SIGNAL_TOWER_RED, red);
    }


    /**
     * Initialize the machine and egra box.
     * 
     * The underlying Beckhoff is initialized, the 64 output signals are
     * set to their initial values and a thread is started to control the
     * rollers. Then the supply signals are checked and the drives are
     * calibrated.
     * 
     * @throws Exception Initialization failed or termination requested
     */
    public void initialize() throws Exception
    {
        // The argument false selects a real rather than a dry run.
        this.beckhoff.initialize(false);
        // set all registers used for controlling the machine to zero
        for (int i = 2048; i < 2064; i++)
        {
            // Zeroes the 16 registers 2048 to 2063 before any output signal is written.
            this.beckhoff.writeRegister(i, 0);
        }
        // set or reset all individual signals used
        for (int i = 0; i < 64; i++)
        {
            // Check requested termination
            if (this.terminate)
            {
                // initialized is set even on an early return, so terminate, which waits for this
                // flag, does not spend its full second waiting.
                this.initialized = true;
                return;
            }
            // Every output from 0 to 63 is written: false by default, true for the listed numbers,
            // and 29 depends on the laser system.
            boolean value = false;
            switch (i)
            {
                case 2:
                case 4:
                case 6:
                case 10:
                case 12:
                case 14:
                case 26:
                case 51:
                case 53:
                    value = true;
                    break;
                // Output 29 is true only when the configured laser system is SPECTRON and false
                // for every other system.
                case 29:
                    if (this.config.getLaserSystem() == LaserConfiguration.LaserSystem.SPECTRON)
                    {
                        value = true;
                    }
                    break;
            }
            this.beckhoff.setOutSignal(i, value);
        }

        // Switch red light off, yellow and green on
        this.setSignalTower(false, true, true);
        // Check requested termination
        if (this.terminate)
        {
            this.initialized = true;
            return;
        }

        // Start roller drive thread
        if ((this.rollerDriveThread == null) || (!this.rollerDriveThread.isAlive()))
        {
            // A new roller thread is made only if none exists or the old one has ended, so calling
            // initialize again does not start a second one.
            this.rollerDriveThread = new RollerDriveThread();
            this.rollerDriveThread.start();
        }
        // Check requested termination
        if (this.terminate)
        {
            this.initialized = true;
            return;
        }

        // Disable compressed air
        if (!this.config.hasOptionFlag(Configuration.OptionFlags.CLIENT_CFG3))
        {
            // Skipped when the CLIENT_CFG3 option is set; otherwise this step waits 1 s before the
            // rollers are stopped.
            this.beckhoff.setOutSignal(40, true);
            this.beckhoff.setOutSignal(41, false);
            Thread.sleep(1000);
        }
        // Check requested termination
        if (this.terminate)
        {
            this.initialized = true;
            return;
        }

        // Stop the rollers and enable compressed air
        this.beckhoff.setRotations(0);
        // The roller target is set to 0 directly on the IO, then outputs 40 and 41 are swapped,
        // with 1.3 s to settle before input 43 is checked.
        this.beckhoff.setOutSignal(40, false);
        this.beckhoff.setOutSignal(41, true);
        Thread.sleep(1300);
        // Check requested termination
        if (this.terminate)
        {
            this.initialized = true;
            return;
        }

        // Check compressed air
        if (!this.status.getInSignal(43))
        {
            // A bad input 43 is logged with code 1 but does not stop start-up.
            Message msg = new Message(Level.INFO, msgSection, 1, "Compressed air not okay");
            msg.appendInSignal(43, true);
            msg.log(this.log, this.status);
        }
        // Check requested termination
        if (this.terminate)
        {
            this.initialized = true;
            return;
        }

        // Ensure that we are safe to start:
        // 24 V is connected
        this.waitSupplySignal(41, true);
        // 5 V is connected
        this.waitSupplySignal(40, true);
        // Emergency stop is not activated
        this.waitSupplySignal(45, false);

        // Written only after all three supply waits have passed, or after they were merely logged
        // under the safety override.
        this.beckhoff.setOutSignal(25, true);
        this.beckhoff.setOutSignal(26, false);
        this.beckhoff.setOutSignal(30, false);
        this.beckhoff.setOutSignal(31, true);

        // Check requested termination
        if (this.terminate)
        {
            this.initialized = true;
            return;
        }
        Thread.sleep(100);

        if (this.terminate)
        {
            this.initialized = true;
            return;
        }
        // Both drives are calibrated. An InterruptedException from here leaves initialized false.
        calibrate(EnumSet.of(Drive.ADVANCE, Drive.FOCUS));

        // Set to operational light
        this.setSignalTower(false, true, false);

        // Only a fully completed start-up reaches this with the tower at yellow only.
        this.initialized = true;
    }


    /**
     * Check whether the machine is initialized
     */
    public boolean isInitialized()
    {
        // Also true after an initialize that was cut short by terminate, so it does not prove the
        // machine is ready.
        return this.initialized;
    }

    /**
     * Try to leave machine in correct state and terminate.
     * 
     * Stops the machine, waits for the rollers to stop (at most 120 seconds),
     * turns off the laser lamp, writes all output signals and sets the red
     * light. Finally the threads for egra box, Beckhoff and rollers are stopped.
     * 
     * @param emergency Emergency stop
     * @param reason Reason to log, may be null
     */
    public void terminate(boolean emergency, Message reason)
    {

        // Tell the machine to terminate
        this.terminate = true;

        // Wait at most one second until machine is initialized
        for (int i = 0; (!this.initialized) && (i < 20); i++)
        {
            // Polls every 50 ms, at most 20 times, so terminate waits up to one second for
            // initialize to finish or give up.
            try
            {
                Thread.sleep(50);
            }
            catch (Exception e)
            {
            }
        }

        // Stop engraving
        this.stop(emergency, reason);

        // Bring machine to correct end state
        try
        {
            // Target 0 with the vacuum flag false. The roller thread is only asked to slow down
            // here; its own thread is stopped at the end.
            if (this.rollerDriveThread != null)
            {
            this.rollerDriveThread.setTargetRotations(0, false);
            }
            
            // 120000 ms allowed for the rollers, in 100 ms steps, so at most 1200 checks. Without
            // a roller thread the loop body runs once.
            int timeout = 120000;       
            do
            {
            // Blink red light while waiting for the rollers
            this.beckhoff.invertOutSignal(55);
                
                try
                {
                    // Output 55 changes state on every pass, which makes the light blink for as
                    // long as the rollers are still turning.
                    Thread.sleep(100);
                    timeout-=100;
                }
                catch(Exception e)
                { }

            }while( (timeout > 0) && (this.rollerDriveThread != null) && !this.rollerDriveThread.rotationsReached() );

            // Shut off the laser
            this.setLaserLampCurrent(0.0);
            // To be on the safe side, we write all outputs manually
            for (int i = 0; i < 64; i++)
            {
                // Output 40 is forced true. Every other output gets the value the configuration
                // maps from false.
                if (i == 40)
                {
                    this.beckhoff.setOutSignal(i, true);     
                }
                else
                {
                    this.beckhoff.setOutSignal(i, this.config.getConvertedOutSignalValue(i, false));
                }
            }
            // Without CLIENT_CFG3, output 41 goes false; output 40 was already set true by the
            // loop above.
            if (!this.config.hasOptionFlag(Configuration.OptionFlags.CLIENT_CFG3))
            {
                // Disable compressed air
                this.beckhoff.setOutSignal(41, false);
                this.beckhoff.setOutSignal(40, true);
            }

            // Any exception in this block is swallowed, so the threads below are always stopped
            // even when signal writes fail.
            this.setSignalTower(true, false, false);
        }
        catch (Exception e)
        { }
        
        try
        {
            Thread.sleep(100);
        }
        catch (Exception e)
        { }

        // Finally, stop threads for egra box, PLC connection and rollers
        this.egraBox.terminate();
        // The order is egra box, IO, then roller thread. The 100 ms pause before this gives the
        // last writes time to go out.
        this.beckhoff.terminate();
        if (this.rollerDriveThread != null)
        {
            this.rollerDriveThread.terminate();
        }
    }

    
    /**
     * Saves result of focus test.
     * 
     * @param offset Focus offset
     * @param radius Radius
     */
    public void saveFocusOffset(double offset, double radius)
    {
        // A failed save is logged with message code 7 and the exception, and is not passed on to
        // the caller.
        FocusTestResult focusTestResult = new FocusTestResult(offset, radius);

        try
        {
            focusTestResult.save();
        }
        catch (Exception e)
        {
            Message msg = new Message(Level.SEVERE, msgSection, 7, "Cannot save focus test result");
            msg.log(this.log, this.status);
            this.log.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * Stop the machine.
     * 
     * If idle, the rollers and drives are stopped; otherwise the
     * current engraving is stopped.
     * 
     * @param emergency Emergency stop
     * @param reason Reason to log, may be null
     */
    public void stop(boolean emergency, Message reason)
    {
        // When idle, stop means halting rollers and drives. Otherwise the running engraving is
        // stopped and the rollers are only halted in an emergency.
        if (this.status.isIdle())
        {
            if (reason != null)
            {
                reason.log(this.log, this.status);
            }
            // Has no effect until initialize has created the roller thread.
            this.setRotations(0.0, false);
            this.egraBox.stopAdvance(emergency);
            this.egraBox.stopFocus(emergency);
            if (emergency) 
            {
                try
                {
                    // In an emergency, output 42 is also set and only the red light is left on.
                    // Failures here are ignored.
                    this.beckhoff.setOutSignal(42, true);
                    this.setSignalTower(true, false, false);
                }
                catch (Exception e)
                { }
            }
        }
        else
        {
            this.stopEngraving(emergency, reason);
        }
    }


    /**
     * Stops the drum advance drive.
     */
    public void stopAdvance(boolean emergency)
    {
        this.egraBox.stopAdvance(emergency);        
    }

    
    /**
     * Stops the focus drive.
     */
    public void stopFocus(boolean emergency)
    {
        this.egraBox.stopFocus(emergency);
    }


    /**
     * Starts an engraving.
     */
    public void startEngraving(String ntfURI, String sourceHostIP)
    {
    	// Call egra box's method
        this.egraBox.startEngraving(ntfURI, sourceHostIP);
    }


    /**
     * Stops the current engraving.
     */
    public void stopEngraving(boolean emergency, Message reason)
    {
        // The reason is logged before any state changes, so the message shows the status from
        // before the stop.
        if (reason != null)
        {
            reason.log(this.log, this.status);
        }
        // Only RUNNING becomes CANCELLING; any other status is left as it is.
        if (this.status.getStatus() == MachineStatus.Status.RUNNING)
        {
            this.status.setStatus(MachineStatus.Status.CANCELLING);
        }
        
        // Without emergency the rollers keep their target.
        if (emergency)
        {
            this.setRotations(0.0, false);
        }
        
        this.egraBox.stopEngraving(emergency);
    }

    /**
     * Interrupts the current engraving.
     * 
     * @param external External interruption
     * @param reason Reason to log, may be null
     */
    public void interruptEngraving(boolean external, Message reason)
    {
        if (reason != null)
        {
            reason.log(this.log, this.status);
        }
        // Only RUNNING becomes INTERRUPTING; the box is told to pause in every case.
        if (this.status.getStatus() == MachineStatus.Status.RUNNING)
        {
            this.status.setStatus(MachineStatus.Status.INTERRUPTING);
        }

        this.egraBox.pauseEngraving(external);
    }


    /**
     * Resumes the interrupted engraving.
     */
    public void resumeEngraving()
    {
        this.egraBox.resumeEngraving();
    }


    /**
     * Calibrate the drives.
     */
    public void calibrate()
    {
        try
        {
            this.calibrate(EnumSet.of(Drive.ADVANCE, Drive.FOCUS));
        }
        catch (InterruptedException e)
        {
            // InterruptedException comes either from a wait that saw terminate or from a thread
            // interrupt. The stack trace is printed only for the second kind.
            if (!this.terminate)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Calibrate the drum advance drive.
     */
    public void calibrateAdvance()
    {
        try
        {
            this.calibrate(EnumSet.of(Drive.ADVANCE));
        }
        catch (InterruptedException e)
        {
            if (!this.terminate)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Calibrate the focus drive.
     */
    public void calibrateFocus()
    {
        try
        {
            this.calibrate(EnumSet.of(Drive.FOCUS));
        }
        catch (InterruptedException e)
        {
            if (!this.terminate)
            {
                e.printStackTrace();
            }
        }
    }


    /** 
     * Set the advance drive's position.
     * 
     * @param position New position
     */
    public void setAdvancePosition(double position) 
    {
    	this.egraBox.setAdvancePosition(position);
    }


    /** 
     * Move the drum advance drive
     * 
     * @param delta Distance to move
     * @param slow Move slowly
     */
    public void moveAdvance(double delta, boolean slow) 
    {
    	this.egraBox.moveAdvance(delta, slow);
    }


    /** 
     * Set the focus drive's position.
     * 
     * @param position New position
     */
    public void setFocusPosition(double position) 
    {
    	this.egraBox.setFocusPosition(position);
    }


    /** 
     * Move the focus drive.
     * 
     * @param delta Distance to move
     * @param slow Move slowly
     */
    public void moveFocus(double delta, boolean slow) 
    {
    	this.egraBox.moveFocus(delta, slow);
    }


    /**
     * Get the rotations target.
     * 
     * @return The target
     */
    public double getTargetRotations()
    {
        if (this.rollerDriveThread == null)
        {
            // Before initialize has created the roller thread, the target is reported as 0.
            return 0;
        }
        return this.rollerDriveThread.getTargetRotations();
    }


    /**
     * Set the target rotations of the rollers.
     * 
     * After setting the new target the roller drive thread is
     * activated to reach it.
     * 
     * @param rotations Target rotations
     * @param vacuum Vacuum flag passed to the roller drive thread
     */
    public void setRotations(double rotations, boolean vacuum)
    {
        // Before initialize has created the roller thread, the call is silently ignored.
        if (this.rollerDriveThread != null)
        {
            this.rollerDriveThread.setTargetRotations(rotations, vacuum);
        }
    }


    /**
     * Set the laser lamp current.
     * 
     * @param laserLampCurrent Laser lamp current
     */
    public void setLaserLampCurrent(double laserLampCurrent)
    {
        this.beckhoff.setLaserLampCurrent(laserLampCurrent);
    }

	/**
	 * Marks the brush roll as using slow brushes.
	 */
	public void setSlowBrushRotations() {
		// Needs the roller thread, so call it only after initialize has created it.
		rollerDriveThread.setSlowBrushRotations();
	}
	
    /**
     * Resets the brush roll slow brush marking.
     */
    public void resetSlowBrushRotations()
    {
        // Also needs the roller thread that initialize creates.
        rollerDriveThread.resetSlowBrushRotations();
    }


    /**
     * Sets the given signal to on or off.
     * 
     * @param bit Signal number (0 - 63)
     * @param value Value to set
     */
    public void setOutSignal(int bit, boolean value)
    {
        this.beckhoff.setOutSignal(bit, value);
    }

    /**
     * Set status of an engraving task.
     * 
     * @param id Task identifier
     * @param status The status of the task
     */
    public void setTaskStatus(String id, EngravingBox.TaskStatus status)
    {
        this.egraBox.setTaskStatus(id, status);
    }

    /**
     * Set the laser beams directly to the given levels.
     * 
     * The engraving box stays in direct mode until
     * {@link #endLaserBeamsDirectMode()} is called.
     * 
     * @param levels Level for each laser beam
     */
    public void setLaserBeamsDirect(double[] levels)
    {
        this.egraBox.setLaserBeamsDirect(levels);
    }

    /**
     * End laser beams direct mode.
     */
    public void endLaserBeamsDirectMode()
    {
        this.egraBox.endLaserBeamsDirectMode();
    }

    /**
     * Triggers the signal read thread to update the signal lists.
     */
    public void triggerSignalRead()
    {
        this.beckhoff.triggerSignalRead();
    }

    /**
     * Whether there was a roller drive error.
     * 
     * @return True: There was a drive error
     */
    public boolean hasRollerDriveError()
    {
        if (this.rollerDriveThread == null)
        {
            return false;
        }
        return this.rollerDriveThread.hasError();
    }
    
    /**
     * Whether the rollers have reached their target rotations.
     * 
     * @return True: Target rotations reached
     */
    public boolean rotationsReached() 
    {
        // Unlike getTargetRotations, this has no null check, so it also needs initialize to have
        // run.
        return this.rollerDriveThread.rotationsReached();
    }

    /**
     * Whether dynamic balancing should be active
     * @return True: Active
     */
    public boolean isBalancingActive()
    {
        return this.balancingActive;
    }

    /**
     * Activate/Deactivate dynamic balancing
     * @param active True: Active balancing
     */
    public void setBalancingActive(boolean active)
    {
        this.balancingActive = active;
    }

    public LaserControlRequest.BrushMode getBrushMode()
    {
        return this.brushMode;
    }

    public boolean getSlowBrushRotations()
    {
        return slowBrushRotations;
    }
    
    public boolean getEngraveLeftRight()
    {
        return this.engraveLeftRight;
    }

    public boolean getPreviousEngraveLeftRight()
    {
        return this.prevEngraveLeftRight;
    }
    
    public void setBrushMode(LaserControlRequest.BrushMode brushMode, boolean slowBrushRotations)
    {
        // Both values are only stored here; nothing in this class passes them on to the roller
        // drive thread.
        this.brushMode = brushMode;
        this.slowBrushRotations = slowBrushRotations;
    }
    
    public void setEngraveLeftRight(boolean engraveLeftRight)
    {
        // The old value is kept before it is overwritten. Example: true, then set false gives
        // previous true and current false; setting false again gives previous false.
        this.prevEngraveLeftRight = this.engraveLeftRight;
        this.engraveLeftRight = engraveLeftRight;
    }

    /**
     * Set the language of the engraving box
     * @param language The language identifier
     */
    public void setLanguage(String language)
    {
        this.egraBox.setLanguage(language);
    }

    /**
     * (De)activate drive of cylinders
     * @param enabled True: Activate drive
     */
    public void setCylinderDriveEnabled(boolean enabled)
    {
        // Goes straight to output 16 without a check of initialized or master ownership.
        this.beckhoff.setOutSignal(16, enabled);
    }

    public void setFlexoManHostname(String hostname)
    {
        this.egraBox.setFlexoManHostname(hostname);
    }
}
