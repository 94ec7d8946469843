package de.ralvimex.psfrontend;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * A utility class to provide basic trace functionality.
 */
public abstract class PSTrace {



///////////////////////////////////////////////////////////////////////////////
//
//		Attribute
//
///////////////////////////////////////////////////////////////////////////////

	private static final String rcsID =
	"$Id: PSTrace.java,v 1.6 2001-04-09 12:24:34 ms Exp $";

    private static final String LSEP =
	System.getProperty("line.separator");
    
    /**
     * Timestamp prefix: the milliseconds follow a colon, and the trailing space separates the
     * timestamp from the message.
     */
    private static final SimpleDateFormat isoDate =
    new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss:SSS ");
    
    /**
     * This is a Vector, so the same stream can be added twice and will then receive every message
     * twice. removeDevice removes only the first occurrence.
     */
    private static Vector devices_m = new Vector();
    /**
     * Off by default. Nothing is written until setTracing(true) is called, not even to System.out.
     */
    private static boolean trace_m = false;


///////////////////////////////////////////////////////////////////////////////
//
//		Initializer.
//
///////////////////////////////////////////////////////////////////////////////

	static
	{



        // Standard output is the default device. removeAllDevices drops it as well.
        PSTrace.addDevice(System.out);
    }


///////////////////////////////////////////////////////////////////////////////
//
//		Add an device to do the trace to.
//
///////////////////////////////////////////////////////////////////////////////

	public static void
	addDevice(PrintStream device)
	{


        if (device != null)
        {
            devices_m.addElement(device);
        }
    }

///////////////////////////////////////////////////////////////////////////////
//
//		Remove a device. Will not do anything if the 'device' is null or the
//      'device' was'nt found.
//
///////////////////////////////////////////////////////////////////////////////

	public static void
	removeDevice(PrintStream device)
	{


        if (device != null)
        {
            devices_m.removeElement(device);
        }
    }

///////////////////////////////////////////////////////////////////////////////
//
//		Remove all devices.
//
///////////////////////////////////////////////////////////////////////////////

	public static void
	removeAllDevices()
	{


        devices_m.removeAllElements();
    }

///////////////////////////////////////////////////////////////////////////////
//
//      Turn tracing on or off.
//
///////////////////////////////////////////////////////////////////////////////

	public static void
	setTracing(boolean b)
	{

    	trace_m = b;
    }
    
///////////////////////////////////////////////////////////////////////////////
//
//      Indicates if tracing is on or off.
//
///////////////////////////////////////////////////////////////////////////////

	public static boolean
	isTracing()
	{

        return trace_m;
    }

///////////////////////////////////////////////////////////////////////////////
//
//		Traces the given string 'msg' out to all the devices previously added
//      to this logger. The format of the message is as follows:
// 	 * <pre>
// 	 *  [date] message
// 	 * </pre>
// 	 *
// 	 * where the date is fixed in the ISO8601 format:
// 	 *
// 	 * <pre>
// 	 * yyyy-MM-dd'T'HH:mm:ss:SSS
// 	 * </pre>
//
///////////////////////////////////////////////////////////////////////////////

	public static void
	trace(String msg)
	{

    if (isTracing())
		{

        // One Date is taken per call, so every device gets the same timestamp. No line break is
        // added; callers supply one or use traceln.
        Date d = new Date();
	
		for (int i = 0; i < devices_m.size(); i++)
		{
	         PrintStream ps = (PrintStream)(devices_m.elementAt(i));
                
             ps.print(isoDate.format(d));
             ps.print(msg);
        }
      }
	}

///////////////////////////////////////////////////////////////////////

	public static void
	traceln(String msg)
	{


    if (isTracing())
		{

        Date d = new Date();
	
		for (int i = 0; i < devices_m.size(); i++)
		{
	         PrintStream ps = (PrintStream)(devices_m.elementAt(i));
                
             ps.print(isoDate.format(d));
             // Same as trace, except that println ends each message with the platform line
             // separator.
             ps.println(msg);
        }
      }
	}


}   // End of class PSTrace
