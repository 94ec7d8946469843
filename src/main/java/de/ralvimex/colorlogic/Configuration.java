/*
 * Holds one configuration entry: a name, a use case, a mode, three quality thresholds, several
 * flags and a list of profile names. loadConfiguration fills the fields from a map of strings, and
 * toString writes them back as an indented brace block of "key = value" lines. The mode or the use
 * case selects default threshold triples through setDefaultMinParamsForMode and
 * setDefaultMinParamsForUseCase. hasModifiedMinParams reports whether the current thresholds
 * differ from the mode's triple beyond a small tolerance. Booleans use 1/0 for some keys and
 * true/false for others, and reading and writing must agree on which.
 */
package de.ralvimex.colorlogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Placeholder for one Configuration entry.
 *
 */
public class Configuration {
	
	/**
	 * These keys are used both when reading in loadConfiguration and when writing in toString, so
	 * renaming one changes both directions.
	 */
	private static final String KEY_ADD_ANNOTATIONS		= "AddAnnotations";
	private static final String KEY_ANALYZE_MODE 		= "AnalyzeMode";
	private static final String KEY_DEFAULT_PROFILE		= "DefaultProfile";
	private static final String KEY_IS_EDITED			= "IsEdited";
	private static final String KEY_MIN_ABS_IMPROVEMENT = "MinAbsImprovement";
	private static final String KEY_MIN_QUALITY			= "MinQuality";
	private static final String KEY_MIN_REL_IMPROVEMENT	= "MinRelImprovement";
	private static final String KEY_MODE 				= "Mode";
	private static final String KEY_NAME				= "Name";
	private static final String KEY_PROFILES 			= "Profiles";
	private static final String KEY_READ_ONLY			= "ReadOnly";
	public static final String KEY_TAGGER_PRESETS		= "TaggerPresets";
	private static final String KEY_USE_CASE			= "UseCase";
	private static final String KEY_USE_OUTPUT_INTENT 	= "UseOutputIntent";
	private static final String KEY_WRITE_PDF_REPORT	= "WritePDFReport";
	
	/**
	 * Mode numbers select a row of threshold defaults below. Only 0 to 3 have defaults; any other
	 * mode is left alone by the default and comparison methods.
	 */
	public static final int MODE_0	  = 0;
	private static final int MODE_1	  = 1;
	private static final int MODE_2	  = 2;
	private static final int MODE_3	  = 3;
	
	private static final int INT_FALSE = 0;
	private static final int INT_TRUE  = 1;
	
	private static final String STRING_FALSE = "false";
	private static final String STRING_TRUE  = "true";
	
	/**
	 * Each mode row gives the defaults for minQuality, minAbsImprovement and minRelImprovement, in
	 * that order.
	 */
	private static final double MODE_0_MIN_QUALITY		 =   0.0;
	private static final double MODE_0_ABS_IMPROVEMENT	 =   0.5;
	private static final double MODE_0_REL_IMPROVEMENT	 =   0.0;

	private static final double MODE_1_MIN_QUALITY		 =  50.0;
	private static final double MODE_1_ABS_IMPROVEMENT	 =   1.0;
	private static final double MODE_1_REL_IMPROVEMENT	 =  25.0;
	
	private static final double MODE_2_MIN_QUALITY		 = 100.0;
	private static final double MODE_2_ABS_IMPROVEMENT	 =   1.0;
	private static final double MODE_2_REL_IMPROVEMENT	 =   1.0;
	
	private static final double MODE_3_MIN_QUALITY		 =  -1.0;
	private static final double MODE_3_ABS_IMPROVEMENT	 =   1.0;
	private static final double MODE_3_REL_IMPROVEMENT	 =  25.0;
	
	/**
	 * Use cases are matched with exact, case-sensitive equals. The empty string means no use case,
	 * and thresholds then come from the mode.
	 */
	public static final String USE_CASE_0				 = "";
	public static final String USE_CASE_1				 = "Check Fixed Output-Intent";
	public static final String USE_CASE_2                = "Check Output-Intent";
	public static final String USE_CASE_3				 = "Remove Tagged Profiles";
	public static final String USE_CASE_4				 = "Check Tagged Profiles";
	public static final String USE_CASE_5				 = "Replace Tagged Profiles";
	public static final String USE_CASE_6				 = "Change Output-Intent";
	
