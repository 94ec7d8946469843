/*
 * Runs PostScript-style programs using three stacks: one for operands, one for pending execution,
 * and one of dictionaries for name lookup. The addOperator_ methods each store one built-in,
 * usually an anonymous PSOperator, in a dictionary the caller passes in. Those operators read and
 * write the operand stack through opPop and opPush, and schedule procedures with exePush. eval
 * drains the execution stack: it resolves executable names through the dictionary stack from top
 * to bottom, runs operators, steps through enumerations and parsers one object at a time, and
 * moves other objects onto the operand stack. Before eval, a dictionary holding the operators must
 * be made current with beginDict, and work must be pushed with exePush.
 */
package de.ralvimex.std.ps;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 *  PostScript Interpreter
 */

public class PSInterpreter {
	/**
	 * Operand stack. The top element is the last operand, so binary operators pop their second
	 * operand first.
	 */
	private Stack op_m;
	/**
	 * Execution stack of pending work. Besides plain objects it holds enumerations over procedure
	 * bodies and parsers. Each of these sits below the object it produced, so it resumes once that
	 * object is handled.
	 */
	private Stack exe_m;
	/**
	 * Dictionary stack. The top entry is the current dictionary used by def and currentdict, and
	 * lookup searches from it downward.
	 */
	private Stack dict_m;
    private final int trace_m = 0;
	
	/**
	 * Character encoding handed to every PSParser that is built when eval executes a string.
	 */
	private String encoding;
	
	/**
	 * All three stacks start empty, so nothing can be looked up until beginDict has been called.
	 */
	public PSInterpreter (String encoding) {
		op_m = new Stack();
		exe_m = new Stack();
		dict_m = new Stack();
		
		this.encoding = encoding;
	}
	
	//
	// dictionary stack
	//

	public void beginDict(PSDict dict) {
		// The dictionary is not checked, and the same one may be pushed more than once.
		dict_m.push(dict);
	}
	
	public PSDict currentDict() throws PSDictStackUnderflowException {
		try {
			// Peek on an empty Stack throws EmptyStackException, which is turned into the
			// interpreter's own underflow exception here.
			return (PSDict) dict_m.peek();
		}
		catch (Exception e) {
			throw new PSDictStackUnderflowException();
		}
	}
	
	public void endDict() throws PSDictStackUnderflowException {
		try {
			// Nothing protects the bottom dictionary. Ending it leaves the stack empty, and every
			// later name lookup then returns null.
			dict_m.pop();
		}
		catch (Exception e) {
			throw new PSDictStackUnderflowException();
		}
	}
	
	/**
	 * Signals currentDict or endDict on an empty dictionary stack. Like the other nested
	 * exceptions it is an inner class, so creating one needs an enclosing interpreter instance.
	 */
	public class PSDictStackUnderflowException extends PSException {}
	

	//
	// operands stack
	//

	public void opPush(PSObject obj) {
		op_m.push(obj);
	}
	
	public PSObject opGet() throws PSStackUnderflowException {
		try {
			// Looks at the top without removing it. An empty stack yields
			// PSStackUnderflowException instead of EmptyStackException.
			return (PSObject) op_m.peek();
		}
		catch (Exception e) {
			throw new PSStackUnderflowException();
		}
	}

	public PSObject opIndex(int i) throws PSStackUnderflowException {
		try {
			// Counts down from the top: 0 is the top element and 1 is the one beneath it. With a b
			// c on the stack, index 1 gives b. A negative index, or one at least the stack size,
			// falls outside the Vector and is reported as underflow.
			return (PSObject) op_m.elementAt(op_m.size()-1-i);
		}
		catch (Exception e) {
			throw new PSStackUnderflowException();
		}
	}

	public PSObject opPop() throws PSStackUnderflowException {
		try {
			// Removes and returns the top. Every operator below relies on this for operand access,
			// and on its underflow exception when the stack is too short.
			return (PSObject) op_m.pop();
		}
		catch (Exception e) {
			throw new PSStackUnderflowException();
		}
	}
	
	public class PSStackUnderflowException extends PSException {}
	

	//
	// execution stack
	//

	public void exePush(PSObject obj) {
		// eval handles the most recently pushed item first, so a procedure pushed here runs before
		// whatever was already pending.
		exe_m.push(obj);
	}
	
	public PSObject exeGet() throws PSExecStackUnderflowException {
		try {
			// Reports an empty execution stack as PSExecStackUnderflowException rather than
			// EmptyStackException.
			return (PSObject) exe_m.peek();
		}
		catch (Exception e) {
			throw new PSExecStackUnderflowException();
		}
	}

