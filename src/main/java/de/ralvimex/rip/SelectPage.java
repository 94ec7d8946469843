/*
 * Decides page by page whether the /SelectPage procedure picks a page, using a PostScript
 * interpreter whose systemdict holds only stack, arithmetic, comparison, logic and conditional
 * operators plus isInside. check pushes the page number, executes the procedure and pops a
 * boolean, turning every failure into an APPEException. getList calls check for pages 1 to
 * pageCount. check is synchronized because all calls share the interpreter's stacks.
 */
package de.ralvimex.rip;

import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSException;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSInterpreter;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSOperator;

/**
 * Evaluates the page selection procedure of the RIP parameter /SelectPage. The procedure gets the
 * page number (1-based) on the stack and leaves a boolean, e.g. <code>{ pop true }</code>,
 * <code>{ 2 mod 0 eq }</code> or <code>{ [ [1 3] 5] isInside }</code>.
 */
public class SelectPage extends PSInterpreter {

   /**
    * When this is null, check selects every page without running the interpreter.
    */
   private final PSArray proc;

   public SelectPage(PSArray proc) {
      super("ISO-8859-1");
      // Without a procedure every page is selected.
      this.proc = proc;
      // Any name in the procedure that is not defined here fails during eval and reaches check as
      // a PSException.
      PSDict systemdict = new PSDict();
      addOperator_pop(systemdict);
      addOperator_dup(systemdict);
      addOperator_exch(systemdict);
      addOperator_mod(systemdict);
      addOperator_add(systemdict);
      addOperator_sub(systemdict);
      addOperator_eq(systemdict);
      addOperator_ne(systemdict);
      addOperator_ge(systemdict);
      addOperator_gt(systemdict);
      addOperator_le(systemdict);
      addOperator_lt(systemdict);
      addOperator_not(systemdict);
      addOperator_and(systemdict);
      addOperator_or(systemdict);
      addOperator_true(systemdict);
      addOperator_false(systemdict);
      addOperator_if(systemdict);
      addOperator_ifelse(systemdict);
      // int [ n [first last] ... ] isInside bool
      systemdict.put(new PSName("isInside"), new PSOperator(this, "isInside") {
         public void run() throws PSException {
            typecheck(new String[] { "PSNumber", "PSArray" });
            // The range array is on top of the stack and is popped first; the page number sits
            // beneath it.
            PSArray ranges = (PSArray)opPop();
            int page = ((PSNumber)opPop()).intValue();
            opPush(PSBool.getConstant(isInside(page, ranges)));
         }
      });
      beginDict(systemdict);
   }

   /**
    * An element matches either as an equal number or as an inclusive [first last] pair. For
    * example, with [[1 3] 5], pages 2 and 5 match and page 4 does not. Pairs holding non-numbers
    * throw a ClassCastException, which check catches.
    */
   private static boolean isInside(int page, PSArray ranges) throws PSException {
      for (int i = 0; i < ranges.length(); i++) {
         PSObject o = ranges.get(i);
         if (o instanceof PSNumber) {
            if (((PSNumber)o).intValue() == page) return true;
         } else if (o instanceof PSArray && ((PSArray)o).length() == 2) {
            int first = ((PSNumber)((PSArray)o).get(0)).intValue();
            int last  = ((PSNumber)((PSArray)o).get(1)).intValue();
            if (page >= first && page <= last) return true;
         } else {
            throw new PSException("isInside: a page number or [first last] expected, found " + o);
         }
      }
      return false;
   }

   /**
    * Runs the procedure for the given page.
    * @param page The page number, starting with 1.
    * @return TRUE if the page is selected.
    */
   public synchronized boolean check(int page) throws APPEException {
      if (proc == null) return true;
      try {
         opPush(new PSInt(page));
         // The procedure's elements go onto the execution stack, so eval runs its body against the
         // page number already pushed.
         exePush((PSObject)proc.elements());
         eval();
         PSObject result = opPop();
         if (!(result instanceof PSBool)) {
            throw new APPEException("The /SelectPage procedure " + proc + " gave " + result + " instead of a boolean.");
         }
         return ((PSBool)result).booleanValue();
      } catch (PSException e) {
         throw new APPEException("Error in the /SelectPage procedure " + proc + ": " + e.getMessage(), e);
      } catch (RuntimeException e) {
         // A wrong operand, e.g. a name in the range list, surfaces as a class cast.
         throw new APPEException("Error in the /SelectPage procedure " + proc + ": " + e, e);
      }
   }

   /**
    * @param pageCount The number of pages.
    * @return The selected page numbers (1-based) in ascending order.
    */
   public int[] getList(int pageCount) throws APPEException {
      // The buffer is sized for the worst case and trimmed to n afterwards. For example, with
      // pageCount 5 and { 2 mod 0 eq } the result is [2, 4]. A pageCount of 0 returns an empty
      // array.
      int[] tmp = new int[pageCount];
      int n = 0;
      for (int page = 1; page <= pageCount; page++) {
         if (check(page)) tmp[n++] = page;
      }
      int[] list = new int[n];
      System.arraycopy(tmp, 0, list, 0, n);
      return list;
   }
}
