package de.ralvimex.std.ps;

/**
 * JawsParameterDictionary stores the Job Access parameters.
 * It allows arbitrary PostScript objects to be specified for the values
 * of the job access parameters.  Keys are always stored as PSName.
 */
public class JawsParameterDictionary extends PSDict {

    /**
    *   Stores the value under a name key.  Only PSString and PSName keys are
    *   accepted; both are converted to a PSName.
    */
    @Override
    public synchronized void put(PSObject key, PSObject value) {
        // Only PSString and PSName keys are accepted; a string and a name with the same text, e.g.
        // (abc) and /abc, address the same entry.
        if (key instanceof PSString) {
            PSString s = (PSString) key;
            put(s.getString(), value);
        } else if (key instanceof PSName) {
            PSName n = (PSName) key;
            put(n.getName(), value);
        } else {
            throw new IllegalArgumentException("Use PSString or PSName only.");
        }
    }

    /**
    *   Stores the value under the given key, converted to a PSName.
    */
    public synchronized void put(String key, PSObject obj) {
        // Every entry reaches the parent with a PSName key.
        super.put(new PSName(key), obj);
    }

}