	public void exePop() throws PSExecStackUnderflowException {
		try {
            // Discards the top pending item without returning it.
            exe_m.pop();
		}
		catch (Exception e) {
			throw new PSExecStackUnderflowException();
		}
	}
	
	public class PSExecStackUnderflowException extends PSException {}
	


	/**
	 * {@link PSObject} does not exist in any {@link PSDict}
	 */
	public class PSUndefinedException extends PSException {
		/**
		 * The message carries the text built in eval, which names the unresolved name.
		 */
		public PSUndefinedException(String error) { super(error); }
	}

	/**
	 * unexpected IO error occurred
	 */
	public class PSIOException extends PSException {}

	/**
	 * Unexpected PostScript Syntax occured
	 */
	public class PSSyntaxException extends PSException {}



	/**
	 * Shared keys. Each addOperator_ method stores its built-in under one of these names in the
	 * dictionary it is given.
	 */
	private static final PSName PSNAME_BEGIN = new PSName("begin");
	private static final PSName PSNAME_END = new PSName("end");
	private static final PSName PSNAME_DICT = new PSName("dict");
	private static final PSName PSNAME_DICT_START = new PSName("<<");
	private static final PSName PSNAME_DICT_END = new PSName(">>");
	private static final PSName PSNAME_DEF = new PSName("def");
	private static final PSName PSNAME_CURRENTDICT = new PSName("currentdict");
	private static final PSName PSNAME_ABS = new PSName("abs");
	private static final PSName PSNAME_ADD = new PSName("add");
	private static final PSName PSNAME_ATAN = new PSName("atan");
	private static final PSName PSNAME_CEILING = new PSName("ceiling");
	private static final PSName PSNAME_COS = new PSName("cos");
	private static final PSName PSNAME_CVI = new PSName("cvi");
	private static final PSName PSNAME_CVR = new PSName("cvr");
	private static final PSName PSNAME_DIV = new PSName("div");
	private static final PSName PSNAME_EXP = new PSName("exp");
	private static final PSName PSNAME_FLOOR = new PSName("floor");
	private static final PSName PSNAME_IDIV = new PSName("idiv");
	private static final PSName PSNAME_LN = new PSName("ln");
	private static final PSName PSNAME_LOG = new PSName("log");
	private static final PSName PSNAME_MOD = new PSName("mod");
	private static final PSName PSNAME_MUL = new PSName("mul");
	private static final PSName PSNAME_NEG = new PSName("neg");
	private static final PSName PSNAME_ROUND = new PSName("round");
	private static final PSName PSNAME_SIN = new PSName("sin");
	private static final PSName PSNAME_SQRT = new PSName("sqrt");
	private static final PSName PSNAME_SUB = new PSName("sub");
	private static final PSName PSNAME_TRUNCATE = new PSName("truncate");
	private static final PSName PSNAME_AND = new PSName("and");
	private static final PSName PSNAME_BITSHIFT = new PSName("bitshift");
	private static final PSName PSNAME_EQ = new PSName("eq");
	private static final PSName PSNAME_FALSE = new PSName("false");
	private static final PSName PSNAME_GE = new PSName("ge");
	private static final PSName PSNAME_GT = new PSName("gt");
	private static final PSName PSNAME_LE = new PSName("le");
	private static final PSName PSNAME_LT = new PSName("lt");
	private static final PSName PSNAME_NE = new PSName("ne");
	private static final PSName PSNAME_NOT = new PSName("not");
	private static final PSName PSNAME_OR = new PSName("or");
	private static final PSName PSNAME_TRUE = new PSName("true");
	private static final PSName PSNAME_XOR = new PSName("xor");
	private static final PSName PSNAME_IF = new PSName("if");
	private static final PSName PSNAME_IFELSE = new PSName("ifelse");
	private static final PSName PSNAME_COPY = new PSName("copy");
	private static final PSName PSNAME_DUP = new PSName("dup");
	private static final PSName PSNAME_EXCH = new PSName("exch");
	private static final PSName PSNAME_INDEX = new PSName("index");
	private static final PSName PSNAME_POP = new PSName("pop");
	private static final PSName PSNAME_ROLL = new PSName("roll");

