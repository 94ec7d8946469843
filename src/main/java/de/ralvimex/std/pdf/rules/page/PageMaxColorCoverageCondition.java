/*
 * Decides whether a page's highest colour coverage exceeds a configured threshold. matches squares
 * the minimum side length in millimetres and hands it to getMaxColorCoverage. That method copies
 * the page into a temporary PDF, optionally with its media box narrowed to the trim box while
 * copying. It takes the channel count from the colour dictionary that SpotColorInfoVisitor builds
 * for the copy and asks a native JNI routine for the result. Native calls are serialized on the
 * LibArtCom instance. Both parameters are registered under the traverse key plus ".CSC" and read
 * back from properties keyed by the parent's id.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.libartcom.jni.JNIIMAGE;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFTraverse;
import de.ralvimex.std.pdf.SpotColorInfoVisitor;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Percentage;

import java.io.File;
import java.util.Properties;

public class PageMaxColorCoverageCondition extends Condition {
	/**
	 * Side length of a square, not an area: matches converts it to millimetres and squares it, so
	 * the default of 1 mm becomes an area of 1.0.
	 */
	private Distance minArea = new Distance(1.0, DistanceUnit.MM);

	private Percentage threshold = new Percentage(100.0, 0.0, 500.0);

	/**
	 * Set only through setIgnoreErrorsOutsideTrimBox; fillParametersWithValues never reads it from
	 * properties.
	 */
	private boolean ignoreErrorsOutsideTrimBox = false;

	/**
	 * Suffix appended to the parent's id plus a dot to form the property key for minArea.
	 */
	private static final String MIN_AREA = "minArea";

	private static final String THRESHOLD = "threshold";

	
	@Override
	public boolean matches(Subject subject, PDFResources pageResources) throws Exception {
		PDFPage page = (PDFPage) subject;
		double minArea = this.getMinArea().getValue(DistanceUnit.MM);
		
		double maxColorApplication = getMaxColorCoverage(page, minArea * minArea);
		
		// The threshold value is scaled by 100 before comparing, and the test is strict, so a
		// coverage exactly equal to the scaled threshold does not match.
		return maxColorApplication > this.getThreshold().getValue() * 100.0;
	}

	
	@Override
	public Class subjectType() {
		return PDFPage.class;
	}

	
	@Override
	public String toString() {
		return getMessage("displayName", new String[] {this.getMinArea().toString(), this.getThreshold().toString() });
	}

	/**
	 * Returns the native routine's result, or throws PDFException when it reports -1.0. The
	 * minArea argument is already an area in square millimetres.
	 */
	private double getMaxColorCoverage(PDFPage page, double minArea) throws Exception {
		// When the flag is set, the media box of the page passed in is replaced by its trim box
		// until the page has been copied. Only the trimmed area is then measured. This must run
		// before the media box is read and the page is copied.
		PDFRectangle originalMediaBox = page.getMediaBox();
		if (this.ignoreErrorsOutsideTrimBox) {
			page.setMediaBox(page.getTrimBox());
		}
		// Read after the optional swap, so width and height describe the trim box when the flag is
		// set; they are in points and are converted to millimetres below.
		PDFRectangle mediaBox = page.getMediaBox();
		Distance width = new Distance(mediaBox.getWidth(), DistanceUnit.POINT);
		Distance height = new Distance(mediaBox.getHeight(), DistanceUnit.POINT);
		File f = ArtCom.getTempFile(".pdf", "test", false);
		String dsn = f.getCanonicalPath();

		// copy the single page into a temporary document for the native check
		PDF pdfTmp = new PDF();
		try {
			// Page 1 of the fresh document is deleted before the copy is appended, so the written
			// file should hold only the page under test.
			pdfTmp.deletePage(1);
			pdfTmp.appendPage(page);
			pdfTmp.writeCopyToFile(dsn);
		} finally {
			if (this.ignoreErrorsOutsideTrimBox) {
				page.setMediaBox(originalMediaBox);
			}
		}
		
		// The visitor walks the in-memory copy, not the file just written; the number of colours
		// it collects is passed as the channel count.
		SpotColorInfoVisitor visitor = new SpotColorInfoVisitor(pdfTmp);
		PDFTraverse.traverseRootPages(pdfTmp, visitor);
		PDFDictionary colors = visitor.getColors();
		
		double pageWidth = width.getValue(DistanceUnit.MM);
		double pageHeight = height.getValue(DistanceUnit.MM);
		int pageChannels = colors.size();
		byte[] errMsg = new byte[1024];
		
		// Locking on the shared LibArtCom instance makes concurrent conditions call the native
		// library one at a time.
		synchronized (LibArtCom.getInstance()) {
			double maxColorApplication = JNIIMAGE.JNI_SColorAppl_GetMaxColorApplicationPDF(dsn, pageWidth, pageHeight, pageChannels, minArea, errMsg, 1024);
			
			// -1.0 is the native error signal; the message buffer is then turned into text and
			// reported both on stderr and in the exception.
			if (maxColorApplication == -1.0) {
				String err = new String(errMsg);
				String msg = "PDFPreflight PageMaxColorCoverageCondition: " + err;
				System.err.println(msg);
				throw new PDFException(msg);
			}
			return maxColorApplication;
		}

	}
	
	private void getMaxColorCoverageFirstPage(String dsn, double minArea) {
	     try {

	    	 PDF pdf = new PDF(dsn);
	         PDFPage page = pdf.getPage(1);
	         PDFRectangle mediaBox = page.getMediaBox();
	         Distance width = new Distance(mediaBox.getWidth(), DistanceUnit.POINT);
	         Distance height = new Distance(mediaBox.getHeight(), DistanceUnit.POINT);
	         SpotColorInfoVisitor visitor = new SpotColorInfoVisitor(pdf);
	         PDFTraverse.traverseRootPages(pdf, visitor);
	         PDFDictionary colors = visitor.getColors();
	         
	         double pageWidth = width.getValue(DistanceUnit.MM);
	         double pageHeight = height.getValue(DistanceUnit.MM);
	         int pageChannels = colors.size();
	         byte[] errMsg = new byte[1024];
	         
	         synchronized (LibArtCom.getInstance()) {
		         double maxColorApplication = JNIIMAGE.JNI_SColorAppl_GetMaxColorApplicationPDF(dsn, pageWidth, pageHeight, pageChannels, minArea, errMsg, 1024);
		         if (maxColorApplication == -1.0) {
		        	 System.out.println(new String(errMsg));
		         }
		         else {
		        	 System.out.println(maxColorApplication);
		         }
	         }
	     }
	     catch (PDFException e) {
	    	 e.printStackTrace();
	    }

	
	}
	
	
	@Override
	public void registerParameters(String traverseKey) {
		this.registerParameter("minArea", traverseKey + ".CSC", Distance.class, this.getMinArea().toString());
		this.registerParameter("threshold", traverseKey + ".CSC", Percentage.class, this.getThreshold().toString());
		super.registerParameters(traverseKey);
	}
	
	@Override
	public void fillParametersWithValues(String traverseKey, Properties values) {
		// The superclass gets the same ".CSC" key used at registration, while the lookups below
		// are keyed by the parent's id instead.
		super.fillParametersWithValues(traverseKey + ".CSC", values);
		
		if (values == null || values.isEmpty()) {
			return;
		}
		
		// minArea
		String keyBase = this.getParent().getId();
		String key = keyBase + "."+ PageMaxColorCoverageCondition.MIN_AREA;
		String value = values.getProperty(key);
		// A missing or empty value leaves the current setting in place; otherwise Distance.valueOf
		// parses it.
		if (value != null && !value.equals("")) {
			Distance d = Distance.valueOf(value);
			this.setMinArea(d);
		}
		
		// threshold
		key = keyBase + "."+ PageMaxColorCoverageCondition.THRESHOLD;
		value = values.getProperty(key);
		// Same rule as minArea: only a non-empty value replaces the threshold.
		if (value != null && !value.equals("")) {
			Percentage p = Percentage.valueOf(value);
			this.setThreshold(p);
		}
	}

	public Distance getMinArea() {
		return minArea;
	}

	public void setMinArea(Distance minArea) {
		this.minArea = minArea;
	}

	public Percentage getThreshold() {
		return threshold;
	}

	public void setThreshold(Percentage threshold) {
		this.threshold = threshold;
	}
	
	public void setIgnoreErrorsOutsideTrimBox(boolean in){
		this.ignoreErrorsOutsideTrimBox = in;
	}

}