	/**
	 * setDefaultMinParamsForUseCase copies only the three threshold constants of a use case. It
	 * does not change mode or analyzeMode.
	 */
	public static final int USE_CASE_1_MODE            = 2;
	private static final double USE_CASE_1_MIN_QUALITY = 100.0;
	private static final double USE_CASE_1_ABS_IMPROVEMENT = 1.0;
	private static final double USE_CASE_1_REL_IMPROVEMENT = 25.0;
	public static final boolean USE_CASE_1_ANALYZE_MODE = true;
	public static final int USE_CASE_2_MODE            = 2;
	private static final double USE_CASE_2_MIN_QUALITY = 100.0;
	private static final double USE_CASE_2_ABS_IMPROVEMENT = 1.0;
	private static final double USE_CASE_2_REL_IMPROVEMENT = 25.0;
	public static final boolean USE_CASE_2_ANALYZE_MODE = true;
	public static final int USE_CASE_3_MODE            = 3;
	private static final double USE_CASE_3_MIN_QUALITY = 1.0;
	private static final double USE_CASE_3_ABS_IMPROVEMENT = 1.0;
	private static final double USE_CASE_3_REL_IMPROVEMENT = 25.0;
	public static final boolean USE_CASE_3_ANALYZE_MODE = false;
	public static final int USE_CASE_4_MODE            = 1;
	private static final double USE_CASE_4_MIN_QUALITY = 50.0;
	private static final double USE_CASE_4_ABS_IMPROVEMENT = 1.0;
	private static final double USE_CASE_4_REL_IMPROVEMENT = 25.0;
	public static final boolean USE_CASE_4_ANALYZE_MODE = true;
	public static final int USE_CASE_5_MODE            = 1;
	private static final double USE_CASE_5_MIN_QUALITY = 50.0;
	private static final double USE_CASE_5_ABS_IMPROVEMENT = 1.0;
	private static final double USE_CASE_5_REL_IMPROVEMENT = 25.0;
	public static final boolean USE_CASE_5_ANALYZE_MODE = false;
	public static final int USE_CASE_6_MODE            = 2;
	private static final double USE_CASE_6_MIN_QUALITY = 100.0;
	private static final double USE_CASE_6_ABS_IMPROVEMENT = 0.5;
	private static final double USE_CASE_6_REL_IMPROVEMENT = 0.0;
	public static final boolean USE_CASE_6_ANALYZE_MODE = true;
	
	/**
	 * Tolerance used by eq when comparing thresholds with their defaults.
	 */
	private static final double EPSILON = 0.001;
	
	public static final String MISSING_PROFILE 	= "None (missing:";
	public static final String BRACKET_CLOSE 	= "}";
	public static final String BRACKET_OPEN 	= "{";
	public static final String EMPTY_STRING		= "";
	public static final String EQUAL 			= " = ";
	public static final String NEW_LINE 		= "\n";
	/**
	 * checkString uses QUOTATION and SPACE to decide whether a value must be wrapped in quotes.
	 */
	private static final String QUOTATION 		= "\"";
	public static final String SPACE			= " ";
	private static final String TAB 			= "\t";
	
	/**
	 * A raw list of profile names. toString casts each element to String and sorts the list in
	 * place.
	 */
	private List profiles;
	/**
	 * Printed as the header of the block in toString. loadConfiguration never sets it.
	 */
	private String timestamp;
	private String name;
	private double minQuality;
	private double minAbsImprovement;
	private double minRelImprovement;
	private boolean addAnnotations;
	private boolean analyzeMode;
	private String defaultProfile;
	private boolean useOutputIntent;
	private int mode;
	private boolean writePDFReport;
	private String useCase;
	private boolean isEdited;
	private boolean isReadOnly;
	