	// systemdict operator: begin -
	public void addOperator_begin(PSDict systemdict) {
		systemdict.put(PSNAME_BEGIN, new PSOperator(this, "begin") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				// The dictionary operand is taken from the array that typecheck returns rather
				// than through opPop.
				PSObject objects[] = typecheck(new Class[] { PSDict.class});
				PSDict obj1 = (PSDict)objects[0];
				i.beginDict(obj1);
			}
		});
	}
	// systemdict operator: end -
	public void addOperator_end(PSDict systemdict) {
		systemdict.put(PSNAME_END, new PSOperator(this, "end") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				// Removes the current dictionary. An empty dictionary stack raises
				// PSDictStackUnderflowException.
				i.endDict();
			}
		});
	}
	// systemdict operator: dict int dict
	public void addOperator_dict(PSDict systemdict) {
		systemdict.put(PSNAME_DICT, new PSOperator(this, "dict") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				PSObject objects[] = typecheck(new Class[] { PSInt.class});
				PSInt obj1 = (PSInt)objects[0];
				// The integer operand is passed straight to the PSDict constructor, and the new
				// dictionary is pushed.
				i.opPush(new PSDict(obj1.intValue()));
			}
		});
	}
	// systemdict operator: << mark
	public void addOperator_StartDict(PSDict systemdict) {
		systemdict.put(PSNAME_DICT_START, new PSOperator(this, "<<") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				// Pushes a mark that >> later searches for. Everything pushed after it becomes
				// key-value pairs.
				i.opPush(new PSMark());
			}
		});
	}
	// systemdict operator: >> dict
	public void addOperator_EndDict(PSDict systemdict) {
		systemdict.put(PSNAME_DICT_END, new PSOperator(this, ">>") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				// Pops pairs back to the nearest mark, value first because it is on top. For << /a
				// 1 /b 2 >> it takes 2 and /b, then 1 and /a, then stops at the mark. The mark is
				// consumed and not pushed back.
				PSDict result = new PSDict();
				PSObject object = i.opPop();
				while(!(object instanceof PSMark)) {
					// With an odd number of objects after the mark, the mark itself is popped as a
					// key and popping continues below it. A missing mark ends in
					// PSStackUnderflowException.
					PSObject key = i.opPop();
					result.put(key, object);
					object = i.opPop();
				}
				i.opPush(result);
			}
		});
	}
	// systemdict operator: def -
	public void addOperator_def(PSDict systemdict) {
		systemdict.put(PSNAME_DEF, new PSOperator(this, "def") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				// The value is on top and the key beneath it, as in /x 5 def. The pair goes into
				// the current dictionary, which need not be the one this operator was registered
				// in.
				PSObject value = i.opPop();
				PSObject key = i.opPop();
				PSDict dict = i.currentDict();
				dict.put(key, value);
			}
		});
	}
	// systemdict operator: currentdict dict
	public void addOperator_currentdict(PSDict systemdict) {
		systemdict.put(PSNAME_CURRENTDICT, new PSOperator(this, "currentdict") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				// Pushes the dictionary object itself rather than a snapshot of its entries.
				i.opPush(i.currentDict());
			}
		});
	}
	// systemdict operator: abs value
	public void addOperator_abs(PSDict systemdict) {
		systemdict.put(PSNAME_ABS, new PSOperator(this, "abs") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// Like most arithmetic here, the result is a PSReal even for an integer operand:
				// -3 abs gives 3.0.
				i.opPush(new PSReal(Math.abs(obj1.doubleValue())));
			}
		});
	}
	// systemdict operator: add num1 num2 sum
	public void addOperator_add(PSDict systemdict) {
		systemdict.put(PSNAME_ADD, new PSOperator(this, "add") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber", "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				PSNumber obj2 = (PSNumber)i.opPop();
				// Operands leave in reverse order, so obj2 is the first operand. 2 3 add gives the
				// PSReal 5.0.
				i.opPush(new PSReal(obj2.doubleValue() + obj1.doubleValue()));
			}
		});
	}
	// systemdict operator: atan num angle
	public void addOperator_atan(PSDict systemdict) {
		systemdict.put(PSNAME_ATAN, new PSOperator(this, "atan") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// Math.atan yields radians between -pi/2 and pi/2, which are converted to degrees:
				// 1 atan gives 45.0.
				i.opPush(new PSReal(Math.atan(obj1.doubleValue()) / Math.PI * 180.0));
			}
		});
	}
	// systemdict operator: ceiling num1 num2
	public void addOperator_ceiling(PSDict systemdict) {
		systemdict.put(PSNAME_CEILING, new PSOperator(this, "ceiling") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// Rounds toward positive infinity: -2.5 ceiling gives -2.0.
				i.opPush(new PSReal(Math.ceil(obj1.doubleValue())));
			}
		});
	}
	// systemdict operator: cos angle real
	public void addOperator_cos(PSDict systemdict) {
		systemdict.put(PSNAME_COS, new PSOperator(this, "cos") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// The operand is in degrees and is converted to radians before Math.cos: 60 cos
				// gives about 0.5.
				i.opPush(new PSReal(Math.cos(obj1.doubleValue() * Math.PI / 180)));
			}
		});
	}
	// systemdict operator: cvi num int
	public void addOperator_cvi(PSDict systemdict) {
		systemdict.put(PSNAME_CVI, new PSOperator(this, "cvi") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// The conversion is whatever PSNumber.intValue does; the result is always a PSInt.
				i.opPush(new PSInt(obj1.intValue()));
			}
		});
	}
	// systemdict operator: cvr num real
	public void addOperator_cvr(PSDict systemdict) {
		systemdict.put(PSNAME_CVR, new PSOperator(this, "cvr") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// Only changes the type to PSReal; the value itself is unchanged.
				i.opPush(new PSReal(obj1.doubleValue()));
			}
		});
	}
	// systemdict operator: div num1 num2 quotient
	public void addOperator_div(PSDict systemdict) {
		systemdict.put(PSNAME_DIV, new PSOperator(this, "div") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber", "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				PSNumber obj2 = (PSNumber)i.opPop();
				double q;
				try {
					// obj2 is the dividend: 7 2 div gives 3.5.
					q = obj2.doubleValue() / obj1.doubleValue();
				} catch (Exception e) {
					throw new PSException(e.getMessage());
				}
				i.opPush(new PSReal(q));
			}
		});
	}
	// systemdict operator: exp num value
	public void addOperator_exp(PSDict systemdict) {
		systemdict.put(PSNAME_EXP, new PSOperator(this, "exp") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// Raises e to the operand: 1 exp gives about 2.718.
				i.opPush(new PSReal(Math.exp(obj1.doubleValue())));
			}
		});
	}
	// systemdict operator: floor num1 num2
	public void addOperator_floor(PSDict systemdict) {
		systemdict.put(PSNAME_FLOOR, new PSOperator(this, "floor") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// Rounds toward negative infinity: -2.5 floor gives -3.0.
				i.opPush(new PSReal(Math.floor(obj1.doubleValue())));
			}
		});
	}
	// systemdict operator: idiv int1 int2 quotient
	public void addOperator_idiv(PSDict systemdict) {
		systemdict.put(PSNAME_IDIV, new PSOperator(this, "idiv") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber", "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				PSNumber obj2 = (PSNumber)i.opPop();
				double q;
				try {
					q = obj2.doubleValue() / obj1.doubleValue();
				} catch (Exception e) {
					throw new PSException(e.getMessage());
				}
				// The quotient is computed in floating point, truncated toward zero and pushed as a
				// PSInt: 7 2 idiv gives 3.
				i.opPush(new PSInt((int) q));
			}
		});
	}
	// systemdict operator: ln num1 num2
	public void addOperator_ln(PSDict systemdict) {
		systemdict.put(PSNAME_LN, new PSOperator(this, "ln") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// Natural logarithm. A negative operand gives NaN and zero gives negative
				// infinity, both pushed as PSReal values.
				i.opPush(new PSReal(Math.log(obj1.doubleValue())));
			}
		});
	}
	// systemdict operator: log num1 num2
	public void addOperator_log(PSDict systemdict) {
		systemdict.put(PSNAME_LOG, new PSOperator(this, "log") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// Base-10 logarithm built from natural logarithms: 100 log gives 2.0, up to
				// floating-point rounding.
				i.opPush(new PSReal((1.0 / Math.log(10.0)) * Math.log(obj1.doubleValue())));
			}
		});
	}
	// systemdict operator: mod int1 int2 mod
	public void addOperator_mod(PSDict systemdict) {
		systemdict.put(PSNAME_MOD, new PSOperator(this, "mod") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber", "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				PSNumber obj2 = (PSNumber)i.opPop();
				// Both operands are taken as ints, and Java's remainder keeps the dividend's sign.
				// 7 3 mod gives 1 and -7 3 mod gives -1. A zero divisor throws
				// ArithmeticException.
				i.opPush(new PSInt(obj2.intValue() % obj1.intValue()));
			}
		});
	}
	// systemdict operator: mul num1 num2 product
	public void addOperator_mul(PSDict systemdict) {
		systemdict.put(PSNAME_MUL, new PSOperator(this, "mul") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber", "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				PSNumber obj2 = (PSNumber)i.opPop();
				// Operand order does not matter here: 2 3 mul gives the PSReal 6.0.
				i.opPush(new PSReal(obj2.doubleValue() * obj1.doubleValue()));
			}
		});
	}
	// systemdict operator: neg num1 neg_num1_
	public void addOperator_neg(PSDict systemdict) {
		systemdict.put(PSNAME_NEG, new PSOperator(this, "neg") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// The result is always a PSReal: 4 neg gives -4.0.
				i.opPush(new PSReal(-obj1.doubleValue()));
			}
		});
	}
	// systemdict operator: round num1 num2
	public void addOperator_round(PSDict systemdict) {
		systemdict.put(PSNAME_ROUND, new PSOperator(this, "round") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// Math.round rounds halves upward, so 2.5 gives 3.0 and -2.5 gives -2.0. The long
				// result is pushed as a PSReal.
				i.opPush(new PSReal(Math.round(obj1.doubleValue())));
			}
		});
	}
	// systemdict operator: sin angle real
	public void addOperator_sin(PSDict systemdict) {
		systemdict.put(PSNAME_SIN, new PSOperator(this, "sin") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// The operand is in degrees: 30 sin gives about 0.5.
				i.opPush(new PSReal(Math.sin(obj1.doubleValue() * Math.PI / 180)));
			}
		});
	}
	// systemdict operator: sqrt num real
	public void addOperator_sqrt(PSDict systemdict) {
		systemdict.put(PSNAME_SQRT, new PSOperator(this, "sqrt") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// A negative operand gives NaN rather than an exception.
				i.opPush(new PSReal(Math.sqrt(obj1.doubleValue())));
			}
		});
	}
	// systemdict operator: sub num1 num2 difference
	public void addOperator_sub(PSDict systemdict) {
		systemdict.put(PSNAME_SUB, new PSOperator(this, "sub") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber", "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				PSNumber obj2 = (PSNumber)i.opPop();
				// obj2 is the minuend: 10 4 sub gives 6.0.
				i.opPush(new PSReal(obj2.doubleValue() - obj1.doubleValue()));
			}
		});
	}
	// systemdict operator: truncate num1 num2
	public void addOperator_truncate(PSDict systemdict) {
		systemdict.put(PSNAME_TRUNCATE, new PSOperator(this, "truncate") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				double val = obj1.doubleValue();
				// Drops the fraction toward zero. -2.7 goes through ceil and gives -2.0, while 2.7
				// goes through floor and gives 2.0.
				if (val < 0.0) i.opPush(new PSReal(Math.ceil(val)));
			    else i.opPush(new PSReal(Math.floor(val)));
			}
		});
	}
	// systemdict operator: and bool1 bool2 bool
	public void addOperator_and(PSDict systemdict) {
		systemdict.put(PSNAME_AND, new PSOperator(this, "and") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				// Tries the boolean form first. Any PSException from it, including a failed
				// typecheck, switches to the bitwise integer form. So true false and gives false,
				// while 12 10 and gives 8.
				try {
                    typecheck(new String[] { "PSBool", "PSBool" });
                    PSBool obj1 = (PSBool) i.opPop();
                    PSBool obj2 = (PSBool) i.opPop();
                    i.opPush(PSBool.getConstant(obj1.booleanValue() && obj2.booleanValue()));
                } catch(PSException e) {
                    // If this second check also fails, its exception is the one that leaves the
                    // operator.
                    typecheck(new String[] { "PSInt", "PSInt" });
                    PSInt obj1 = (PSInt) i.opPop();
                    PSInt obj2 = (PSInt) i.opPop();
                    i.opPush(new PSInt(obj1.intValue() & obj2.intValue()));
                }
			}
		});
	}
	// systemdict operator: bitshift int1 shift int3
	public void addOperator_bitshift(PSDict systemdict) {
		systemdict.put(PSNAME_BITSHIFT, new PSOperator(this, "bitshift") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber", "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				PSNumber obj2 = (PSNumber)i.opPop();
				// Positive counts shift left; zero and negative counts shift right arithmetically.
				// 1 3 bitshift gives 8, and -8 -1 bitshift gives -4.
				final int shift = obj1.intValue();
			    if (shift > 0) i.opPush(new PSInt(obj2.intValue() << shift));
			    else i.opPush(new PSInt(obj2.intValue() >> -shift));
			}
		});
	}
	// systemdict operator: eq any1 any2 bool
	public void addOperator_eq(PSDict systemdict) {
		systemdict.put(PSNAME_EQ, new PSOperator(this, "eq") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				// Equality is delegated to PSObject.equals, called on the top operand. ne pushes
				// the negation of the same test.
				typecheck(new String[] { "PSObject", "PSObject" });
				PSObject obj1 = i.opPop();
				PSObject obj2 = i.opPop();
				i.opPush(PSBool.getConstant(obj1.equals(obj2)));
			}
		});
	}
	// systemdict operator: false - bool
	public void addOperator_false(PSDict systemdict) {
		// Stored as a value rather than an operator. Looking up false yields the PSBool constant
		// itself, which eval then handles like any other object.
		systemdict.put(PSNAME_FALSE, PSBool.FALSE);
	}
	// systemdict operator: ge num1 num2 bool
	public void addOperator_ge(PSDict systemdict) {
		systemdict.put(PSNAME_GE, new PSOperator(this, "ge") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber", "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				PSNumber obj2 = (PSNumber)i.opPop();
				// Compares as doubles, with obj2 on the left side: 3 2 ge gives true. The same
				// operand order holds for gt, le and lt.
				i.opPush(PSBool.getConstant(obj2.doubleValue() >= obj1.doubleValue()));
			}
		});
	}
	// systemdict operator: gt num1 num2 bool
	public void addOperator_gt(PSDict systemdict) {
		systemdict.put(PSNAME_GT, new PSOperator(this, "gt") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber", "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				PSNumber obj2 = (PSNumber)i.opPop();
				// The comparison is strict: 2 2 gt gives false.
				i.opPush(PSBool.getConstant(obj2.doubleValue() > obj1.doubleValue()));
			}
		});
	}
	// systemdict operator: le num1 num2 bool
	public void addOperator_le(PSDict systemdict) {
		systemdict.put(PSNAME_LE, new PSOperator(this, "le") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber", "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				PSNumber obj2 = (PSNumber)i.opPop();
				// Equal operands satisfy it: 2 2 le gives true.
				i.opPush(PSBool.getConstant(obj2.doubleValue() <= obj1.doubleValue()));
			}
		});
	}
	// systemdict operator: lt num1 num2 bool
	public void addOperator_lt(PSDict systemdict) {
		systemdict.put(PSNAME_LT, new PSOperator(this, "lt") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber", "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				PSNumber obj2 = (PSNumber)i.opPop();
				// 1 2 lt gives true, and 2 1 lt gives false.
				i.opPush(PSBool.getConstant(obj2.doubleValue() < obj1.doubleValue()));
			}
		});
	}
	// systemdict operator: ne any1 any2 bool
	public void addOperator_ne(PSDict systemdict) {
		systemdict.put(PSNAME_NE, new PSOperator(this, "ne") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSObject", "PSObject" });
				PSObject obj1 = i.opPop();
				PSObject obj2 = i.opPop();
				i.opPush(PSBool.getConstant(!obj1.equals(obj2)));
			}
		});
	}
	// systemdict operator: not bool1 bool2
	public void addOperator_not(PSDict systemdict) {
		systemdict.put(PSNAME_NOT, new PSOperator(this, "not") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				// Boolean negation is tried first, with bitwise complement for integers as the
				// fallback: 0 not gives -1.
				try {
                    typecheck(new String[] { "PSBool" });
                    PSBool obj1 = (PSBool) i.opPop();
                    i.opPush(PSBool.getConstant(!obj1.booleanValue()));
                } catch(PSException e) {
                    typecheck(new String[] { "PSInt" });
                    PSInt obj1 = (PSInt) i.opPop();
                    i.opPush(new PSInt(~obj1.intValue()));
                }
			}
		});
	}
	// systemdict operator: or bool1 bool2 bool
	public void addOperator_or(PSDict systemdict) {
		systemdict.put(PSNAME_OR, new PSOperator(this, "or") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				try {
                    typecheck(new String[] { "PSBool", "PSBool" });
                    PSBool obj1 = (PSBool) i.opPop();
                    PSBool obj2 = (PSBool) i.opPop();
                    // true false or gives true, and 12 10 or gives 14.
                    i.opPush(PSBool.getConstant(obj1.booleanValue() || obj2.booleanValue()));
                } catch(PSException e) {
                    typecheck(new String[] { "PSInt", "PSInt" });
                    PSInt obj1 = (PSInt) i.opPop();
                    PSInt obj2 = (PSInt) i.opPop();
                    i.opPush(new PSInt(obj1.intValue() | obj2.intValue()));
                }
			}
		});
	}
	// systemdict operator: true - bool
	public void addOperator_true(PSDict systemdict) {
		// Like false, this is registered as a value, not as an operator.
		systemdict.put(PSNAME_TRUE, PSBool.TRUE);
	}
	// systemdict operator: xor bool1 bool2 bool
	public void addOperator_xor(PSDict systemdict) {
		systemdict.put(PSNAME_XOR, new PSOperator(this, "xor") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				try {
                    typecheck(new String[] { "PSBool", "PSBool" });
                    PSBool obj1 = (PSBool) i.opPop();
                    PSBool obj2 = (PSBool) i.opPop();
                    // true true xor gives false, and 12 10 xor gives 6.
                    i.opPush(PSBool.getConstant(obj1.booleanValue() ^ obj2.booleanValue()));
                } catch(PSException e) {
                    typecheck(new String[] { "PSInt", "PSInt" });
                    PSInt obj1 = (PSInt) i.opPop();
                    PSInt obj2 = (PSInt) i.opPop();
                    i.opPush(new PSInt(obj1.intValue() ^ obj2.intValue()));
                }
			}
		});
	}
	// systemdict operator: if bool proc -
	public void addOperator_if(PSDict systemdict) {
		systemdict.put(PSNAME_IF, new PSOperator(this, "if") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSBool", "PSArray" });
		        // The procedure is on top and the condition beneath it, as in true { ... } if. A
		        // true condition pushes an enumeration over the procedure's elements, so eval runs
		        // them one by one after this operator returns. A false condition leaves nothing
		        // behind.
		        PSArray thenproc = (PSArray) i.opPop();
                PSBool cond = (PSBool) i.opPop();
                if (cond.booleanValue()) {
                  i.exePush((PSObject) thenproc.elements());
                }
			}
		});
	}
	// systemdict operator: ifelse bool proc1 proc2 -
	public void addOperator_ifelse(PSDict systemdict) {
		systemdict.put(PSNAME_IFELSE, new PSOperator(this, "ifelse") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSBool", "PSArray", "PSArray" });
		        // Operands pop as the else procedure, then the then procedure, then the condition.
		        // Only the chosen procedure's elements are scheduled.
		        PSArray elseproc = (PSArray) i.opPop();
                PSArray thenproc = (PSArray) i.opPop();
                PSBool cond = (PSBool) i.opPop();
                if (cond.booleanValue()) {
                  i.exePush((PSObject) thenproc.elements());
                } else {
                  i.exePush((PSObject) elseproc.elements());
                }
			}
		});
	}
	// systemdict operator: copy any1 .. anyn n [-] any1 .. anyn any1 .. anyn
	public void addOperator_copy(PSDict systemdict) {
		systemdict.put(PSNAME_COPY, new PSOperator(this, "copy") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSInt" });
				// With a b c 2 copy, the two popped objects are stored as c, b. Each of the two
				// loops pushes them back in their original order, giving a b c b c. A count of
				// zero or less only removes the count itself. Too few operands raises underflow,
				// and the objects already popped are lost.
				PSInt obj1 = (PSInt)i.opPop();
				Vector<PSObject> copy = new Vector<PSObject>();
				for (int x = 0; x < obj1.intValue(); x++)
					copy.addElement(i.opPop());
				for (int x = 0; x < obj1.intValue(); x++)
					i.opPush(copy.elementAt(copy.size() - 1 - x));
				for (int x = 0; x < obj1.intValue(); x++)
					i.opPush(copy.elementAt(copy.size() - 1 - x));
			}
		});
	}
	// systemdict operator: dup any dup any
	public void addOperator_dup(PSDict systemdict) {
		systemdict.put(PSNAME_DUP, new PSOperator(this, "dup") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSObject" });
				// Pushes the same reference twice.
				PSObject obj1 = i.opPop();
				i.opPush(obj1);
				i.opPush(obj1);
			}
		});
	}
	// systemdict operator: exch any1 any2 any2 any1
	public void addOperator_exch(PSDict systemdict) {
		systemdict.put(PSNAME_EXCH, new PSOperator(this, "exch") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSObject", "PSObject" });
				PSObject obj1 = i.opPop();
				PSObject obj2 = i.opPop();
				// a b exch gives b a.
				i.opPush(obj1);
				i.opPush(obj2);
			}
		});
	}
	// systemdict operator: index anyn .. any0 n anyn .. any0 anyn
	public void addOperator_index(PSDict systemdict) {
		systemdict.put(PSNAME_INDEX, new PSOperator(this, "index") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSNumber" });
				PSNumber obj1 = (PSNumber)i.opPop();
				// The count is popped first, so 0 index duplicates the element that was below it:
				// a b 0 index gives a b b.
				i.opPush(i.opIndex(obj1.intValue()));
			}
		});
	}
	// systemdict operator: pop any -
	public void addOperator_pop(PSDict systemdict) {
		systemdict.put(PSNAME_POP, new PSOperator(this, "pop") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSObject" });
				// The popped object is discarded.
				i.opPop();
			}
		});
	}
	// systemdict operator: roll anyn-1 .. any0 n j any0 .. anyn-1 anyj-1 ..any0
	// anyn-1 .. anyj
	public void addOperator_roll(PSDict systemdict) {
		systemdict.put(PSNAME_ROLL, new PSOperator(this, "roll") {
			public void run() throws PSException {
				PSInterpreter i = getInterpreter();
				typecheck(new String[] { "PSInt", "PSInt" });
				PSInt obj1 = (PSInt)i.opPop();
				PSInt obj2 = (PSInt)i.opPop();
				Vector<PSObject> copy = new Vector<PSObject>();
			    final int n = obj2.intValue();
				int shift = obj1.intValue();
			    // Normalizes j into the range 0 to n-1 even when j is negative: with n 3 and j -1,
			    // this gives (3 + -1) % 3 = 2. An n of zero throws ArithmeticException from the
			    // remainder.
			    shift = (n + (shift % n)) % n;
				for (int x = 0; x < n; x++)
					copy.addElement(i.opPop());
				// copy holds the popped items with the top first. For a b c 3 1 roll, copy is c b
				// a and shift is 1. The indices pushed are 0, 2, 1, giving c a b, so the top
				// element moves to the bottom of the rolled group.
				for (int x = 0; x < n; x++)
					i.opPush(copy.elementAt((shift + n - 1 - x) % n));
			}
		});
	}


	/**
	 * Runs until the execution stack is empty. Each pass pops one item and either executes it,
	 * expands it into further pending items, or moves it to the operand stack. An exception from
	 * an operator or from lookup stops the loop and leaves the remaining execution stack in place.
	 */
	public void eval() throws PSException {

		while (! exe_m.empty() ) {
			PSObject top;
            try {
                top = (PSObject) exe_m.pop();
            } catch (EmptyStackException e) {
                throw new PSExecStackUnderflowException();
            }

            if ( top.isExecutable() ) {
				if (top instanceof PSName) {
					// Names resolve through the dictionary stack, innermost dictionary first.
					PSObject val = lookup(top);
							
					// An executable array found under a name is run by pushing an enumeration over
					// its elements. Calling a defined procedure therefore executes its contents
					// instead of pushing the array.
					if (val instanceof PSArray && val.isExecutable()) {
						exe_m.push(((PSArray)val).elements());
					} else if (val != null) {
						// Other found values are pushed back for the next pass, where operators
						// run and non-executable values move to the operand stack.
						exe_m.push(val);
					} else {
						throw new PSUndefinedException("undefined: "+top.toString());
					}
				}
				else if  (top instanceof PSOperator) {
					((PSOperator)top).run();
				}
				else if (top instanceof Enumeration) {
					Enumeration e = (Enumeration)top;
					// An exhausted enumeration is simply dropped, which ends that procedure.
					if (e.hasMoreElements()) {
						// keep the enumeration below its next element so the rest follows
						exe_m.push(e); 
						exe_m.push(e.nextElement());
					}
				}


				else if (top instanceof PSString) {
                    // An executable string is parsed lazily. A PSParser over its bytes, using the
                    // interpreter's encoding, is marked executable and scheduled, so the PSParser
                    // branch below pulls one object from it per pass.
                    String s = ((PSString)top).getString();
                    try {
                      PSParser parser = new PSParser(new ByteArrayInputStream(s.getBytes()), encoding);
                      parser.setExecutable();
                      exe_m.push(parser);
                    } catch (IOException ioe) {
                      throw new PSIOException();
                    }
                  }
                  else if (top instanceof PSParser){

                  	try {

                      PSParser parser = (PSParser)top;
                      // A null result ends the input and drops the parser. Otherwise the parser
                      // goes back under the new object. Each object is thus fully handled, and any
                      // definitions it makes take effect, before the next object is parsed.
                      PSObject obj = parser.parseObject();
                      if(obj != null) {
                        exe_m.push(parser);
                        exe_m.push(obj);
                      }
                    } catch (ParseException pe) {
                      throw new PSSyntaxException();
                    }
                  }


				else {
					// Executable objects of any other kind are treated as data.
					op_m.push(top);
				}
			}

            else {
			  // Non-executable objects, such as numbers, go straight to the operand stack.
			  op_m.push(top);
            }
		}
	}
	
	private PSObject lookup (PSObject key) {
		// Searches from the top of the dictionary stack down, so a definition in a dictionary
		// pushed by begin hides one with the same key lower down. Returns null when no dictionary
		// yields a value, which eval reports as undefined.
		for (int i = dict_m.size() - 1; i >= 0; i--) {
			PSDict d = (PSDict)dict_m.elementAt(i);
			PSObject val = d.get(key);
			if (val != null)
				return val;
		}
		return null;
		
	}
	
	public static void main(String[] args) {
		

	}
}
