/*
 * Runs RectanglePackerFile.autoFitFile on a new thread that the constructor itself creates, stores
 * in t and starts; IOException and RectanglePackerException are only printed to standard error.
 */
package de.ralvimex.profilecom;

import java.io.IOException;

/**
 * <p>Hilfsklasse zur parallelen Ausführung der automatischen Anpassung von Schönbilddateien.</p> 
 */
public class AutoFitThread implements Runnable
{
	public Thread t;
	
	private RectanglePackerFile rpf = null;
	
    public AutoFitThread(RectanglePackerFile rpf)
    {
		this.rpf = rpf;

		t = new Thread(this);    	
		t.start();
    }
    
    @Override
    public void run()
    {
    	try 
		{
    		rpf.autoFitFile();
		} 
    	catch (IOException e) 
		{
    		System.err.println(e);
		} 
    	catch (RectanglePackerException e) 
		{
    		System.err.println(e);
		}
    }
}
