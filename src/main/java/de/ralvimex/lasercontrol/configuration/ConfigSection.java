package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.io.IOException;

/**
 * Configuration section, common interface for laserserver configuration sections.
 */
public interface ConfigSection {
    /**
     * Initializes this section from the laser and options configuration readers.
     * @param config laser configuration reader
     * @param options options configuration reader
     */
    public void initialize(ConfigLaserReader config, ConfigOptionsReader options);

    /**
     * Writes this configuration section to stream.
     * @param stream Stream to write to
     * @throws ConfigSyntaxException Failed to serialize at least one field
     */
    public void print(ConfigPrintStream stream) throws ConfigSyntaxException;

    /**
     * Reads a named field from stream.
     * @param stream Stream to read from
     * @param field Name of field to read value for
     * @return True if field is known, false otherwise
     * @throws IOException Read error
     * @throws ConfigSyntaxException Syntax error
     */
    public boolean readField(ConfigStreamReader stream, String field)
        throws IOException, ConfigSyntaxException;
}
