/*
 * Evaluates a PostScript calculator function. The stream bytes are parsed once into a procedure at
 * construction; each getValue pushes that procedure and the domain-checked inputs onto an
 * interpreter, runs it, and pops one real per pair in Range. A parse failure does not throw from a
 * constructor: exemplarInit leaves function_m null and stores the exception in except_m, which
 * getValue throws on use. The string constructors build the stream from text and fill in
 * FunctionType, Domain and Range, giving each dimension given only as a count the interval 0 to 1.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.Const;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.utilities.StringConvert;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInterpreter;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.std.ps.PSReal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;

/**
 *
 * This class implements PDF-Function type 4. A PostScript function
 */
public class PDFFunctionType4 extends PDFStreamFunction {

    protected int TRACELEVEL = 0;

    /** * The PostScript function itself */
    PSObject function_m = null;

    /** * The exception if function parsing failed */
    PDFInvalidObjectException except_m = null;

    /**
     * One interpreter per instance, whose operand and execution stacks are shared by every
     * getValue call on this object.
     */
    PDFType4Interpreter ps_m = new PDFType4Interpreter();

    private void exemplarInit() {
        try {
            final ByteArrayInputStream in = new ByteArrayInputStream(
                getBuffer());
            // The stream bytes are read as ISO-8859-1, and only the first object is parsed;
            // getValue later requires it to be a procedure, which the parser yields as a PSArray.
            function_m = new PSParser(in, "ISO-8859-1").parseObject();
        } catch (final IOException ioe) {
            function_m = null;
            except_m = new PDFInvalidObjectException(
                "Could not load function stream");
        } catch (final ParseException e) {
            function_m = null;
            except_m = new PDFInvalidObjectException(
                "Could not parse function stream");
        } catch (final Exception ex) {
            function_m = null;
            except_m = new PDFInvalidObjectException(ex.getMessage());
        }
    }

    public PDFFunctionType4(final PDFStream stream)
        throws PDFInvalidObjectException, PDFIOException {
        super(stream);
        // Parsing must follow super, because getBuffer reads the stream data the superclass holds.
        exemplarInit();
    }

    /**
     * Zum Erzeugen einer Funktion mit nur einem String für die Prozedur und
     * expliziter Range-Angabe
     */
    public PDFFunctionType4(final String psfunction, final PDFArray Domain,
        final PDFArray Range) throws PDFInvalidObjectException {
        super(StringConvert.toByteArray(psfunction));
        exemplarInit();
        // The dictionary entries are set only after parsing, so a parse failure still leaves a
        // fully described object that throws on evaluation.
        put(Const.FUNCTIONTYPE, PDFInteger.FOUR);
        put(Const.RANGE, Range);
        put(Const.DOMAIN, Domain);
    }

    /**
     * Zum Erzeugen einer Funktion mit nur einem String für die Prozedur
     */
    public PDFFunctionType4(final String psfunction, final PDFArray Domain,
        final int Range) throws PDFInvalidObjectException {
        super(StringConvert.toByteArray(psfunction));
        exemplarInit();
        put(Const.FUNCTIONTYPE, PDFInteger.FOUR);
        put(Const.DOMAIN, Domain);
        final PDFRange RangeArray = new PDFRange();
        // A count of n gives 2n entries, e.g. Range 3 gives [0 1 0 1 0 1].
        for (int i = 0; i < Range; i++) {
            RangeArray.put(PDFInteger.ZERO);
            RangeArray.put(PDFInteger.ONE);
        }
        put(Const.RANGE, RangeArray);
    }

