/*
 * Writes a list of text lines to the application logger at INFO level, optionally with a blank
 * line before and after. Each "<VERSION>" placeholder is replaced with the package version.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.std.ArtCom;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Implementation of the "logMessages" Request of the Engraving Box API. Parses and
 * processes the request.
 */
public class EGRARequestLogMessages extends EGRARequest
{
	private ArrayList<Object>  messages = getArrayListValue("messages");
	/**
	 * These flags are boxed so that a missing flag can be null, and process treats null as false.
	 */
	private Boolean headingEmptyLine = getBooleanValue("headingEmptyLine");
	private Boolean trailingEmptyLine = getBooleanValue("trailingEmptyLine");

	public EGRARequestLogMessages(byte[] buffer, int offset, String name) throws ParseException
	{
		super(buffer, offset, name);
	}

	@Override
	public void process()
	{
		Logger  log = Logging.getLogger();

		if ((headingEmptyLine != null) && headingEmptyLine)
		{
			log.info("");
		}
		if ((messages != null) && !messages.isEmpty())
		{
			Iterator<Object> it = messages.iterator();
			while (it.hasNext())
			{
				// Every element is cast to String, so any element of another type throws
				// ClassCastException.
				String msg = (String)it.next();
				if (msg.contains("<VERSION>"))
				{
					msg = msg.replace("<VERSION>", ArtCom.getPackageVersion());
				}
				log.info(msg);
			}
		}
		if ((trailingEmptyLine != null) && trailingEmptyLine)
		{
			log.info("");
		}
	}
}
