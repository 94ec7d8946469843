/*
 * Runs on its own thread to record the peak memory use of one process and the lowest system-wide
 * available memory, polling every SLEEPTIME milliseconds from start() until terminate(). The peaks
 * only rise and the minimum only falls. Any failed read ends the thread, keeping the values
 * gathered so far for the getters.
 */
package de.ralvimex.rip;

import de.ralvimex.libartcom.Utilities;
import de.ralvimex.std.util.ProcMeminfo;
import de.ralvimex.std.util.ProcPIDStat;

import java.io.File;

public class JPMonitor extends Thread {

	protected static final long SLEEPTIME = 200;
	protected static final int AVAILABLE_CHECK_STEP = 5;
	
	static final long PAGESIZE = Utilities.getPagesize();
	
	protected int pid;
	protected File proc_statm;
	protected byte[] buffer = new byte[150];

	protected boolean terminate;
	
	protected long maxVSSSize;
	protected long maxRSSSize;
	protected long memAvailable;
	/**
	 * Starts at Long.MAX_VALUE so the first reading becomes the minimum; it stays there if no
	 * reading succeeds.
	 */
	protected long minAvailable = Long.MAX_VALUE;

	/**
	 * create a Monitor thread instance.
	 * Note that monitoring does not actually start
	 * until this thread is started and runs.
	 * @param processID the unix pid of the process, 
	 * whose memory usage is to be monitored.
	 */
	public JPMonitor(int processID){
		pid= processID;
		proc_statm = new File("/proc/"+pid+"/statm");
	}

	public void run(){

		ProcPIDStat procPIDStat=new ProcPIDStat();
		boolean firstLoop = true, changed, lastMinAvailableChanged=true;
		int lastAvailableCheck=0, loopCount=0;
		long vssSize, rssSize, nowAvailable;

		do {
			changed = false;
			loopCount++;

			try {
				procPIDStat.read(pid); 
				vssSize=procPIDStat.getVirtualMemorySize();
				if(vssSize > maxVSSSize) {
					changed = true;
					maxVSSSize = vssSize;
				}
				// Resident size arrives in pages; with a 4096-byte page, 1000 pages give 4096000
				// bytes.
				rssSize=procPIDStat.getResidentSetSize() * PAGESIZE;
				if(rssSize > maxRSSSize) {
					changed = true;
					maxRSSSize = rssSize;
				}
			} catch (Exception e) {
				if(firstLoop) System.err.println("Warning: JPMonitor failed to load /proc/<pid>/stat for JDFPrintProcessor:\n" + e);
				return;
			}
			try{
				if (changed) {
					memAvailable = ProcMeminfo.getTotalMemAvailable();
				    lastAvailableCheck = loopCount;
					if (memAvailable < minAvailable) {
					    minAvailable = memAvailable;
					    lastMinAvailableChanged = true;
					} else {
					    lastMinAvailableChanged = false;
					}
				} else if(loopCount - lastAvailableCheck >= AVAILABLE_CHECK_STEP  ||  lastMinAvailableChanged) {
					nowAvailable = ProcMeminfo.getTotalMemAvailable();
					lastAvailableCheck = loopCount;
					if (nowAvailable < minAvailable) {
						minAvailable = nowAvailable;
						lastMinAvailableChanged = true; 
					} else {
						lastMinAvailableChanged = false;
					}
				}
			} catch(Exception e) {
				System.err.println("Warning: JPMonitor failed to load /proc/meminfo:\n" + e);
				return;
			}

			try {
				sleep(SLEEPTIME);
			} catch (InterruptedException ie) {}

			firstLoop = false;
			
		} while (!terminate);
	}

	public void terminate() {
		terminate = true;
		// Interrupting cuts the sleep short, so run() sees the flag without waiting out SLEEPTIME.
		interrupt();
	}

	public long getMaxVSSSize(){
		return maxVSSSize;
	}
	public long getMaxRSSSize(){
		return maxRSSSize;
	}
	public long getMemAvailable(){
		return memAvailable;
	}
	public long getMinMemAvailable(){
		return minAvailable;
	}

}
