/*
 * Compares two PDF files structurally and turns the result into an exit status: SUCCESS (0) when
 * no difference is found, FAILURE (2) at the first one found. main registers input1, input2 and
 * verbose, then calls doIt. doIt checks, in order, the page count, the catalog output intents, the
 * normalized Trapped entry of the info dictionary and a fixed list of page attributes, page by
 * page. differ walks arrays, dictionaries and streams recursively and falls back to equals for
 * other objects. Info dictionary entries other than Trapped are never compared.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;

public class PDFCompare {
	private static final int SUCCESS=0;
	private static final int FAILURE=2;

	/**
	 * Filename of first input PDF file.
	 */
	protected String		input1		= null;
	/**
	 * Filename of second input PDF file.
	 */
	protected String		input2		= null;
	/**
	 * Verbosity level.
	 */
	protected Integer verbose		= Integer.valueOf(0);

	/**
	 * Copy of verbose taken at the start of doIt; 1 prints the final verdict, 2 also prints the
	 * traversal trace from differ.
	 */
	private int verb;

	/**
	 * Every difference path in doIt returns through here, so the message prints at verbosity 1 or
	 * more and the caller always gets FAILURE.
	 */
	private int reportDifference(String message) {
		if (verb>=1) {
			System.out.println(message);
		}
		return FAILURE;
	}

	/**
	 * Returns true as soon as one difference is found. Identical references, including two nulls,
	 * count as equal, while a null first object against a non-null second counts as different.
	 * ident only indents the verbosity-2 trace.
	 */
	private boolean differ(PDFObject o1, PDFObject o2, String ident) throws PDFException {
		if (o1==o2) {
			return false;
		}
		if (o1==null) {
			return true;
		}
		if (o1 instanceof PDFArray && o2 instanceof PDFArray) {
			PDFArray a1=(PDFArray)o1;
			PDFArray a2=(PDFArray)o2;
			if (verb>=2) {
				System.out.println(ident+"checking array");
			}
			if (a1.size()!=a2.size()) {
				return true;
			}
			for (int i=0; i<a1.size(); i++) {
				PDFObject ao1=a1.get(i);
				PDFObject ao2=a2.get(i);
				if (differ(ao1, ao2, ident+"  ")) {
					return true;
				}
			}
			return false;
		}
		if (o1 instanceof PDFDictionary && o2 instanceof PDFDictionary) {
			PDFDictionary d1=(PDFDictionary)o1;
			PDFDictionary d2=(PDFDictionary)o2;
			if (verb>=2) {
				System.out.println(ident+"checking dict");
			}
			// With equal sizes, walking d1's keys alone covers both dictionaries; each value pair
			// is judged by the recursive call, indented two spaces deeper.
			if (d1.size()!=d2.size()) {
				return true;
			}
			Enumeration e=d1.keys();
			while (e.hasMoreElements()) {
				PDFName key=(PDFName)e.nextElement();
				PDFObject do1=d1.get(key);
				PDFObject do2=d2.get(key);
				if (differ(do1, do2, ident+"  ")) {
					return true;
				}
			}
			return false;
		}
		if (o1 instanceof PDFStream && o2 instanceof PDFStream) {
			PDFStream s1=(PDFStream)o1;
			PDFStream s2=(PDFStream)o2;
			if (verb>=2) {
				System.out.println(ident+"checking stream");
			}
			// A stream matches only if its dictionary matches and the byte arrays returned by
			// getBuffer are equal under Arrays.equals.
			if (differ(s1.getStreamDictionary(), s2.getStreamDictionary(), ident+"  ")) {
				return true;
			}
			else {
				return !Arrays.equals(s1.getBuffer(), s2.getBuffer());
			}
		}
		// Mixed kinds, for example an array against a dictionary, and all scalar objects end here
		// and rely on the first object's own equals.
		return !o1.equals(o2);
	}

	private int doIt() throws PDFException,IOException {
		verb=verbose.intValue();
		PDF pdf1=new PDF(input1);
		PDF pdf2=new PDF(input2);
		int pageCount1=pdf1.getPageCount();
		int pageCount2=pdf2.getPageCount();
		// Checked first because the page loop below indexes both files up to pageCount1.
		if (pageCount1!=pageCount2) {
			return reportDifference("The files differ in the number of pages.");
		}
		PDFCatalog catalog1=pdf1.getCatalog();
		PDFCatalog catalog2=pdf2.getCatalog();
		PDFArray intents1=catalog1.getOutputIntents();
		PDFArray intents2=catalog2.getOutputIntents();
		if (differ(intents1, intents2, "Intents")) {
			return reportDifference("The output intents differ.");
		}
		PDFInfoDictionary info1=pdf1.getInfoDictionary();
		PDFInfoDictionary info2=pdf2.getInfoDictionary();
		PDFName trapped1=info1.getTrappedNormalized();
		PDFName trapped2=info2.getTrappedNormalized();
		if (differ(trapped1, trapped2, "Trapped")) {
			return reportDifference("The files differ in their trapped attribute.");
		}
		for (int pageNumber=1; pageNumber<=pageCount1; pageNumber++) {
			PDFPage page1=pdf1.getPage(pageNumber);
			PDFPage page2=pdf2.getPage(pageNumber);
			// Only these keys are compared on each page; page keys outside this list are not
			// looked at.
			String pageAttributes[]={"Resources", "MediaBox", "CropBox", "BleedBox", "TrimBox", "ArtBox",
					"BoxColorInfo", "Contents", "Rotate", "Group", "Thumb", "B", "Dur", "Trans", "Annots",
					"AA", "PieceInfo", "StructParents", "PZ", "SeparationInfo", "Tabs",
					"TemplateInstantiated", "PreSteps", "UserUnit", "VP"};
			for (int i=0; i<pageAttributes.length; i++) {
				PDFName att=new PDFName(pageAttributes[i]);
				PDFObject o1=page1.get(att);
				PDFObject o2=page2.get(att);
				// The ident string prefixes the verbosity-2 trace with the page number and
				// attribute name.
				if (differ(o1, o2, "page "+pageNumber+", "+att+": ")) {
					return reportDifference("On page "+pageNumber+" the attribute "+att+" differs.");
				}
			}
		}
		if (verb>=1) {
			System.out.println("No differences found.");
		}
		return SUCCESS;
	}

	public static void main(String[] args) {
		PDFAppErrorDisplayDevice.initErrorManager(args, "PDFCompare");
		final PDFCompare instance = new PDFCompare();

		CommandLineParser clp=new CommandLineParser();
		clp.setUsageText("This program checks if two PDF files have identical content.\n"
				+"It is meant to be used to compare files which have been created\n"
				+"using the same tools with the same options.\n"
				+"In theory such files should differ only in some small spots,\n"
				+"like timestamps, logged temporary filenames, and random identifiers.\n"
				+"Such differences are ignored by this program.\n"
				+"Other differences may cause this program to report that the files\n"
				+"differ, even when they create identical output.\n"
				+"If the content is identical, the exit code is 0.\n"
				+"If the files differ, the exit code is 2.\n"
				+"If an error occurs, the exit code is 1, and an error message\n"
				+"will be written to stderr.");
		clp.put("input1",
				"Name of the first input file.",
				String.class);
		clp.put("input2",
				"Name of the second input file.",
				String.class);
		clp.put("verbose",
				"A number specifying how much information about the processing\n"
				+"should be written to stdout:\n"
				+"0: Silent: no output to stdout\n"
				+"1: Little output, including the final result of the check\n"
				+"2: A lot of processing information, mainly for debugging\n",
				Integer.class);

		// The option names match the setters setInput1, setInput2 and setVerbose below.
		BeanCLParser.parseOptions(instance, args, clp);
		
		ArtCom.createAndUseTempSubDir("PDFCompare", instance, false);

		// System.exit is called inside the try, so the exit status is the compare result; any
		// exception or error from doIt goes to ErrorManager with FATAL_EXIT instead.
		try {
			int result = instance.doIt();
			System.exit(result);
		}
		catch (Throwable t) {
			ErrorManager.showError(
					"PDFCompare ('"+instance.input1+"','"+instance.input2+"') failed: "+t.getMessage(),
					ErrorManager.FATAL_EXIT,
					t);
		}
	}
	
	/**
	 * @return the input1
	 */
	public String getInput1() {
		return input1;
	}

	/**
	 * @param pdfInput1 the input1 to set
	 */
	public void setInput1(String pdfInput1) {
		this.input1 = pdfInput1;
	}

	/**
	 * @return the input2
	 */
	public String getInput2() {
		return input2;
	}

	/**
	 * @param pdfInput2 the input2 to set
	 */
	public void setInput2(String pdfInput2) {
		this.input2 = pdfInput2;
	}

	/**
	 * @return the verbose
	 */
	public Integer getVerbose() {
		return verbose;
	}

	/**
	 * @param verbose the verbose to set
	 */
	public void setVerbose(Integer verbose) {
		this.verbose = verbose;
	}
}
