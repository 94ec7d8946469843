package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

/**
<p>This action enlarges the stroke path in a scaling independent
manner. It should mostly be used on elements that already have a fixed line width.</p>
<p>The implementation just changes the linewidth of the path.</p>
 */
public class PathLineWidthEnlargementAction extends Action {
  
  /**
   * The default of 0.1 pt is used when no "Enlargement" parameter is supplied.
   */
  private Distance enlargement = new Distance(0.1, DistanceUnit.POINT);
  private static final String ENLARGEMENT = "Enlargement";
  
  
  /* (non-Javadoc)
   * @see de.ralvimex.std.rules.Action#exec(de.ralvimex.std.rules.Subject, de.ralvimex.std.pdf.graphicobjects.CTM, de.ralvimex.std.pdf.objects.PDFResources)
   */
  public void exec(Subject subject, CTM ctm, PDFResources pageResoures) throws Exception {
    
    // Subjects that are not paths are ignored.
    if (subject instanceof PathObject) {
      String enlargementAsString = fetchParameter(ENLARGEMENT);
      Distance enlargementDistance;
      if (enlargementAsString == null) {
        enlargementDistance=enlargement;
        
      }
      else {
        // A supplied parameter overrides the field and is parsed again on every call.
        enlargementDistance = Distance.valueOf(enlargementAsString);
      }
      PathObject path = (PathObject) subject;
      PathObject.PathDescriptor desc = path.getDescriptor();
      double value = enlargementDistance.getValue(DistanceUnit.POINT);
      CTM ctm2 = path.getCTM();
      // The effective transformation is the path's CTM concatenated with the CTM passed in, if
      // any.
      if (ctm != null)
        ctm2.concat(ctm);
      double scale = ctm2.getScaling() ;
      // Dividing by the scale keeps the added width constant in output points. For example, 0.1 pt
      // at scale 2 adds 0.05 user units, which renders as 0.1 pt. If the scale is zero or
      // negative, the value is added unscaled.
      if (scale > 0)
        value /= scale;
      desc.setLineWidth(desc.getLineWidth() + value);
    }
  }
  
  /* (non-Javadoc)
   * @see de.ralvimex.std.rules.Action#subjectType()
   */
  public Class subjectType() {
    return ContentObject.class;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // Shows the field value, not a parameter supplied at run time.
    return getMessage("displayName",new String[] {enlargement.toString()});
  }
  
  
  /**
   * @param enlargement The enlargement to set.
   */
  public void setEnlargement(Distance enlargement) {
    this.enlargement = enlargement;
  }
  /**
   * @return Returns the enlargement.
   */
  public Distance getEnlargement() {
    return enlargement;
  }
  
  public void registerParameters(String traverseKey) {
    registerParameter(ENLARGEMENT,traverseKey, Distance.class, getEnlargement().toString());
    super.registerParameters(traverseKey);
  }
  
  /* (non-Javadoc)
   * @see de.ralvimex.std.rules.Rule#documentation()
   */
  public String documentation() {
    return "if presented a PathObjet enlarges the line width by a given amount";
  }
}
