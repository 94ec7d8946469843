/*
 * Writes an engraving's outcome to the application logger, as an info line when successful and as
 * a warning otherwise. It then calls LoggingLaserControl.endEngravingLog.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.LoggingLaserControl;

import java.text.ParseException;
import java.util.logging.Logger;

/**
 * Implementation of the "logEngravingEnd" Request of the Engraving Box API. Parses and
 * processes the request.
 */
public class EGRARequestLogEngravingEnd extends EGRARequest
{
	private boolean successful = getBooleanValue("successful");

	public EGRARequestLogEngravingEnd(byte[] buffer, int offset, String name) throws ParseException
	{
		super(buffer, offset, name);
	}

	@Override
	public void process()
	{
		Logger  logger = Logging.getLogger();

		if (successful)
		{
			logger.info("Successful end of Engraving"); 
		}
		else
		{
			logger.warning("Unsuccessful end of Engraving"); 
		}
		// Called after the outcome line, so that line is logged before the engraving log is ended.
		LoggingLaserControl.endEngravingLog();
	}
}
