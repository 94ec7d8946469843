/*
 * Tracks the access level of a composite PostScript object as one of four single-bit flags. The
 * setters assign a flag, and the is-methods test it bitwise. copyAccess lets another instance in
 * the package take the same level.
 */
package de.ralvimex.std.ps;

/**
 * A PSObject of composite type has potentially many parts with a single
 * object as their subject. 
 *
 */
public abstract class PSCompositeObject extends PSObject {
    /**
     * Each level is a distinct bit, so after any setter exactly one bitwise test is true.
     */
    private static final int UNLIMITED    = 1;
    private static final int READONLY     = 2;
    private static final int EXECUTEONLY  = 4;
    private static final int NONE         = 8;
    
    protected int access_m = UNLIMITED;
    
    
    public PSCompositeObject() {
        // The value 1 equals UNLIMITED, the same as the field's initializer.
        access_m = 1;
    }
	
    public void setAccessUnlimited() {
        access_m = UNLIMITED;
    }
    
    public void setAccessReadOnly() {
        access_m = READONLY;
    }
    
    public void setAccessExecuteOnly() {
        access_m = EXECUTEONLY;
    }
    
    public void setAccessNone() {
        access_m = NONE;
    }
    
    public boolean isAccessUnlimited() {
        return (access_m & UNLIMITED) != 0;
    }
    
    public boolean isAccessReadOnly() {
        return (access_m & READONLY) != 0;
    }
    
    public boolean isAccessExecuteOnly() {
        return (access_m & EXECUTEONLY) != 0;
    }
    
    public boolean isAccessNone() {
        return (access_m & NONE) != 0;
    }
    
    /**
     * Copy the accessibility level from this PSCompositeObject to another.
     * Not very nice.
     */
    void copyAccess(PSCompositeObject target) {
        target.access_m = access_m;
    }

    public String getAccessAsString() {
    	// Only the four exact flag values map to names; any other value gives "???".
    	switch(access_m) {
    		case UNLIMITED: return "unlimited";
    		case READONLY: return "readonly";
    		case EXECUTEONLY: return "executeonly";
    		case NONE: return "none";
    	}
    	return "???";
    }
}
