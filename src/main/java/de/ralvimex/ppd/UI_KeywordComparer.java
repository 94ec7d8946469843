/*
 * Decides whether a parse loop has reached the record that closes a UI group, by comparing a
 * record's main keyword and option keyword with the pair given at construction. The comparison
 * runs only when the inherited check returns false. A case-only mismatch of the option keyword is
 * reported but still ends the loop; any other mismatch is reported and the loop goes on.
 */
package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

/**
 * This class compares the main keyword and the option keyword for the exit loop.
 * It is used to find the closing keyword of a UI group in PPD files.
 */
public class UI_KeywordComparer extends EOF_KeywordComparer
{
		private static final boolean classTrace = true;
    private static final String rcsID = "$Id: UI_KeywordComparer.java,v 1.3 2004-06-09 13:10:29 ms Exp $";

	  final String keyword;
	  final String optionKeywordValue;

	  public UI_KeywordComparer ( String keyword, String optionKeywordValue )
	  {
		  this.keyword = keyword;
		  this.optionKeywordValue = optionKeywordValue;
	  }

		@Override
		public boolean exitParseLoop(PPDMapObject mapObject) throws PPDException
	  {
		  final boolean methodTrace = classTrace;
		  // Stays false when the inherited check returns true or the main keyword differs.
		  boolean result = false;

		  Trace.methodIn(methodTrace, "de.ralvimex.ppd.UI_KeywordComparer.exitParseLoop");
		  Trace.traceln(methodTrace, "mapObject", mapObject);
		  Trace.traceln(methodTrace, "keyword", keyword);
		  // Have we found our Option Keyword?
		  if (!super.exitParseLoop(mapObject))
		  {
			  if (mapObject.mainKeyword.equals(keyword))
			  {
				  // Any record whose main keyword matches must implement
				  // PPD_OptionKeywordInterface, or this cast throws ClassCastException.
				  String optionKeywordValueFound = ((PPD_OptionKeywordInterface)mapObject).getOptionKeyword().value;
				  if (optionKeywordValueFound.equals(optionKeywordValue))
				  {
				    result = true;
				  }
				  else
				  {
					  // Expected "Letter", found "letter": reported as a caseless close, and the
					  // loop still ends.
					  if (optionKeywordValueFound.equalsIgnoreCase(optionKeywordValue))
					  {
                          tokener.getErrorHandler().handlePPDException(
                            new PPDWrongCloseGroupCaselessException("ppderror.wrongCloseGroupCaseless",
                              tokener.getLineNumber(), new Object[] {optionKeywordValueFound, optionKeywordValue}));
                          result = true;
                      }
                      else
					  {
						  // Expected "Letter", found "A4": reported, result stays false, and
						  // parsing continues.
						  tokener.getErrorHandler().handlePPDException(
					        new PPDWrongCloseGroupException("ppderror.wrongCloseGroup",
					          tokener.getLineNumber(), new Object[] {optionKeywordValueFound, optionKeywordValue}));
				      }
				  }
			  }
		  }
		  Trace.traceln(methodTrace, "result", result);
		  Trace.methodOut(methodTrace, "de.ralvimex.ppd.UI_KeywordComparer.exitParseLoop");
		  return (result);
	  }

}
