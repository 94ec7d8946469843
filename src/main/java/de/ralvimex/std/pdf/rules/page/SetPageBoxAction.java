/*
 * Copies one page box onto another. The source box is looked up by a name built from its
 * PageBoxType's toString, and the setter is chosen by matching the target's toString against the
 * five box names. The defaults copy the MediaBox into the CropBox, and createCopy carries both
 * settings into a new instance.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPageBoxEnum;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.PageBoxType;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

public class SetPageBoxAction extends Action {
    private PageBoxType sourceBox = PageBoxType.MEDIABOX;
    private PageBoxType targetBox = PageBoxType.CROPBOX;

    
    @Override
    public Object createCopy() {
        SetPageBoxAction result = new SetPageBoxAction();
        result.setSourceBox(this.sourceBox);
        result.setTargetBox(this.targetBox);
        return result;
    }

    
    @Override
    public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
        PDFPage page = (PDFPage) subject;
        // The source name comes from PageBoxType.toString, so that text must be a box name
        // PDFPageBoxEnum accepts.
        PDFRectangle sourceRect = page.fetchBoxByName(PDFPageBoxEnum.getInstance(new PDFName(this.getSourceBox().toString())));

        // The target's text must equal one of the five names exactly; any other value reaches the
        // final branch and throws page.err.
        if (this.getTargetBox().toString().equals("MediaBox")) {
            page.setMediaBox(sourceRect);
        } else if (this.getTargetBox().toString().equals("CropBox")) {
            page.setCropBox(sourceRect);
        } else if (this.getTargetBox().toString().equals("BleedBox")) {
            page.setBleedBox(sourceRect);
        } else if (this.getTargetBox().toString().equals("ArtBox")) {
            page.setArtBox(sourceRect);
        } else if (this.getTargetBox().toString().equals("TrimBox")) {
            page.setTrimBox(sourceRect);
        } else {
            throw page.err("This did not happen");
        }

        
    }

    
    @Override
    public Class subjectType() {
        return PDFPage.class;
    }

    public void setSourceBox(PageBoxType sourceBox) {
        this.sourceBox = sourceBox;
    }

    
    @Override
    public String toString() {
        // Shows the pair as source, arrow, target, using each PageBoxType's toString.
        return sourceBox + "->" + targetBox;
    }

    public void setTargetBox(PageBoxType targetBox) {
        this.targetBox = targetBox;
    }

    public PageBoxType getSourceBox() {
        return sourceBox;
    }

    public PageBoxType getTargetBox() {
        return targetBox;
    }
}
