/*
 * Parses one printer definition from a line reader into a PPDMap tree. A static table maps each
 * known keyword to a prototype map object. parse pulls keywords one at a time from a PPDScanner,
 * copies the matching prototype and lets that copy read its own entry into PPDTree. A PPD_Mediator
 * built in the constructor carries the scanner, the error handler and the loop exiter, and it is
 * passed to every map object so they all read the same scanner. The constructor must run before
 * parse, and parse consumes the reader, so a second call continues from wherever the first
 * stopped.
 */
package de.ralvimex.ppd;

import java.util.HashMap;
import java.util.Iterator;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;
import java.io.LineNumberReader;


/**
 * PPD is class representing one Postscript Printer Definition
 * It is the top-level object in the hierachie 
 * which consists of instances of PPDMapObject 
 *
 */

public class PPD implements PPD_Constants
{

  // prototypes for every known keyword, copied for each parsed entry
  private static final HashMap keywordTable = new HashMap(700,(float) 0.99);

	
  static {
	// The header keyword is registered like any other, so after the top-level check in parse it is
	// read into the tree through a copy of this prototype.
	keywordTable.put("PPD-Adobe",             new PPDMapTupleQuotedObject());
	// Opening and closing keywords of a pair get different prototype classes. Nothing in this
	// class checks that they balance; each keyword is simply dispatched to its own copy.
	keywordTable.put("OpenUI",                new PPDMapUiMultipleObject()); 
	keywordTable.put("CloseUI",               new PPDMapTupleKeywordObject()); 
	keywordTable.put("OpenGroup",             new PPDMapGroupMultipleObject()); 
	keywordTable.put("CloseGroup",            new PPDMapTupleStringObject()); 
	keywordTable.put("OpenSubGroup",          new PPDMapSubGroupMultipleObject()); 
	keywordTable.put("CloseSubGroup",         new PPDMapTupleStringObject()); 
	keywordTable.put("OrderDependency",       new PPDMapOrderDependencyMultipleObject()); 
	// Each key gets its own prototype instance even when two keys share a class, so newPPD and
	// copy act on separate objects for OrderDependency and NonUIOrderDependency.
	keywordTable.put("NonUIOrderDependency",  new PPDMapOrderDependencyMultipleObject()); 
	keywordTable.put("QueryOrderDependency",  new PPDMapQueryOrderDependencyMultipleObject()); 
	keywordTable.put("UIConstraints",         new PPDMapUiConstraintsMultipleObject()); 
	keywordTable.put("NonUIUIConstraints",    new PPDMapUiConstraintsMultipleObject()); 
	// Include gets its own prototype class. Its handling is left entirely to that class, because
	// parse treats it like any other keyword.
	keywordTable.put("Include",               new PPDMapIncludeObject());

	/* template tags for PPD file content */
	keywordTable.put("FileVersion",   	      new PPDMapTupleQuotedObject());
	// Header entries that each appear once per file use single-value prototypes, not the Multiple
	// variants used for option lists further down.
	keywordTable.put("FormatVersion",   	  new PPDMapTupleQuotedObject());
	keywordTable.put("LanguageEncoding",   	  new PPDMapTupleOptionObject());
	keywordTable.put("LanguageVersion",   new PPDMapTupleOptionObject());
	keywordTable.put("Manufacturer",   	  new PPDMapTupleQuotedObject());
	keywordTable.put("ModelName",   	      new PPDMapTupleQuotedObject());
	keywordTable.put("NickName",   	      new PPDMapTupleQuotedObject());
	keywordTable.put("PCFileName",   	      new PPDMapTupleQuotedObject());
	keywordTable.put("Product",   	      new PPDMapTupleQuotedObject());
	keywordTable.put("PSVersion",   	  new PPDMapTupleQuotedObject());

	/* Extensions and managment tags */
	keywordTable.put("ShortNickName",   	  new PPDMapTupleQuotedObject());
	// The loops register 300 keys in total, 100 per prefix. String.valueOf gives no zero padding,
	// so i=7 yields "DefaultOption7", not "DefaultOption07". A file using "DefaultOption100" is
	// not found and falls through to the unknown-keyword object in checkKeyword.
	for(int i=0;i<100;i++) {
	  keywordTable.put("DefaultOption" + String.valueOf(i),   	  new PPDMapTupleOptionObject());
	}
	for(int i=0;i<100;i++) {
	  // Option0 through Option99 each get their own instance of the same triple option-invocation
	  // class.
	  keywordTable.put("Option" + String.valueOf(i),   	  new PPDMapTripleOptionInvocationMultipleObject());
	}
	for(int i=0;i<100;i++) {
	  // The question-mark form follows the pattern used throughout the table: "X" holds the
	  // choices, "DefaultX" the default and "?X" the query, each with its own prototype class.
	  keywordTable.put("?Option" + String.valueOf(i),   	  new PPDMapTupleInvocationObject());
	}

	/* General Keywords */

	keywordTable.put("ColorDevice",   	  new PPDMapTupleOptionObject());
	keywordTable.put("DefaultColorSpace", new PPDMapTupleOptionObject());
	keywordTable.put("Extensions",   	  new PPDMapTupleStringObject());
	keywordTable.put("FaxSupport",   	  new PPDMapTupleStringObject());
	keywordTable.put("FileSystem",   	  new PPDMapTupleOptionObject());
	// A query keyword is a separate key from the feature it belongs to, because lookup in
	// checkKeyword is an exact string match that includes the leading question mark.
	keywordTable.put("?FileSystem",   	  new PPDMapTupleInvocationObject());
	keywordTable.put("LanguageLevel",  	  new PPDMapTupleQuotedObject());
	keywordTable.put("Throughput",   	  new PPDMapTupleQuotedObject());
	keywordTable.put("TTRasterizer",   	  new PPDMapTupleOptionObject());
	keywordTable.put("?TTRasterizer",  	  new PPDMapTupleInvocationObject());
	keywordTable.put("1284Modes",   	  new PPDMapTupleStringMultipleObject());
	keywordTable.put("1284ID",     		  new PPDMapTupleQuotedObject());
	keywordTable.put("PatchFile",    	  new PPDMapTupleInvocationObject());
	keywordTable.put("?PatchFile",        new PPDMapTupleInvocationObject());
	keywordTable.put("JobPatchFile",      new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("FreeVM",   		  new PPDMapTupleQuotedObject());
	keywordTable.put("VMOption",   	      new PPDMapTripleOptionQuotedMultipleObject());
	keywordTable.put("InstalledMemory",   new PPDMapTripleOptionInvocationMultipleObject());
	// DefaultInstalledMemory and ?InstalledMemory follow the same three-key pattern as the
	// numbered options: option list, default and query.
	keywordTable.put("DefaultInstalledMemory",   new PPDMapTupleOptionObject());
	keywordTable.put("?InstalledMemory",  new PPDMapTupleInvocationObject());
	keywordTable.put("Reset",             new PPDMapTupleInvocationObject());
	keywordTable.put("Password",          new PPDMapTupleInvocationObject());
	keywordTable.put("ExitJamRecovery",   new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultExitJamRecovery", 	new PPDMapTupleOptionObject());
	keywordTable.put("?ExitJamRecovery",        new PPDMapTupleInvocationObject());
	keywordTable.put("ExitServer",        new PPDMapTupleInvocationObject());
	keywordTable.put("SuggestedJobTimeout",   new PPDMapTupleQuotedObject());
	keywordTable.put("SuggestedManualFeedTimeout",   new PPDMapTupleQuotedObject());
	keywordTable.put("SuggestedWaitTimeout",   new PPDMapTupleQuotedObject());
	keywordTable.put("PrintPSErrors",  	  new PPDMapTupleOptionObject());
	keywordTable.put("DeviceAdjustMatrix",new PPDMapTupleQuotedObject());

	/* Special management tags for Emulators */
	keywordTable.put("Protocols",           new PPDMapTupleStringObject());
	keywordTable.put("Emulators",           new PPDMapTupleStringObject());
	// Start keys use invocation prototypes while the matching stop keys below use quoted
	// prototypes, so the two halves of a pair are read differently.
	keywordTable.put("StartEmulator_diablo630",     new PPDMapTupleInvocationObject());
	keywordTable.put("StartEmulator_decppl3",       new PPDMapTupleInvocationObject());
	keywordTable.put("StartEmulator_hpgl",          new PPDMapTupleInvocationObject());
	keywordTable.put("StartEmulator_hplj",          new PPDMapTupleInvocationObject());
	keywordTable.put("StartEmulator_proprinter",    new PPDMapTupleInvocationObject());
	keywordTable.put("StartEmulator_ti855",         new PPDMapTupleInvocationObject());
	keywordTable.put("StartEmulator_LaserJetIII",   new PPDMapTupleInvocationObject());
	keywordTable.put("StartEmulator_hpcl",   new PPDMapTupleInvocationObject());

	// Each stop entry mirrors a start entry above by name suffix, but the table itself does not
	// link the two keys in any way.
	keywordTable.put("StopEmulator_diablo630",     new PPDMapTupleQuotedObject());
	keywordTable.put("StopEmulator_decppl3",       new PPDMapTupleQuotedObject());
	keywordTable.put("StopEmulator_hpgl",          new PPDMapTupleQuotedObject());
	keywordTable.put("StopEmulator_hplj",          new PPDMapTupleQuotedObject());
	keywordTable.put("StopEmulator_proprinter",    new PPDMapTupleQuotedObject());
	keywordTable.put("StopEmulator_ti855",         new PPDMapTupleQuotedObject());
	keywordTable.put("StopEmulator_LaserJetIII",   new PPDMapTupleQuotedObject());
	keywordTable.put("StopEmulator_hpcl",          new PPDMapTupleQuotedObject());

	/* JCL tags */

	keywordTable.put("JCLBegin",           new PPDMapTupleQuotedObject());
	keywordTable.put("JCLToPSInterpreter", new PPDMapTupleQuotedObject());
	keywordTable.put("JCLEnd",             new PPDMapTupleQuotedObject());

	/* PJL UI */

	keywordTable.put("JCLOpenUI",                new PPDMapUiMultipleObject()); 
	keywordTable.put("JCLCloseUI",               new PPDMapTupleKeywordObject()); 
	keywordTable.put("JCLFrameBufferSize",       new PPDMapTripleOptionQuotedMultipleObject()); 
	keywordTable.put("DefaultJCLFrameBufferSize",new PPDMapTupleOptionObject()); 
	keywordTable.put("?JCLFrameBufferSize",      new PPDMapTupleInvocationObject()); 
	keywordTable.put("JCLResolution",            new PPDMapTripleOptionQuotedMultipleObject()); 
	keywordTable.put("DefaultJCLResolution",     new PPDMapTupleOptionObject()); 
	keywordTable.put("?JCLResolution",           new PPDMapTupleInvocationObject()); 

	/* Resolution related tags */

	keywordTable.put("DefaultResolution",     new PPDMapTupleOptionObject()); 
	keywordTable.put("Resolution",            new PPDMapTripleOptionInvocationMultipleObject()); 
	keywordTable.put("SetResolution",         new PPDMapTripleOptionInvocationMultipleObject()); 
	keywordTable.put("?Resolution",           new PPDMapTupleInvocationObject()); 
	keywordTable.put("Smoothing",             new PPDMapTripleOptionInvocationMultipleObject()); 
	keywordTable.put("DefaultSmoothing",      new PPDMapTupleOptionObject()); 
	keywordTable.put("?Smoothing",            new PPDMapTupleInvocationObject()); 
	keywordTable.put("BitsPerPixel"  ,        new PPDMapTripleOptionInvocationMultipleObject()); 
	keywordTable.put("DefaultBitsPerPixel",   new PPDMapTupleOptionObject());
	keywordTable.put("?BitsPerPixel",         new PPDMapTupleInvocationObject()); 
	keywordTable.put("AccurateScreenSupport", new PPDMapTupleOptionObject()); 

	/* Tags for device dependend halftone */

	keywordTable.put("ContoneOnly",        new PPDMapTupleOptionObject()); 
	keywordTable.put("DefaultHalftoneType",new PPDMapTupleOptionObject()); 
	keywordTable.put("ScreenAngle",        new PPDMapTupleQuotedObject()); 
	keywordTable.put("ScreenFreq",         new PPDMapTupleQuotedObject()); 
	keywordTable.put("DefaultScreenProc",  new PPDMapTupleOptionObject());
	keywordTable.put("ResScreenFreq",      new PPDMapTripleOptionQuotedMultipleObject()); 
	keywordTable.put("ResScreenAngle",     new PPDMapTripleOptionQuotedMultipleObject()); 
	keywordTable.put("ScreenProc",         new PPDMapTripleOptionInvocationMultipleObject()); 
	keywordTable.put("Transfer",           new PPDMapTripleOptionInvocationMultipleObject()); 
	keywordTable.put("DefaultTransfer",    new PPDMapTupleOptionObject()); 
	keywordTable.put("BlackSubstituion",   new PPDMapTripleOptionInvocationMultipleObject()); 
	keywordTable.put("DefaultBlackSubstituion",  new PPDMapTupleOptionObject()); 
	keywordTable.put("?BlackSubstituion", 	new PPDMapTupleInvocationObject()); 
	keywordTable.put("ColorModel",        	new PPDMapTripleOptionInvocationMultipleObject()); 
	keywordTable.put("DefaultColorModel", 	new PPDMapTupleOptionObject()); 
	keywordTable.put("?ColorModel",       	new PPDMapTupleInvocationObject()); 
	keywordTable.put("ColorRenderDict",   	new PPDMapTripleOptionInvocationMultipleObject()); 
	// RenderingIntent, PageDeviceName and HalftoneName use string-multiple tuples rather than
	// option triples.
	keywordTable.put("RenderingIntent",     new PPDMapTupleStringMultipleObject()); 
	keywordTable.put("PageDeviceName",      new PPDMapTupleStringMultipleObject()); 
	keywordTable.put("HalftoneName",        new PPDMapTupleStringMultipleObject()); 

	/* Page handling related tags */

	keywordTable.put("InputSlot",               new PPDMapTripleOptionInvocationMultipleObject()); 
	keywordTable.put("DefaultInputSlot",    new PPDMapTupleOptionObject()); 
	keywordTable.put("?InputSlot",          new PPDMapTupleInvocationObject()); 
	keywordTable.put("ManualFeed",          new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultManualFeed",   new PPDMapTupleOptionObject());
	keywordTable.put("?ManualFeed",         new PPDMapTupleInvocationObject());
	keywordTable.put("PageSize",            new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultPageSize",     new PPDMapTupleOptionObject());
	keywordTable.put("?PageSize",           new PPDMapTupleInvocationObject());
	keywordTable.put("PageRegion",          new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultPageRegion",   new PPDMapTupleOptionObject());
	keywordTable.put("MediaType",           new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultMediaType",    new PPDMapTupleOptionObject());
	keywordTable.put("?MediaType",          new PPDMapTupleInvocationObject());
	keywordTable.put("MediaColor",          new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultMediaColor",   new PPDMapTupleOptionObject());
	keywordTable.put("?MediaColor",         new PPDMapTupleInvocationObject());
	keywordTable.put("MediaWeight",         new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultMediaWeight",  new PPDMapTupleOptionObject());
	keywordTable.put("?MediaWeight",        new PPDMapTupleInvocationObject());
	keywordTable.put("ImageableArea",       new PPDMapTripleOptionQuotedMultipleObject());
	keywordTable.put("DefaultImageableArea",new PPDMapTupleOptionObject());
	keywordTable.put("?ImageableArea",      new PPDMapTupleInvocationObject());
	keywordTable.put("PaperDimension",      new PPDMapTripleOptionQuotedMultipleObject());
	keywordTable.put("DefaultPaperDimension",new PPDMapTupleOptionObject());
	// RequiresPageRegion pairs two options rather than an option and a code string, hence the
	// option-option triple class.
	keywordTable.put("RequiresPageRegion",  new PPDMapTripleOptionOptionMultipleObject());
	keywordTable.put("LandscapeOrientation",new PPDMapTupleOptionObject());
	// CustomPageSize is registered with the non-Multiple triple class, unlike the other page keys,
	// while ParamCustomPageSize uses a string triple.
	keywordTable.put("CustomPageSize",      new PPDMapTripleOptionInvocationObject());
	keywordTable.put("ParamCustomPageSize", new PPDMapTripleOptionStringMultipleObject());
	keywordTable.put("MaxMediaWidth",       new PPDMapTupleQuotedObject());
	keywordTable.put("MaxMediaHeight",      new PPDMapTupleQuotedObject());
	keywordTable.put("?CurrentMediaWidth",  new PPDMapTupleInvocationObject());
	keywordTable.put("?CurrentMediaHeight", new PPDMapTupleInvocationObject());
	keywordTable.put("CenterRedistered",    new PPDMapTupleOptionObject());
	keywordTable.put("LeadingEdge",         new PPDMapTripleOptionQuotedMultipleObject());
	keywordTable.put("DefaultLeadingEdge",  new PPDMapTupleOptionObject());
	keywordTable.put("HWMargins",           new PPDMapTupleStringObject());
	keywordTable.put("UseHWMargins",        new PPDMapTripleOptionQuotedMultipleObject());
	keywordTable.put("DefaultUseHWMargins",  new PPDMapTupleOptionObject());

	/* Finishing process related tags */

	keywordTable.put("OutputBin",           new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultOutputBin",    new PPDMapTupleOptionObject());
	keywordTable.put("?OutputBin",          new PPDMapTupleInvocationObject());
	keywordTable.put("OutputOrder",         new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultOutputOrder",  new PPDMapTupleOptionObject());
	keywordTable.put("?OutputOrder",        new PPDMapTupleInvocationObject());
	keywordTable.put("PageStackOrder",      new PPDMapTripleOptionOptionMultipleObject());
	keywordTable.put("TraySwitch",          new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultTraySwitch",   new PPDMapTupleOptionObject());
	keywordTable.put("?TraySwitch",         new PPDMapTupleInvocationObject());
	keywordTable.put("Signature",           new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultSignature",    new PPDMapTupleOptionObject());
	keywordTable.put("?Signature",          new PPDMapTupleInvocationObject());
	keywordTable.put("Duplex",              new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultDuplex",       new PPDMapTupleOptionObject());
	keywordTable.put("?Duplex",             new PPDMapTupleInvocationObject());
	keywordTable.put("OutputMode",          new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultOutputMode",   new PPDMapTupleOptionObject());
	keywordTable.put("?OutputMode",         new PPDMapTupleInvocationObject());
	keywordTable.put("Collate",				  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultCollate",		  new PPDMapTupleOptionObject());
	keywordTable.put("?Collate",			  	  new PPDMapTupleInvocationObject());
	keywordTable.put("FoldType",			  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultFoldType",		  new PPDMapTupleOptionObject());
	keywordTable.put("?FoldType",				  new PPDMapTupleInvocationObject());
	keywordTable.put("FoldWhen",			  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultFoldWhen",		  new PPDMapTupleOptionObject());
	keywordTable.put("?FoldWhen",			  	  new PPDMapTupleInvocationObject());
	keywordTable.put("Sorter",				  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultSorter",		  	  new PPDMapTupleOptionObject());
	keywordTable.put("?Sorter",				  	  new PPDMapTupleInvocationObject());
	keywordTable.put("StapleLocation",		  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultStapleLocation",	  new PPDMapTupleOptionObject());
	keywordTable.put("?StapleLocation",		  new PPDMapTupleInvocationObject());
	keywordTable.put("StapleX",				  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultStapleX",		  new PPDMapTupleOptionObject());
	keywordTable.put("?StapleX",			  	  new PPDMapTupleInvocationObject());
	keywordTable.put("StapleY",				  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultStapleY",		  new PPDMapTupleOptionObject());
	keywordTable.put("?StapleY",			  	  new PPDMapTupleInvocationObject());
	keywordTable.put("StapleWhen",			  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultStapleWhen",		  new PPDMapTupleOptionObject());
	keywordTable.put("?StapleWhen",			  new PPDMapTupleInvocationObject());
	keywordTable.put("StapleOrientation",		  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultStapleOrientation",  new PPDMapTupleOptionObject());
	keywordTable.put("?StapleOrientation",		  new PPDMapTupleInvocationObject());
	keywordTable.put("BindEdge",			  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultBindEdge",		  	  new PPDMapTupleOptionObject());
	keywordTable.put("?BindEdge",			  	  new PPDMapTupleInvocationObject());
	keywordTable.put("BindType",			  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultBindType",		  	  new PPDMapTupleOptionObject());
	keywordTable.put("?BindType",			  	  new PPDMapTupleInvocationObject());
	keywordTable.put("BindColor",			  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultBindColor",	  	  new PPDMapTupleOptionObject());
	keywordTable.put("?BindColor",			  	  new PPDMapTupleInvocationObject());
	keywordTable.put("BindWhen",			  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultBindWhen",		  	  new PPDMapTupleOptionObject());
	keywordTable.put("?BindWhen",			  	  new PPDMapTupleInvocationObject());
	keywordTable.put("Booklet",			  	  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultBooklet",		  	  new PPDMapTupleOptionObject());
	keywordTable.put("?Booklet",			  	  new PPDMapTupleInvocationObject());
	keywordTable.put("Slipsheet",			  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultSlipsheet",	  	  new PPDMapTupleOptionObject());
	keywordTable.put("?Slipsheet",			  	  new PPDMapTupleInvocationObject());
	keywordTable.put("InsertSheet",			  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultInsertSheet",	  	  new PPDMapTupleOptionObject());
	keywordTable.put("?InsertSheet",		  	  new PPDMapTupleInvocationObject());
	keywordTable.put("Jog",					  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultJog",			  	  new PPDMapTupleOptionObject());
	keywordTable.put("?Jog",				  	  new PPDMapTupleInvocationObject());
	keywordTable.put("MirrorPrint",			  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultMirrorPrint",	  	  new PPDMapTupleOptionObject());
	keywordTable.put("?MirrorPrint",		  	  new PPDMapTupleInvocationObject());
	keywordTable.put("NegativePrint",		  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultNegativePrint",	  new PPDMapTupleOptionObject());
	keywordTable.put("?NegativePrint",		  	  new PPDMapTupleInvocationObject());
	keywordTable.put("AdvanceMedia",		  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultAdvanceMedia",		  new PPDMapTupleOptionObject());
	keywordTable.put("?AdvanceMedia",		  	  new PPDMapTupleInvocationObject());
	keywordTable.put("CutMedia",			  	  new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultCutMedia",		      new PPDMapTupleOptionObject());
	keywordTable.put("?CutMedia",			  	  new PPDMapTupleInvocationObject());
	keywordTable.put("ReferencePunch",			  new PPDMapTripleOptionInvocationMultipleObject());

	/* Font management tags */

	keywordTable.put("FDirSize",				  new PPDMapTupleOptionObject());
	keywordTable.put("FCacheSize",				  new PPDMapTripleOptionStringMultipleObject());
	keywordTable.put("Font",					  new PPDMapFontMultipleObject());
	keywordTable.put("DefaultFont",			      new PPDMapTupleOptionObject());
	keywordTable.put("?FontList",				  new PPDMapTupleInvocationObject());
	keywordTable.put("?FontQuery",				  new PPDMapTupleInvocationObject());

	/* Error handling and status display */

	keywordTable.put("PrinterError",		  	  new PPDMapTupleQuotedMultipleObject());
	keywordTable.put("Status",		  	          new PPDMapTupleQuotedMultipleObject());
	keywordTable.put("Source",		  	          new PPDMapTupleQuotedMultipleObject());
	keywordTable.put("Message",		  	          new PPDMapTupleQuotedMultipleObject());

	/* Device related color separation defines */

	keywordTable.put("DefaultColorSep",				new PPDMapTupleOptionObject());
	keywordTable.put("ColorSepScreenFreq",			new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("ColorSepScreenAngle",			new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("ColorSepScreenProc",			new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("ColorSepTransfer",		  	new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("CustomCMYK",				  	new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("InkName",				      	new PPDMapTupleOptionMultipleObject());
	keywordTable.put("Separation",				  	new PPDMapTripleOptionQuotedMultipleObject());
	keywordTable.put("DefaultSeparations",			new PPDMapTupleOptionObject());
	keywordTable.put("?Separations",			   	new PPDMapTupleInvocationObject());
	keywordTable.put("SymbolLength",			   	new PPDMapTripleOptionStringMultipleObject());
	keywordTable.put("SymbolValue",				  	new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("SymbolEnd",			   		new PPDMapTupleOptionObject());

	/* other */
	keywordTable.put("FastImage",					new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultFastImage",	   		new PPDMapTupleOptionObject());
	keywordTable.put("?FastImage",				  	new PPDMapTupleInvocationObject());
	keywordTable.put("Ressource",				  	new PPDMapTripleOptionOptionMultipleObject());
	keywordTable.put("TrappingTypeInstance",	   	new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("GuaranteedMaxSeparations",   	new PPDMapTripleOptionInvocationMultipleObject());
	keywordTable.put("DefaultGuaranteedMaxSeparations",   	new PPDMapTupleOptionObject());
	keywordTable.put("?GuaranteedMaxSeparations",   new PPDMapTupleInvocationObject());
	keywordTable.put("VariablePaperSize",	   	    new PPDMapTupleOptionObject());

	/* Extensions extern Firmware User Interfaces */
	keywordTable.put("OpenUIEFI",                   new PPDMapUiMultipleObject()); 
	keywordTable.put("CloseUIEFI",                  new PPDMapTupleKeywordObject()); 
	/* Last keyword in a PPD */
	keywordTable.put("End",						new PPDMapKeywordObject());



  }

//
// instance variables

  private final boolean classTrace = true;

  /**
   * Root of the parsed result. It is public and handed to each map object's parse, which adds its
   * entry to it.
   */
  public PPDMap PPDTree;

  /**
   * Only a top-level document must start with the header keyword. With false, parse reads keywords
   * from the first one on without that check.
   */
  private boolean isTop = false;
  /**
   * Consulted after every loop round in parse with the map object just produced, so a caller can
   * end parsing at a chosen keyword.
   */
  private PPDKeywordComparerInterface keywordComparer;


  //
  // the mediator to communicate with all the other classes
  //

  private PPD_Mediator mediator = null;
  /**
   * Exposes the same mediator that every map object receives, including its scanner, error handler
   * and exiter.
   */
  public PPD_Mediator getMediator() { return mediator; }
//
// constructors

  public PPD( 
     LineNumberReader input, 
     PPDExceptionInterface PPDError, 
     PPDKeywordComparerInterface keywordComparer,
     ExitParserLoop exiter,
     boolean isTop
     )
  {
	final boolean methodTrace       = true;
	// Trace label naming the full constructor signature, so the entry and exit records pair up in
	// the trace output.
	Trace.methodIn(methodTrace,getClass().getName() +                                                                             ".PPD (LineNumberReader,PPDExceptionInterface,PPDKeywordComparerInterface,ExitParserLoop,boolean)");

	PPDMapObject mapObject = null;

	// The mediator is filled before the scanner is built, so the scanner receives a mediator that
	// already carries the exiter and error handler.
	mediator = new PPD_Mediator();
	mediator.setExiter(exiter);
	mediator.setErrorHandler(PPDError);
	mediator.setScanner(new PPDScanner(input,mediator));

    // Starts with an empty tree; nothing is added until parse runs.
    PPDTree         = new PPDMap();

	this.keywordComparer = keywordComparer;
	this.isTop = isTop;

	// keywordTable is static, so every PPD constructed, top-level or not, calls newPPD on the same
	// shared prototype objects. Any per-document state those prototypes hold is therefore reset
	// each time a new PPD is created.
	for (Iterator it = keywordTable.values().iterator();
		 it.hasNext();) {
	  ((PPDMapObject)it.next()).newPPD();
	}

	// Closes the trace record opened at the start of the constructor, using the same label.
	Trace.methodOut(methodTrace,
					getClass().getName() +
					".PPD (LineNumberReader,PPDExceptionInterface,PPDKeywordComparerInterface,ExitParserLoop,boolean)");


  }

  public PPD( 
     LineNumberReader input, 
     PPDExceptionInterface PPDError, 
     PPDKeywordComparerInterface keywordComparer ) {
	// Defaults to a DefaultExitParserLoop and isTop false, so no header check is made and only the
	// comparer or end of input stops parsing.
	this(input,PPDError,keywordComparer,new DefaultExitParserLoop(),false);
  }

  public PPD( 
     LineNumberReader input, 
     PPDExceptionInterface PPDError, 
     boolean isTop ) {
	// Keeps the caller's isTop and supplies the default comparer and exiter.
	this(input,PPDError,new DefaultKeywordComparer(),new DefaultExitParserLoop(),isTop);
  }

  public PPD( 
     LineNumberReader input, 
     PPDExceptionInterface PPDError ) {
	// The shortest form: default comparer, default exiter and no header requirement.
	this(input,PPDError,new DefaultKeywordComparer(),new DefaultExitParserLoop(),false);
  }


//
// public methods


  public void parse()
	throws IOException, PPDException
  {
  
	final boolean methodTrace       = true;
	Trace.methodIn(methodTrace,getClass().getName() + ".parse");

	PPDMapObject mapObject = null;

	PPDScanner tokener = mediator.getScanner();

	String keyword;

	// Top-level input must open with the header keyword. Its entry is parsed here, before the
	// loop, so the loop never sees it.
	if (isTop) {
	  keyword = tokener.getKeyword(true);
	  Trace.traceln("keyword"         , keyword);
	  Trace.traceln("tokener.isOEF"   , tokener.isEOF);
	  // The EOF test comes first and || short-circuits, so equals is not called on a keyword read
	  // at end of input. On failure the error is reported through the handler and parse returns
	  // with PPDTree empty, unless the handler itself throws.
	  if (tokener.isEOF || !keyword.equals("PPD-Adobe")) {
		mediator.getErrorHandler().handlePPDException( 
										   new PPDNoPPDException("ppderror.noppd",
																 1) ); 
		Trace.methodOut(methodTrace,getClass().getName() + ".parse");
		return;
	  }
	  
	  // checkKeyword never returns null, so the copied header prototype can be used at once.
	  mapObject = checkKeyword(keyword);
	  mapObject.parse(keyword,PPDTree, mediator);
	  Trace.traceln("mapObject"          , mapObject);
	}

	boolean canLoop;
	// A do-while, so at least one keyword is requested even when the header was the last thing in
	// the input.
	do {
	  keyword = tokener.getKeyword(true);

	  Trace.traceln("tokener.isEOF"   , tokener.isEOF);
	  // At end of input nothing is parsed and mapObject keeps its previous value. For a non-top
	  // document with empty input it is still null.
	  if (!tokener.isEOF) {
		Trace.traceln("keyword"         , keyword);
		mapObject = checkKeyword(keyword);
		mapObject.parse(keyword,PPDTree,mediator);
		Trace.traceln("mapObject"          , mapObject);
	  }
	  // The non-short-circuit & evaluates all three conditions every round, so the exiter and
	  // comparer are consulted even on the round that hits EOF. In that round the comparer
	  // receives the previous object, or null if nothing was parsed.
	  canLoop   =
		( !mediator.getExiter().exitParseLoop() & 
		  !tokener.isEOF & 
		  !keywordComparer.exitParseLoop(mapObject) );

	} while(canLoop);

	// The tree is always traced at the end, whatever the method-level trace flag says.
	Trace.traceln(true, "PPDTree"         , PPDTree     );

	Trace.methodOut(methodTrace,getClass().getName() + ".parse");


  }

  // toString
  public String toString() {
	// The large initial capacity avoids repeated regrowth when a big tree is printed. For example,
	// the result takes the form "(de.ralvimex.ppd.PPD:" followed by the tree's text and ")".
	StringBuffer s = new StringBuffer(16384);
	s.append("(");
	s.append(this.getClass().getName());
	s.append(":");
	s.append(PPDTree.toString());
	s.append(")");

	return s.toString();
  }

  /**
   * Returns the scanner built in the constructor, the same one parse consumes. Reading from it
   * outside parse advances the shared position.
   */
  public PPDScanner getTokener() { return mediator.getScanner(); }

//
// helper methods

  private PPDMapObject checkKeyword(String keyword) {
	Trace.methodIn("PPD.checkKeyword");
	PPDMapObject result;

	
	// The lookup is exact and case-sensitive. A hit returns a copy, so each parsed entry gets its
	// own object and the shared prototype is not placed in the tree. For example, "PageSize"
	// copies its triple option-invocation prototype, while "pagesize" yields the unknown-keyword
	// object.
	if (keywordTable.containsKey(keyword)) {
	  result = ((PPDMapObject)keywordTable.get(keyword)).copy();
	} else {
	  // Unrecognised keywords still produce a fresh object rather than null, so parse can call
	  // parse on it without a check.
	  result = new PPDMapUnknownKeywordMultipleObject();
	}

	Trace.traceln("result", result);

	Trace.methodOut("PPD.checkKeyword");
	return result;
  }


  private static String rcsID = "$Id: PPD.java,v 1.25 2000-08-14 13:21:04 af Exp $";
}
