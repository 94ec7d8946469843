package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.InSignals;
import de.ralvimex.lasercontrol.OutSignals;
import de.ralvimex.lasercontrol.Signals;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * PrintStream for pretty-printing laserserver configurations.
 */
public class ConfigPrintStream extends PrintStream {
    /** Unit enumeration for double and integer values. */
    public enum Unit {
        /** Unit micrometer. */
        MICROMETERS,
        /** Unit millisecond. */
        MILLISECONDS,
        /** Unit microsecond. */
        MICROSECONDS,
        /** Unit ampere. */
        AMPERE,
        /** Unit revolutions per minute. */
        RPM
    }

    private static final int INDENT = 4;
    private int currentIndent = 0;

    /**
     * Creates PrintStream for pretty-printing laserserver configurations.
     * @param fos Stream to print to
     */
    public ConfigPrintStream(FileOutputStream fos) {
        super(fos);
    }

    private void indent(int indent) {
        for (int i = 0; i < indent; i++) {
            print(' ');
        }
    }

    /**
     * Writes one line like "    STEP_SIZE = 1.0;   // advance per step (micrometers)". The "//"
     * part appears only with a comment or unit, and a unit after a comment is separated by a
     * space.
     */
    private void printField(String name, String value, Unit unit, String comment) {
        indent(currentIndent);

        print(name);
        print(" = ");
        print(value);
        print(";");

        if (comment != null || unit != null) {
            print("   // ");

            if (comment != null) {
                print(comment);
            }

            if (unit != null) {
                if (comment != null) {
                    print(" ");
                }

                switch (unit) {
                case MICROMETERS:
                    print("(micrometers)");
                    break;
                case MILLISECONDS:
                    print("(milliseconds)");
                    break;
                case MICROSECONDS:
                    print("(microseconds)");
                    break;
                case AMPERE:
                    print("(ampere)");
                    break;
                case RPM:
                    print("(rpm)");
                    break;
                default:
                    break;
                }
            }
        }

        println();
    }

    /**
     * Writes a single boolean value field to output.
     * @param name Field name
     * @param value Boolean value of field
     * @param comment Comment to add to field
     */
    public void print(String name, boolean value, String comment) {
        printField(name, Boolean.toString(value), null, comment);
    }

    /**
     * Writes a single integer value field to output.
     * @param name Field name
     * @param value Integer value of field
     * @param unit Unit of value
     * @param comment Comment to add to field
     */
    public void print(String name, int value, Unit unit, String comment) {
        printField(name, Integer.toString(value), unit, comment);
    }

    /**
     * Writes a single long integer value field to output.
     * @param name Field name
     * @param value Long integer value of field
     * @param unit Unit of value
     * @param comment Comment to add to field
     */
    public void print(String name, long value, Unit unit, String comment) {
        printField(name, Long.toString(value), unit, comment);
    }

    /**
     * Writes a single double value field to output.
     * @param name Field name
     * @param value Double value of field
     * @param unit Unit of value
     * @param comment Comment to add to field
     */
    public void print(String name, double value, Unit unit, String comment) {
        printField(name, Double.toString(value), unit, comment);
    }

    /**
     * Writes a single quoted string value field to output.
     * @param name Field name
     * @param value String value of field
     * @param comment Comment to add to field
     */
    public void print(String name, String value, String comment) {
        // A null string omits the whole field line.
        if (value == null) {
            return;
        }

        // Embedded double quotes become \" so the value stays one quoted token. For example, a"b
        // is written as "a\"b".
        String str = '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';

        printField(name, str, null, comment);
    }

    /**
     * Writes a single enumeration value field to output.
     * @param name Field name
     * @param value Enumeration value of field
     */
    public void print(String name, Enum<?> value) {
        if (value == null) {
            return;
        }

        // Enum values are written in lower case, e.g. a constant AUTO as auto.
        printField(name, value.toString().toLowerCase(), null, null);
    }

    /**
     * Writes a version number value field to output.
     * @param name Field name
     * @param value Version number of field
     */
    public void print(String name, ConfigVersion value) {
        if (value == null) {
            return;
        }

        printField(name, value.toString(), null, null);
    }

    /**
     * Writes an array of doubles value field to output.
     * @param name Field name
     * @param value Values of field
     */
    public void print(String name, double[] value) {
        if (value == null) {
            return;
        }

        // Written as a bracketed list, e.g. [1.0, 2.5]. An empty array gives [].
        String str = "[";
        for (int i = 0; i < value.length; ++i) {
            if (i > 0) {
                str += ", ";
            }

            str += Double.toString(value[i]);
        }

        str += "]";

        printField(name, str, null, null);
    }

    /**
     * Writes an array of signal logic values for signals to output.
     * @param name Field name
     * @param value Array of logic values of signals
     * @param inSignals True for input signals, false for output signals
     */
    public void print(String name, SignalConfiguration.SignalLogic[] value, boolean inSignals) {
        if (value == null) {
            return;
        }

        indent(currentIndent);
        print(name);
        println(" = [");

        currentIndent += INDENT;

        // The array index is the signal number. Only used signals are written, each on its own
        // indented line named after the signal.
        for (int i = 0; i < value.length; ++i) {
            if (inSignals) {
                if (InSignals.isSignalUsed(i)) {
                    printField(InSignals.getSignalName(i), value[i].toString().toLowerCase(), null, null);
                }
            } else {
                if (OutSignals.isSignalUsed(i)) {
                    printField(OutSignals.getSignalName(i), value[i].toString().toLowerCase(), null, null);
                }
            }
        }

        currentIndent -= INDENT;

        indent(currentIndent);
        println("];");
    }

    /**
     * Writes signal values to output.
     * @param name Field name
     * @param value Signal values
     */
    public void print(String name, Signals value) {
        if (value == null) {
            return;
        }

        printField(name, value.toString(), null, null);
    }

    /**
     * Writes a configuration section to output.
     * @param name Name of section
     * @param sub Section to write
     * @throws ConfigSyntaxException Failed to serialize at least one field
     */
    public void print(String name, ConfigSection sub) throws ConfigSyntaxException {
        indent(currentIndent);
        print(name);
        println(" = {");

        // Nested sections are indented four spaces per level. If sub.print throws, the indent is
        // not restored for later output.
        currentIndent += INDENT;
        sub.print(this);
        currentIndent -= INDENT;

        indent(currentIndent);
        println("};");
    }
}
