package de.ralvimex.lasercontrol;

import java.util.EnumSet;

/**
 * This is the interface class for the EgraBox/Engraving Head
 */
public interface EngravingBox {
    /**
     * State of an engraving task as passed to setTaskStatus. An implementation may send it by
     * name, as EgraBox does in lower case (e.g. "failed"), so renaming a constant changes what the
     * server receives.
     */
    public enum TaskStatus {
        /**
         * The task is still in progress.
         */
        RUNNING,
        /**
         * The task ended without error.
         */
        SUCCESSFUL,
        /**
         * The task ended with an error.
         */
        FAILED
    }

    /**
     * Where to connect to the EgraBoxServer.
     */
    public static final int PORT = 4004;

    /**
     * Sets the language
     * @param language new language
     */
    public void setLanguage(String language);
    /**
     * Moves the advance to the new position (in mm) with INI0 of the corresponding stepper driver as origin.
     * @param position new position
     */
    public void setAdvancePosition(double position);
    /**
     * Moves the focus to the new position (in mm) with INI0 of the corresponding stepper driver as origin.
     * @param position new position
     */
    public void setFocusPosition(double position);
    /**
     * Moves the advance by a relative distance (in mm) from its current position.
     * @param delta relative distance (in mm)
     * @param slow moves the advance at a usually slower speed
     */
    public void moveAdvance(double delta, boolean slow);
    /**
     * Moves the focus by a relative distance (in mm) from its current position.
     * @param delta relative distance (in mm)
     * @param slow moves the focus at a usually slower speed
     */
    public void moveFocus(double delta, boolean slow);
    /**
     * Stops the advance pronto (emergency).
     * @param emergency this is an emergency stop, stops the engraving process
     */
    public void stopAdvance(boolean emergency);
    /**
     * Stops the focus pronto (emergency).
     * @param emergency this is an emergency stop, stops the engraving process
     */
    public void stopFocus(boolean emergency);
    /**
     * Status of engraving task
     * @param id ID of engraving task
     * @param status status of engraving task
     */
    public void setTaskStatus(String id, TaskStatus status);
    /**
     * Adjust beam intensity directly (only in undefined mode).
     */
    public void setLaserBeamsDirect(double[] levels);
    /**
     * End mode of direct laser beam adjustment.
     */
    public void endLaserBeamsDirectMode();
    /**
     * Calibrates the given drives
     * @param toCalibrate drive to calibrate
     */
    public void calibrate(EnumSet<Machine.Drive> toCalibrate);
    /**
     * Starts the engraving
     * @param ntfURI source URI for data (probably in CoreProNTF format)
     * @param sourceHostIP IP address of the host we expect the data to come from (hint required if multiple network interfaces exist)
     */
    public void startEngraving(String ntfURI, String sourceHostIP);
    /**
     * Stops the engraving.
     * @param emergency true when this is an emergency stop, stops the engraving process
     */
    public void stopEngraving(boolean emergency);
    /**
     * Pauses the engraving process.
     * @param external true when pause was triggered externally
     */
    public void pauseEngraving(boolean external);
    /**
     * Resumes the engraving process after an earlier pause signal.
     */
    public void resumeEngraving();
    /**
     * Terminates this EgraBox connection and the server connected to.
     */
    public void terminate();
    /**
     * Sets the hostname of FlexoMan.
     * @param hostname the name of the host, where FlexoMan is running
     */
    public void setFlexoManHostname(String hostname);
}
