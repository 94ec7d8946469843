/*
 * Copies the drawing content of PDF pages onto an output page's graphics through a CTM-tracking
 * filter graphics. If the blend mode is null or Normal, the page's pattern matrices are multiplied
 * by the current CTM and a PDFCopyInterpreter is built on those resources. The page's content
 * streams then come back through processContentStream, which decodes each one and runs it through
 * that interpreter. For any other blend mode, the page is wrapped as a form XObject inside a
 * transparency group and drawn under a graphics state with that blend mode. The bitmap variants
 * rip a PDF file to an ATF raster, convert it to a one-page PDF and impose that page; pageRip,
 * imposePageAsBitmap(String,int) and deleteACkFile split this into separate steps.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.artripx.ArtRipXProfile;
import de.ralvimex.artripx.ArtRipXUtils;
import de.ralvimex.rip.RipParameter;
import de.ralvimex.rip.RipParameterDict;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.commandlineapps.PDFApp;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.cttopdf.CTToPDF;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.ContentStreamProcessor;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PatternDict;
import de.ralvimex.std.pdf.objects.ShadingPatternDict;
import de.ralvimex.std.pdf.objects.TilingPatternDict;
import de.ralvimex.std.pdf.objects.TransparencyGroup;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSReal;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.io.File;
import java.util.Enumeration;

/**
 * A content generator that imposes the content of PDF pages onto
 * the graphics of an output page.
 */

