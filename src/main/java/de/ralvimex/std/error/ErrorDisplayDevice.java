/*
 * Declares display calls for four severities, each given a header, a message and a stack trace as
 * text.
 */
package de.ralvimex.std.error;

public interface ErrorDisplayDevice	{
	
	public void showWarning(String header, String message, String stackTrace);
	public void showError(String header, String message, String stackTrace);
	public void showFatal(String header, String message, String stackTrace);
	public void showIgnorableWarning(String header, String message, String stackTrace);
	
}
