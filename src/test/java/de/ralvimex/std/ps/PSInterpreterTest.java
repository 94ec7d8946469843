/*
 * Drives PSInterpreter through a small subclass that registers only a handful of operators into
 * its own system dictionary, then checks the operand stack after short programs. Each test pops
 * results top first, so the expected values appear in the reverse of the order the program pushed
 * them. A final pop that underflows proves nothing else was left.
 */
package de.ralvimex.std.ps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

class PSInterpreterTest {

  /** an interpreter with the operators PDFFunctionType4 registers, plus def */
  static class Interpreter extends PSInterpreter {
    Interpreter() {
      super("ISO-8859-1");
      PSDict systemdict = new PSDict();
      addOperator_def(systemdict);
      addOperator_add(systemdict);
      addOperator_mul(systemdict);
      addOperator_idiv(systemdict);
      addOperator_mod(systemdict);
      addOperator_gt(systemdict);
      addOperator_ifelse(systemdict);
      addOperator_roll(systemdict);
      addOperator_exch(systemdict);
      addOperator_pop(systemdict);
      addOperator_bitshift(systemdict);
      // Names in a program are looked up in the dictionaries begun here, so only the operators
      // registered above can be found.
      beginDict(systemdict);
    }

    void run(String program) throws Exception {
      PSParser parser = new PSParser(new ByteArrayInputStream(program.getBytes("ISO-8859-1")), "ISO-8859-1");
      // Marking the parser executable makes eval execute what it reads, as an executable file is
      // run in PostScript.
      parser.setExecutable();
      exePush(parser);
      eval();
    }

    int popInt() throws Exception {
      return ((PSNumber) opPop()).intValue();
    }
  }

  @Test
  void runsArithmeticStackAndControlOperators() throws Exception {
    Interpreter ps = new Interpreter();
    // Trace: the roll leaves 3 1 2, idiv gives 3, mod gives 2, x x mul gives 16, and 2 > 3 is
    // false. The stack from the bottom up is therefore 3 1 2 3 2 16 (no).
    ps.run("1 2 3 3 1 roll  17 5 idiv  17 5 mod  /x 4 def x x mul  2 3 gt {(yes)} {(no)} ifelse");

    assertEquals("no", ((PSString) ps.opPop()).getString());
    assertEquals(16, ps.popInt());
    assertEquals(2, ps.popInt());
    assertEquals(3, ps.popInt());
    assertEquals(2, ps.popInt());           // 1 2 3 rolled by one: 3 1 2
    assertEquals(1, ps.popInt());
    assertEquals(3, ps.popInt());
    assertThrows(PSInterpreter.PSStackUnderflowException.class, ps::opPop);
  }

  @Test
  void idivTruncatesBitshiftGoesLeftAndADefinedProcedureRuns() throws Exception {
    Interpreter ps = new Interpreter();
    // -7 2 idiv truncates towards zero to -3 rather than rounding down to -4. 1 shifted left by 3
    // is 8, 16 shifted right by 2 is 4, and the defined procedure turns 3 into 12.
    ps.run("-7 2 idiv  1 3 bitshift  16 -2 bitshift  /times4 { 4 mul } def 3 times4");

    assertEquals(12, ps.popInt());
    assertEquals(4, ps.popInt());
    assertEquals(8, ps.popInt());
    PSObject quotient = ps.opPop();
    // The quotient must stay an integer object, not a real holding -3.0.
    assertInstanceOf(PSInt.class, quotient);
    assertEquals(-3, ((PSInt) quotient).intValue());
  }

  @Test
  void anExecutableStringIsRunAsSource() throws Exception {
    Interpreter ps = new Interpreter();
    PSString program = new PSString("1 2 add");       // what (1 2 add) cvx gives
    program.setExecutable();
    ps.exePush(program);
    ps.eval();

    assertEquals(3, ps.popInt());
    assertThrows(PSInterpreter.PSStackUnderflowException.class, ps::opPop);
  }

  @Test
  void undefinedNamesAndEmptyStacksFail() throws Exception {
    Interpreter ps = new Interpreter();
    assertThrows(PSInterpreter.PSUndefinedException.class, () -> ps.run("1 nosuchop"));
    // A fresh interpreter is used because the first may still hold the 1 pushed before the
    // failure, which pop would then remove without underflow.
    Interpreter empty = new Interpreter();
    assertThrows(PSInterpreter.PSStackUnderflowException.class, () -> empty.run("pop"));
  }
}
