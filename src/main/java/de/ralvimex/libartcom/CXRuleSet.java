package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNICXRuleSet;
import de.ralvimex.libartcom.jni.SWIGTYPE_p_void;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.util.StreamUtils;

/**
 * This is the Java frontend to the native CXRuleSet objects, which hold
 * the rules for selecting color transformations.
 */

public class CXRuleSet extends JNICXRuleSet{
	/**
	 * No-match mode: no rule matching an object is an error.
	 */
	public static final int NOMATCH_Error = 0;
	/**
	 * No-match mode: objects matched by no rule are ignored.
	 */
	public static final int NOMATCH_IGNORE = 1;
	
	//intent values
	
	/**
	 * An unknown rendering intent.
	 */
	public static final int CXruleAppl_unknownIntent = 0;
	/**
	 * Perceptual rendering intent.
	 */
	public static final int CXruleAppl_perceptual = 1;
	/**
	 * Relative rendering intent.
	 */
	public static final int CXruleAppl_relative = 2;
	/**
	 * Saturation rendering intent.
	 */
	public static final int CXruleAppl_saturation = 3;
	/**
	 * Absolute rendering intent.
	 */
	public static final int CXruleAppl_absolute = 4;
	
	
	/**
	 * Until readyToUse is true, ruleset holds the prepared handle. After that it holds the created
	 * or loaded rule set.
	 */
	private SWIGTYPE_p_void ruleset=null;
	private boolean readyToUse=false;
	private int useEmbeddedProfiles=-1; // 0=no, 1=yes, -1=unknown
	
	/** The file name of the output intent, or null if no output intent was added to the rule set.
	 * Will always be null for an empty rule set. 
	 */
	private String newOutputIntentFilename;
	
	/** The name of the output intent, or null if no output intent was added to the rule set.
	 * Will always be null for an empty rule set. 
	 */
	private String newOutputIntentName;
	
	
	/**
	 * Create a new color rule set by loading it from a file.
	 * @param filename The path of the rule set to load.
	 */
	public CXRuleSet(String filename) throws Exception{
		synchronized(LibArtCom.getInstance()) {
			ruleset = JNI_CXRuleSet_Load(filename);
			if(ruleset==null)
				throw new Exception("Error when trying to load the rule set from '"+filename+"'");
			// A loaded set is usable immediately. Only a prepared set needs createRealRuleSet.
			readyToUse=true;
			byte buffer1[] = new byte[2048];
			byte buffer2[] = new byte[1024];
			// A return value of 1 means the set carries an output intent, with the file name read
			// into 2048 bytes and the name into 1024. Any other value leaves both fields null.
			if(JNI_CXRuleSet_GetOutputIntent(ruleset, buffer1, buffer1.length, buffer2, buffer2.length) == 1){
				//an output intent was added to the rule set
				this.newOutputIntentFilename = LibArtCom.getNullTerminatedString(buffer1);
				this.newOutputIntentName = LibArtCom.getNullTerminatedString(buffer2);
			}
		}
	}
	
	/**
	 * Create a new, empty rule set with no-match mode NOMATCH_IGNORE.
	 * Rules can be added with addRule(); the real rule set is created
	 * when it is first used.
	 */
	public CXRuleSet() throws Exception{
		synchronized(LibArtCom.getInstance()) {
			ruleset = JNI_CXRuleSet_Prepare();
		}
		// The handle is checked between the two locked calls, so the no-match mode is only set on
		// a prepared set that exists.
		if(ruleset==null)
			throw new Exception("Error while preparing an empty rule set.");
		readyToUse=false;
		synchronized(LibArtCom.getInstance()) {
			// With NOMATCH_IGNORE, objects that no rule matches are ignored, and getTransformation
			// then returns null.
			JNI_CXRuleSet_SetNoMatchMode(ruleset, NOMATCH_IGNORE);
		}
	}
	
	/**
	 * Destroy the rule set (free its memory).
	 */
	public void Destroy(){
		synchronized(LibArtCom.getInstance()) {
			// Only a loaded or created set is passed to the native destroy. The handle is cleared
			// in every case.
			if(ruleset!=null && readyToUse)
				JNI_CXRuleSet_Destroy(ruleset);
		}
		ruleset=null;
	}
	
	/**
	 * Create a real rule set as it is needed for requesting
	 * colorspace transformations. This will be called automatically
	 * when the rule set is first used.
	 * @throws Exception if the rule set cannot be created.
	 */
	private void createRealRuleSet() throws Exception{
		if(!readyToUse){
			synchronized(LibArtCom.getInstance()) {
				// The result replaces the prepared handle. If it is null, readyToUse stays false.
				ruleset = JNI_CXRuleSet_Create(ruleset);
			}
			if(ruleset==null)
				throw new Exception("Error when trying to create a rule set.");
			readyToUse=true;
		}
	}
	
	/**
	 * Indicates whether the embedded profiles are being used.
	 * The value is queried from the native rule set once and then cached.
	 */
	public boolean useEmbeddedProfiles() throws Exception{
		if(!readyToUse){
			createRealRuleSet();
		}
		// -1 means the native set has not been asked yet. The first answer is cached for all later
		// calls.
		if(useEmbeddedProfiles==-1){
			synchronized(LibArtCom.getInstance()) {
				if(JNI_CXRuleSet_UseEmbeddedProfiles(ruleset) != 0){
					useEmbeddedProfiles=1;
				}else{
					useEmbeddedProfiles=0;
				}
			}
		}
		return useEmbeddedProfiles==1;
		
	}
	
	
	/**
	 * This is an inner class, so each instance needs an enclosing CXRuleSet. It can only be
	 * created within this package.
	 */
	public class ObjectDescription{
		public static final int RINTENT_unknown=0;
		public static final int RINTENT_perceptual=1;
		public static final int RINTENT_relative=2;
		public static final int RINTENT_saturation=3;
		public static final int RINTENT_absolute=4;
		
