/*
 * Tests the PPD parser by building a PPD from a reader and an exception handler, calling parse()
 * and then reading the keyword map PPDTree. One test reads a bundled PPD and checks option order,
 * translations, invocation values that span several lines, and how equal OrderDependency values
 * are kept apart. The other tests parse short texts held in memory: they check which exception
 * type and message each syntax error produces, and that a handler which only records exceptions
 * lets parsing carry on to the end of the input.
 */
package de.ralvimex.ppd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class PPDTest {

  /**
   * The handler decides what becomes of each PPDException. With PPDReaderExceptionHandler the
   * errors reach the caller as thrown exceptions, which the assertThrows checks rely on, while a
   * handler that only records them lets parse() continue.
   */
  private static PPD parse(LineNumberReader in, PPDExceptionInterface handler) throws Exception {
    PPD ppd = new PPD(in, handler, true);   // a top-level file, as PPD_ReaderThread reads it
    ppd.parse();
    return ppd;
  }

  private static PPD parse(String text) throws Exception {
    return parse(new LineNumberReader(new StringReader(text)), new PPDReaderExceptionHandler());
  }

  @Test
  void readsOptionsTranslationsInvocationsAndOrder() throws Exception {
    // ISO-8859-1 maps every byte to exactly one character, so no byte in the file can make the
    // reader fail on decoding.
    PPD ppd = parse(new LineNumberReader(new InputStreamReader(
        getClass().getResourceAsStream("TestSetter.ppd"), "ISO-8859-1")), new PPDReaderExceptionHandler());

    PPDMapMultipleObject pageSize = (PPDMapMultipleObject) ppd.PPDTree.get("PageSize");
    // Comparing the keys as a list checks their order as well as which keys are present.
    assertEquals(List.of("A4", "Letter"), new ArrayList<>(pageSize.options.keySet()));
    PPDMapTripleOptionInvocationObject letter =
        (PPDMapTripleOptionInvocationObject) pageSize.options.get("Letter");
    assertEquals("US Letter", letter.optionKeyword.translation);
    // invocationValue holds the quoted PostScript without its quotes, and the translation is kept
    // on the option keyword object.
    assertEquals("<</PageSize [612 792] /ImagingBBox null>> setpagedevice", letter.invocationValue);

    // a quoted value over several lines, closed by *End
    PPDMapTripleOptionInvocationObject punch = (PPDMapTripleOptionInvocationObject)
        ((PPDMapMultipleObject) ppd.PPDTree.get("PunchHoles")).options.get("True");
    // The value keeps the newline that follows the opening quote and the indentation of the next
    // line, so line breaks inside a quoted value are not trimmed away.
    assertEquals("\n  userdict /punch true put", punch.invocationValue);

    PPDMapMultipleObject order = (PPDMapMultipleObject) ppd.PPDTree.get("OrderDependency");
    assertEquals(List.of("AnySetup", "DocumentSetup"), new ArrayList<>(order.options.keySet()));
    PPDMapMultipleObject anySetup = (PPDMapMultipleObject) order.options.get("AnySetup");
    // PageSize and PageRegion share 30: the second is moved just behind the first
    List<Object> reals = new ArrayList<>(anySetup.options.keySet());
    assertEquals(3, reals.size());
    assertEquals("PageSize", ((PPDMapOrderDependencyObject) anySetup.options.get(reals.get(0))).mainKeyword_2);
    assertEquals("PageRegion", ((PPDMapOrderDependencyObject) anySetup.options.get(reals.get(1))).mainKeyword_2);
    // Only a range is checked here: any key above 30 and below 50 keeps PageRegion right behind
    // PageSize.
    assertTrue((Double) reals.get(1) > 30.0 && (Double) reals.get(1) < 50.0);

    // UIConstraints is stored as its own map subtype rather than as a plain PPDMapMultipleObject.
    assertTrue(ppd.PPDTree.get("UIConstraints") instanceof PPDMapUiConstraintsMultipleObject);
    assertTrue(((PPDMapMultipleObject) ppd.PPDTree.get("Font")).options.containsKey("Helvetica"));
  }

  @Test
  void reportsErrorsWithLineAndCatalogueText() {
    PPDException noPPD = assertThrows(PPDNoPPDException.class, () -> parse("*NickName: \"x\"\n"));
    assertEquals("Line 1: not a PPD file", noPPD.getMessage());

    PPDException close = assertThrows(PPDWrongCloseGroupException.class,
        () -> parse("*PPD-Adobe: \"4.3\"\n*OpenGroup: A\n*CloseGroup: B\n"));
    assertEquals(3, close.line);
    assertEquals("Line 3: group A is closed by B", close.getMessage());

    PPDException end = assertThrows(PPDMissingEndException.class,
        () -> parse("*PPD-Adobe: \"4.3\"\n*NickName: \"abc\n"));
    assertEquals("Line 2: the quoted value is not closed", end.getMessage());
  }

  @Test
  void aHandlerThatDoesNotRethrowLetsTheParserGoOn() throws Exception {
    List<PPDException> seen = new ArrayList<>();
    // seen::add fits PPDExceptionInterface, so every error is recorded and none is rethrown.
    PPD ppd = parse(new LineNumberReader(new StringReader(
        "*PPD-Adobe: \"4.3\"\n*NickName: \"m\n*ModelName: \"y\"\n*Product: \"(p)\"\n")), seen::add);
    // Only one error is recorded and Product still reaches the tree, so the parser gets past the
    // unclosed NickName quote before the input ends.
    assertEquals(1, seen.size());
    assertTrue(seen.get(0) instanceof PPDMissingEndException);
    assertTrue(ppd.PPDTree.containsKey("Product"));

    seen.clear();
    ppd = parse(new LineNumberReader(new StringReader("*PPD-Adobe: \"4.3\"\n*NickName: \"m\n")), seen::add);
    // When the quote is never closed, the raw value keeps everything up to the end of the input,
    // including the final newline, and is still stored under its keyword.
    assertEquals("m\n", ((PPDMapTupleQuotedObject) ppd.PPDTree.get("NickName")).quotedValueRaw);
  }
}
