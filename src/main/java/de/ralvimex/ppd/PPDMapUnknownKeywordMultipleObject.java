package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

/**
 * Defining description of unknown keywords
 * that can be indexed by first option keyword
 *
 * PPDMapUnknownKeywordMultipleObject.java, part of PPD Parser Package
 */
public class PPDMapUnknownKeywordMultipleObject extends PPDMapMultipleObject
{
private static String rcsID = "$Id: PPDMapUnknownKeywordMultipleObject.java,v 1.9 2000-07-12 16:14:18 dev2 Exp $";
/**************************************************************************/
/**
 * Constructor
 */
public PPDMapUnknownKeywordMultipleObject( int ln, boolean inc, String key, PPDMap options )
{
super( ln, inc, key, options );
}
/**************************************************************************/
/**
 * Empty constructor
 *
 * For parse and clone methods
 */
public PPDMapUnknownKeywordMultipleObject()
{
}
/**************************************************************************/
/**
 * Parse a piece of a PPD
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
Trace.methodIn( "PPDMapUnknownKeywordMultipleObject.parse" );
PPDMapUnknownKeywordObject optionObject;
// Throwaway map: the single-line object is kept only through optionObject.
PPDMap t = new PPDMap();
PPDMapTripleOptionInvocationObject tripleOptionObject;
PPDMapTripleOptionInvocationMultipleObject tripleOptionRoot;
PPDMapTupleOptionObject tupleOptionObject;
PPDMapTupleOptionMultipleObject tupleOptionRoot;
PPDString optionKeyword;
PPDExceptionInterface oldHandler;

line = mediator.getScanner().getLineNumber();
mainKeyword = keyword;
optionObject = new PPDMapUnknownKeywordObject();
optionObject.parse( keyword, t, mediator );
Trace.traceln( "optionObject", optionObject );

// Remember old handler
oldHandler = mediator.getErrorHandler();

// This first tries to read the rest of the line as an option keyword and files it under the
// keyword as a triple (with invocation) or a tuple. Any PPDException falls back to storing the raw
// line instead.
try
	{
	optionKeyword = new PPDString();

	// The handler swap below makes scanner errors throw into the catch, instead of being reported
	// as file errors.
	Trace.traceln( "optionObject.restOfLine", optionObject.restOfLine );
	// Set mediator exception handler for throwing exception when parsing optionKeyword
	mediator.setErrorHandler( new PPDReaderExceptionHandler() );

	// Scans only the saved rest of the line, so the main reader's position is not moved.
	LineNumberReader reader = new LineNumberReader( new StringReader( optionObject.restOfLine ) );
	PPDScanner myTokener = new PPDScanner( reader, mediator );
	optionKeyword = myTokener.getOptionKey( true, true );
	Trace.traceln( "optionKeyword", optionKeyword );

	// Reset mediator exception handler
	mediator.setErrorHandler( oldHandler );

	// Reads at most 1 MiB of what follows the option keyword. i is -1 when nothing is left.
	char[] cs = new char[ 1024 * 1024 ];

	// Read the rest of the string if no error was thrown.
	int i = reader.read( cs, 0, cs.length );
	Trace.traceln( "i", i );

	if ( optionObject.hasInvocation )
		{
		if ( i < 0 )
			i = 0;

		tripleOptionObject =	 new PPDMapTripleOptionInvocationObject( optionObject.line, isIncluded, mainKeyword, optionKeyword.value, optionKeyword.translation, optionObject.invocationValue );
		Trace.traceln( "tripleOptionObject", tripleOptionObject );

		// keyword already in the map
		if ( map.containsKey( mainKeyword ) )
			{
			// check type
			PPDMapObject rootObject = ( PPDMapObject ) map.get( keyword );

			// mainKeyword equals keyword here. A root of a different kind is reported as defined
			// twice, and nothing is stored.
			if ( ! ( rootObject instanceof PPDMapTripleOptionInvocationMultipleObject ) )
				{
				Trace.traceln( "rootObject", rootObject );

				mediator.getErrorHandler().handlePPDException( new PPDKeywordDefinedTwiceException(	"ppderror.keywordDefinedTwice",
                                                    					mediator.getScanner().getLineNumber(),
                                                        				new Object[] { mainKeyword } ) );
				Trace.methodOut( "PPDMapUnknownKeywordMultipleObject.parse" );
				return;
				}

			tripleOptionRoot = ( PPDMapTripleOptionInvocationMultipleObject ) rootObject;
			}
		else
			{
			tripleOptionRoot = new PPDMapTripleOptionInvocationMultipleObject( optionObject.line, isIncluded, mainKeyword, new PPDMap() );
			map.put( mainKeyword, tripleOptionRoot );
			}

		Trace.traceln( "tripleOptionRoot", tripleOptionRoot );

		// A later entry with the same option key replaces the earlier one.
		tripleOptionRoot.options.put( optionKeyword.value, tripleOptionObject );
		}
	else
		{
		// Comes here only if keyword has no invocation, so fail if anything is left after the option keyword
		if ( i >= 0 )
			throw new PPDNoPPDException();

		// Reached only when the line has no invocation and nothing follows the option keyword.
		tupleOptionObject = new PPDMapTupleOptionObject( optionObject.line, isIncluded, mainKeyword, optionKeyword.value, optionKeyword.translation );
		Trace.traceln( "tupleOptionObject", tupleOptionObject );

		if ( map.containsKey( mainKeyword ) )
			{
			// check type
			PPDMapObject rootObject = ( PPDMapObject ) map.get( keyword );

			if ( ! ( rootObject instanceof PPDMapTupleOptionMultipleObject ) )
				{
				mediator.getErrorHandler().handlePPDException( new PPDKeywordDefinedTwiceException(	"ppderror.keywordDefinedTwice",
                                                    					mediator.getScanner().getLineNumber(),
                                                        				new Object[] { mainKeyword } ) );
				Trace.methodOut( "PPDMapUnknownKeywordMultipleObject.parse" );
				return;
				}

			tupleOptionRoot = ( PPDMapTupleOptionMultipleObject ) rootObject;
			}
		else
			{
			tupleOptionRoot = new PPDMapTupleOptionMultipleObject( optionObject.line, isIncluded, mainKeyword, new PPDMap() );
			map.put( mainKeyword, tupleOptionRoot );
			}

		Trace.traceln( "tupleOptionRoot", tupleOptionRoot );
		tupleOptionRoot.options.put( optionKeyword.value, tupleOptionObject );
		}
	}
catch ( PPDException e )
	{
	Trace.traceln( "PPDException", e );

	PPDMapUnknownKeywordMultipleObject root;

	// The first fallback occurrence makes this object the root. Later ones are added to that root.
	if ( map.containsKey( keyword ) )
		{
		PPDMapObject rootObject = ( PPDMapObject ) map.get( keyword );

		if ( ! ( rootObject instanceof PPDMapUnknownKeywordMultipleObject ) )
			{
			mediator.getErrorHandler().handlePPDException( new PPDKeywordDefinedTwiceException(	"ppderror.keywordDefinedTwice",
                                             				mediator.getScanner().getLineNumber(),
                                             				new Object[] { mainKeyword } ) );
			Trace.methodOut( "PPDMapUnknownKeywordMultipleObject.parse" );
			return;
			}

		root = ( PPDMapUnknownKeywordMultipleObject ) rootObject;
		}
	else
		{
		root = this;
		map.put( keyword, this );
		}

	// Keyed by the whole rest of the line, so an identical line replaces the earlier entry.
	root.options.put( optionObject.restOfLine, optionObject );

	Trace.traceln( "root", root );
	}
finally
	{
	// Restore old handler
	mediator.setErrorHandler( oldHandler );
	}

Trace.methodOut( "PPDMapUnknownKeywordMultipleObject.parse" );
}
}
