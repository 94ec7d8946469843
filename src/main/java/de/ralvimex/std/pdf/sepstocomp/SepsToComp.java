package de.ralvimex.std.pdf.sepstocomp;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.commandlineapps.PDFMakerApp;
import de.ralvimex.std.pdf.interpreter.PDFColorStateGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;

import java.util.Enumeration;
import java.util.Vector;

/** Merge separations into a composite pdf file.
 * The separations are either the pages of a single input file or a list of separation files.
 *
 * If an input file has a title, then that will be the title of the new file.
 */
public class SepsToComp extends PDFMakerApp {
	private PDF input=null;
	private PDFArray inputFiles=null;
	private PDFArray separationNames;
	private PDFString docTitle;
	private boolean forceSepNames=false;
    
	public SepsToComp(String args[]) {
		super(args);
	}
    
	protected CommandLineParser createCommandLineParser()
	{
		// create the default CommandLineParser
		CommandLineParser clp = super.createCommandLineParser();
		clp.put("input","the separated input pdf",String.class,"");
		clp.put("separations","The list of input separations.  If present overrides the input parameter Example: [(cyan.pdf) (magenta.pdf) (yellow.pdf) ]",String.class,"");
		clp.put("sepnames","The list of separation names. if the separations can't be deduced from the input file(s)",String.class,"[ /Black /Cyan /Magenta /Yellow ]");
		clp.put("forceSepNames","Use the sepNames argument, even if the sepNames can be deduced from the file.");
		return clp;
	}
	protected void parseOptions(CommandLineParser clp,String[] args) throws CommandLineParserException,PDFException
	{
		super.parseOptions(clp,args);
		String inputString=(String)clp.get("input");
		String separationsString=(String)clp.get("separations");
		
		// At least one source is required. When both are given, separations wins and the input
		// file is never opened.
		if (inputString.length() == 0 && separationsString.length() == 0) throw new CommandLineParserException("At least one of input and separations must be specified");
		
		if (separationsString.length() != 0) {
			PDFObject parseResult=PDF.parseObject(separationsString);
			if (!(parseResult instanceof PDFArray)) throw new PDFException("This is not an Array "+separationsString);
			inputFiles=(PDFArray)parseResult;
		} else {
			// Only in this mode is the input file's title read here; in separations mode titles
			// are read per file in createPDF.
			input=new PDF(inputString);
			PDFInfoDictionary info=input.getInfoDictionary();
			if (info.known(PDFName.TITLE)) {
				// Use the input file's title - not the default title
				docTitle=info.getTitle();
			}
		}

		String sepOrderString=(String)clp.get("sepnames");
		PDFObject parseResult=PDF.parseObject(sepOrderString);
		if (!(parseResult instanceof PDFArray)) throw new PDFException("This is not an Array "+sepOrderString);
		separationNames=(PDFArray)parseResult;
		forceSepNames=((Boolean)clp.get("forceSepNames")).booleanValue();
	}	
	private PDFGraphics initOutputPage(PDF pdf,PDFPage outputPage,PDFPage masterPage) throws PDFException {
		// The output page takes the media box of the first input page placed on it.
		outputPage.setMediaBox(masterPage.getMediaBox());
		PDFGraphics g=outputPage.getForegroundGraphics(pdf);

		// Initialize the overprint setting
		PDFExtGState op=new PDFExtGState();
		op.setOP(PDFBoolean.TRUE);
		op.setop(PDFBoolean.TRUE);
		PDFResources r=new PDFResources();
		PDFName gname=r.putResource(PDFName.EXTGSTATE,op);
		g.setGState(r,gname);
		return g;
	}
	private void addSeparation(PDFGraphics g,PDF inputFile,PDFPage inputPage,PDFName sepName) throws PDFException {
		// Saved and restored per separation, so color and state set while replaying one separation
		// do not carry into the next.
		g.gSave();

		// choose the separation color space
		PDFSeparationColorSpace cs;
		if (inputPage.known(PDFName.SEPARATIONINFO)) {
			PDFDictionary separationInfo=inputPage.getSeparationInfo();
			// The supplied name is used when the separation info has no ColorSpace or when
			// forceSepNames is set.
			if (!separationInfo.known(PDFName.COLORSPACE) || forceSepNames ==true) {
				cs=getColorSpace(sepName);
			} else {
				// use the color space of the separation info
				PDFObject csobj=separationInfo.get(PDFName.COLORSPACE);
				PDFColorSpace x=PDFColorSpaceFactory.getInstance(csobj);
				// Throws ClassCastException if the ColorSpace entry does not yield a separation
				// color space.
				cs=(PDFSeparationColorSpace)x;
			}
		} else {
			cs=getColorSpace(sepName);
		}
			
		// connect the page action filter
		PDFResources inputPageResources=inputPage.getResources();
		GrayToSepFilter sepFilter=new GrayToSepFilter(new PDFColorStateGraphics(g,inputPageResources),cs,inputPageResources);
		sepFilter.initDefaultColor();
		
		// process the input page with the filters
		PDFPageAction pa=new de.ralvimex.std.pdf.pageaction.InterpreterAction(sepFilter);
		pa.processPage(inputFile,inputPage);
		g.gRestore(); 
	}
    /**
     * Same fallback as in PDFLangMerge: a tint t maps to t, t, 0, 0 when the name alone does not
     * give a color space.
     */
    private PDFSeparationColorSpace getColorSpace(PDFName sepName) throws PDFInvalidObjectException {
		try {
			return new PDFSeparationColorSpace(sepName);
		} catch (PDFException e) {
			return new PDFSeparationColorSpace(sepName,new PDFFunctionType4("{ dup 0 0 }",1,4));
		}
	}
    /**
     * We can handle separated inputs in two ways. either they are a single file with a page per separation, or they are separate files.
     * In the first case, we check the page separation name or use the separation names and create new composite pages which contain all those
     * separations. In both cases, we check the separation info dictionary (if present) to determine the separation colorspace.
     */
	protected void createPDF() throws PDFException {
		PDF pdf=new PDF();
		// The default is used only when no input had a title. In separations mode the last file
		// with a title overrides earlier ones.
		if (docTitle == null) {
			docTitle=new PDFString("Created from Separations");
		}
		PDFPage outputPage=pdf.getPage(1);
		boolean outputPageInitialized=false;
		Vector openFiles=new Vector();
		PDFGraphics g=null;
		if (inputFiles != null) {
			// Read specified separation input files
			for (int i=0;i < inputFiles.size();i++) {
				PDFObject filename=inputFiles.get(i);
				if (!(filename instanceof PDFString)) throw new PDFException("Not a string: "+filename);
				String fn=((PDFString)filename).getString();

				PDF separationFile=new PDF(fn);
				PDFInfoDictionary info=separationFile.getInfoDictionary();
				if (info.known(PDFName.TITLE)) {
					// Use the input file's title - not the default title
					docTitle=info.getTitle();
				}
				openFiles.addElement(separationFile);
				// Only the first page of each separation file is used. All files are merged onto
				// the single output page.
				PDFPage inputPage=separationFile.getPage(1);				
				if (!outputPageInitialized) {
					g=initOutputPage(pdf,outputPage,inputPage);
					outputPageInitialized=true;
				}
				// Names cycle by file index. With the default [/Black /Cyan /Magenta /Yellow] and
				// five files, the fifth file (i=4) gets /Black again.
				PDFObject sepName=separationNames.get(i % separationNames.size());
				if (!(sepName instanceof PDFName)) throw new PDFException("Not a name: "+sepName);
				
				trace("Merging separation: "+((PDFName)sepName).getString()+" from file "+fn,0);
				addSeparation(g,separationFile,inputPage,(PDFName)sepName);
			}
		} else {
			// Read the pages of the separated input file
			PDFDictionary sepNamesSeen=new PDFDictionary();
			openFiles.addElement(input);
			for (int i=0;i < input.getPageCount(); i++) {
				PDFPage inputPage=input.getPage(i+1);
				PDFName sepName;
				
				// A page's own colorant takes priority unless forceSepNames is set.
				if (inputPage.isSeparation() && !forceSepNames ) {
					sepName=inputPage.getDeviceColorant();
				} else {
					// Use the supplied separationNames to deduce them in order 
					PDFObject sepNameObj=separationNames.get(i % separationNames.size());
					if (!(sepNameObj instanceof PDFName)) throw new PDFException("Not a name: "+sepNameObj);
					sepName=(PDFName)sepNameObj;
				}
				if (sepNamesSeen.known(sepName)) {
					// Break to new page
					sepNamesSeen=new PDFDictionary();
					// The finished page's graphics are closed before the new page is started.
					g.close();
					outputPage=new PDFPage();
					pdf.appendPage(outputPage);
					// The next page placed here sets this page's media box.
					outputPageInitialized=false; // Get the mediabox from the master again
				}
				sepNamesSeen.put(sepName,PDFBoolean.TRUE);
				
				if (!outputPageInitialized) {
					g=initOutputPage(pdf,outputPage,inputPage);
					outputPageInitialized=true;
				}
				trace("Merging separation: "+sepName.getString(),0);
				addSeparation(g,input,inputPage,sepName);
			}
		}
		g.close();
		PDFInfoDictionary info=pdf.getInfoDictionary();
		info.setCreator(new PDFString("$Id: SepsToComp.java,v 1.12 2013-09-27 13:31:47 dev Exp $"));
		info.setTitle(docTitle);
		trace("Writing to file: "+output,0);
		pdf.writeToFile(output);
		trace("Closing inputFiles: ",0);
		// Input files are closed only after the output has been written.
		Enumeration e=openFiles.elements();
		while (e.hasMoreElements()) {
			((PDF)e.nextElement()).close();
		}
		
	}	
	public static void main(String[] args) {
		new SepsToComp(args);
	}
}
