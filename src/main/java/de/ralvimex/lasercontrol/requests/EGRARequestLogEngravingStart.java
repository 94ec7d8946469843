package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.LoggingLaserControl;

import java.text.ParseException;

/**
 * Implementation of the "logEngravingStart" Request of the Engraving Box API. Parses and
 * processes the request.
 */
public class EGRARequestLogEngravingStart extends EGRARequest
{
	/**
	 * Reads the "name" key of the request body. This is distinct from the request name held by the
	 * base class.
	 */
	private String jobName = getStringValue("name");

	public EGRARequestLogEngravingStart(byte[] buffer, int offset, String name) throws ParseException
	{
		super(buffer, offset, name);
	}

	@Override
	public void process()
	{
		LoggingLaserControl.startEngravingLog(jobName);
	}
}