	/**
	 * Loads the content of a HashMap into this Configuration object 
	 * @param config content of a configuration
	 */
	public void loadConfiguration( HashMap config ) {
		// Name and default profile are stored as given and may be null.
		setName( (String) config.get( KEY_NAME ) );
		setDefaultProfile( (String)config.get( KEY_DEFAULT_PROFILE ) );
		// A missing use case becomes the empty string, so use-case defaults fall back to the mode.
		String useCase = (String)config.get( KEY_USE_CASE );
		setUseCase( useCase == null ? EMPTY_STRING : useCase );
		// Mode is required. Integer.parseInt(null) throws NumberFormatException, which leaves the
		// fields assigned above already changed.
		setMode( Integer.parseInt( (String) config.get( KEY_MODE ) ) );

	    try { 
	      // Resetting first makes a missing or unparsable value end as false. Only "1" sets true;
	      // "2" stays false.
	      setEdited( false );
	      int i =  Integer.parseInt( (String) config.get(KEY_IS_EDITED) );
	      if ( i == INT_TRUE ) setEdited( true );
	    } catch ( NumberFormatException nfe ) {
	      //ignore null entries.
	    }
	    
	    try { 
	      // Accepts "1" and also "true". For "true", parseInt fails and the catch block checks the
	      // string form instead.
	      setAddAnnotations( false );
	      int i =  Integer.parseInt( (String) config.get(KEY_ADD_ANNOTATIONS) );
	      if ( i == INT_TRUE ) setAddAnnotations( true );  
	    } catch ( NumberFormatException nfe ) {
	      //also accept the "true" / "false" form
	      String add = (String) config.get( KEY_ADD_ANNOTATIONS );
	      if ( add != null && add.equals( STRING_TRUE ) ) setAddAnnotations( true );
	    }
		    
	    // AnalyzeMode must be an integer and is true only for 1. A missing key throws
	    // NumberFormatException.
	    int analyzeMode = Integer.parseInt( (String)  config.get( KEY_ANALYZE_MODE ) );
		setAnalyzeMode( analyzeMode == INT_TRUE ? true : false );
		// Double.parseDouble throws NullPointerException for a missing key and
		// NumberFormatException for bad text, and neither is caught here.
		double minQuality = Double.parseDouble( (String)  config.get( KEY_MIN_QUALITY ) );
		setMinQuality(minQuality);
		double minAbsImprove = Double.parseDouble( (String) config.get( KEY_MIN_ABS_IMPROVEMENT ) );
		setMinAbsImprovement(minAbsImprove);
		double minRelImprove = Double.parseDouble( (String) config.get( KEY_MIN_REL_IMPROVEMENT ) );
		setMinRelImprovement(minRelImprove);
		// Only the exact text "true" enables this; "1" gives false.
		String useOI = (String) config.get( KEY_USE_OUTPUT_INTENT );
		if ( useOI != null && useOI.equals( STRING_TRUE )  ) {
			setUseOutputIntent( true );
		} else {
			setUseOutputIntent( false );
		}
		
		try { 
		  // Same handling as IsEdited: anything other than a parsable 1 leaves it false.
		  setReadOnly( false );
	      int i =  Integer.parseInt( (String) config.get(KEY_READ_ONLY) );
	      if ( i == INT_TRUE ) setReadOnly( true ); 
	    } catch ( NumberFormatException nfe ) {
	      // ignore null entries.
	    }
		
		String write  = (String) config.get( KEY_WRITE_PDF_REPORT );
		if ( write != null && write.equals( STRING_TRUE ) ) {
			setWritePDFReport( true );
		} else {
			setWritePDFReport( false );
		}
		
		// The nested map's values become the list and its keys are dropped. HashMap order is
		// unspecified, so the order stays arbitrary until toString sorts it. A missing or empty
		// map keeps the previous list.
		HashMap profiles = (HashMap)config.get( KEY_PROFILES );

		if ( profiles != null && !profiles.isEmpty() ) {
		    ArrayList al = new ArrayList();
		    Set keys =  profiles.keySet();
		    Iterator it = keys.iterator();
		    while ( it.hasNext() ) {
		      String key = ( String ) it.next();
		      al.add( profiles.get( key ) );
		    }
		    setProfiles( al );
		}
	}
	
