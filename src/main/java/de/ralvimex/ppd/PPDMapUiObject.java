package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/**
 * Defining description of (Open|JCLOpen)UI-Keyword with invocation
 *
 * PPDMapUiObject.java, part of PPD Parser Package
 */
public class PPDMapUiObject extends PPDMapGroupObject implements PPD_OptionKeywordInterface
{
private static String rcsID = "$Id: PPDMapUiObject.java,v 1.15 2014-08-19 14:47:57 dev1 Exp $";
/**
 * Shared by all instances: counts the OpenUI blocks currently being parsed, so a value above 1
 * means one block is nested inside another. newPPD resets it.
 */
private static int nestingLevel = 0;
public PPDString optionKeyword;	// the name of this object
private String uiOption;
private final boolean classTrace = true;
/**************************************************************************/
/**
 * Constructor
 */
public PPDMapUiObject(
      int ln,
      boolean inc,
      String key,
      String optionKey,
      String optionTranslation,
      PPDMap options,
      String option,
      String translation,
      String uiOption,
      int nestingLevel )
{
super( ln, inc, key, options,  option, translation );

this.optionKeyword = new PPDString( optionKey, optionTranslation );
this.uiOption = uiOption;
// This assigns the static counter, so building any instance changes the level seen by every parse.
this.nestingLevel = nestingLevel;
}
/**************************************************************************/
/**
 * Empty constructor
 *
 * For parse and clone methods
 */
public PPDMapUiObject()
{
optionKeyword = new PPDString();
}
/**************************************************************************/
/**
 * true if objects are equal
 *
 * @param aObject object to compare
 *
 * @return true if objects are equal, else false
 */
public boolean equals( Object aObject )
{
if ( this == aObject )
	{
	return true;
	}
else if ( aObject != null && aObject instanceof PPDMapUiObject )
	{
	PPDMapUiObject anotherMapObject = ( PPDMapUiObject ) aObject;
	// Only the inherited fields and optionKeyword are compared; uiOption is not part of equality.
	return ( super.equals( anotherMapObject ) && anotherMapObject.optionKeyword.equals( optionKeyword ) );
	}
else
	{
	return false;
	}
}
/**************************************************************************/
/**
 * Get new instance with same field values
 *
 * @return the copy
 */
public PPDMapObject copy()
{
PPDMapUiObject p = ( PPDMapUiObject ) super.copy();
// Gives the copy its own PPDString, so changing one object's option keyword leaves the other
// unchanged.
p.optionKeyword = new PPDString( p.optionKeyword );
return p;
}
/**************************************************************************/
/**
 * Get object as String
 *
 * @return The object as String
 */
public String toString()
{
StringBuffer st = new StringBuffer( 256 );

st.append( "(" );
st.append( this.getClass().getName() );
st.append( ":" );
st.append( line );	// the line number
st.append( ";" );
st.append( isIncluded );
st.append( ":" );
st.append( nestingLevel );	// nesting level
st.append( ":" );
st.append( mainKeyword );	// OpenUI keyword
st.append( ":" );
st.append( optionKeyword.toString() );
st.append( ":" );
st.append( option.toString() );
st.append( ":" );
st.append( uiOption );	// rest of the OpenUI keyword, also appended to CloseUI
st.append( ":" );
st.append( options.toString() );
st.append( ")" );

return st.toString();
}
/**************************************************************************/
/**
 * Parse a piece of a PPD
 *
 * It parses the group constructs
 *
 * @param keyword		first word (keyword)
 * @param map 			tree for keyword to return
 * @param mediator		shared data between PPD* objects
 *
 * @exception IOException			i/o-error while reading
 * @exception PPDException			any parse error
 */
public void parse( String keyword, PPDMap map, PPD_Mediator mediator )
	throws IOException, PPDException
{
Trace.methodIn( "PPDMapUiObject.parse" );
boolean isJCL = keyword.startsWith( "JCLOpenUI" );

nestingLevel++;

// Nesting is reported through the mediator's handler. If that handler returns instead of throwing,
// the nested block is still parsed.
if ( nestingLevel > 1 )
	mediator.getErrorHandler().handlePPDException( new PPDNestedGroupException(	"ppderror.nestedGroup",
                                             			mediator.getScanner().getLineNumber(), new Object[] { keyword } ) );

line = mediator.getScanner().getLineNumber();
mainKeyword = keyword;
// Strips the 9-character "JCLOpenUI" or 6-character "OpenUI" prefix. Whatever follows the prefix
// in the keyword is kept as uiOption.
uiOption = keyword.substring( new String( isJCL ? "JCLOpenUI" : "OpenUI" ).length() );
Trace.traceln( "uiOption", uiOption );

optionKeyword = mediator.getScanner().getKeywordTranslated( true );
Trace.traceln( "optionKeyword", optionKeyword );

option = mediator.getScanner().getOptionKey( false );
Trace.traceln( "option", option );

// The conditional binds before the concatenation. A JCL block therefore ends at plain
// "JCLCloseUI", and only the non-JCL end marker carries uiOption.
UI_KeywordComparer comparer = new UI_KeywordComparer(	isJCL ? "JCLCloseUI" : "CloseUI" + uiOption, optionKeyword.value );
// The sub-parser reads from the same reader as the outer parse and stops where the comparer
// matches. What it builds becomes this object's options.
PPD p = new PPD(	mediator.getScanner().getReader(),
						mediator.getErrorHandler(),
						comparer,
						mediator.getExiter(),
						false );

// The comparer reads tokens through the sub-parser's scanner, so this must be set before p.parse()
// runs.
comparer.setTokener( p.getMediator().getScanner() );

p.parse();
options = p.PPDTree;
Trace.traceln( "options", options );

// put key ( to CloseUI ) in map
map.put( keyword, this );

// This is reached only on a normal return. If parsing throws, the counter stays raised until
// newPPD resets it.
nestingLevel--;

Trace.methodOut( "PPDMapUiObject.parse" );
}
/**************************************************************************/
/**
 * Reset static PPD attributes of this object type
 */
public void newPPD()
{
// Must run before each new file, or a level left raised by an earlier file is reported as nesting.
nestingLevel = 0;
}
/**************************************************************************/
/**
 * Get the optionKeyword
 *
 * @return the optionKeyword
 */
public PPDString getOptionKeyword()
{
return this.optionKeyword;
}
}