    public PDFFunctionType4(final String psfunction, final int Domain,
        final int Range) throws PDFInvalidObjectException {
        super(StringConvert.toByteArray(psfunction));
        exemplarInit();
        put(Const.FUNCTIONTYPE, PDFInteger.FOUR);
        PDFRange DomainArray = new PDFRange();
        // Same expansion as Range: Domain 2 gives [0 1 0 1].
        for (int i = 0; i < Domain; i++) {
            DomainArray.put(PDFInteger.ZERO);
            DomainArray.put(PDFInteger.ONE);
        }
        put(Const.DOMAIN, DomainArray);
        final PDFRange RangeArray = new PDFRange();
        for (int i = 0; i < Range; i++) {
            RangeArray.put(PDFInteger.ZERO);
            RangeArray.put(PDFInteger.ONE);
        }
        put(Const.RANGE, RangeArray);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // Cloning goes through the stream constructor, which parses the buffer again; a
            // PDFException becomes an unchecked RuntimeException.
            return new PDFFunctionType4(this);
        } catch (final PDFException e) {
            throw new RuntimeException("PDFException during cloning:" + e); //$NON-NLS-1$
        }
    }

    /**
     * Output of the function for some argument. Argument should be an array of
     * PDFNumbers corresponding to the needed arguments, result is an array of
     * PDFNumbers (all reals) corresponding to the output vector.
     */
    @Override
    public PDFArray getValue(PDFArray arg) throws PDFInvalidObjectException {
        trace("getValue(arg =" + arg + ")", 1); //$NON-NLS-1$ //$NON-NLS-2$
        arg = checkDomain(arg);
        // The domain is checked before a stored parse error is thrown, so a bad argument is
        // reported first.
        if (function_m == null) {
            throw except_m;
        }
        if (!(function_m instanceof PSArray)) {
            throw err("Stream does not contain a PostScript function"); //$NON-NLS-1$
        }
        // The procedure's body goes onto the execution stack, and the inputs are pushed in order,
        // so the last input ends up on top when the body runs.
        ps_m.exePush((PSObject) ((PSArray) function_m).elements());

        for (int i = 0; i < arg.size(); i++) {
            ps_m.opPush(new PSReal(((PDFNumber) arg.get(i)).getDouble()));
        }

        ps_m.eval();
        // The number of results comes from Range, two entries per output: a Range of 6 entries
        // pops 3 values.
        final PDFArray range = (PDFArray) get(Const.RANGE);
        PDFArray result = new PDFArray(range.size() / 2);
        // results are popped in reverse order, so each one goes to the front
        for (int i = 0; i < range.size() / 2; i++) {
            result.put(
                    0,
                    PDFReal.getInstance(((PSNumber) ps_m.opPop()).doubleValue()));
        }

        result = checkRange(result);
        trace("getValue(arg) = " + result, 2); //$NON-NLS-1$

        return result;
    }

    // Intern Klasse für Type4-Interpretern
    class PDFType4Interpreter extends PSInterpreter {
        public PDFType4Interpreter() {
            // Uses the same ISO-8859-1 encoding as the stream parser.
            super("ISO-8859-1"); //$NON-NLS-1$
            final PSDict systemdict = new PSDict();
            // :): Arithmetic and Math Operators
            addOperator_abs(systemdict);
            addOperator_add(systemdict);
            addOperator_atan(systemdict);
            addOperator_ceiling(systemdict);
            addOperator_cos(systemdict);
            addOperator_cvi(systemdict);
            addOperator_cvr(systemdict);
            addOperator_div(systemdict);
            addOperator_exp(systemdict);
            addOperator_floor(systemdict);
            addOperator_idiv(systemdict);
            addOperator_ln(systemdict);
            addOperator_log(systemdict);
            addOperator_mod(systemdict);
            addOperator_mul(systemdict);
            addOperator_neg(systemdict);
            addOperator_round(systemdict);
            addOperator_sin(systemdict);
            addOperator_sqrt(systemdict);
            addOperator_sub(systemdict);
            addOperator_truncate(systemdict);

            // :): Relational, Boolean, and Bitwise Operators
            addOperator_and(systemdict);
            addOperator_bitshift(systemdict);
            addOperator_eq(systemdict);
            addOperator_false(systemdict);
            addOperator_ge(systemdict);
            addOperator_gt(systemdict);
            addOperator_le(systemdict);
            addOperator_lt(systemdict);
            addOperator_ne(systemdict);
            addOperator_not(systemdict);
            addOperator_or(systemdict);
            addOperator_true(systemdict);
            addOperator_xor(systemdict);

            // :): Control Operators
            addOperator_if(systemdict);
            addOperator_ifelse(systemdict);

            // :): Stack Manipulation Operators
            addOperator_copy(systemdict);
            addOperator_dup(systemdict);
            addOperator_exch(systemdict);
            addOperator_index(systemdict);
            addOperator_pop(systemdict);
            addOperator_roll(systemdict);

            // The filled dictionary is pushed so that operator names in the procedure resolve to
            // the operators registered above.
            beginDict(systemdict);
        }
    }

    /**
     * Unit Test
     */
    public static void main(final String[] args) throws Exception {
        final String proc = new String(
                "{0.5 gt true and {30 sin 3 -1 roll} {0.42 3 1 roll} ifelse }"); //$NON-NLS-1$
        // Three inputs and three outputs, each in 0 to 1; the loops step by 0.4 up to about 1.2,
        // so some arguments lie outside the domain and go through checkDomain.
        final PDFFunctionType4 f = new PDFFunctionType4(proc, 3, 3);
        for (double x = 0.0; x < 1.5; x += 0.4) {
            for (double y = 0.0; y < 1.5; y += 0.4) {
                for (double z = 0.0; z < 1.5; z += 0.4) {
                    final PDFArray arg = new PDFArray();
                    arg.put(PDFReal.getInstance(x));
                    arg.put(PDFReal.getInstance(y));
                    arg.put(PDFReal.getInstance(z));
                    System.err.println("arg = " + arg); //$NON-NLS-1$
                    final PDFArray result = f.getValue(arg);
                    System.err.println("result = " + result); //$NON-NLS-1$
                }
            }
        }
    }
}
