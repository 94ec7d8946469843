/*
 * Checked exception for errors in the legacy configuration files, with an optional cause.
 */
package de.ralvimex.lasercontrol.configuration.lasersrv;

/**
 * An error in a legacy configuration file (lasersrv.cfg, options.cfg).
 */
public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