	/**
	 * Returns true as soon as one threshold is outside EPSILON of the current mode's default, and
	 * false for unknown modes. Use-case defaults are not considered. For example, with use case
	 * "Remove Tagged Profiles" applied and mode 3, minQuality 1.0 differs from -1.0, so the result
	 * is true.
	 */
	public boolean hasModifiedMinParams() {
		switch ( mode ) {
		case MODE_0 : 
			if ( !eq( minQuality, MODE_0_MIN_QUALITY ) ) {
				return true;
			} else if ( !eq( minAbsImprovement,  MODE_0_ABS_IMPROVEMENT ) ) {
				return true;
			} else if ( !eq( minRelImprovement, MODE_0_REL_IMPROVEMENT ) ) {
				return true;
			}
			break;
		case MODE_1 :
			if ( !eq( minQuality, MODE_1_MIN_QUALITY ) ) {
				return true;
			} else if ( !eq( minAbsImprovement,  MODE_1_ABS_IMPROVEMENT ) ) {
				return true;
			} else if ( !eq( minRelImprovement, MODE_1_REL_IMPROVEMENT ) ) {
				return true;
			}
			break;
		case MODE_2 :
			if ( !eq( minQuality, MODE_2_MIN_QUALITY ) ) {
				return true;
			} else if ( !eq( minAbsImprovement,  MODE_2_ABS_IMPROVEMENT ) ) {
				return true;
			} else if ( !eq( minRelImprovement, MODE_2_REL_IMPROVEMENT ) ) {
				return true;
			}
			break;
		case MODE_3 :
			if ( !eq( minQuality, MODE_3_MIN_QUALITY ) ) {
				return true;
			} else if ( !eq( minAbsImprovement,  MODE_3_ABS_IMPROVEMENT ) ) {
				return true;
			} else if ( !eq( minRelImprovement, MODE_3_REL_IMPROVEMENT ) ) {
				return true;
			}
			break;
		default:
			break;
		} 
		return false;
	}
	
	/**
	 * Overwrites all three thresholds with the mode's triple. For an unknown mode they stay as
	 * they are.
	 */
	public void setDefaultMinParamsForMode() {
		switch ( mode ) {
		case MODE_0 : 
			minQuality = MODE_0_MIN_QUALITY;
			minAbsImprovement = MODE_0_ABS_IMPROVEMENT;
			minRelImprovement = MODE_0_REL_IMPROVEMENT;
			break;
		case MODE_1 :
			minQuality = MODE_1_MIN_QUALITY;
			minAbsImprovement = MODE_1_ABS_IMPROVEMENT;
			minRelImprovement = MODE_1_REL_IMPROVEMENT;
			break;
		case MODE_2 :
			minQuality = MODE_2_MIN_QUALITY;
			minAbsImprovement = MODE_2_ABS_IMPROVEMENT;
			minRelImprovement = MODE_2_REL_IMPROVEMENT;
			break;
		case MODE_3 :
			minQuality = MODE_3_MIN_QUALITY;
			minAbsImprovement = MODE_3_ABS_IMPROVEMENT;
			minRelImprovement = MODE_3_REL_IMPROVEMENT;
			break;
		default:
			break;
		} 
	}
	
	/**
	 * An unrecognised use case string changes nothing. Null or empty delegates to the mode
	 * defaults.
	 */
	public void setDefaultMinParamsForUseCase() {
		if ( useCase == null || useCase.equals( EMPTY_STRING ) ) {
			setDefaultMinParamsForMode();
			return;
		}
		if ( useCase.equals( USE_CASE_1 ) ) {
			minQuality = USE_CASE_1_MIN_QUALITY;
			minAbsImprovement = USE_CASE_1_ABS_IMPROVEMENT;
			minRelImprovement = USE_CASE_1_REL_IMPROVEMENT;
			return;
		} else if ( useCase.equals( USE_CASE_2 ) ) {
			minQuality = USE_CASE_2_MIN_QUALITY;
			minAbsImprovement = USE_CASE_2_ABS_IMPROVEMENT;
			minRelImprovement = USE_CASE_2_REL_IMPROVEMENT;
			return;
		} else if ( useCase.equals( USE_CASE_3 ) ) {
			minQuality = USE_CASE_3_MIN_QUALITY;
			minAbsImprovement = USE_CASE_3_ABS_IMPROVEMENT;
			minRelImprovement = USE_CASE_3_REL_IMPROVEMENT;
			return;
		} else if ( useCase.equals( USE_CASE_4 ) ) {
			minQuality = USE_CASE_4_MIN_QUALITY;
			minAbsImprovement = USE_CASE_4_ABS_IMPROVEMENT;
			minRelImprovement = USE_CASE_4_REL_IMPROVEMENT;
			return;
		} else if ( useCase.equals( USE_CASE_5 ) ) {
			minQuality = USE_CASE_5_MIN_QUALITY;
			minAbsImprovement = USE_CASE_5_ABS_IMPROVEMENT;
			minRelImprovement = USE_CASE_5_REL_IMPROVEMENT;
			return;
		} else if ( useCase.equals( USE_CASE_6 ) ) {
			minQuality = USE_CASE_6_MIN_QUALITY;
			minAbsImprovement = USE_CASE_6_ABS_IMPROVEMENT;
			minRelImprovement = USE_CASE_6_REL_IMPROVEMENT;
			return;
		}
	}
	
