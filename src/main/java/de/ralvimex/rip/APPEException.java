package de.ralvimex.rip;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class extends the base class Exception. It enables fields, which are no
 * inherence as of Exception. 
 * <ul>
 * <li> String extraMessage - set this with addExtraMessage
 * <li> String nl = System.getProperty("line.separator")
 * </ul>
 */
public class APPEException extends Exception
{
    public APPEException()
    {
        super();
    }

    public APPEException(String msg)
    {
        super(msg);
    }
    
    public APPEException(String message, Throwable cause) {
    	super(message, cause);
    }

    String extraMessage="";
    String nl = System.getProperty("line.separator");
    
    public String toString() {
        return super.toString() + extraMessage;
    }

    /**
     * Each call appends another block framed by dashed lines and nothing is replaced. toString
     * shows all blocks after the normal message.
     */
    public void addExtraMessage(String msg) {
        extraMessage +=
            nl + "---------------------" +
            nl + msg +
            nl + "---------------------";
    }
    
    /**
     * Embeds the message and full stack trace of t as text, framed by angle brackets. t is not set
     * as the cause.
     */
    public void addOriginalException(Throwable t) {
        StringWriter sw = new StringWriter();      
    	PrintWriter pw = new PrintWriter(sw);
    	t.printStackTrace(pw);
        extraMessage += nl + "<<<<<<<<<<<<<<<<<<<<<" 
            + nl + t.getMessage() 
        	+ nl + sw.toString()
            + nl + ">>>>>>>>>>>>>>>>>>>>>";
    }
}
