package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNICCJob;

import java.io.UnsupportedEncodingException;

/**
 * This class provides methods for submitting a command as a new dispatch job.
 */
public class CCJob extends JNICCJob {
	
	/**
	 * Submit a new dispatch job and return immediately.
	 * @param command The command to submit.
	 * @param description The description of the job.
	 * @return True if the job has been submitted successfully, false if
	 *  the submission failed (in this case, no error message has been displayed!).
	 */
	public static boolean submit(String command, String description){
		// A null workDir selects the default working directory.
		return submit(command, description, null);
	}
	/**
	 * Submit a new dispatch job and return immediately.
	 * @param command The command to submit.
	 * @param description The description of the job.
	 * @param maxJobsParallel The maximum number of jobs that can run in parallel.
	 * @param limitClass Jobs with the same limit class share the same limit for jobs being run.
	 * @return True if the job has been submitted successfully, false if
	 *  the submission failed (in this case, no error message has been displayed!).
	 */
	public static boolean submit(String command, String description, int maxJobsParallel, String limitClass){
		// This behaves like the workDir variant with workDir set to null.
		return submit(command, description, null, maxJobsParallel, limitClass);
	}
	/**
	 * Submit a new dispatch job and return immediately.
	 * @param command The command to submit.
	 * @param description The description of the job.
	 * @param maxJobsParallel The maximum number of jobs that can run in parallel.
	 * @param limitClass Jobs with the same limit class share the same limit for jobs being run.
	 * @param reserveResource The resource to reserve for the job.
	 * @return True if the job has been submitted successfully, false if
	 *  the submission failed (in this case, no error message has been displayed!).
	 */
	public static boolean submit(String command, String description, int maxJobsParallel, String limitClass, String reserveResource){
		// This behaves like the workDir variant with workDir set to null.
		return submit(command, description, null, maxJobsParallel, limitClass, reserveResource);
	}
	/**
	 * Submit a new dispatch job and return immediately.
	 * @param command The command to submit.
	 * @param description The description of the job.
	 * @param workDir The working directory, or null for the default.
	 * @return True if the job has been submitted successfully, false if
	 *  the submission failed (in this case, no error message has been displayed!).
	 */
	public static boolean submit(String command, String description, String workDir){
		// Job submission shares the LibArtCom lock with all other native calls.
		synchronized(LibArtCom.getInstance()) {
			try{
				// ISO-8859-1 gives one byte per character. Characters outside that set are
				// replaced, so they do not reach the job description unchanged.
				byte descbytes[] = description.getBytes("ISO8859_1");
				//Important: add a zero-byte at the end of the bytes.
				descbytes = copyOf(descbytes, descbytes.length+1);
				// The length passed includes the terminator. For example, "Job" becomes 4 bytes:
				// J, o, b, 0.
				int success = JNI_CCJob_submit(command, descbytes, descbytes.length, workDir);
				// The native call reports failure as 0.
				return(success != 0);
			}catch(UnsupportedEncodingException e){
				// Every Java platform supports ISO-8859-1, so this branch is not expected. It
				// reports failure in the same way as a rejected submission.
				return(false);
			}
		}
	}
	/**
	 * Submit a new dispatch job and return immediately.
	 * @param command The command to submit.
	 * @param description The description of the job.
	 * @param workDir The working directory, or null for the default.
	 * @param maxJobsParallel The maximum number of jobs that can run in parallel.
	 * @param limitClass Jobs with the same limit class share the same limit for jobs being run.
	 * @return True if the job has been submitted successfully, false if
	 *  the submission failed (in this case, no error message has been displayed!).
	 */
	public static boolean submit(String command, String description, String workDir, int maxJobsParallel, String limitClass){
		synchronized(LibArtCom.getInstance()) {
			try{
				byte descbytes[] = description.getBytes("ISO8859_1");
				//Important: add a zero-byte at the end of the bytes.
				descbytes = copyOf(descbytes, descbytes.length+1);
				int success = JNI_CCJob_submit_maxJobsParallel(command, descbytes, descbytes.length, workDir, maxJobsParallel, limitClass);
				return(success != 0);
			}catch(UnsupportedEncodingException e){
				return(false);
			}
		}
	}
	/**
	 * Submit a new dispatch job and return immediately.
	 * @param command The command to submit.
	 * @param description The description of the job.
	 * @param workDir The working directory, or null for the default.
	 * @param maxJobsParallel The maximum number of jobs that can run in parallel.
	 * @param limitClass Jobs with the same limit class share the same limit for jobs being run.
	 * @param reserveResource The resource to reserve for the job.
	 * @return True if the job has been submitted successfully, false if
	 *  the submission failed (in this case, no error message has been displayed!).
	 */
	public static boolean submit(String command, String description, String workDir, int maxJobsParallel, String limitClass, String reserveResource){
		synchronized(LibArtCom.getInstance()) {
			try{
				byte descbytes[] = description.getBytes("ISO8859_1");
				//Important: add a zero-byte at the end of the bytes.
				descbytes = copyOf(descbytes, descbytes.length+1);
				int success = JNI_CCJob_submit_maxJobsParallel_reserveResource(command, descbytes, descbytes.length, workDir, maxJobsParallel, limitClass, reserveResource);
				return(success != 0);
			}catch(UnsupportedEncodingException e){
				return(false);
			}
		}
	}
	
	/**
	 * Bytes past the end of the original stay zero, which supplies the terminator. A shorter
	 * newLength truncates the copy.
	 */
	private static byte[] copyOf(byte[] original, int newLength) {
		byte[] copy = new byte[newLength];
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
		return(copy);
	}
	
	public static void main(String args[]){
		System.out.println("Submitting test jobs...");
		String command = "sleep 2; echo \"This is a test job.\";uname -a;echo \"Hello World!\n:-)\nThis command intenionally returns exit code 1.\";exit 1";
		String description = "Test of de.ralvimex.libartcom.CCJob, Umlaute: \u00e4\u00f6\u00fc";
		boolean success = submit(command, description);
		if(!success){
			System.out.println("Error while submitting job");
		}
		for(int i=0; i<10; i++){
			// Ten jobs share the limit class "only two", so at most two of them run at once.
			success = submit("sleep 2", "Von diesem Job sollen nie mehr als 2 gleichzeitig laufen.", 2, "only two");
			if(!success){
				System.out.println("Error while submitting job");
			}
		}
	}
}
