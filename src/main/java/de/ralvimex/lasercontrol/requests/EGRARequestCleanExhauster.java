/*
 * Handles the exhauster-cleaning request on a background task thread, and process returns as soon
 * as the thread is started. The thread pulses output 21 for about one second, then polls input 46
 * until it goes high, the task is told to terminate, or the configured timeout runs out. It
 * reports SUCCESSFUL or FAILED depending on input 46.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.EngravingBox;
import de.ralvimex.lasercontrol.Message;

import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Level;

/**
 * Implementation of the "cleanExhauster" Request of the Engraving Box API. Parses and
 * processes the request.
 */
public class EGRARequestCleanExhauster extends EGRARequest
{
	/**
	 * Java runs this initializer after super(...) returns, so the value is read from the request
	 * the superclass constructor was given.
	 */
	private String taskId = getStringValue("taskId");

	public EGRARequestCleanExhauster(byte[] buffer, int offset, String name) throws ParseException
	{
		super(buffer, offset, name);
	}

	class CleanExhausterThread extends EGRATaskThread
	{
		protected CleanExhausterThread() throws IOException
		{
			super("EGRARequestCleanExhauster", EGRARequestCleanExhauster.this.taskId);
		}

		@Override
		protected EngravingBox.TaskStatus execute()
		{
			Message msg = new Message(Level.INFO, msgSection, 14, "Starting exhauster cleaning");
			msg.log(log, status);

			machine.setOutSignal(21, true);				// Abluftfilter kurzzeitig abreinigen
			try				// wait 1 seconds
			{
				Thread.sleep(1000);
			}
			catch (Exception ignored)
			{
			}
			machine.setOutSignal(21, false);
			int timeout = config.getCleanExhausterTimeout();
			// Each round requests a fresh signal read and then sleeps 100 ms; for example, a 3000
			// ms timeout allows about 30 rounds. An interrupted sleep does not reduce the timeout.
			while (!terminate && (timeout > 0) && !status.getInSignal(46))
			{
				machine.triggerSignalRead();
				try					// sleep 100ms
				{
					Thread.sleep(100);
					timeout -= 100;
				}
				catch (Exception ignored)
				{
				}
			}
			// The result rests on a final read of input 46, so a terminate request or a timeout
			// without the signal yields FAILED.
			if (status.getInSignal(46))
			{
				msg = new Message(Level.INFO, msgSection, 15, "Exhauster cleaning finished");
				msg.log(log, status);
				return EngravingBox.TaskStatus.SUCCESSFUL;
			}
			msg = new Message(Level.SEVERE, msgSection, 13, "Exhauster not cleaned within %d milliseconds", config.getCleanExhausterTimeout());
			msg.appendInSignal(46, true);
			msg.log(log, status);
			return EngravingBox.TaskStatus.FAILED;
		}
	}

	@Override
	public void process() throws IOException
	{
		CleanExhausterThread thread = new CleanExhausterThread();

		thread.start();
	}
}
