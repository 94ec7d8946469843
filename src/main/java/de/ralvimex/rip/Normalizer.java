/*
 * Converts a PostScript or EPS file to PDF by running an external wrapper script and then moving
 * the resulting PDF into an output directory. The constructor fixes the temporary and output
 * directories. The setters and setJobOptionsFile record image, resolution, font and compatibility
 * settings, and doIt reads all of them when it calls createJobOptionsFile, so every setter must
 * run before doIt. doIt checks the file head, may swap the input for a header-stripped copy or a
 * symlink in tmpDir, writes the job options file, runs the script, then renames and moves the PDF.
 * DSC comments are parsed lazily and once, and their bounding box can set the page size.
 */
package de.ralvimex.rip;

import de.ralvimex.libartcom.CXRuleSet;
import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.ps.DSCParser;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.std.ps.PSReal;
import de.ralvimex.std.ps.PSRealWithDot;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.ACFileUtils;
import de.ralvimex.std.util.StreamUtils;
import de.ralvimex.tools.ExecCmd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Enumeration;

/** This class is used as interface to the Normalizer.
 *  It normalizes PostScript and EPS to PDF.
 *
 *  The Normalizer can be used like this:
 *
 *  <pre>
 *  Normalizer normalizer = new Normalizer(file, outputPath, isTemporaryPDF);
 *
 *  normalizer.setJobOptionsFile(jobOptionsFile);
 *
 *  normalizer.setHWResolution(hwResolutionX, hwResolutionY);
 *
 *  if(keepPDF) normalizer.setDownsampleImages(false);
 *
 *  normalizer.doIt(null);
 *  </pre>
 */
