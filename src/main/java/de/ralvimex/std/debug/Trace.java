package de.ralvimex.std.debug;

import java.io.PrintWriter;

/** 
 * The class Trace was implemented to write trace outputs of any type. According
 * to the traceLevel the method functions trace and traceln are inactive.
 */ 

public class Trace {
	/** RCS identifier */
    private static final String rcsID = "$Id: Trace.java,v 1.14 2017-02-21 13:25:46 dev Exp $"; // NOPMD
    /** Global and public print writer instance.
     * Default: new PrintWriter(System.out). */
    public static PrintWriter out = new PrintWriter(System.out);
    /** Global flag to turn tracing and untracing on or off independently
     * of other settings. (Default is set to FALSE */
    private static boolean isTracing = false;
    /*========================================================================*/
    /*= Constants and variables for tracing                                  =*/
    /*========================================================================*/
    /** Constant for defining the beginning of a trace message. */
    private static final String TRACE_PREFIX_PREFIX = "(T ";
    /** Constant for defining the end of a trace message. */
    private static final String TRACE_PREFIX_SUFFIX = ")";
    /** Constants in connection with methodIn and methodOut */
    private static final String METHOD_IN_PREFIX = "--> ";
    /** Constants in connection with methodIn and methodOut */
    private static final String METHOD_OUT_PREFIX = "--< ";
    /** Constants in connection with trace-methods */
    private static final String DESCRIPTION_VALUE_DELIM = ": \"";
    /** Constants in connection with trace-methods */
    private static final String VALUE_DELIM = "\"";
    /** Constants in connection with trace-methods */
    private static final String ARRAY_PREFIX = "[";
    /** Constants in connection with trace-methods */
    private static final String ARRAY_SUFFIX = "]";
    /** Constants in connection with trace-methods */
    private static final int STRINGBUF_LENGTH_SHORT = 256;
    /** Internal method counter */
    private static int methodLevel = 0;
    /*========================================================================*/
    /*= trace levels                                                         =*/
    /*========================================================================*/
    /** this level prints no trace messages */
    public static final int TRACE_LEVEL_NO_TRACE = 0;
    /** this level prints method calls */
    public static final int TRACE_LEVEL_METHODS = 1;
    /** this level prints everything */
    public static final int TRACE_LEVEL_INSTRUCTIONS = 2;
    /** this variable contains the trace level for the trace methods */
    private static int traceLevel = TRACE_LEVEL_INSTRUCTIONS;

    /** Hidden constructor for CPP like objects */
    protected Trace() {
    }

    /** 
     * Turns tracing and untracing on or off independently
     * of other settings. (Default is set to FALSE).
     * @param enabled Flags tracing and untracing on or off independently
     * of other settings.
     * @see #isTracing
     */
    public static synchronized void tracing(boolean enabled) {
        // A later setTraceLevel call overwrites this flag with level > 0.
        isTracing = enabled;
    }
    
    /** 
     * Untility method for readying the global flag to turn tracing
     * and untracing on or off independently of other settings.
     * @return Flag to turn tracing and untracing on or off independently
     * of other settings.
     * @see #tracing
     */
    public static boolean isTracing() {
        return isTracing;
    }
    
    /** 
     * Sets the trace level - the trace methods only operate if the parameter
     * level is greater than TRACE_LEVEL_NO_TRACE
     * 
     * @param level trace level
     * @see #getTraceLevel
     */
    public static synchronized void setTraceLevel(int level) {
        // traceLevel starts at TRACE_LEVEL_INSTRUCTIONS while isTracing starts false. Nothing
        // prints until tracing(true) is called or setTraceLevel is given a positive level.
        traceLevel = level;
        // Setting a level also switches tracing on or off, overriding an earlier tracing(...)
        // call. A level of 0 or below disables all output.
        isTracing = (traceLevel > TRACE_LEVEL_NO_TRACE);
    }

