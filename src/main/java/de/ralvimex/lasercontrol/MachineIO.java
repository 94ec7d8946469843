package de.ralvimex.lasercontrol;

/**
 * A connection to the physical machine.
 * 
 * Implementation might connect to real Beckhoff or simulate it
 */
public interface MachineIO
{

    /**
     * Initialize the Beckhoff
     * @param dryRun True: Dry run mode
     * @throws Exception Connection has failed
     */
    public abstract void initialize(boolean dryRun) throws Exception;

    /**
     * Set the target rotations of the rollers.
     */
    public abstract boolean setRotations(double rotations);
    
    /**
     * Set the laser lamp current.
     * @param laserLampCurrent Laser lamp current
     */
    public abstract boolean setLaserLampCurrent(double laserLampCurrent);

   /**
    * Sets the given signal to the given value.
    * @param signalNumber Number of signal
    * @param value Value to set
    */
   public abstract boolean setOutSignal(int signalNumber, boolean value);
   
   /**
    * Inverts the given signal.
    * 
    * @param signalNumber Number of signal
    */
   public abstract boolean invertOutSignal(int signalNumber);

   /**
    * Writes the given value to the desired register.
    * @param register Number of register
    * @param value Value to write to register
    */
   public abstract boolean writeRegister(int register, int value) throws Exception;

   /**
    * Triggers the signal read thread to update the signal lists.
    */
   public abstract void triggerSignalRead();

   /**
    * Gives the output rotations.
    * @return Rotations
    */
   public abstract double getOutputRotations();

   /**
    * Close connection to Beckhoff
    */
   public abstract void terminate();

   /**
     * If this flag is set the real Egra Box should not be connected.
     * @return True: Simulate egra box
     */
    public abstract boolean simulateEgraBox();
}
