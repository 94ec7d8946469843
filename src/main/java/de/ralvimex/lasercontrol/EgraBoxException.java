package de.ralvimex.lasercontrol;

/**
 * Exception class for EgraBox.
 */
public class EgraBoxException extends Exception {
    /**
     * Carries only a message. The status reader logs it and keeps reading.
     */
    public EgraBoxException(String message) {
        super(message);
    }
}
