package de.ralvimex.std.util;

import java.awt.Frame;
import java.util.Hashtable;
import java.util.Vector;

/**
 * manage application threads and windows. Exit the application only if the last thread exits
 */
public class ApplicationThreadManager {

	private static Vector applicationThreads = null;
	private static Hashtable applicationWindows = null;
	
	static {
		// The fields are still null when this block runs, so both collections are always created
		// here.
		if (applicationThreads == null) {
			applicationThreads = new Vector();
		}
		if (applicationWindows == null) {
			applicationWindows = new Hashtable();
		}
	}
	
	/** start thread
	 * call at the beginning of the application
	 */
	public static void start() {
		Thread applicationThread = Thread.currentThread();
		// A repeated start from the same thread keeps its existing window list.
		if ( ! applicationThreads.contains(applicationThread)) {
			applicationThreads.addElement(applicationThread);
			applicationWindows.put(applicationThread, new Vector());
		}
	}
	/** register window
	 * call after every show()
	 */
	public static void registerWindow(Frame f) {
		Thread applicationThread = Thread.currentThread();
		registerWindow(applicationThread, f) ;
	} 
	public static void registerWindow(Thread applicationThread, Frame f) {
		if ( ! applicationWindows.containsKey(applicationThread)) {
			// Windows can be registered only for a thread that has called start().
			throw new RuntimeException("must start this thread first: "+applicationThread);
		}
		Vector windows = (Vector)applicationWindows.get(applicationThread);
		windows.addElement(f);
	} 
	
	/** exit thread.
	 * call instead of the usual exit
	 */
	public static void exit(int exitCode) {
		Thread applicationThread = Thread.currentThread();
		exit(applicationThread, exitCode);
	} 
	public static void exit(Thread applicationThread, int exitCode) {
		if (applicationThreads.contains(applicationThread)) {
			applicationThreads.removeElement(applicationThread);
		}
		// close frames
		Vector windows = (Vector)applicationWindows.get(applicationThread);
		// Registered frames are hidden, not disposed, and the thread's list stays in the table.
		if (windows != null) {
			for (int i = 0; i < windows.size(); i ++) {
				((Frame)windows.elementAt(i)).setVisible(false);
			}
		}
		// exit app or interrupt thread
		if (applicationThreads.size() == 0) {
			// The process ends only when no started thread remains, including when the exiting
			// thread was never started.
			System.exit(exitCode);
		} else {
			// Other threads keep running. The exiting thread only has its interrupt flag set.
			applicationThread.interrupt();
		}
	} 
    
}
