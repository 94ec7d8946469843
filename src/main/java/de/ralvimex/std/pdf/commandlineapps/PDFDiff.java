/*
 * Compares one page from each of two PDF files object by object and reports the differences. Each
 * page is interpreted into a list of graphic objects, and both lists are walked in step. At a
 * mismatch, the nearer reappearance of the current object in the other list decides whether a run
 * counts as removed from A or inserted in B. Matching objects whose lower-left corners differ are
 * reported as shifted. The text report goes to standard error. Removed objects are painted on page
 * 1 and added objects on page 2 of a new PDF written to the output path.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.PrintStreamDisplayDevice;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.graphicobjects.GObjectStateGraphics;
import de.ralvimex.std.pdf.graphicobjects.GObjectTreeGraphics;
import de.ralvimex.std.pdf.graphicobjects.PDFCompositeGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFGraphicObject;
import de.ralvimex.std.pdf.graphicobjects.PDFPath;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.pageaction.InterpreterAction;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;
import de.ralvimex.std.util.ACStringBuilder;

/**
 * Compare two pdf files visually
 */
public class PDFDiff
{
	/**
	 * Holds the larger of the two input versions and is read by the DiffResult constructor, so
	 * doIt must set it first.
	 */
	private PDFName inputFileVersion;
	/**
	 * An inner class, so it reads inputFileVersion and output from the enclosing PDFDiff. Both
	 * result pages share one media box.
	 */
	public class DiffResult
	{
		private PDF diffResult;
		private PDFGraphics removeGraphics;
		private PDFGraphics addedGraphics;
		public DiffResult(PDFRectangle pageSize,PDFResources resA,PDFResources resB)
		{
		  try
			{
		  	// background
		  	diffResult=new PDF();
		  	diffResult.setVersion(inputFileVersion);
		  	// Uses page 1 of the freshly created PDF as the page for removed objects; an
		  	// IndexOutOfBoundsException is reported as an unknown page.
		  	PDFPage backgroundPage=diffResult.getPage(1);
				backgroundPage.setMediaBox(pageSize);
				PDFPage diffPage=new PDFPage();
				diffResult.appendPage(diffPage);
				diffPage.setMediaBox(pageSize);
				// Removed objects come from A and added objects from B, so each graphics object
				// gets the resources of its source page.
				removeGraphics=new GObjectStateGraphics(backgroundPage.getForegroundGraphics(diffResult),resA);
				addedGraphics=new GObjectStateGraphics(diffPage.getForegroundGraphics(diffResult),resB);
			}
		  catch (IndexOutOfBoundsException ibe)
		  {
		  	ErrorManager.showError("unknown page", ErrorManager.FATAL_EXIT,ibe);
		  }
		  catch (PDFInvalidObjectException iobe)
			{
		  	ErrorManager.showError("can not create diff result", ErrorManager.FATAL_EXIT,iobe);
			}
		  catch (PDFException pdfe)
			{
		  	ErrorManager.showError("can not create diff result", ErrorManager.FATAL_EXIT,pdfe);
			}
		}
		public void addRemovedGObject(PDFGraphicObject gObj)
		{
			try
			{
				paintGObject(removeGraphics,gObj);
			}
			catch(PDFException pe)
			{
				ErrorManager.showError("can not paint removed object", ErrorManager.FATAL_EXIT,pe);
			}
		}
		public void addAddedGObject(PDFGraphicObject gObj)
		{
			try
			{
				paintGObject(addedGraphics,gObj);
			}
			catch(PDFException pe)
			{
				ErrorManager.showError("can not paint added object", ErrorManager.FATAL_EXIT,pe);
			}
		}
		/**
		 * Call once, after all objects are painted: both graphics are closed before the file is
		 * written to output.
		 */
		public void close()
		{
			try
			{
				removeGraphics.close();
				addedGraphics.close();
				diffResult.setProducer("PDFDiff");
				diffResult.writeToFile(output);
			}
			catch(PDFException pe)
			{
				ErrorManager.showError("can not write diff result", ErrorManager.FATAL_EXIT,pe);
			}
		}
	}
	/**
	 * main 
	 */
	public static void main(String[] argv)
	{
		PDFAppErrorDisplayDevice.initErrorManager(argv,"PDFDiff");
		// Only options are parsed: the files and pages come in through the bean setters, not
		// through a file list.
		ErrorManager.addErrorDisplayDevice(new PrintStreamDisplayDevice());
		
		PDFDiff dif=new PDFDiff();
		BeanCLParser.parseOptions(dif,argv);
		try
		{
			dif.doIt();
		}
		catch (Throwable tw)
		{
			ErrorManager.showError("PDFDiff failed:" + tw.getMessage(),
					      ErrorManager.FATAL_EXIT,tw);
		}
	}
	