    /** 
     * Gets the trace level - the trace methods only operate if the parameter
     * level is greater than TRACE_LEVEL_NO_TRACE
     * @return trace level
     * @see #setTraceLevel
     */
    public static int getTraceLevel() {
        return traceLevel;
    }

    /**
     * This method increases internal method counter for trace output
     * and prints the current method name. To reduce complexity, the
     * two method methodIn and methodOut are not assembled (just assign
     * this method as a constant to a string and reuse the string in
     * methodOut). The current level of the trace output of the method
     * methodName if  the flag <code>isTracing</code> is <code>true</code>.
     * @param trace <tt>true</tt> if trace has to be done
     * @param method Name of the method in class class
     * @see #methodOut
     */
    public static synchronized void methodIn(boolean trace, String method) {
        // The traceln call below prints only at level 2 or more. The level is therefore raised to
        // Integer.MAX_VALUE around the call and restored afterwards; without this, method entries
        // would vanish at TRACE_LEVEL_METHODS. Restoring through setTraceLevel recomputes
        // isTracing as level > 0. That stays true, because entering this block required a level of
        // at least 1.
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_METHODS)) {
            // The buffer is built only after the checks pass, so a disabled trace does no string
            // work.
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(METHOD_IN_PREFIX);
            st.append(method);
            // The depth is raised before printing, so the entry line shows the new depth: the
            // first methodIn prints "(T 1)--> name".
            methodLevel++;
            int i = getTraceLevel();
            // setTraceLevel is synchronized on the same class lock already held here, so the
            // nested call re-enters the lock instead of blocking.
            setTraceLevel(Integer.MAX_VALUE);

            traceln(st.toString());
            setTraceLevel(i);
        }
    }
    
    /**
     * see methodIn(boolean trace,  String method)
     * 
     * @param method method text to print.
     */
    public static void methodIn(String method) {
        // Shorthand with the trace flag set to true; every one-flag-less overload below works the
        // same way.
        methodIn(true, method);
    }

    /**
     * This method decreases internal method counter for trace output
     * and prints the current method name. To reduce complexity, the
     * two method methodIn and methodOut are not assembled (just
     * assign this method as a constant to a string and reuse the
     * string in methodOut). The current level of the trace output of
     * the method methodName if  the flag <code>isTracing</code>
     * is <code>true</code>.
     * @param trace <tt>true</tt> if trace has to be done
     * @param method Name of the method in class class
     * @see #methodIn
     */
    public static synchronized void methodOut(boolean trace, String method) {
        // Same conditions as methodIn; the level is lifted the same way so exits print at
        // TRACE_LEVEL_METHODS.
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_METHODS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(METHOD_OUT_PREFIX);
            st.append(method);
            int i = getTraceLevel();
            setTraceLevel(Integer.MAX_VALUE);
            traceln(st.toString());
            setTraceLevel(i);
            // The depth is lowered after printing, so the exit line shows the same depth as its
            // entry line. The counter moves only while tracing is on, so a traced methodOut after
            // an untraced methodIn takes the depth below zero.
            methodLevel--;
        }
    }

    /**
     * see methodOut(boolean trace,  String method)
     * 
     * @param method method text to print.
     */
    public static void methodOut(String method) {
        methodOut(true, method);
    }
    
    /** 
     * For debug and method trace output we must print a String to standard out.
     * This method prints the string message if the isTracing flag is set
     * to true.
     * @param trace <tt>true</tt> if trace has to be done
     * @param message String to be printed
     * @see #tracing
     */
    public static void trace(boolean trace, String message) {
        // Output needs tracing on, the caller's flag true and a level of at least 2. No line
        // separator is added. At depth 2 the result is "(T 2)message".
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new
                StringBuffer(message.length() + 16);
            st.append(TRACE_PREFIX_PREFIX);
            st.append(methodLevel);
            st.append(TRACE_PREFIX_SUFFIX);
            st.append(message);

            // Flushed on every call so trace text appears at once, even when interleaved with
            // other output.
            out.print(st.toString());
            out.flush();
        }
    }

    /**
     * see trace(boolean trace,  String message)
     * 
     * @param message method text to print
     */
    public static void trace(String message) {
        trace(true, message);
    }
    
    /** 
     * Prints a boolean value if the flag <code>isTracing</code> is set to
     * <code>true</code>.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value Boolean value to be printed
     * @see #tracing
     */
    public static void trace(boolean trace, String description, boolean value) {
        // Builds text of the form description: "true" and hands it to trace(String), which
        // re-checks the conditions and adds the "(T n)" prefix. Description "done" at depth 0
        // prints (T 0)done: "true" with no line end.
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            st.append(Boolean.toString(value));
            st.append(VALUE_DELIM);
            trace(st.toString());
        }
    }

    /**
     * see trace(boolean trace, boolean value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void trace(String description, boolean value) {
        trace(true, description, value);
    }
    
    /** 
     * Prints a double value if the flag <code>isTracing</code> is set to
     * <code>true</code>.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value Double value to be printed
     * @see #tracing
     */
    public static void trace(boolean trace, String description, double value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            // Double.toString always shows a fraction for whole values, e.g. 3.0 prints as "3.0".
            st.append(Double.toString(value));
            st.append(VALUE_DELIM);
            trace(st.toString());
        }
    }

    /**
     * see trace(boolean trace, double value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void trace(String description, double value) {
        trace(true, description, value);
    }
    
    /** 
     * Prints a float value if the flag <code>isTracing</code> is set to
     * <code>true</code>.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value Float value to be printed
     * @see #tracing
     */
    public static void trace(boolean trace, String description, float value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            // Float.toString prints the shortest form for the float, e.g. 0.1f prints as "0.1".
            st.append(Float.toString(value));
            st.append(VALUE_DELIM);
            trace(st.toString());
        }
    }

    /**
     * see trace(boolean trace, float value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void trace(String description, float value) {
        trace(true, description, value);
    }
    
    /** 
     * Prints an int value if the flag <code>isTracing</code> is set to
     * <code>true</code>.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value int value to be printed
     * @see #tracing
     */
    public static void trace(boolean trace, String description, int value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            // Description "count" with 7 at depth 1 prints (T 1)count: "7" with no line end.
            st.append(Integer.toString(value));
            st.append(VALUE_DELIM);
            trace(st.toString());
        }
    }

    /**
     * see trace(boolean trace, int value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void trace(String description, int value) {
        trace(true, description, value);
    }
    
    /** 
     * Prints a long value if the flag <code>isTracing</code> is set to
     * <code>true</code>.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value Long value to be printed
     * @see #tracing
     */
    public static void trace(boolean trace, String description, long value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            st.append(Long.toString(value));
            st.append(VALUE_DELIM);
            trace(st.toString());
        }
    }

    /**
     * see trace(boolean trace, long value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void trace(String description, long value) {
        trace(true, description, value);
    }
    
    /** 
     * Prints a String value if the flag <code>isTracing</code> is set to
     * <code>true</code>.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value String value to be printed
     * @see #tracing
     */
    public static void trace(boolean trace, String description, String value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            // StringBuffer appends a null String as "null", while the Object overloads print
            // "NULL".
            st.append(value);
            st.append(VALUE_DELIM);
            trace(st.toString());
        }
    }

    /**
     * see trace(boolean trace,  String description, String value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void trace(String description, String value) {
        trace(true, description, value);
    }
    
    /** 
     * Prints a Object value if the flag <code>isTracing</code> is set to
     * <code>true</code>.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value Object value to be printed
     * @see #tracing
     */
    public static void trace(boolean trace, String description, Object value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            // A null value prints as NULL; any other value prints through its toString.
            st.append((value == null) ? "NULL" : value.toString());
            st.append(VALUE_DELIM);
            trace(st.toString());
        }
    }

    /**
     * see trace(boolean trace, Object value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void trace(String description, Object value) {
        trace(true, description, value);
    }

    /**
     * For debug and method trace output we must print a String to standard
     * out.
     * This method prints the string message if the isTracing flag is set to
     * true and sends a new line after the message.
     * @param trace <tt>true</tt> if trace has to be done
     * @param message String to be printed
     * @see #tracing
     */
    public static void traceln(boolean trace, String message) {
        // Same prefix and conditions as trace(boolean, String), but the text ends with a line
        // separator. methodIn and methodOut print through here.
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new
                StringBuffer(message.length() + 16);
            st.append(TRACE_PREFIX_PREFIX);
            st.append(methodLevel);
            st.append(TRACE_PREFIX_SUFFIX);
            st.append(message);

            out.println(st.toString());
            out.flush();        
        }
    }

    /**
     * see traceln(boolean trace,  String message)
     * 
     * @param message method text to print
     */
    public static void traceln(String message) {
        traceln(true, message);
    }
    
    /** 
     * Prints a boolean value if the flag <code>isTracing</code> is set to
     * <code>true</code> and sends a new line after the message.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value Boolean value to be printed
     * @see #tracing
     */
    public static void traceln(boolean trace, String description, boolean value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            st.append(Boolean.toString(value));
            st.append(VALUE_DELIM);
            // Going through traceln(String) means one call gives exactly one prefixed line, e.g.
            // (T 0)ok: "false".
            traceln(st.toString());
        }
    }

    /**
     * see traceln(boolean trace, String description, boolean value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void traceln(String description, boolean value) {
        traceln(true, description, value);
    }
    
    /** 
     * Prints a double value if the flag <code>isTracing</code> is set to
     * <code>true</code> and sends a new line after the message.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value Double value to be printed
     * @see #tracing
     */
    public static void traceln(boolean trace, String description, double value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            st.append(Double.toString(value));
            st.append(VALUE_DELIM);
            // Description "x" with 0.5 at depth 0 prints the line (T 0)x: "0.5".
            traceln(st.toString());
        }
    }

    /**
     * see traceln(boolean trace, double value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void traceln(String description, double value) {
        traceln(true, description, value);
    }
    
    /** 
     * Prints a float value if the flag <code>isTracing</code> is set to
     * <code>true</code> and sends a new line after the message.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value Float value to be printed
     * @see #tracing
     */
    public static void traceln(boolean trace, String description, float value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            st.append(Float.toString(value));
            st.append(VALUE_DELIM);
            traceln(st.toString());
        }
    }

    /**
     * see traceln(boolean trace, float value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void traceln(String description, float value) {
        traceln(true, description, value);
    }
    
    /** 
     * Prints an int value if the flag <code>isTracing</code> is set to
     * <code>true</code> and sends a new line after the message.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value int value to be printed
     * @see #tracing
     */
    public static void traceln(boolean trace, String description, int value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            st.append(Integer.toString(value));
            st.append(VALUE_DELIM);
            // Description "n" with 7 at depth 1 prints the line (T 1)n: "7".
            traceln(st.toString());
        }
    }

    /**
     * see traceln(boolean trace, int value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void traceln(String description, int value) {
        traceln(true, description, value);
    }
    
    /** 
     * Prints a long value if the flag <code>isTracing</code> is set to
     * <code>true</code> and sends a new line after the message.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value Long value to be printed
     * @see #tracing
     */
    public static void traceln(boolean trace, String description, long value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            st.append(Long.toString(value));
            st.append(VALUE_DELIM);
            traceln(st.toString());
        }
    }

    /**
     * see traceln(boolean trace, long value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void traceln(String description, long value) {
        traceln(true, description, value);
    }
    
    /** 
     * Prints an String value if the flag <code>isTracing</code> is set to
     * <code>true</code> and sends a new line after the message.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value String value to be printed
     * @see #tracing
     */
    public static void traceln(boolean trace, String description,
                               String value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            st.append(value);
            st.append(VALUE_DELIM);

            // A null value appears as "null" here, unlike the NULL of the Object overload.
            traceln(st.toString());
        }
    }

    /**
     * see traceln(boolean trace,  String description, String value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void traceln(String description, String value) {
        traceln(true, description, value);
    }
    
    /** 
     * Prints a Object value if the flag <code>isTracing</code> is set to
     * <code>true</code> and sends a new line after the message.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value Object value to be printed
     * @see #tracing
     */
    public static void traceln(boolean trace, String description, Object value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
            st.append(description);
            st.append(DESCRIPTION_VALUE_DELIM);
            // A null value prints as NULL instead of calling toString.
            st.append((value == null) ? "NULL" : value.toString());
            st.append(VALUE_DELIM);
            traceln(st.toString());
        }
    }

    /**
     * see traceln(boolean trace, Object value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void traceln(String description, Object value) {
        traceln(true, description, value);
    }
    
    /** 
     * Prints an object array if the flag <code>isTracing</code> is set to
     * <code>true</code> and sends a new line after each message.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value Object value to be printed
     * @see #tracing
     */
    public static void traceln(boolean trace, String description, 
                               Object[] value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            if (value == null) {
                // A null array prints one line, description: "NULL". The cast selects the Object
                // overload rather than this array overload.
                traceln(true, description, (Object) null);
            } else {
                for (int i = 0; i < value.length; i++) {
                    StringBuffer st = new StringBuffer(STRINGBUF_LENGTH_SHORT);
                    st.append(description);
                    st.append(ARRAY_PREFIX);
                    st.append(i);
                    st.append(ARRAY_SUFFIX);
                    // Prints one line per element, named with its index, e.g. arr[0]: "a" then
                    // arr[1]: "b". An empty array prints nothing. Elements go through the Object
                    // overload, so null elements print as NULL.
                    traceln(true, st.toString(), value[i]);
                }
            }
        }
    }

    /**
     * see traceln(boolean trace, Object[] value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void traceln(String description, Object[] value) {
        traceln(true, description, value);
    }
    
    /** 
     * Prints an int array if the flag <code>isTracing</code> is set to
     * <code>true</code> and sends a new line after each message.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value int value to be printed
     * @see #tracing
     */
    public static void traceln(boolean trace, String description, 
                               int[] value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            // The array is boxed only when tracing will print, so disabled tracing makes no copy.
            Integer[] intValues = (value == null) ? null : new Integer[value.length];

            for (int i = 0; intValues != null && i < value.length; i++) {
                // Elements are boxed so the Object[] overload can print them one per line.
                intValues[i] = value[i];
            }

            // The trace flag is known to be true here, since the check above passed.
            traceln(trace, description, intValues);
        }
    }

    /**
     * see traceln(boolean trace, int[] value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void traceln(String description, int[] value) {
        traceln(true, description, value);
    }
    
    /** 
     * Prints an float array if the flag <code>isTracing</code> is set to
     * <code>true</code> and sends a new line after each message.
     * @param trace <tt>true</tt> if trace has to be done
     * @param description String to be printed
     * @param value float value to be printed
     * @see #tracing
     */
    public static void traceln(boolean trace, String description, 
                               float[] value) {
        if (isTracing && trace && (traceLevel >= TRACE_LEVEL_INSTRUCTIONS)) {
            Float[] floatValues = (value == null) ? null : new Float[value.length];

            for (int i = 0; floatValues != null && i < value.length; i++) {
                // Float's toString matches Float.toString, so each element prints like the scalar
                // float overload.
                floatValues[i] = new Float(value[i]);
            }

            traceln(trace, description, floatValues);
        }
    }

    /**
     * see traceln(boolean trace, float[] value)
     * 
     * @param description String to be printed
     * @param value value to be printed
     */
    public static void traceln(String description, float[] value) {
        traceln(true, description, value);
    }
}