	/**
	 * True when the values differ by less than EPSILON, in either direction. For example, eq(1.0,
	 * 1.0005) is true and eq(1.0, 1.002) is false.
	 */
	private boolean eq( double a, double b ) {
		return a + EPSILON > b && a <= b || b + EPSILON > a && b <= a ;
	}

	/**
	 * Produces lines such as "\t\tMode = 2" inside braces. Profiles are listed with indices
	 * starting at 0.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(TAB).append( checkString( timestamp ) ).append( EQUAL ).append(NEW_LINE);
		sb.append(TAB).append(BRACKET_OPEN).append(NEW_LINE);
		sb.append(TAB).append("\t").append( KEY_NAME ).append( EQUAL ).append( checkString( name ) ).append(NEW_LINE);
	    sb.append(TAB).append("\t").append( KEY_USE_CASE ).append( EQUAL ).append( checkString( useCase ) ).append(NEW_LINE);
	    sb.append(TAB).append("\t").append( KEY_DEFAULT_PROFILE ).append( EQUAL ).append( checkString( defaultProfile ) ).append(NEW_LINE);
	    sb.append(TAB).append("\t").append( KEY_USE_OUTPUT_INTENT ).append( EQUAL ).append( isUseOutputIntent() ? STRING_TRUE : STRING_FALSE ).append(NEW_LINE);
	    sb.append(TAB).append("\t").append( KEY_PROFILES ).append( EQUAL ).append(NEW_LINE);
	    sb.append(TAB).append("\t").append(BRACKET_OPEN).append(NEW_LINE);
	    if ( profiles != null && profiles.size() > 0 ) {
	    	// Sorting mutates the stored list, so after toString getProfiles returns the names in
	    	// sorted order. Every element must be a String, and the list must be modifiable.
	    	Collections.sort( profiles );
	      for ( int i = 0 ; i < profiles.size() ; i++ ) {
	      	// A null profile prints as empty, and a name containing a space is quoted.
	      	String profile = checkString( (String) profiles.get( i ) );
	        sb.append(TAB ).append("\t").append("\t").append( i ).append(" = ").append( profile ).append(NEW_LINE);
	      }
	    }
	    sb.append(TAB).append("\t").append(BRACKET_CLOSE).append(NEW_LINE);
	    sb.append(TAB).append("\t").append( KEY_MODE ).append( EQUAL ).append( mode ).append(NEW_LINE);
	    sb.append(TAB).append("\t").append( KEY_MIN_QUALITY ).append( EQUAL ).append( format( minQuality ) ).append(NEW_LINE);
	    sb.append(TAB).append("\t").append( KEY_MIN_ABS_IMPROVEMENT ).append( EQUAL ).append( format( minAbsImprovement ) ).append(NEW_LINE);
	    sb.append(TAB).append("\t").append( KEY_MIN_REL_IMPROVEMENT ).append( EQUAL ).append( format( minRelImprovement ) ).append(NEW_LINE);
	    // AnalyzeMode, AddAnnotations, IsEdited and ReadOnly are written as 1/0, which
	    // loadConfiguration parses with parseInt.
	    sb.append(TAB).append("\t").append( KEY_ANALYZE_MODE ).append( EQUAL ).append( isAnalyzeMode() ? INT_TRUE : INT_FALSE).append(NEW_LINE);
	    sb.append(TAB).append("\t").append( KEY_ADD_ANNOTATIONS ).append( EQUAL ).append( isAddAnnotations() ? INT_TRUE : INT_FALSE ).append(NEW_LINE);
	    // WritePDFReport and UseOutputIntent are written as true/false, which loadConfiguration
	    // compares with "true".
	    sb.append(TAB).append("\t").append( KEY_WRITE_PDF_REPORT).append( EQUAL ).append( isWritePDFReport() ? STRING_TRUE : STRING_FALSE).append(NEW_LINE);
	    sb.append(TAB).append("\t").append( KEY_IS_EDITED ).append( EQUAL ).append( isEdited ? INT_TRUE : INT_FALSE ).append(NEW_LINE);
	    sb.append(TAB).append("\t").append( KEY_READ_ONLY ).append( EQUAL ).append( isReadOnly() ? INT_TRUE : INT_FALSE ).append(NEW_LINE);
	    sb.append(TAB).append(BRACKET_CLOSE).append(NEW_LINE);
	    return sb.toString();
	}

	/**
	 * Whole numbers are printed without a fraction. For example, 50.0 becomes "50", while 0.5
	 * stays "0.5".
	 */
	private String format( double d ) {
		if ( d % 1 == 0 ) {
			return String.valueOf( new Double( d ).intValue() );
		} else {
			return String.valueOf( d );
		}
	}

