/*
 * Matches content objects whose bounding box intersects a configurable rectangle, which defaults
 * to PaperFormat.DINA4 and can be replaced through setBbox().
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.PaperFormat;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class ContentInBoundingBoxCondition extends Condition {

  private PDFRectangle bbox = PaperFormat.DINA4;


  public boolean matches  (Subject subject, PDFResources pageResources) throws Exception {
    ContentObject cobject = (ContentObject) subject;
    PDFRectangle box = cobject.getBBox();
    // Objects without a bounding box never match.
    if (box == null)
      return false;

    else {
      return box.intersected(bbox);
    }
  }

  public Class subjectType () {
    return ContentObject.class;
  }


  public String toString () {
    return getMessage ("displayName");
  }


    public PDFRectangle getBbox() {
        return bbox;
    }


    public void setBbox(PDFRectangle bbox) {
        this.bbox = bbox;
    }

}
