/*
 * Per-entry test that tells a parse loop whether to stop after the given map object.
 */
package de.ralvimex.ppd;

interface PPDKeywordComparerInterface
{
  boolean exitParseLoop(PPDMapObject mapObject) throws PPDException;
}