public class Normalizer{
/**
 * Downsample values carry a leading slash, the form setImageDownsampleType checks for and strips.
 */
public static final String VAL_DOWNSAMPLE_AVERAGE="/Average";
public static final String VAL_DOWNSAMPLE_SUBSAMPLE="/Subsample";
public static final String VAL_DOWNSAMPLE_NONE="/None";

/**
 * Compression values also carry the slash that setImageCompressionType removes. FlateEncode is the
 * one createJobOptionsFile treats as lossless.
 */
public static final String VAL_COMPRESSION_FLATE="/FlateEncode";
public static final String VAL_COMPRESSION_DCT="/DCTEncode";
public static final String VAL_COMPRESSION_JPX="/JPXEncode";

/**
 * doIt can replace this with a path inside tmpDir, so a DSC parse made during or after doIt reads
 * that replacement file.
 */
private String inputFilePathName;
/**
 * Filled lazily by getOutputFileName and then reused on later calls.
 */
private String outputFileName;
private String outputPath;
/**
 * Used as a directory prefix: file names are appended to it directly by plain string
 * concatenation.
 */
private String tmpDir;
private PDFRectangle boundingBox;
/**
 * Both are filled at most once by parseDSCComments. dscRead records that the attempt was made, so
 * a failed or empty parse is not repeated.
 */
private DSCParser dsc;
private boolean dscRead;

/**
 * Receives the wrapper's buffered standard output, but only after a successful run.
 */
private PrintStream stdout=System.out;

/**
 * When true, createJobOptionsFile turns downsampling off by default, passes JPEG images through,
 * sets DetectCurves to 0 and disables cropping and indexed conversion.
 */
private boolean createTemporaryPDF;

/**
 * Written as CompatibilityLevel; setCompatibility parses a text such as "1.4".
 */
private float compatibility=1.3f;

private boolean downsampleImages;
/**
 * Both names are stored without the slash the setters require.
 */
private PSName imageDownsampleType=new PSName("Bicubic");
private PSName imageCompressionType=new PSName("FlateEncode");

/**
 * QFactor for lossy compression. At 0.5 or more the sampling array becomes 2 1 1 2. Above 1.0,
 * lossy images are cropped and the downsample threshold drops to 1.0.
 */
private double quality=0.4;

private boolean fontNotFoundError;
private boolean preserveOPIComments;

/**
 * When its updateCache() returns non-null, that value is passed to the script after -H.
 */
private ACFonts acFonts;

/**
 * User dictionaries from setJobOptionsFile; null until it succeeds. They are joined into the
 * generated defaults.
 */
PSDict distillerParams;
PSDict pageDevice;

/**
 * Uses a fresh temporary directory and a new ACFonts. Downsampling is enabled unless a temporary
 * PDF is requested.
 */
public Normalizer(String inputFile,String outputPath,boolean tempPDF){
	init(inputFile,outputPath,null,tempPDF,null);
}

public Normalizer(String inputFile,String outputPath,String tmpDir,
 boolean tempPDF,ACFonts acFonts){
	init(inputFile,outputPath,tmpDir,tempPDF,acFonts);
}

/**
 * The parameters shadow the fields, so outputPath and tmpDir are normalised locally before being
 * stored.
 */
private void init(String inputFile,String outputPath,String tmpDir,
 boolean tempPDF,ACFonts acFonts){
	createTemporaryPDF=tempPDF;
	downsampleImages=!tempPDF;
	outputPath=ArtCom.checkPath(outputPath);

	if(tmpDir==null){
		// The name of a new temp file is reused as a directory. If mkdir fails, the shared temp
		// directory from ArtCom is used instead.
		File file=ArtCom.getTempFile("-norm",this,false);
		tmpDir=ArtCom.checkPath(file.getAbsolutePath());
		if(!file.mkdir()){
			System.err.println(
			 "Warning: Failed to create temporary directory '"+tmpDir+"'.");

			tmpDir=ArtCom.getTempDirPath();
		}
	}else{
		tmpDir=ArtCom.checkPath(tmpDir);
	}
	this.tmpDir=tmpDir;

	if(acFonts==null) this.acFonts=new ACFonts();
	else this.acFonts=acFonts;

	inputFilePathName=inputFile;
	// Without an output path the PDF stays in tmpDir, since doIt then moves it onto the same
	// directory.
	if(outputPath==null) this.outputPath=tmpDir;
	else this.outputPath=outputPath;
}

/** @return the pdf filename (without path) translated from the
	input filename by changing the extension to .pdf.
*/

public String getOutputFileName(){
	// Example: "/in/tiger.eps" is cut after the last separator to "tiger.eps", then after its last
	// dot to "tiger.", giving "tiger.pdf". A name without a dot such as "readme" becomes
	// "readme.pdf".
	if(outputFileName==null){
		int index=inputFilePathName.lastIndexOf(File.separatorChar);

		if(index>=0) outputFileName=inputFilePathName.substring(index+1,
		 inputFilePathName.length());
		else outputFileName=inputFilePathName;

		index=outputFileName.lastIndexOf('.');
		if(index>=0) outputFileName=outputFileName.substring(0,index+1);
		else outputFileName+=".";

		outputFileName+="pdf";
	}

	return outputFileName;
}

/** Normalizes the input file and moves the resulting pdf to our outputPath.
	@param	head	a byte array that contains the head of the inputFilePathName.
					It at least needs 4 bytes of file content. If null, we
					read the necessary information from our inputFile.

	@return Returns the filename (without path) of the resulting pdf.

	@exception APPEException
	@exception IOException
*/

public String doIt(byte[] head) throws APPEException,IOException{
	// Holds the original file; its name determines pdfName even after inputFilePathName is
	// replaced.
	File input=new File(inputFilePathName);
	if(head==null){
		head=new byte[4];
		try{
			FileInputStream fis=new FileInputStream(inputFilePathName);
			int offset;
			int read;
			// read may return fewer bytes than asked, so the loop repeats until four bytes arrive.
			// A shorter file raises IOException, which is rewrapped as APPEException.
			for(offset=0;offset<4;){
				read=fis.read(head,offset,4-offset);
				if(read<=0)throw new IOException("Unexpected end of input "
				 +"file '"+inputFilePathName+"'.");

				offset+=read;
			}
			fis.close();
		}catch(Exception e){
			throw new APPEException("Can't read input file '"
			 +inputFilePathName+"'.",e);
		}
	}
	// These four leading bytes mark a binary header. The PostScript section is copied into tmpDir
	// under the same file name, and processing continues with that copy.
	if(head[0]==(byte)0xc5 && head[1]==(byte)0xd0 && head[2]==(byte)0xd3
	 && head[3]==(byte)0xc6){
		// the input file has a binary header, strip it

		String temporaryInputFile=tmpDir+input.getName();
		copyEPSWithoutBinaryHeader(inputFilePathName,temporaryInputFile);
		inputFilePathName=temporaryInputFile;
	}
	// Tested on the possibly replaced path. The symlink replaces every '+' in the whole path,
	// tmpDir included, with '_'.
	boolean filenameContainsSpecialCharacters=inputFilePathName.indexOf('+')
	 >=0;
	if(filenameContainsSpecialCharacters){
		// run the Normalizer on a symlink without '+' in its name
		System.err.println(
		 "Info: Using temporary files without '+' in the name instead original "
		 +"input.");

		String symlinkInputFile=tmpDir+input.getName();

		symlinkInputFile=symlinkInputFile.replace('+','_');

		DirAcces.createSymlink(inputFilePathName,symlinkInputFile);
		inputFilePathName=symlinkInputFile;
	}

	// Example: "a.b.eps" gives "a.b.pdf", "tiger+.ps" keeps its '+' as "tiger+.pdf", and ".ps"
	// (dot at index 0) gives ".ps.pdf".
	String pdfName=input.getName();
	int dotIndex=pdfName.lastIndexOf(".");
	if(dotIndex > 0)pdfName=pdfName.substring(0,dotIndex)+".pdf";
	else pdfName=pdfName+".pdf";

	// The script's output is held in memory: on failure it goes to System.err before the
	// exception, on success it is copied to stdout.
	ByteArrayOutputStream normalizerOutput=new ByteArrayOutputStream();
	PrintStream normalizerStdout=new PrintStream(normalizerOutput);

	// Ten slots: the script path, four flag/value pairs and the input. The -H pair adds two. Both
	// updateCache calls must agree on null versus non-null, or the array size and the filled
	// entries differ.
	int optionCount=10;
	if(acFonts.updateCache()!=null) optionCount+=2;

	String[] cmdarray=new String[optionCount];

	int index=0;
	cmdarray[index++]=ArtCom.getBitslibPath()
	 +"postscript/normalizer/NormalizerWrapper.sh";
	cmdarray[index++]="-S";cmdarray[index++]=tmpDir;
	// The job options file is built here, from the current fields and possibly from DSC comments
	// of the current input.
	cmdarray[index++]="-B";cmdarray[index++]=createJobOptionsFile();
	if(acFonts.updateCache()!=null){
		cmdarray[index++]="-H";cmdarray[index++]=acFonts.updateCache();
	}
	cmdarray[index++]="-O";cmdarray[index++]=tmpDir;
	cmdarray[index++]="-P";cmdarray[index++]=CXRuleSet.getProfilesDir();
	cmdarray[index++]=inputFilePathName;

	long startTime=System.currentTimeMillis();
	try{
		// An IOException from the script is rewrapped as APPEException; the output gathered so far
		// is dumped first.
		ExecCmd.exec(cmdarray,normalizerStdout,System.err);
	}catch(IOException e){
		System.err.write(normalizerOutput.toByteArray());
		throw new APPEException("Normalizer failed to create a pdf from '"
		 +inputFilePathName+"'.",e);
	}
	stdout.write(normalizerOutput.toByteArray());
	long endTime=System.currentTimeMillis();
	System.err.println("Running Normalizer took "
	 +(endTime-startTime)/1000.0+" seconds.");

	// The code expects the wrapper to name the PDF after the symlink. For example, "tiger_.ps"
	// gives "tiger_.pdf" in tmpDir, which is renamed to "tiger+.pdf".
	if(filenameContainsSpecialCharacters){
		String temporaryPdfName=inputFilePathName.substring(0,
		 inputFilePathName.lastIndexOf('.'));

		temporaryPdfName+=".pdf";
		File temporaryOutputFilename=new File(temporaryPdfName);
		File finalOutputFilename=new File(tmpDir+pdfName);
		temporaryOutputFilename.renameTo(finalOutputFilename);
	}
	if(inputFilePathName.endsWith(".eps")||inputFilePathName.endsWith(".EPS")){
		File pdfFileEPS=new File(tmpDir+input.getName()+".pdf");
		if(pdfFileEPS.exists()){
			File pdfFile=new File(tmpDir+pdfName);
			pdfFileEPS.renameTo(pdfFile);
		}
	}

	// Final step: whatever now lies at tmpDir+pdfName is moved to outputPath under the same name.
	File temporaryOutputFilename=new File(tmpDir+pdfName);
	File outputFilename=new File(outputPath+pdfName);
	ACFileUtils.move(temporaryOutputFilename,outputFilename);

	return pdfName;
}

/** Sets the jobOptionsFile for the rip.
 *  The file must contain a distiller params dictionary followed by
 *  setdistillerparams and a page device dictionary followed by
 *  setpagedevice.
 *  @param jobOptionsFile The name of the jobs options file to use.
 */

public void setJobOptionsFile(String jobOptionsFile)
 throws FileNotFoundException,IOException,APPEException{
	// Exactly four objects are read in order: a dictionary, the name setdistillerparams, a
	// dictionary and the name setpagedevice. Anything after them is not read.
	PSObject distillerParamsObj;
	PSObject distillerKeyword;
	PSObject pageDeviceObj;
	PSObject pageDeviceKeyword;

	PSParser parser=new PSParser(jobOptionsFile,"ISO8859_1");
	try{
		distillerParamsObj=parser.parseObject();
		distillerKeyword=parser.parseObject();

		pageDeviceObj=parser.parseObject();
		pageDeviceKeyword=parser.parseObject();
	}catch(ParseException e){
		throw new APPEException("Unexpected format "
		 +"for the job options file "+jobOptionsFile+":\n"+e);
	}

	parser.close();

	// The fields change only when all four types and both keywords match; otherwise the previous
	// dictionaries are kept and APPEException is thrown.
	if(!(distillerParamsObj instanceof PSDict && distillerKeyword instanceof
	 PSName && pageDeviceObj instanceof PSDict && pageDeviceKeyword instanceof
	 PSName && ((PSName)distillerKeyword).getName().equals("setdistillerparams")
	 && ((PSName)pageDeviceKeyword).getName().equals("setpagedevice"))
	) throw new APPEException("Unexpected format "
	 +"for the job options file "+jobOptionsFile);

	distillerParams=(PSDict)distillerParamsObj;
	pageDevice=(PSDict)pageDeviceObj;
}

/**
 * Zero until setHWResolution. createJobOptionsFile then uses 600 as the image resolution but still
 * writes 0 as HWResolution.
 */
double resX=0,resY=0;

public void setHWResolution(double resX,double resY){
	// Values below 72 become 72, e.g. (50, 300) is stored as (72, 300). There is no upper limit
	// here; the image resolution is capped at 2400 later.
	if(resX<72) resX=72;
	if(resY<72) resY=72;

	this.resX=resX;
	this.resY=resY;
}

public void setHWResolution(double res){
	setHWResolution(res,res);
}

public void setCompatibility(String version){
	// A non-numeric text throws NumberFormatException and leaves the old level.
	compatibility=Float.parseFloat(version);
}

public void setStdOut(PrintStream stdout){
	this.stdout=stdout;
}

public void setDownsampleImages(boolean downsample){
	downsampleImages=downsample;
}
public void setImageDownsampleType(String type){
	// Requires a leading slash and at least five characters, so "/None" is the shortest accepted
	// value. The rest of the name is not checked against the listed types.
	if(type.length()<5||!type.startsWith("/"))throw new RuntimeException(
	 "Downsample type must be one of /Average, /Bicubic,"
	 +" /Subsample, or /None!");

	type=type.substring(1);
	imageDownsampleType=new PSName(type);
}

public void setImageCompressionType(String compression){
	// Only the leading slash is checked. "/JPXEncode" also switches the auto-filter strategy to
	// JPEG2000, and anything but "/FlateEncode" counts as lossy.
	if(compression.length()<1||!compression.startsWith("/"))
	 throw new RuntimeException("Compression type must be one of "
	 +"/DCTEncode, /FlateEncode, or /JPXEncode!");

	compression=compression.substring(1);
	imageCompressionType=new PSName(compression);
}

/** Set the quality for the jpeg compression.
 *  @param quality The QFactor used for the jpeg compression; smaller values
 *   give better quality.
 */

public void setJpgQuality(double quality){
	// Stored as given, without the clamping that setJpgQualityPercent applies.
	this.quality=quality;
}

/** Set the quality for the jpeg compression.
 *  @param percent A value between 0 (worst) and 100 (best) is ok.
 */

public void setJpgQualityPercent(double percent){
	// Linear map: 0% gives 2.4, 50% gives 1.2, and 95% gives 0.12, which is raised to 0.15. Any
	// percentage above 93.75 therefore ends at 0.15.
	quality=2.4-0.024*percent;
	if(quality>2.4)quality=2.4;
	else if(quality<0.15)quality=0.15;
}

/** If a font cannot be embedded this triggers an error,
 *  otherwise a warning is used.
 */

public void setFontNotFoundError(){
	// Switches CannotEmbedFontPolicy in the job options from Warning to Error; there is no way to
	// switch it back.
	fontNotFoundError=true;
}

/**
 * Written as PreserveOPIComments true in the next job options file.
 */
public void setPreserveOPIComments(){
	preserveOPIComments=true;
}

/**
 * May return null when the parser reported an error or found no comments.
 */
public DSCParser getDSCParser(){
	parseDSCComments();
	return this.dsc;
}

public PDFRectangle getBoundingBox(){
	parseDSCComments();
	return boundingBox;
}

/**
 * Runs once per instance. HiResBoundingBox is preferred over BoundingBox, and the value must split
 * on single spaces into exactly four numbers. "0 0 612 792" yields a rectangle, while a double
 * space yields five parts and leaves boundingBox null.
 */
private void parseDSCComments(){
	if(dscRead)return;
	dscRead=true;

	dsc=new DSCParser(inputFilePathName);

	if(dsc.getError()!=null||dsc.size()==0)dsc=null;
	if(dsc!=null){
		String bBox=dsc.getValue("HiResBoundingBox");
		if(bBox==null)bBox=dsc.getValue("BoundingBox");
		if(bBox!=null){
			String[] array=bBox.split(" ");
			if(array.length==4)try{
				double llx=Double.parseDouble(array[0]);
				double lly=Double.parseDouble(array[1]);
				double urx=Double.parseDouble(array[2]);
				double ury=Double.parseDouble(array[3]);
				boundingBox=new PDFRectangle(llx,lly,urx,ury);
			}catch(NumberFormatException e){
				// an unparsable bounding box is ignored
			}
		}
	}
}

/** Creates the job options file in the temporary directory from the
 *  current settings.
 *  @return the path of the created file.
 */

private String createJobOptionsFile() throws IOException{
	// These locals shadow the fields. The defaults are rebuilt on every call, and the user
	// dictionaries are joined in near the end.
	PSDict distillerParams=new PSDict();
	PSDict pageDevice=new PSDict();

	distillerParams.put(new PSName("ASCII85EncodePages"),	PSBool.FALSE);
	distillerParams.put(new PSName("AllowTransparency"),	PSBool.TRUE);
	distillerParams.put(new PSName("AutoPositionEPSFiles"),	PSBool.TRUE);
	distillerParams.put(new PSName("AutoRotatePages"),		new PSName("None"));
	distillerParams.put(new PSName("Binding"),				new PSName("Left"));
	distillerParams.put(new PSName("CalGrayProfile"),		new PSString("Gray Gamma 2.2"));
	distillerParams.put(new PSName("CalRGBProfile"),		new PSString(
	 "sRGB IEC61966-2.1"));
	distillerParams.put(new PSName("CalCMYKProfile"),		new PSString(
	 "U.S. Web Coated (SWOP) "
	 +"v2"));
	distillerParams.put(new PSName("sRGBProfile"),			new PSString(
	 "sRGB IEC61966-2.1"));
	distillerParams.put(new PSName("CompatibilityLevel"),	new PSReal(
	 compatibility));
	distillerParams.put(new PSName("CompressObjects"),		new PSName("Tags"));
	distillerParams.put(new PSName("CompressPages"),		PSBool.TRUE);
	// A temporary PDF passes JPEG data through and skips indexed conversion; a final PDF does the
	// opposite.
	distillerParams.put(new PSName("ConvertImagesToIndexed"),
	 PSBool.getConstant(!createTemporaryPDF));
	distillerParams.put(new PSName("PassThroughJPEGImages"),
	 PSBool.getConstant(createTemporaryPDF));
	distillerParams.put(new PSName("CreateJobTicket"),		PSBool.FALSE);
	distillerParams.put(new PSName("DefaultRenderingIntent"),
	 new PSName("Default"));
	distillerParams.put(new PSName("DetectBlends"),			PSBool.FALSE);
	// Curve detection is 0.1 for final PDFs and 0 for temporary ones.
	double detectCurves=0.1;
	if(createTemporaryPDF)detectCurves=0;
	distillerParams.put(new PSName("DetectCurves"),
	 new PSReal(detectCurves));
	distillerParams.put(new PSName("ColorConversionStrategy"),new PSName(
	 "LeaveColorUnchanged"));
	distillerParams.put(new PSName("DoThumbnails"),			PSBool.FALSE);
	distillerParams.put(new PSName("ParseICCProfilesInComments"),PSBool.TRUE);
	distillerParams.put(new PSName("EmbedJobOptions"),		PSBool.FALSE);
	distillerParams.put(new PSName("DSCReportingLevel"),	PSInt.ZERO);
	distillerParams.put(new PSName("EmitDSCWarnings"),		PSBool.FALSE);
	distillerParams.put(new PSName("EndPage"),				new PSInt(-1));
	distillerParams.put(new PSName("ImageMemory"),			new PSInt(1048576));
	distillerParams.put(new PSName("LockDistillerParams"),	PSBool.FALSE);
	distillerParams.put(new PSName("MaxSubsetPct"),			new PSInt(100));
	distillerParams.put(new PSName("Optimize"),				PSBool.FALSE);
	distillerParams.put(new PSName("OPM"),					PSInt.ONE);
	distillerParams.put(new PSName("ParseDSCComments"),		PSBool.TRUE);
	distillerParams.put(new PSName("ParseDSCCommentsForDocInfo"),PSBool.TRUE);
	distillerParams.put(new PSName("PreserveCopyPage"),		PSBool.TRUE);
	distillerParams.put(new PSName("PreserveDICMYKValues"),	PSBool.TRUE);
	distillerParams.put(new PSName("PreserveEPSInfo"),		PSBool.FALSE);
	distillerParams.put(new PSName("PreserveFlatness"),		PSBool.TRUE);
	distillerParams.put(new PSName("PreserveHalftoneInfo"),	PSBool.FALSE);
	distillerParams.put(new PSName("PreserveOPIComments"),
	 PSBool.getConstant(preserveOPIComments));
	distillerParams.put(new PSName("PreserveOverprintSettings"),PSBool.TRUE);
	distillerParams.put(new PSName("StartPage"),			PSInt.ONE);
	distillerParams.put(new PSName("TransferFunctionInfo"),	new PSName("Apply"));
	distillerParams.put(new PSName("UCRandBGInfo"),			new PSName(
	 "Remove"));
	distillerParams.put(new PSName("UsePrologue"),			PSBool.FALSE);
	distillerParams.put(new PSName("ColorSettingsFile"),	new PSString(""));
	PSName cannotEmbedFontPolicy=new PSName("Warning");
	if(fontNotFoundError)cannotEmbedFontPolicy=new PSName("Error");
	distillerParams.put(new PSName("CannotEmbedFontPolicy"),
	 cannotEmbedFontPolicy);

	distillerParams.put(new PSName("EmbedAllFonts"),		PSBool.TRUE);
	distillerParams.put(new PSName("EmbedOpenType"),		PSBool.FALSE);
	distillerParams.put(new PSName("SubsetFonts"),			PSBool.TRUE);

	// AlwaysEmbed holds only its leading boolean. NeverEmbed holds the same boolean followed by
	// the font names below.
	PSArray alwaysEmbed=new PSArray();
	alwaysEmbed.put(PSBool.TRUE);
	distillerParams.put(new PSName("AlwaysEmbed"),			alwaysEmbed);
	PSArray neverEmbed=new PSArray();
	neverEmbed.put(PSBool.TRUE);

	neverEmbed.put(new PSName("Courier-Bold"));
	neverEmbed.put(new PSName("Courier-BoldOblique"));
	neverEmbed.put(new PSName("Courier-Oblique"));
	neverEmbed.put(new PSName("Helvetica"));
	neverEmbed.put(new PSName("Helvetica-Bold"));
	neverEmbed.put(new PSName("Helvetica-BoldOblique"));
	neverEmbed.put(new PSName("Helvetica-Oblique"));
	neverEmbed.put(new PSName("Times-Bold"));
	neverEmbed.put(new PSName("Times-BoldItalic"));
	neverEmbed.put(new PSName("Times-Italic"));
	neverEmbed.put(new PSName("Times-Roman"));
	neverEmbed.put(new PSName("ZapfDingbats"));

	neverEmbed.put(new PSName("AvantGarde-Book"));
	neverEmbed.put(new PSName("AvantGarde-BookOblique"));
	neverEmbed.put(new PSName("AvantGarde-Demi"));
	neverEmbed.put(new PSName("AvantGarde-DemiOblique"));
	neverEmbed.put(new PSName("Bookman-Demi"));
	neverEmbed.put(new PSName("Bookman-DemiItalic"));
	neverEmbed.put(new PSName("Bookman-Light"));
	neverEmbed.put(new PSName("Bookman-LightItalic"));
	neverEmbed.put(new PSName("Helvetica-Narrow"));
	neverEmbed.put(new PSName("Helvetica-Narrow-Bold"));
	neverEmbed.put(new PSName("Helvetica-Narrow-BoldOblique"));
	neverEmbed.put(new PSName("Helvetica-Narrow-Oblique"));
	neverEmbed.put(new PSName("NewCenturySchlbk-Bold"));
	neverEmbed.put(new PSName("NewCenturySchlbk-BoldItalic"));
	neverEmbed.put(new PSName("NewCenturySchlbk-Italic"));
	neverEmbed.put(new PSName("NewCenturySchlbk-Roman"));
	neverEmbed.put(new PSName("Palatino-Bold"));
	neverEmbed.put(new PSName("Palatino-BoldItalic"));
	neverEmbed.put(new PSName("Palatino-Italic"));
	neverEmbed.put(new PSName("Palatino-Roman"));
	neverEmbed.put(new PSName("ZapfChancery-MediumItalic"));

	distillerParams.put(new PSName("NeverEmbed"),			neverEmbed);

	// Example: resolutions of 300.4 and 200 give ceil(300.4) = 301. Zero or less gives 600, and
	// anything above 2400 is capped at 2400.
	int imageRes=(int)Math.ceil(Math.max(resX,resY));
	if(imageRes<=0)imageRes=600;
	else if(imageRes>2400)imageRes=2400;
	else if(imageRes<9)imageRes=9;

	// Only FlateEncode counts as lossless. Cropping needs a final PDF and either lossless
	// compression or quality above 1.0, and auto-filtering is used only for lossy types.
	boolean losslessCompression=imageCompressionType.getName().equals(
	 "FlateEncode");
	boolean cropImages=!createTemporaryPDF&&(losslessCompression||quality>1.0);
	boolean imageAutoFilter=!losslessCompression;

	PSName imageAutoFilterStrategy=new PSName("JPEG");
	if(imageCompressionType.getName().equals("JPXEncode")){
		imageAutoFilterStrategy=new PSName("JPEG2000");
	}

	PSArray imageDictSamples=new PSArray();
	// One array serves as both HSamples and VSamples: 2 1 1 2 for quality of 0.5 or more,
	// otherwise all ones.
	if(quality>=0.5){
		imageDictSamples.add(PSInt.TWO);
		imageDictSamples.add(PSInt.ONE);
		imageDictSamples.add(PSInt.ONE);
		imageDictSamples.add(PSInt.TWO);
	}else{
		imageDictSamples.add(PSInt.ONE);
		imageDictSamples.add(PSInt.ONE);
		imageDictSamples.add(PSInt.ONE);
		imageDictSamples.add(PSInt.ONE);
	}

	// Example: DCTEncode with setJpgQualityPercent(40) gives quality 1.44, so the threshold drops
	// to 1.0 and cropping turns on.
	double downsampleThreshold=1.5;
	if(!losslessCompression&&quality>1)downsampleThreshold=1.0;

	distillerParams.put(new PSName("AntiAliasColorImages"),	PSBool.FALSE);
	distillerParams.put(new PSName("CropColorImages"),
	 PSBool.getConstant(cropImages));
	distillerParams.put(new PSName("ColorImageMinResolutionPolicy"),
	 new PSName("OK"));
	distillerParams.put(new PSName("DownsampleColorImages"),
	 PSBool.getConstant(downsampleImages));
	distillerParams.put(new PSName("ColorImageDownsampleType"),
	 imageDownsampleType);
	distillerParams.put(new PSName("ColorImageResolution"),
	 new PSInt(imageRes));
	distillerParams.put(new PSName("ColorImageDepth"),
	 new PSInt(-1));
	distillerParams.put(new PSName("ColorImageMinDownsampleDepth"),
	 PSInt.ONE);
	distillerParams.put(new PSName("ColorImageDownsampleThreshold"),
	 new PSReal(downsampleThreshold));

	distillerParams.put(new PSName("EncodeColorImages"),	PSBool.TRUE);
	distillerParams.put(new PSName("ColorImageFilter"),		imageCompressionType);
	distillerParams.put(new PSName("AutoFilterColorImages"),
	 PSBool.getConstant(imageAutoFilter));
	distillerParams.put(new PSName("ColorImageAutoFilterStrategy"),
	 imageAutoFilterStrategy);

	// One shared dictionary is used for the color and gray entries, both ACS and non-ACS, so they
	// always get the same QFactor.
	PSDict imageDict=new PSDict();
	imageDict.put(new PSName("QFactor"),					new PSReal(quality));
	imageDict.put(new PSName("HSamples"),					imageDictSamples);
	imageDict.put(new PSName("VSamples"),					imageDictSamples);

	distillerParams.put(new PSName("ColorACSImageDict"),	imageDict);
	distillerParams.put(new PSName("ColorImageDict"),		imageDict);

	PSDict jpeg2000ImageDict=new PSDict();
	jpeg2000ImageDict.put(new PSName("TileWidth"),			new PSInt(256));
	jpeg2000ImageDict.put(new PSName("TileHeight"),
	 new PSInt(256));
	jpeg2000ImageDict.put(new PSName("Quality"),
	 new PSInt(15));

	distillerParams.put(new PSName("JPEG2000ColorACSImageDict"),
	 jpeg2000ImageDict);
	distillerParams.put(new PSName("JPEG2000ColorImageDict"),
	 jpeg2000ImageDict);

	distillerParams.put(new PSName("AntiAliasGrayImages"),	PSBool.FALSE);
	distillerParams.put(new PSName("CropGrayImages"),
	 PSBool.getConstant(cropImages));
	distillerParams.put(new PSName("GrayImageMinResolutionPolicy"),
	 new PSName("OK"));
	distillerParams.put(new PSName("DownsampleGrayImages"),
	 PSBool.getConstant(downsampleImages));
	distillerParams.put(new PSName("GrayImageDownsampleType"),
	 imageDownsampleType);
	distillerParams.put(new PSName("GrayImageResolution"),
	 new PSInt(imageRes));
	distillerParams.put(new PSName("GrayImageDepth"),
	 new PSInt(-1));
	distillerParams.put(new PSName("GrayImageMinDownsampleDepth"),
	 PSInt.TWO);
	distillerParams.put(new PSName("GrayImageDownsampleThreshold"),
	 new PSReal(downsampleThreshold));

	distillerParams.put(new PSName("EncodeGrayImages"),		PSBool.TRUE);
	distillerParams.put(new PSName("GrayImageFilter"),		imageCompressionType);
	distillerParams.put(new PSName("AutoFilterGrayImages"),
	 PSBool.getConstant(imageAutoFilter));
	distillerParams.put(new PSName("GrayImageAutoFilterStrategy"),
	 imageAutoFilterStrategy);

	distillerParams.put(new PSName("GrayACSImageDict"),		imageDict);
	distillerParams.put(new PSName("GrayImageDict"),			imageDict);

	distillerParams.put(new PSName("JPEG2000GrayACSImageDict"),
	 jpeg2000ImageDict);
	distillerParams.put(new PSName("JPEG2000GrayImageDict"),
	 jpeg2000ImageDict);

	distillerParams.put(new PSName("AntiAliasMonoImages"),	PSBool.FALSE);
	// Monochrome cropping depends only on the temporary flag, and monochrome images always use
	// CCITTFax with K -1, whatever compression type is set.
	distillerParams.put(new PSName("CropMonoImages"),		PSBool.getConstant(
	 !createTemporaryPDF));
	distillerParams.put(new PSName("MonoImageMinResolutionPolicy"),
	 new PSName("OK"));
	distillerParams.put(new PSName("DownsampleMonoImages"),	PSBool.getConstant(
	 downsampleImages));
	distillerParams.put(new PSName("MonoImageDownsampleType"),imageDownsampleType);
	distillerParams.put(new PSName("MonoImageResolution"),	new PSInt(imageRes));
	distillerParams.put(new PSName("MonoImageDepth"),		new PSInt(-1));
	distillerParams.put(new PSName("MonoImageDownsampleThreshold"),new PSReal(downsampleThreshold));

	distillerParams.put(new PSName("EncodeMonoImages"),		PSBool.TRUE);
	distillerParams.put(new PSName("MonoImageFilter"),		new PSName(
	 "CCITTFaxEncode"));

	PSDict monoImageDict=new PSDict();
	monoImageDict.put(new PSName("K"),						new PSInt(-1));
	distillerParams.put(new PSName("MonoImageDict"),		monoImageDict);

	distillerParams.put(new PSName("AllowPSXObjects"),		PSBool.TRUE);
	PSArray checkCompliance=new PSArray();
	checkCompliance.add(new PSName("None"));
	distillerParams.put(new PSName("CheckCompliance"),		checkCompliance);
	distillerParams.put(new PSName("PDFX1aCheck"),			PSBool.FALSE);
	distillerParams.put(new PSName("PDFX3Check"),			PSBool.FALSE);
	distillerParams.put(new PSName("PDFXCompliantPDFOnly"),	PSBool.FALSE);
	distillerParams.put(new PSName("PDFXNoTrimBoxError"),	PSBool.TRUE);

	PSArray boxOffset=new PSArray();
	boxOffset.add(new PSReal(0.0));
	boxOffset.add(new PSReal(0.0));
	boxOffset.add(new PSReal(0.0));
	boxOffset.add(new PSReal(0.0));
	distillerParams.put(new PSName("PDFXTrimBoxToMediaBoxOffset"),boxOffset);
	distillerParams.put(new PSName("PDFXSetBleedBoxToMediaBox"),PSBool.TRUE);
	distillerParams.put(new PSName("PDFXBleedBoxToTrimBoxOffset"),boxOffset);
	distillerParams.put(new PSName("PDFXOutputIntentProfile"),new PSString(""));
	distillerParams.put(new PSName("PDFXOutputConditionIdentifier"),new PSString(""));
	distillerParams.put(new PSName("PDFXOutputCondition"),new PSString(""));
	distillerParams.put(new PSName("PDFXRegistryName"),new PSString(""));
	distillerParams.put(new PSName("PDFXTrapped"),new PSName("False"));
	distillerParams.put(new PSName("CreateJDFFile"),		PSBool.FALSE);

	// The raw resX/resY are written here, not the clamped imageRes.
	PSArray resArray=new PSArray();
	resArray.add(new PSReal(resX));
	resArray.add(new PSReal(resY));
	pageDevice.put(new PSName("HWResolution"),resArray);

	// Default page size, kept unless a bounding box with a positive width or height replaces it.
	double pageSizeW=595.27559;
	double pageSizeH=841.88976;
	PDFRectangle boundingBox=null;
	// The DSC bounding box is read only when the user's page device lacks PageSize; otherwise that
	// PageSize is joined in below.
	if(this.pageDevice==null||!this.pageDevice.containsKey(new PSName(
	 "PageSize"))){
		boundingBox=getBoundingBox();
	}
	if(boundingBox!=null){
		double pageWidth=boundingBox.getWidth();
		double pageHeight=boundingBox.getHeight();
		// Example: a box of 0 0 612 792 gives 612.0001 by 792.0001, and 0 0 2 100 gives 3 by
		// 100.0001.
		if(pageWidth>0||pageHeight>0){
			// add a small amount against rounding errors
			pageWidth+=0.0001;
			pageHeight+=0.0001;

			// enforce a minimum page size of 3x3
			if(pageWidth<3)pageWidth=3;
			if(pageHeight<3)pageHeight=3;

			pageSizeW=pageWidth;
			pageSizeH=pageHeight;
		}
	}
	PSArray pageSize=new PSArray();
	pageSize.add(new PSReal(pageSizeW));
	pageSize.add(new PSReal(pageSizeH));
	pageDevice.put(new PSName("PageSize"),pageSize);

	// User settings are joined only after all defaults exist, so they take part in the real-number
	// rewrite below.
	if(this.distillerParams!=null)distillerParams.join(this.distillerParams);
	if(this.pageDevice!=null)pageDevice.join(this.pageDevice);

	// The dictionary is rebuilt so that every PSReal, and DetectCurves whatever its type, is
	// written via PSRealWithDot. A user-supplied DetectCurves therefore has to be a PSNumber, or
	// the cast fails.
	PSDict correctedDistillerParams=new PSDict();
	Enumeration enumeration=distillerParams.keys();
	while(enumeration.hasMoreElements()){
		PSName key=(PSName)enumeration.nextElement();
		PSObject value=distillerParams.get(key);
		if(!(value instanceof PSReal)&&!key.getName().equals("DetectCurves")){
			correctedDistillerParams.put(key,value);
		}else{
			// write real numbers with a decimal point
			correctedDistillerParams.put(key,new PSRealWithDot((PSNumber)value));
		}
	}
	distillerParams=correctedDistillerParams;

	// The file name is fixed within tmpDir, so each call overwrites it. The written layout is the
	// same four-object sequence that setJobOptionsFile accepts.
	String filename=tmpDir+"ArtCom.joboptions";
	File jobFile=new File(filename);
	FileWriter fw=new FileWriter(jobFile);

	fw.write(distillerParams.toString());

	fw.write("\nsetdistillerparams\n");
	fw.write(pageDevice.toString());
	fw.write("\nsetpagedevice\n");
	fw.close();

	return filename;
}

/**
 * Copies only the section from "%!" through "%%EOF". percentFound, exclamationFound and eofFound
 * persist across buffer reads, so a marker split between two reads is still found.
 */
void copyEPSWithoutBinaryHeader(String fromFilename,String toFilename)
 throws IOException{
	FileInputStream fis=new FileInputStream(fromFilename);
	FileOutputStream fos=new FileOutputStream(toFilename);

	byte[] buffer=StreamUtils.getBuffer();
	int count,start;
	int a,b;
	int length;

	// copy %! and everything following it up to and including %%EOF.
	//
	// Algorithm:
	// 1. find %!
	// 2. copy all bytes until %%EOF is found
	// 3. discard remaining bytes

	boolean percentFound=false;
	boolean exclamationFound=false;
	int eofFound=0;

	for(;;){
		length=fis.read(buffer,0,buffer.length);
		// A read returning zero or less ends the copy, even if "%%EOF" was never seen.
		if(length<=0)break;

		count=0;
		start=0;
		for(a=0;a<length;++a){
			b=buffer[a];

			// eofFound counts how many characters of "%%EOF" have matched in a row; any mismatch
			// resets it to 0. count counts copied bytes from start in the current buffer.
			if(exclamationFound){
				switch(eofFound){
				case 0:
					if(b==0x25)eofFound=1;
					break;
				case 1:
					if(b==0x25)eofFound=2;
					else eofFound=0;
					break;
				case 2:
					if(b==0x45)eofFound=3;
					else eofFound=0;
					break;
				case 3:
					if(b==0x4f)eofFound=4;
					else eofFound=0;
					break;
				case 4:
					if(b==0x46)eofFound=5;
					else eofFound=0;
				}

				++count;

				// stop once '%%EOF' has been copied
				if(eofFound>=5)break;
			}else if(percentFound){
				// "%!" is written explicitly and copying of the buffer begins right after it.
				// Example: in "xx%!ab%%EOFzz", "%!" is written, then "ab%%EOF" is copied and "zz"
				// is dropped.
				if(b==0x21){
					exclamationFound=true;
					fos.write(0x25);
					fos.write(0x21);
					start=a+1;
				}else percentFound=false;
			}else if(b==0x25)percentFound=true;
		}
		// Each buffer is written in one call covering start to start+count.
		if(count>0)fos.write(buffer,start,count);
		if(eofFound>=5)break;
	}
	// Hands the buffer back to StreamUtils, paired with the getBuffer call above.
	StreamUtils.freeBuffer(buffer);

	fis.close();
	fos.close();
}

/**
 * Sample run: converts a PostScript file with '+' in its name, using a job options file, and
 * prints any exception instead of rethrowing it.
 */
public static void main(String[] args){
	try{
		Normalizer normalizer=new Normalizer(
		 "/home/user/error/tiger+.ps",
		 "/home/user/out",false);

		normalizer.setJobOptionsFile(
		 "/head/bits/ps/normalizer/Settings/Standard.joboptions");

		normalizer.doIt(null);
	}catch(Exception e){
		System.err.println("Got an exception: "+e);
	}
}

}
