package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PaintOperation;
import de.ralvimex.std.pdf.rules.PDFRuler;
import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Rule;
import de.ralvimex.std.rules.Subject;

import java.util.Properties;

/**
<p>
 A condition that tests a paint operation of a graphic object
 with a sub-condition.
 There are two possible variants:
 <ul>
   <li>fill: the fill operation of the object is tested
   <li>stroke: the stroke operation of the object is tested.
 </ul>
 */
public class PaintCondition extends Condition {

  /**
   * The sub-condition is evaluated against a ContentPaintOperation, not against the content object
   * itself.
   */
  private CompositeCondition paintCondition = new CompositeCondition();
  private PaintOperation paintOperation;
  
  /**
   * Constructor for PaintCondition.
   */
  public PaintCondition() {
    super();
    paintCondition.setSubjectType(ContentPaintOperation.class);
    // Fill is the default, so a fresh condition tests fill operations.
    paintOperation = PaintOperation.Fill;
    
  }

  public boolean matches(Subject subject, PDFResources pageResoures) throws Exception {
    ContentObject contentObject = (ContentObject) subject;
    ContentPaintOperation[] paintOperations = ContentPaintOperation.getPaintOperations(contentObject,pageResoures);
    // Only the first paint operation of the selected kind is tested, and its result is returned
    // directly. If no operation of that kind exists, the result is false.
    for (int i=0; i < paintOperations.length; i++) {
      ContentPaintOperation operation = paintOperations[i];
      if (operation.getPaintOperation().equals(paintOperation))
        return paintCondition.matches(operation,pageResoures);
      }
    return false;
  }

  public Class subjectType() {
    return ContentObject.class;
  }

  /**
   * Returns the paint sub-condition.
   * @return CompositeCondition
   */
  public CompositeCondition getPaintCondition() {
    return paintCondition;
  }

  /**
   * Sets the paint sub-condition.
   * @param paintCondition The paintCondition to set
   */
  public void setPaintCondition(CompositeCondition paintCondition) {
    // A replacement composite does not get the subject type that the constructor set on the
    // default one.
    this.paintCondition = paintCondition;
  }

  /**
   * @return Returns the paint operation.
   */
  public PaintOperation getPaintOperation() {
    return paintOperation;
  }
  /**
   * @param paintOperation The paint operation to set.
   */
  public void setPaintOperation(PaintOperation paintOperation) {
    this.paintOperation = paintOperation;
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.pdf.rules.Rule#createCopy()
   */
  public Object createCopy() {
    PaintCondition result = new PaintCondition();
    // The sub-condition is copied so the two conditions do not share it. The paint operation
    // object is shared.
    result.setPaintCondition((CompositeCondition) paintCondition.createCopy());
    result.setPaintOperation(paintOperation);
    return result;
  }

  private static final MessageCatalogue msgCat= MessageCatalogue.msgCatForClass(PDFRuler.class);
  /**
   * Indexed by paintOperation.getInt() in toString. Only values 0 and 1 can be displayed; any
   * other value throws ArrayIndexOutOfBoundsException.
   */
  private final static String[] displayNames = {msgCat.getMessage("ContentIsWhite.Fills"),msgCat.getMessage("ContentIsWhite.Strokes")};

  /* (non-Javadoc)
   * @see de.ralvimex.std.pdf.rules.Rule#toString()
   */
  public String toString() {
    return displayNames[(int)paintOperation.getInt()] + ":" + paintCondition.toString();
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.rules.Rule#registerParameters(java.lang.String)
   */
  public void registerParameters(String traverseKey) {
    // The ".P" suffix keeps the sub-condition's parameter keys apart from this rule's.
    // fillParametersWithValues must use the same suffix or the values will not be found.
    paintCondition.registerParameters(traverseKey + ".P");
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.rules.Rule#setParent(de.ralvimex.std.rules.Rule)
   */
  public void setParent(Rule parent) {
    // Only the sub-condition receives the parent. This condition's own parent is not set here.
    paintCondition.setParent(parent);
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.rules.Condition#fillParametersWithValues(java.lang.String, java.util.Properties)
   */
  public void fillParametersWithValues(String traverseKey, Properties values) {
    paintCondition.fillParametersWithValues(traverseKey + ".P",values);
    
  }

}
