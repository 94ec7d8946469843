/*
 * Builds a RipParameterDict whose /SelectPage holds a PostScript procedure, and checks which page
 * numbers SelectPage.getList returns for a given page count, including the error for a procedure
 * that leaves no boolean.
 */
package de.ralvimex.rip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The page selection procedures that psfrontend writes into /SelectPage, read as the RIP does. */
class SelectPageTest {

  private static int[] select(String proc, int pages) throws Exception {
    // The procedure goes into the dictionary text as it is, so it must be a complete
    // brace-delimited procedure.
    RipParameterDict dict = new RipParameterDict("<< /InputFile (a.pdf) /SelectPage " + proc + " >>");
    return new SelectPage(dict.getValue_SelectPage()).getList(pages);
  }

  @Test
  void allEvenOddAndRanges() throws Exception {
    assertArrayEquals(new int[] {1, 2, 3, 4, 5}, select("{ pop true }", 5));
    // The procedure gets each page number on the stack: 2 mod 0 eq is true only for pages 2 and 4
    // of 5.
    assertArrayEquals(new int[] {2, 4}, select("{ 2 mod 0 eq }", 5));
    assertArrayEquals(new int[] {1, 3, 5}, select("{ 2 mod 0 eq not }", 5));
    // isInside takes two-element arrays as ranges and lone numbers as pages: [1 3] gives 1 to 3
    // and 5 adds page 5, so 4, 6 and 7 of 7 are left out.
    assertArrayEquals(new int[] {1, 2, 3, 5}, select("{ [ [1 3] 5] isInside }", 7));
    // the default of the parameter dictionary selects every page
    assertArrayEquals(new int[] {1, 2}, new SelectPage(new RipParameterDict().getValue_SelectPage()).getList(2));
  }

  @Test
  void aProcedureWithoutABooleanResultIsAnError() throws Exception {
    // 2 mod leaves an integer, not a boolean; a string inside the isInside array and an undefined
    // operator fail with the same APPEException.
    assertThrows(APPEException.class, () -> select("{ 2 mod }", 3));
    assertThrows(APPEException.class, () -> select("{ [ (x) ] isInside }", 3));
    assertThrows(APPEException.class, () -> select("{ pop unknownOperator }", 3));
  }
}