	/**
	 * Null or empty gives the empty string. Values already in quotes, or without a space, are
	 * returned unchanged. "My Profile" becomes "\"My Profile\"".
	 */
	private String checkString( String in ) {
		if ( in == null || in.equals( EMPTY_STRING ) ) {
			return EMPTY_STRING;
		} else if ( in.startsWith( QUOTATION ) && in.endsWith( QUOTATION ) ) {
			return in;
		} else if ( in.indexOf( SPACE ) == -1 ) {
			return in;
		} else {
			return new StringBuffer().append(QUOTATION).append(in).append(QUOTATION).toString();
		}
	}
	
	/**
	 * Returns the stored list itself, so caller changes affect this object. When no list is
	 * stored, a new empty list is returned each time and additions to it are not kept.
	 */
	public List getProfiles() {
		if ( profiles == null ) {
			return new ArrayList();
		} else {
			return profiles;
		}
	}
	public void setProfiles( List profiles ) {
		this.profiles = profiles;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public double getMinQuality() {
		return minQuality;
	}
	public void setMinQuality(double minQuality) {
		this.minQuality = minQuality;
	}

	public double getMinAbsImprovement() {
		return minAbsImprovement;
	}
	public void setMinAbsImprovement(double minAbsImprovement) {
		this.minAbsImprovement = minAbsImprovement;
	}

	public double getMinRelImprovement() {
		return minRelImprovement;
	}
	public void setMinRelImprovement(double minRelImprovement) {
		this.minRelImprovement = minRelImprovement;
	}

	public boolean isAddAnnotations() {
		return addAnnotations;
	}
	public void setAddAnnotations(boolean addAnnotations) {
		this.addAnnotations = addAnnotations;
	}

	public boolean isAnalyzeMode() {
		return analyzeMode;
	}
	public void setAnalyzeMode(boolean analyzeMode) {
		this.analyzeMode = analyzeMode;
	}

	/**
	 * Never returns null, unlike getUseCase, which returns null when setUseCase(null) was called.
	 */
	public String getDefaultProfile() {
		return defaultProfile == null ? EMPTY_STRING : defaultProfile;
	}
	public void setDefaultProfile(String defaultProfile) {
		this.defaultProfile = defaultProfile;
	}

	public boolean isUseOutputIntent() {
		return useOutputIntent;
	}
	public void setUseOutputIntent(boolean useOutputIntent) {
		this.useOutputIntent = useOutputIntent;
	}

	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isWritePDFReport() {
		return writePDFReport;
	}
	public void setWritePDFReport(boolean writePDFReport) {
		this.writePDFReport = writePDFReport;
	}

	public String getUseCase() {
		return useCase;
	}
	
	public void setUseCase(String useCase) {
		this.useCase = useCase;
	}

  public boolean isEdited() {
    return isEdited;
  }

  public void setEdited( boolean isEdited ) {
    this.isEdited = isEdited;
  }

  public boolean isReadOnly() {
    return isReadOnly;
  }

  public void setReadOnly( boolean isReadOnly ) {
    this.isReadOnly = isReadOnly;
  }

}
