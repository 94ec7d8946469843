package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPageBoxEnum;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.pageaction.SetBoxAction;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

/**
 * Copies the source box of a page into its target box.
 */
public class SetPageBoxAction extends Action
{
    private PageBoxType sourceBox = PageBoxType.MEDIABOX;
    private PageBoxType targetBox = PageBoxType.CROPBOX;
    /**
     * Stays null until a setter or toString() calls init().
     */
    private SetBoxAction pageAction;

    public Object createCopy()
    {
      // Copies both boxes through the setters, which also builds the copy's pageAction.
      SetPageBoxAction action = new SetPageBoxAction();
      action.setSourceBox( sourceBox );
      action.setTargetBox( targetBox );
      return action;
    }

    /**
     * Execute the action on the subject.
     * @param pdfObject the subject to act upon
     */
    public void exec( Subject pdfObject )
        throws Exception
    {
      // Set the proper box here.
      PDFPage page = (PDFPage)pdfObject;
      // The subject must be a PDFPage, or the cast above throws. The source box is looked up by
      // the PDF name that PageBoxType.toString() produces.
      PDFRectangle sourceRect = page.fetchBoxByName(PDFPageBoxEnum.getInstance(new PDFName(getSourceBox().toString())));
      if (getTargetBox().toString().equals("MediaBox"))
      {
        page.setMediaBox(sourceRect);
      }
      else if (getTargetBox().toString().equals("CropBox"))
      {
        page.setCropBox(sourceRect);
      }
      else if (getTargetBox().toString().equals("BleedBox"))
      {
        page.setBleedBox(sourceRect);
      }
      else if (getTargetBox().toString().equals("ArtBox"))
      {
        page.setArtBox(sourceRect);
      }
      else if (getTargetBox().toString().equals("TrimBox"))
      {
        page.setTrimBox(sourceRect);
      }
      else
      {
        throw page.err("This did not happen");
      }
    }

    /**
     * Get the sourceBox attribute.
     * @return the box whose rectangle is copied
     */
    public PageBoxType getSourceBox()
    {
        return sourceBox;
    }

    /**
     * Get the targetBox attribute.
     * @return the box that receives the rectangle
     */
    public PageBoxType getTargetBox()
    {
        return targetBox;
    }

    private void init()
    {
      // Rebuilt from both current box names after every setter, so it always reflects the latest
      // pair.
      pageAction = new SetBoxAction(sourceBox.toString(), targetBox.toString());
    }

    /**
     * Set the box whose rectangle is copied.
     * @param newSourceBox the source box
     */
    public void setSourceBox(PageBoxType newSourceBox)
    {
        sourceBox = newSourceBox;
        init();
    }

    /**
     * Set the box that receives the rectangle.
     * @param newTargetBox the target box
     */
    public void setTargetBox(PageBoxType newTargetBox)
    {
        targetBox = newTargetBox;
        init();
    }

    /**
     * Define the type a subject must have to apply to this action.
     * @return the class of subjects this action is applicable for.
     */
    public Class subjectType()
    {
        return ( pdfPageClass != null ) ? pdfPageClass : (pdfPageClass = loadClass("de.ralvimex.std.pdf.objects.PDFPage"));
    }

    /**
     * Get the represenation of this action for external use.
     * @return a string that clearly describes what this action does.
     */
    public String toString()
    {
      // Rebuilds pageAction first, so a freshly constructed action, whose pageAction is still
      // null, can still report its name.
      init();
      return pageAction.getName();
    }

    static Class pdfPageClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