	/**
	 * Create a PDFCompositeGObject using a PDFGraphics
	 * @param pdf
	 * @param pageNum
	 * @return
	 * @throws PDFException
	 */
	private PDFCompositeGObject getDisplayList(PDF  pdf, String fileName, int pageNum) 
	                           throws PDFException
	{
		// pageNum is 1-based; a page past the end raises a PDFException naming the file.
		if (pdf.getPageCount()>=pageNum)
		{
			// create the display list
			PDFPage page=pdf.getPage(pageNum);
			// The interpreter runs the page content into the tree graphics, which is closed before
			// its composite is taken.
			GObjectTreeGraphics tg=new GObjectTreeGraphics(page.getResources());
			PDFPageAction pa=new InterpreterAction(tg);
			pa.processPage(pdf,page);
			tg.close();
			return tg.getComposite();
		}
		else
		{
			throw new PDFException(fileName + " has no page number "+ pageNum);
		}
	}
	
	/**
	 * Absolute tolerance with a strict less-than: 1.0 and 1.01 count as equal, but 1.0 and 1.03 do
	 * not.
	 */
	private static boolean eqEpsilon(double a, double b)
	{
		double epsDiff=0.02;
		return (Math.abs(b-a)<epsDiff);
	}
	/**
	 * Equality needs identical toString output plus width and height within tolerance. For two
	 * paths it also needs the same fill, stroke and clip flags and, when filled, equal fill
	 * colours. Position is not compared, so a moved object still matches and is caught by
	 * checkShift.
	 */
	private static boolean gobjEqual(PDFGraphicObject gobjA,
			                             PDFGraphicObject gobjB)
	                                   throws PDFException
	{
		if (gobjA.toString().equals(gobjB.toString()))
		{
			PDFRectangle bboxA=gobjA.getBoundingBox();
			PDFRectangle bboxB=gobjB.getBoundingBox();
			if (!eqEpsilon(bboxA.getHeight(),bboxB.getHeight()))
			{
				return false;
			}
			if (!eqEpsilon(bboxA.getWidth(),bboxB.getWidth()))
			{
				return false;
			}
			if ((gobjA instanceof PDFPath)&&(gobjB instanceof PDFPath))
			{
				PDFPath pathA=(PDFPath) gobjA;
				PDFPath pathB=(PDFPath) gobjB;
				if (pathA.isFill()!=pathB.isFill())
				{
					return false;
				}
				if (pathA.isStroke()!=pathB.isStroke())
				{
					return false;
				}
				if (pathA.isClip()!=pathB.isClip())
				{
					return false;
				}
				if (pathA.isFill())
				{
					if (!pathA.getFillColor().equals(pathB.getFillColor()))
					{
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * True when both lower-left coordinates agree within tolerance; callers report a shift on
	 * false.
	 */
	private static boolean checkShift(PDFGraphicObject gobjA,
			                              PDFGraphicObject gobjB)
	                                    throws PDFException
	{
		PDFRectangle bboxA=gobjA.getBoundingBox();
		PDFRectangle bboxB=gobjB.getBoundingBox();
		if (!eqEpsilon(bboxA.getLowerLeftX().getDouble(),
				           bboxB.getLowerLeftX().getDouble()))
		{
			return false;
		}
		if (!eqEpsilon(bboxA.getLowerLeftY().getDouble(),
				           bboxB.getLowerLeftY().getDouble()))
		{
			return false;
		}
		return true;
	}
	/**
	 * Gives A minus B for x and y, joined by '/'. For example, lower-left corners (100,50) in A
	 * and (90,50) in B give 10 and 0.
	 */
	private static String getShift(PDFGraphicObject gobjA,
	                               PDFGraphicObject gobjB)
	         throws PDFException
	{
		ACStringBuilder rstr=new ACStringBuilder();
		PDFRectangle bboxA=gobjA.getBoundingBox();
		PDFRectangle bboxB=gobjB.getBoundingBox();
		rstr.append(bboxA.getLowerLeftX().getDouble()-
				        bboxB.getLowerLeftX().getDouble());
		rstr.append('/');
		rstr.append(bboxA.getLowerLeftY().getDouble()-
        bboxB.getLowerLeftY().getDouble());
		return rstr.toString();
	}
	/**
	 * trivial : just search the next matching object
	 * @param toMatch
	 * @param list
	 * @param startIndex
	 * @return
	 * @throws PDFException
	 */
	private static int getNextMatch(PDFGraphicObject toMatch, 
			                            PDFCompositeGObject list,
			                            int startIndex)
	                             throws PDFException
  {
		// Returns the first index at or after startIndex whose object matches toMatch, or
		// list.size() when none does; callers treat size as not found.
		int i=startIndex;
		while (i<list.size())
    {
			PDFGraphicObject currentObject=list.get(i);
			if (gobjEqual(toMatch,currentObject))
			{
				return i;
			}
			i++;
		}
		return i;
	}
	
	/**
	 * paint a graphic object
	 * @param g
	 * @param gobj
	 * @throws PDFException
	 */
	private static void paintGObject(PDFGraphics g, PDFGraphicObject gobj)
								throws PDFException
	{
		// The object's graphics state is set into g before painting, so it is drawn with its own
		// state.
		gobj.getGState().setInGraphicsRecursive(g);
		gobj.paint(g);
	}
	
	/**
	 * The range is inclusive and gives an empty string when stopIndex < startIndex. Each object
	 * becomes a prefixed line and is also painted on the added or removed page, depending on
	 * isNew.
	 */
	private static String dumpRegion(PDFCompositeGObject list,
			                             String prefix,
			                             int startIndex,int stopIndex,
			                             DiffResult diffResult,
			                             boolean isNew)
	                           throws PDFException
	{
		ACStringBuilder rstr=new ACStringBuilder();
		for (int i=startIndex;i<=stopIndex;i++)
		{
			rstr.append(prefix);
			rstr.append(list.get(i).toString());
			if (isNew)
			{
				diffResult.addAddedGObject(list.get(i));
			}
			else
			{
				diffResult.addRemovedGObject(list.get(i));
			}
			rstr.append('\n');
		}
		return rstr.toString();
	}
	/**
	 * really doIt : compare the two pages and report the differences
	 *
	 */
	public void doIt() throws PDFException
	{
		PDF pdfA=new PDF(pdfFileA);
		PDF pdfB=new PDF(pdfFileB);
		// determine the newest version
		inputFileVersion=pdfA.getVersion();
		// Case-insensitive string comparison of the version names, e.g. "1.7" wins over "1.4".
		if (pdfB.getVersion().getString().compareToIgnoreCase(inputFileVersion.getString())>0)
		{
			inputFileVersion=pdfB.getVersion();
		}
		
		// create a list of gobjects
		PDFCompositeGObject listA=getDisplayList(pdfA, pdfFileA, pageNumA);
		PDFCompositeGObject listB=getDisplayList(pdfB, pdfFileB, pageNumB);
		
		PDFPage   pageA=pdfA.getPage(pageNumA);
		PDFPage   pageB=pdfB.getPage(pageNumB);
		
		// The MediaBox of page A sizes both result pages.
		DiffResult diffResult=new DiffResult(pdfA.getPage(pageNumA).getMediaBox(),
				pageA.getResources(),
				pageB.getResources());
		// compare
		int iA=0;
		int iB=0;
		while ((iA<listA.size())&&(iB<listB.size()))
		{
			PDFGraphicObject gobjA=listA.get(iA);
			PDFGraphicObject gobjB=listB.get(iB);
			if (!gobjEqual(gobjA, gobjB))
			{
				// not equal : search next equal
				int nextA=getNextMatch(gobjB,listA,iA);
				int nextB=getNextMatch(gobjA,listB,iB);
				// Neither object appears later in the other list, so the pair is reported as one
				// change and both indexes step by one.
				if ((nextA==listA.size())&&(nextB==listB.size()))
				{
					// no way out : the objects differ
					// no succeeding objects are big enough to match
					// in both lists
					System.err.println("Objects differ: "+ gobjA + " / "+ gobjB);
					diffResult.addAddedGObject(gobjB);
					diffResult.addRemovedGObject(gobjA);
				}
				else
				{
					// which is shorter ? (that's the one best found by the other list)
					if ((nextB==listB.size())||((nextA<listA.size())&&((nextA-iA)<(nextB-iB))))
					{
						System.err.println((nextA-iA)+" objects removed from "+pdfFileA);
						System.err.println(dumpRegion(listA,"-",iA,nextA-1,diffResult,false));
						iA=nextA;
					}
					else
					{
						System.err.println((nextB-iB)+" objects inserted in "+pdfFileB);
						System.err.println(dumpRegion(listB,"+",iB,nextB-1,diffResult,true));
						iB=nextB;
					}
					if ((iA==listA.size())||(iB==listB.size()))
					{
						break;
					}
					// After the skip, the current pair was found by getNextMatch and should match.
					// Only the shift is checked, and the iA++/iB++ below steps past this pair.
					gobjA=listA.get(iA);
					gobjB=listB.get(iB);
					if (gobjEqual(gobjA, gobjB))
					{
						if (!checkShift(gobjA, gobjB))
						{
							// same object but shifted
							System.err.println("This object is shifted: "+ gobjA+" "+getShift(gobjA,gobjB));
						}
					}
					else
					{
						throw new PDFException("Assertion failed A=B");
					}
				}
			}
			else
			{
				if (!checkShift(gobjA, gobjB))
				{
					// same object but shifted
					System.err.println("This object is shifted: "+ gobjA+" "+getShift(gobjA,gobjB));
				}
			}
			iA++;
			iB++;
		}
		// Whatever is left in either list after the other ends is reported as removed or inserted.
		if (iA<listA.size())
		{
			System.err.println((listA.size()-iA)+" objects removed from "+pdfFileA);
			System.err.println(dumpRegion(listA,"-",iA,listA.size()-1,diffResult,false));
			
		}
		if (iB<listB.size())
		{
			System.err.println((listB.size()-iB)+" objects inserted in "+pdfFileB);
			System.err.println(dumpRegion(listB,"+",iB,listB.size()-1,diffResult,true));
		}
		// The result is written before the inputs are closed.
		diffResult.close();
		pdfA.close();
		pdfB.close();
	}
	
	/**
	 * 1-based page numbers; both default to the first page.
	 */
	private int pageNumA=1;
	private int pageNumB=1;
	/**
	 * @return Returns the pdfFileA.
	 */
	public String getPdfFileA()
	{
		return pdfFileA;
	}
	/**
	 * @param pdfFileA The pdfFileA to set.
	 */
	public void setPdfFileA(String pdfFileA)
	{
		// Must be set before doIt, which opens this path.
		this.pdfFileA=pdfFileA;
	}
	/**
	 * @return Returns the pdfFileB.
	 */
	public String getPdfFileB()
	{
		return pdfFileB;
	}
	/**
	 * @param pdfFileB The pdfFileB to set.
	 */
	public void setPdfFileB(String pdfFileB)
	{
		this.pdfFileB=pdfFileB;
	}
	/**
	 * @return Returns the pageNumA.
	 */
	public int getPageNumA()
	{
		return pageNumA;
	}
	/**
	 * @param pageNumA The pageNumA to set.
	 */
	public void setPageNumA(int pageNumA)
	{
		this.pageNumA=pageNumA;
	}
	/**
	 * @return Returns the pageNumB.
	 */
	public int getPageNumB()
	{
		return pageNumB;
	}
	/**
	 * @param pageNumB The pageNumB to set.
	 */
	public void setPageNumB(int pageNumB)
	{
		this.pageNumB=pageNumB;
	}
	/**
	 * @return Returns the output.
	 */
	public String getOutput()
	{
		return output;
	}
	/**
	 * @param output The file the diff result is written to.
	 */
	public void setOutput(String output)
	{
		this.output=output;
	}
  // private variables for bean properties
	private String pdfFileB;
	private String pdfFileA;
	/**
	 * Used when no output option is given.
	 */
	private String output="/projects/tmp/PDFDiffResult.pdf";
}
