package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.lang.ACString;

import java.io.IOException;
import java.io.LineNumberReader;

/**
 * Defining description of unknown keywords
 *
 * PPDMapUnknownKeywordObject.java, part of PPD Parser Package
 */
public class PPDMapUnknownKeywordObject extends PPDMapObject
{
private static String rcsID = "$Id: PPDMapUnknownKeywordObject.java,v 1.8 2000-07-12 16:14:18 dev2 Exp $";
public String restOfLine;	// rest of line with replaced quotes / String with one quoted string
public boolean hasInvocation;
public String invocationValue = null;
/**************************************************************************/
/**
 * Constructor
 */
public PPDMapUnknownKeywordObject( int ln, boolean inc, String key, String value, boolean hasInvocation )
{
super( ln, inc, key );

restOfLine = value;
this.hasInvocation = hasInvocation;
}
/**************************************************************************/
/**
 * Empty constructor
 *
 * For parse and clone methods
 */
public PPDMapUnknownKeywordObject()
{
restOfLine = new String();
hasInvocation = false;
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
else if ( aObject != null && aObject instanceof PPDMapUnknownKeywordObject )
	{
	PPDMapUnknownKeywordObject anotherMapObject = ( PPDMapUnknownKeywordObject ) aObject;
	// invocationValue is not compared; it is already contained in restOfLine when hasInvocation is
	// set.
	return ( super.equals( anotherMapObject ) && anotherMapObject.restOfLine.equals( restOfLine ) && ( anotherMapObject.hasInvocation == hasInvocation ) );
	}
else
	{
	return false;
	}
}
/**************************************************************************/
/**
 * Get object as String
 *
 * @return The object as String
 */
public String toString()
{
StringBuffer s = new StringBuffer( 128 );

s.append( "(" );
s.append( this.getClass().getName() );
s.append( ":" );
s.append( line );	// line number
s.append( ";" );
s.append( isIncluded );
s.append( ";" );
s.append( mainKeyword );
s.append( ";" );
s.append( restOfLine );
s.append( ";" );
s.append( hasInvocation );
s.append( ")" );

return s.toString();
}
/**************************************************************************/
/**
 * Parse a piece of a ppd
 *
 * @param keyword		first word (keyword)
 * @param map 			tree for keyword
 * @param mediator		shared data between PPD* objects
 *
 * @exception IOException			i/o-error while reading
 * @exception PPDException			any parse error
 */
public void parse( String keyword, PPDMap map, PPD_Mediator mediator )
	throws IOException, PPDException
{
Trace.methodIn( "PPDMapUnknownKeywordObject.parse" );
int numQuotes = 0;
int i = -1;

LineNumberReader reader = mediator.getScanner().getReader();

line = mediator.getScanner().getLineNumber();
mainKeyword = keyword;

// The mark allows a rewind to the start of the line. Once readLine has consumed 1024 or more
// characters, reset may fail.
reader.mark( 1024 );
restOfLine = reader.readLine();
Trace.traceln( "restOfLine", restOfLine );

if ( ACString.count( restOfLine, '"' ) > 0 )
	{
	// there is a quoted string
	i = restOfLine.indexOf( '"' );
	char[] cs = new char[ i + 1 ];

	// The reread stops before the first quote so the scanner can read the whole invocation value,
	// which may span several lines.
	reader.reset();
	int j = reader.read( cs, 0, i );
	Trace.traceln( "j", j );

	invocationValue = mediator.getScanner().getInvocationValue();
	Trace.traceln( "invocationValue", invocationValue );
	hasInvocation = true;

	StringBuffer t = new StringBuffer( 1024 );
	t.append( cs, 0, j );
	t.append( invocationValue );

	// Becomes the text before the quote plus the scanned value. Without a quote, the raw line is
	// kept and hasInvocation stays false.
	restOfLine = t.toString();
	}

Trace.traceln( "this", this );
map.put( keyword, this );

Trace.methodOut( "PPDMapUnknownKeywordObject.parse" );
}
}