public class PageImposeFilter extends ContentGenerator 
			      implements ContentStreamProcessor {

	/**
	 * Kept with its concrete type so imposePage can read the current CTM for pattern correction.
	 */
	private CTMFilterGraphics ctmGraphics;
	
	/**
	 * Replaced on each normal-mode imposePage before content is processed; processContentStream
	 * uses it, so it must be set before any content stream arrives.
	 */
	private PDFInterpreter interpreter;

	public PageImposeFilter(CTMFilterGraphics graphics, PDFResources pageResources ) throws PDFException{
		super( graphics, pageResources );
		this.ctmGraphics = graphics;
	}

	/**
	 * Draws into the output page's foreground graphics, with no page resources of its own.
	 */
	public PageImposeFilter(PDF outputDocument, PDFPage outputPage) throws PDFException
	{
		this(
			new CTMFilterGraphics(outputPage.getForegroundGraphics(outputDocument), null),
			null
		);
	}
	
	/**
	 * Same as passing no blend mode, so the page goes through the copy path.
	 */
	public void imposePage( PDF pdf, PDFPage page ) throws PDFException {
		imposePage(pdf, page, null);
	}

	public void imposePage(PDF pdf, PDFPage page, PDFName blendMode) throws PDFException {
		// Only a blend mode other than Normal needs the page isolated as a form; null or Normal
		// copies the content stream by stream.
		if (blendMode != null && !blendMode.equals(PDFName.NORMAL)) {
			//convert page to a form xobject
			XObject xobject = page.convertToFormXObject();
			
			// A fresh resource dictionary holding only this form, so the name returned by
			// putResource is looked up in it and not in the output page's resources.
			PDFResources resources = new PDFResources();
			PDFFormXObject formXObject = (PDFFormXObject) xobject.getXObject();

			//if the Group entry is not set then we force a transparency group
			//to be sure that the blend mode takes effect
			if (!formXObject.containsKey(PDFName.GROUP)) {
				TransparencyGroup group = new TransparencyGroup();
				group.setCS(PDFBaseColorSpace.DEVICECMYK);
				group.setI(PDFBoolean.TRUE);
				group.setK(PDFBoolean.FALSE);

				//set the group dictionary onto the form
				formXObject.put(PDFName.GROUP, group);
			}
			
			// The save/restore pair keeps the blend mode from applying to anything drawn after
			// this page.
			gSave();

			//create a blend mode graphics state dictionary
			PDFExtGState gs = new PDFExtGState();
			gs.setBM(blendMode);

			//set the graphics state
			setGState(gs);

			//place the form xobject
			PDFName formName = resources.putResource(PDFName.XOBJECT, formXObject);
			doXObject(resources, formName);

			gRestore();
		} else {
			// correct the patterns, they need a different matrix
			
			PDFResources correctedPattern = correctPattern(page.getResources(), ctmGraphics.getCTM());
			// Built per page because each page has its own resources; the pattern-corrected copy
			// serves as both resource arguments.
			interpreter = new PDFCopyInterpreter( correctedPattern, correctedPattern, this );
			// The generator's own resources stay the page's uncorrected ones.
			pageResources = page.getResources();
			// Calls back into processContentStream for the page's content.
			page.processContent(pdf, this);
		}
	}


	/**
	 * Procedure wrapper to rip a PDF-file as a bitmap and impose the
	 * result to the page that has been drawn so far.
	 */
	public void imposePageAsBitmap( File pdfFileName, Resolution res )
				        throws PDFException {
		// Base temp name; the rip output for page 1 is expected at this name plus ".1.atf".
		File tempName = ArtCom.getTempFile( "imposePageAsBitmap", pdfFileName, false );
		File tempATF = new File( tempName.toString() + ".1.atf" );
		File tempPDF = ArtCom.getTempFile( "pdf", pdfFileName, false );

		ArtRipXProfile profile = new ArtRipXProfile();
		RipParameterDict parameterDict = profile.getRipParameterDict();
		
		// Resolution is given per inch on both axes, e.g. 300 per inch becomes the array [300
		// 300].
		RipParameter resolution = parameterDict.getParameter("HWResolution");
		PSArray psResolution = new PSArray();
		psResolution.add( new PSReal( res.getValue( DistanceUnit.INCH ) ) );
		psResolution.add( new PSReal( res.getValue( DistanceUnit.INCH ) ) );
		resolution.setValue( psResolution );

		RipParameter outputFormat = parameterDict.getParameter("OutputFormatCT");
		outputFormat.setValue( new PSString( "atf" ) );
		
		RipParameter outputFileName = parameterDict.getParameter("OutputFileNameCT");
		// File name and parent directory are set as separate parameters, so the output lands next
		// to tempName.
		outputFileName.setValue( new PSString( tempName.getName() ) );

		RipParameter outputPathCT = parameterDict.getParameter("OutputPathCT");
		outputPathCT.setValue( new PSString( tempName.getParent() ) );

		RipParameter antialiasing = parameterDict.getParameter("Antialiasing");
		antialiasing.setValue( PSBool.TRUE );

		ArtRipXUtils.getDefaultArtRipXUtils().ripFilesDirect( profile,  new File[] { pdfFileName }, false );
		
		PDFApp.setTestSuite(true);
		ArtCom.neverDeleteTempFiles(true);

		// Converts the raster into a PDF at tempPDF, whose first page is then imposed with the
		// normal blend mode.
		new CTToPDF( new String[] { "-ct", tempATF.toString(), "-output", tempPDF.toString() } );
		
		PDF pdf = new PDF( tempPDF.toString() );
		PDFPage pdfPage = pdf.getPage( 1 );
		imposePage( pdf, pdfPage );
		pdf.close();
		tempATF.delete();
		File tempACk = new File( tempName.toString() + ".1.ACk" );
		tempACk.delete();
	}
	
	/**
	 * Runs the same rip setup as imposePageAsBitmap(File, Resolution) but stops after the rip and
	 * returns the base temp path. Later calls to imposePageAsBitmap(String,int) and deleteACkFile
	 * use that path.
	 */
	public String pageRip( File pdfFileName, Resolution res )
				        throws PDFException {
		File tempName = ArtCom.getTempFile( "imposePageAsBitmap", pdfFileName, false );

		ArtRipXProfile profile = new ArtRipXProfile();
		RipParameterDict parameterDict = profile.getRipParameterDict();
		
		RipParameter resolution = parameterDict.getParameter("HWResolution");
		PSArray psResolution = new PSArray();
		psResolution.add( new PSReal( res.getValue( DistanceUnit.INCH ) ) );
		psResolution.add( new PSReal( res.getValue( DistanceUnit.INCH ) ) );
		resolution.setValue( psResolution );

		RipParameter outputFormat = parameterDict.getParameter("OutputFormatCT");
		outputFormat.setValue( new PSString( "atf" ) );
		
		RipParameter outputFileName = parameterDict.getParameter("OutputFileNameCT");
		outputFileName.setValue( new PSString( tempName.getName() ) );

		RipParameter outputPathCT = parameterDict.getParameter("OutputPathCT");
		outputPathCT.setValue( new PSString( tempName.getParent() ) );

		RipParameter antialiasing = parameterDict.getParameter("Antialiasing");
		antialiasing.setValue( PSBool.TRUE );

		ArtRipXUtils.getDefaultArtRipXUtils().ripFilesDirect( profile,  new File[] { pdfFileName }, false );
		
		PDFApp.setTestSuite(true);
		ArtCom.neverDeleteTempFiles(true);
		return tempName.toString();
	}
	public void imposePageAsBitmap( String dsnRipped, int pageNumber )
				        throws PDFException {

		String pageNo = String.valueOf(pageNumber);
		// Page number selects the raster file, e.g. page 3 reads dsnRipped + ".3.atf".
		String ext = "." + pageNo + ".atf";

		File tempATF = new File( dsnRipped + ext );
		File tempPDF = ArtCom.getTempFile( "pdf", dsnRipped, false );

		CTToPDF ctToPDF = new CTToPDF( new String[] 
		                               { "-ct", tempATF.toString(), "-output", tempPDF.toString() } );
		
		// A failed conversion throws before any page is opened, so nothing is imposed.
		if( ! ctToPDF.isSuccess() ) {
			throw new PDFException("Failed to convert CT to PDF.");
		}
		
		PDF pdf = new PDF( tempPDF.toString() );
		PDFPage pdfPage = pdf.getPage( 1 );
		imposePage( pdf, pdfPage );
		pdf.close();
		tempATF.delete();

	}
	
	/**
	 * Only the page-1 file is removed, whatever pages were imposed.
	 */
	public void deleteACkFile( String tempDsn) {
		File tempACk = new File( tempDsn + ".1.ACk" );
		tempACk.delete();
	}

	/**
	 * Returns new resources whose pattern dictionary holds tiling and shading patterns rebuilt
	 * with their matrix multiplied by correctionM. Other pattern entries keep what the copied
	 * dictionary holds.
	 */
	public static PDFResources correctPattern( PDFResources inResources, PDFMatrix correctionM )
					throws PDFException {
		PDFResources outResources = new PDFResources( inResources );
		PDFDictionary patternDict = inResources.getPatternDict();
		// With no pattern dictionary, the loop does nothing, but the result still gets an empty
		// pattern dictionary.
		if( patternDict == null ) patternDict = new PDFDictionary();
		PDFDictionary newPatternDict = new PDFDictionary( patternDict );
		outResources.setPatternDict(newPatternDict);
		Enumeration enumeration = patternDict.keys();
		while( enumeration.hasMoreElements() ) {
			PDFName key = (PDFName) enumeration.nextElement();
			PatternDict pattern = inResources.getPattern(key);
			if( pattern instanceof TilingPatternDict ) {
				TilingPatternDict tilingPattern = TilingPatternDict.getInstance(pattern);
				tilingPattern = new TilingPatternDict( tilingPattern );
				// Pattern matrix times correctionM, so the pattern's space follows the CTM under
				// which the copied content is drawn.
				tilingPattern.setMatrix( tilingPattern.getMatrix().mult( correctionM ) );
				newPatternDict.put( key, tilingPattern );
			} else if( pattern instanceof ShadingPatternDict ) {
				ShadingPatternDict shadingPattern = ShadingPatternDict.getInstance((PDFObject) pattern);
				shadingPattern = new ShadingPatternDict( shadingPattern );
				shadingPattern.setMatrix( shadingPattern.getMatrix().mult( correctionM ) );
				newPatternDict.put( key, shadingPattern );
			}
		}
		return outResources;
	}

	//------------------------------------------------------------------
	// ContentStreamProcessor Methods
	//------------------------------------------------------------------

	@Override
	public PDFStream processContentStream(PDFStream content)
						 throws PDFException {

		try {
			// The decoded stream is freed only if decoding produced a new object, so the caller's
			// stream is never freed here.
			PDFStream decoded = content.decode(true);
			interpreter.exec(decoded);

			if(decoded != content)
				decoded.free();

			return null;

		} catch( Exception e ) {

			// Any failure, not only PDFException, is rethrown as a PDFException with the cause
			// attached.
			PDFException pe = new PDFException("Mapping of content stream failed: " + e);
			pe.addOriginalException(e);
			throw pe;
		}
	}
}
