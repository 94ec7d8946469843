package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNICppsProtect;

import java.util.Hashtable;

/**
 * This class checks packages through the native BProtect_CheckPackage()
 * function and caches the results.
 */
public class CppsProtect extends JNICppsProtect {
	
	//Cache for the results. To be used by the method CheckPackage().
	private static Hashtable cache = new Hashtable<>();
	
	/**
	 * This method executes the BProtect_CheckPackage() function on the
	 * given package.
	 * @param packageMemberName The name of the member of the package which is going to be checked
	 * @return true if the check succeeded, false otherwise.
	 */
	public static boolean CheckPackage(String packageMemberName){
		// A null value means the name has not been checked yet. Both true and false are cached, so
		// in single-threaded use each name is checked natively only once.
		Boolean value = (Boolean)cache.get(packageMemberName);
		if(value!=null){
			return value.booleanValue(); // Return cached value
		}
		else{
			// Retrieve new value and cache it
			synchronized(LibArtCom.getInstance()) {
				boolean result = (JNI_BProtect_CheckPackage(packageMemberName) != 0);
				// The result is autoboxed to a Boolean, which the lookup above casts back.
				cache.put(packageMemberName,result);
				return result;
			}
		}
	}
	
	
	public static void main(String args[]){
		System.out.println("CPPS-Test");
		System.out.println("JDIST:   "+CheckPackage("JDIST"));
		System.out.println("JRASTER: "+CheckPackage("JRASTER"));
		System.out.println("JFMRAST: "+CheckPackage("JFMRAST"));
		System.out.println("JXMRAST: "+CheckPackage("JXMRAST"));
		System.out.println("SANDY: "+CheckPackage("SANDY"));
		System.out.println("Checking the cache:");
		// Repeated calls for the same name are answered from the cache.
		System.out.println("SANDY: "+CheckPackage("SANDY"));
		System.out.println("SANDY: "+CheckPackage("SANDY"));
		LibArtCom.cleanup(); // clean up libArtCom library
	}
	
}
