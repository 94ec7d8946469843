/*
 * Reports a configuration syntax error, optionally tagged with the line where reading stopped.
 */
package de.ralvimex.lasercontrol.configuration;

/**
 * Exception for reporting configuration syntax errors.
 */
public class ConfigSyntaxException extends Exception
{
    Integer lineno;

    public ConfigSyntaxException(String msg)
    {
        super(msg);
    }

    public ConfigSyntaxException(String msg, int lineno)
    {
        super(msg);
        this.lineno = lineno;
    }

    @Override
    public String getMessage()
    {
        String msg = super.getMessage();
        if (lineno != null)
            msg += " (line " + lineno + ")";
        return msg;
    }
}
