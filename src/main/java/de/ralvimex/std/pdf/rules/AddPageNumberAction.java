/*
 * Adds a page number label as a text object to a PDF page's output content. exec reads the current
 * page number from the rule variables and adds the offset. It formats the result with the label
 * text and number style, then measures it in the chosen standard font. The label is placed near
 * the lower left or lower right corner of the crop box and appended to the sequence held in the
 * temporary OutputContent variable.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.interactive.RomanFormat;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.PageLabelStyle;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

public class AddPageNumberAction extends Action{
	private String labelText = "Page ";
	private Distance xPosition = new Distance(4,DistanceUnit.MM);
	private Distance yPosition = new Distance(4,DistanceUnit.MM);
	private Distance fontSize = new Distance(12,DistanceUnit.POINT);
	private PDFStandardFontName fontName = PDFStandardFontName.Times_Roman;
	private PDFColor fontColor = new PDFColor(0f,0f,0f,1f);
	private PageLabelStyle numberStyle = PageLabelStyle.D;
	/**
	 * Added to the page number before formatting, e.g. offset 4 labels page 1 as 5.
	 */
	private int offset=0;
	/**
	 * False places the label against the right edge of the crop box, true against the left edge.
	 */
	private Boolean left = new Boolean(false);
	
	public AddPageNumberAction() {
	}

	static Class pdfPageClass;
    static Class loadClass(String className) {
        try {
            return Class.forName( className );
        } catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }


	public Object createCopy() {
		return super.createCopy();
	}

	public void exec(Subject subject) throws Exception {
		PDFPage page = (PDFPage)subject;
		Variables vars = this.fetchVariables();
		// Expects the rule variables to hold an Integer under pageNum for the page being
		// processed.
		int pageNum=((Integer)vars.value("pageNum")).intValue();
		
		PDFStandardFont font = new PDFStandardFont(fontName);

		String text = getText(pageNum+offset);
		// The font's width for the text is multiplied by the point size to give the printed width,
		// which is used only for right alignment.
		double width = font.getWidth(text) * fontSize.getValue(DistanceUnit.POINT);
		PDFRectangle cropBox = page.getCropBox();
		double llx=cropBox.getLowerLeftX().getFloat();
		double lly=cropBox.getLowerLeftY().getFloat();
		double lrx=cropBox.getUpperRightX().getFloat();

		FlatGState gstate = new FlatGState();
		gstate.beginText();
		CTM ctm  = new CTM();
		if (left.booleanValue()){
			ctm.translate(new PDFPoint(llx + xPosition.getValue(DistanceUnit.POINT),lly + yPosition.getValue(DistanceUnit.POINT)));
		} else {
			// Right alignment subtracts the text width so the label ends xPosition before the crop
			// box's right edge; e.g. right edge 595, xPosition 10 pt and width 30 give x = 555.
			ctm.translate(new PDFPoint(lrx - xPosition.getValue(DistanceUnit.POINT)-width, lly + yPosition.getValue(DistanceUnit.POINT)));
		}
		gstate.concat(ctm);
		TextObject textObject = new TextObject(new PDFString(text),gstate);
		TextObject.TextDescriptor descriptor = textObject.getDescriptor();
		descriptor.setFillColor(fontColor);
		descriptor.selectFont(font,fontSize.getValue(DistanceUnit.POINT));
		ContentObjectSequence objectSequence = (ContentObjectSequence)vars.value("OutputContent");
		// The sequence is created once and stored under OutputContent, so later runs on the same
		// variables append to it until ClearContentAction removes the key.
		if (objectSequence==null) {
				objectSequence = new ContentObjectSequence();
			vars.putTemp("OutputContent",objectSequence);
		}
		objectSequence.add(textObject);
	}
	
	public PDFColor getFontColor() {
		return fontColor;
	}
	public PDFStandardFontName getFontName() {
		return fontName;
	}
	public Distance getFontSize() {
		return fontSize;
	}
	public String getLabelText() {
		return labelText;
	}
	public Boolean getLeft() {
		return left;
	}
	public PageLabelStyle getNumberStyle() {
		return numberStyle;
	}
	public int getOffset() {
		return offset;
	}
	
	private String getText(int page) {
		String label = labelText;
		// Variable placeholders in the label text are replaced only when the action has a parent
		// with a rule set; otherwise the raw label text is used.
		if (getParent()!=null && getParent().getRuleSet()!=null) {
			label = getParent().getRuleSet().getVariables().replaceVars(labelText);
		}
		// Each style appends the formatted number to the label, e.g. style D with page 5 gives
		// "Page 5"; an unrecognised style throws a RuntimeException.
		if (numberStyle.equals(PageLabelStyle.D)) {
			return label + page;
		}
		if (numberStyle.equals(PageLabelStyle.R)) {
			return label + new RomanFormat(true).format(page).toUpperCase();
		}
		if (numberStyle.equals(PageLabelStyle.r)) {
			return label + new RomanFormat(false).format(page).toLowerCase();
		}
		if (numberStyle.equals(PageLabelStyle.A)) {
			return label + letterLabel(page).toUpperCase();
		}
		if (numberStyle.equals(PageLabelStyle.a)) {
			return label + letterLabel(page).toLowerCase();
		}
		throw new RuntimeException("Not a valid PageLabelStyle");
	}
	/**
	 * Letter label: A to Z for the first 26 pages, AA to ZZ for the next 26, and so on.
	 */
	private static String letterLabel(int page) {
		if (page < 1) {
			return new Character(Character.forDigit(page+9,36)).toString();
		}
		// The letter cycles every 26 pages and the repeat count grows by one per cycle, e.g. page
		// 28 gives 'A' + 27 % 26 = 'B' repeated 27 / 26 + 1 = 2 times, "BB".
		char letter = (char)('A' + (page-1) % 26);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i <= (page-1) / 26; i++) {
			buffer.append(letter);
		}
		return buffer.toString();
	}
	public Distance getXPosition() {
		return xPosition;
	}
	public Distance getYPosition() {
		return yPosition;
	}
	public void setFontColor(PDFColor fontColor) {
		this.fontColor = fontColor;
	}
	public void setFontName(PDFStandardFontName fontName) {
		this.fontName = fontName;
	}
	public void setFontSize(Distance fontSize) {
		this.fontSize = fontSize;
	}
	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}
	public void setLeft(Boolean left) {
		this.left = left;
	}
	public void setNumberStyle(PageLabelStyle numberStyle) {
		this.numberStyle = numberStyle;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public void setXPosition(Distance xPosition) {
		this.xPosition = xPosition;
	}
	public void setYPosition(Distance yPosition) {
		this.yPosition = yPosition;
	}
	public Class subjectType() {
		return pdfPageClass != null ? pdfPageClass: (pdfPageClass = loadClass( "de.ralvimex.std.pdf.objects.PDFPage" ));
	}
	
	public String toString() {
		// Previews the first three labels with the offset applied, e.g. "Add PageNumber Page 1,
		// Page 2, Page 3..." with the defaults.
		return "Add PageNumber " + getText(1+offset) + ", " + getText(2+offset) + ", " + getText(3+offset) + "...";
	}
}
