package de.ralvimex.lasercontrol.requests;

import java.text.ParseException;

/**
 * Implementation of the "cancelTask" Request of the Engraving Box API. Parses and
 * processes the request.
 */
public class EGRARequestCancelTask extends EGRARequest
{
	/**
	 * Field initializers run after the superclass constructor has parsed the buffer, so the value
	 * is available here.
	 */
	private String taskId = getStringValue("taskId");

	public EGRARequestCancelTask(byte[] buffer, int offset, String name) throws ParseException
	{
		super(buffer, offset, name);
	}

	@Override
	public void process()
	{
		EGRATaskThread	task = EGRATaskThread.findTask(taskId);

		// An unknown id or a task that has already ended is ignored.
		if ((task != null) && task.isAlive())
		{
			task.terminate();
		}
	}
}
