/*
 * Pairs a plugin parameter definition with a long start position.
 */
package de.ralvimex.psfrontend;

class ParamDef
{
	public PluginParamDef plugDef;
	public long startLine;

	ParamDef(PluginParamDef def, long start)
	{
		plugDef = def;
		startLine = start;
	}
}
