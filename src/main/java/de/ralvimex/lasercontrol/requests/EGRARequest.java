/*
 * Turns an incoming byte stream into a request object. readRequest reads one buffer and parses the
 * request name from it. It then constructs the matching subclass by an exact, case-sensitive name
 * comparison, passing the buffer, the name's length as the offset, and the name. Subclasses read
 * their own fields and override process; the base process does nothing.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.logging.Level;

public class EGRARequest extends LaserControlRequest
{
	private String	name;

	/**
	 * Builds a request from an existing dictionary instead of a stream. It uses a blank 16-byte
	 * buffer at offset 0 and then replaces dict with the supplied table.
	 */
	public EGRARequest(String name, Hashtable<String, Object> dict) throws ParseException
	{
		super(new byte[16], 0);
		this.name = name;
		this.dict = dict;
	}

	/**
	 * This is the stream path used by readRequest. Subclass field initializers that read request
	 * values run after this constructor returns.
	 */
	protected EGRARequest(byte[] buffer, int offset, String name) throws ParseException
	{
		super(buffer, offset);
		this.name = name;
	}

	/**
	 * Read a request from the stream and return a newly created subclass of
	 * EGRARequest.
	 * 
	 * @param is    the InputStream.
	 * @return A handler instance to process this request.
	 */
	public static LaserControlRequest readRequest(InputStream is) throws IOException, ParseException
	{
		byte[] buffer = readBuffer(is);
		String  name  = parseRequestName(buffer);

		if (name.equals("setStatus"))
		{
			return new EGRARequestSetStatus(buffer, name.length(), name);
		}
		if (name.equals("setMessage"))
		{
			return new EGRARequestSetMessage(buffer, name.length(), name);
		}
		if (name.equals("setRotations"))
		{
			return new EGRARequestSetRotations(buffer, name.length(), name);
		}
		if (name.equals("setLaserLampCurrent"))
		{
			return new EGRARequestSetLaserLampCurrent(buffer, name.length(), name);
		}
		if (name.equals("setOutSignals"))
		{
			return new EGRARequestSetOutSignals(buffer, name.length(), name);
		}
		if (name.equals("prepareEngraving"))
		{
			return new EGRARequestPrepareEngraving(buffer, name.length(), name);
		}
		if (name.equals("followUpEngraving"))
		{
			return new EGRARequestFollowUpEngraving(buffer, name.length(), name);
		}
		if (name.equals("pauseEngraving"))
		{
			return new EGRARequestPauseEngraving(buffer, name.length(), name);
		}
		if (name.equals("resumeEngraving"))
		{
			return new EGRARequestResumeEngraving(buffer, name.length(), name);
		}
		if (name.equals("cleanExhauster"))
		{
			return new EGRARequestCleanExhauster(buffer, name.length(), name);
		}
		if (name.equals("logMessages"))
		{
			return new EGRARequestLogMessages(buffer, name.length(), name);
		}
		if (name.equals("logEngravingStart"))
		{
			return new EGRARequestLogEngravingStart(buffer, name.length(), name);
		}
		if (name.equals("logEngravingEnd"))
		{
			return new EGRARequestLogEngravingEnd(buffer, name.length(), name);
		}
		if (name.equals("cancelTask"))
		{
			return new EGRARequestCancelTask(buffer, name.length(), name);
		}

		// Unknown names are logged at SEVERE and yield null, so callers must check the result
		// before calling process.
		Logging.getLogger().log(Level.SEVERE, "Received unknown EGRA request: " + name);
		return null; // unknown request
	}

	@Override
	public void process() throws IOException
	{
	}

	@Override
	public String getName()
	{
		return name;
	}
}
