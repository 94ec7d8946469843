package de.ralvimex.std.util;

import de.ralvimex.libartcom.Utilities;
import de.ralvimex.std.ArtCom;
import de.ralvimex.tools.ExecCmd;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Routines to get system specific information like number of processor, unique Ids and so on.
 * Currently only for linux
 */

public class ACSysInfo {

	/**
	 * -1 means not yet determined. The result, including 0 after a failure, is cached, so
	 * /proc/cpuinfo is read at most once.
	 */
	static int nProcs = -1;

	/**
	 * Returns the number of processors in this system.
	 * This number is not influenzed by any process affinity settings which may exclude
	 * some processors for the usage by the JVM.
	 * <code>0</code> means that an error occured during determining the number of processors (e.g. /proc/cpuinfo is unavailable)
	 *
	 * @return the number of processors in this system. For an error 0
	 */
	public static int getNumberOfProcessors() {
		if (nProcs >= 0) {
			return nProcs;
		}

		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			boolean withinSection = false;
			nProcs = 0;
			try {
				while (true) {
					String line = br.readLine();
					if (line == null) {
						break;
					}

					// Counts blocks of non-empty lines separated by blank lines. Several blank
					// lines in a row do not add to the count.
					if (withinSection) {
						if (line.length() == 0) {
							withinSection = false;
						}
					} else {
						if (line.length() > 0) {
							withinSection = true;
							nProcs++;
						}
					}
				}
			} finally {
				br.close();
			}
		} catch (Exception e) {
			// Any failure, even midway through the file, discards the partial count.
			nProcs = 0;
			// can't get any information about available processors
		}
		return nProcs;
	}

	/**
	 * Determine if this machine has enough memory for running a 32-bit
	 * program properly allocating 4 GB.
	 * @param callMemTest true: call MemTest32bit or false: don't call but return false
	 * @return true if 4GB is available or false if not.
	 */
	public static boolean fourGigabyteAvailable(boolean callMemTest) {
		String machine = Utilities.getUnameMachine();
		// An i686 machine answers false without running the test.
		if (machine != null && machine.equals("i686")) {
			return false;
		}

		if (!callMemTest) {
			return false;
		}
		// call memtest
		String[] cmdarray = new String[1];
		cmdarray[0] = ArtCom.getBitslibPath() + "bin/MemTest32bit";
		try {
			// The test counts as passed whenever exec returns without an IOException.
			ExecCmd.exec(cmdarray, null, null);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static int jvmVersion= 0; //  32/64 or unknown (0)

	/**
	 * Determines whether the JVM is a 64 bit java or 32 bit java virtual machine.
	 *
	 * Note: The JVM might not be the same bitness compared to the underlying hardware.
	 *
	 * @return true if the JVM is 64 bit or false if the JVM is 32 bit.
	 */
	public static boolean jvmIs64Bit() {
		// 0 means undetermined. The first answer is cached for all later calls.
		if (jvmVersion != 0) {
			return jvmVersion == 64;
		}

		// Sources are tried in order: sun.arch.data.model, then os.arch, then
		// ArtCom.getArchitecture(). The first recognised value wins.
		String sunDataModel= System.getProperty( "sun.arch.data.model" );
		if ( sunDataModel != null )
		{
			if ( sunDataModel.equals( "64" ) )
			{
				jvmVersion= 64;
				return true;
			} else if ( sunDataModel.equals( "32" ) )
			{
				jvmVersion= 32;
				return false;
			}
		}

		String osArch= System.getProperty( "os.arch" );
		if ( osArch != null )
		{
			if ( osArch.equals( "x86_64" ) || osArch.equals( "amd64" ) )
			{
				jvmVersion= 64;
				return true;
			} else if ( osArch.equals( "x86" ) || osArch.equals( "i686" )	|| osArch.equals( "i386" ) )
			{
				jvmVersion= 32;
				return false;
			}
		}

		String arch= ArtCom.getArchitecture();
		if ( arch.equals( "x86_64" ) )
		{
			jvmVersion= 64;
			return true;
		}
		// Matches any four-character name of the form i?86, e.g. "i386" or "i686".
		if ( arch.length()==4 && arch.startsWith( "i" ) && arch.endsWith( "86" ) )	{
			jvmVersion= 32;
			return false;
		}

		// not successful

		System.err.println( "Warning: Can't detect if the JVM is 64 bit. Assuming 32 bit." );
		// The fallback is cached too, so the warning appears at most once.
		jvmVersion= 32;
		return false;
	}

	/**
     	 * Main function only for testing
     	 */
    	public static void main( String[] args ) {
		System.out.println("Number of processors: "+getNumberOfProcessors());

		boolean callMemTest = true;
		System.out.println("32 bit processes can allocate up to 4 GB RAM: "+fourGigabyteAvailable(callMemTest));

		System.out.println("This program runs on a 64 bit Java Virtual Machine: "+jvmIs64Bit() );

    	}
}