		public static final int OBJKIND_unknown=0;
		public static final int OBJKIND_image=1;
		public static final int OBJKIND_linework=2;
		
		public String profileName=null;
		public String outputIntent=null;
		
		public int colorSpace=5;
		public int renderingIntent=RINTENT_unknown;
		public int objectKind=OBJKIND_unknown;
		public int iccBasedColorSpace;

		ObjectDescription(){ } // Package access only
	}
	
	
	public SClMatch2 getTransformation(ObjectDescription objDesc) throws Exception{
		SWIGTYPE_p_void trans;
		
		if(!readyToUse){
			createRealRuleSet();
		}
		byte errmsg[]=new byte[256];
		synchronized(LibArtCom.getInstance()) {
			trans = JNI_CXRuleSet_GetTransformation(
				ruleset,
				objDesc.profileName,
				objDesc.outputIntent,
				objDesc.colorSpace,
				objDesc.renderingIntent,
				objDesc.objectKind,
				objDesc.iccBasedColorSpace,
				errmsg,
				errmsg.length
			);
		}
		// A null result with an empty message means no rule matched. A message means the native
		// lookup failed.
		if(trans==null){
			if(errmsg[0] != 0){
				// trim also strips the trailing zero bytes left in the 256-byte buffer.
				String message = new String(errmsg, "ISO8859_1").trim();
				throw new Exception("CXruleAppl_GetTransformation reports an error: "+message);
			}else{
				return null;
			}
		}
		return
			new SClMatch2(
				trans,
				SClMatch2.getColorSpaceChannels(objDesc.colorSpace),
				4,
				-1
			);
		
	}
	
	public SClMatch2 getTransformation(String profileName,String outputIntent,int cs,int ri,int objectKind, boolean iccBasedColorSpace) throws Exception{
		ObjectDescription od=new ObjectDescription();
		od.profileName=profileName;
		od.outputIntent=outputIntent;
		od.colorSpace=cs;
		od.renderingIntent=ri;
		od.objectKind=objectKind;
		// The native side expects this flag as 1 or 0.
		od.iccBasedColorSpace=iccBasedColorSpace?1:0;
		return this.getTransformation(od);
	}
	
	/**
	 * Add a rule to the rule set.
	 *
	 * @param profileName The name used to filter the rules.
	 * @param colorSpace The colorspace of an object.
	 * @param objectKind An ObjectKind, OBJKIND_image, OBJKIND_linework
	 * or OBJKIND_unknown.
	 * @param srcProfile The source profile; must not be null.
	 * @param dstProfile The destination profile; must not be null.
	 * @param intent A rendering intent.
	 * @param linktype The link type.
	 * @param srcIsDeviceLink Whether the source profile is a device link.
	 * @param useEmbeddedProfiles Whether embedded profiles are used.
	 * @param useEmbeddedIntents Whether embedded intents are used.
	 * @throws Exception if a profile is null or the rule cannot be added.
	 */
	public void addRule(String profileName, int colorSpace, int objectKind, String srcProfile, String dstProfile,
	                    int intent, int linktype, boolean srcIsDeviceLink, boolean useEmbeddedProfiles,
	                    boolean useEmbeddedIntents
	                ) throws Exception{
		// This check runs before locking, so a missing profile fails without any native call.
		if(srcProfile==null || dstProfile==null)
			throw new Exception("srcProfile and dstProfile must not be null when calling addRule()!");
		int result;
		synchronized(LibArtCom.getInstance()) {
			result= JNI_CXRuleSet_AddRule(
			        ruleset,
			        profileName,
			        colorSpace,
			        objectKind,
			        srcProfile,
			        dstProfile,
			        intent,
			        linktype,
			        srcIsDeviceLink?1:0,
			        useEmbeddedProfiles?1:0,
			        useEmbeddedIntents?1:0
			    );
		}
		// The native call reports failure as 0. The message lists every argument to help trace the
		// rejected rule.
		if(result==0)
			throw new Exception("Error when trying to add a rule to a rule set:  profileName="+profileName+"  colorSpace="+colorSpace+"  objectKind="+objectKind+"  srcProfile="+srcProfile+"  dstProfile="+dstProfile+"  intent="+intent+"  linktype="+linktype+"  srcIsDeviceLink="+srcIsDeviceLink+"  useEmbeddedProfiles="+useEmbeddedProfiles+"  useEmbeddedIntents="+useEmbeddedIntents);
		else
			return;
	}
	
	/**
	 * Return the file name of the output intent.
	 * @return The file name of the output intent, or null if no output intent was added to the rule set.
	 * Will always be null for an empty rule set. 
	 */
	public String getNewOutputIntentFilename(){
		return newOutputIntentFilename;
	}
	
	/** Return the name of the output intent.
	 * @return The name of the output intent, or null if no output intent was added to the rule set.
	 * Will always be null for an empty rule set. 
	 */
	public String getNewOutputIntentName(){
		return newOutputIntentName;
	}

	/**
	 * Get the directory from which profiles are loaded.
	 */
	public static String getProfilesDir(){
		// The shared buffer is handed back to StreamUtils once the string has been built from it.
		byte profileDirByte[] = StreamUtils.getBuffer();
		synchronized(LibArtCom.getInstance()) {
			JNI_CXRuleSet_GetProfileDir(profileDirByte,profileDirByte.length);
		}
		String pathname = LibArtCom.getNullTerminatedString(profileDirByte);
		StreamUtils.freeBuffer(profileDirByte);
		return ArtCom.checkPath(pathname);
	}

}
