/*
 * Copies rectangles into page boxes: each target box gets a rectangle from its paired source,
 * which can be a page box of the same page, "Largest" (the biggest of the five boxes), a paper
 * format name, or a literal PDF rectangle array. The constructor checks the names, pairs sources
 * with targets one to one, and turns every non-box source into a fixed rectangle once. processPage
 * then shifts those fixed rectangles by the optional offsets and reads box sources from the
 * current page. Only after all sources are read does it write the targets.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.utilities.PaperFormat;

public class SetBoxAction extends PDFPageAction
{
  /**
   * Source names, one per target once the constructor has run; a single source given for several
   * targets is repeated to fill the array.
   */
  private String[] sources;
  private String[] targets;
  /**
   * Name of a standard page box whose lower-left corner is added to fixed rectangles, or null for
   * no shift.
   */
  private String revertCROPBOXtranslation;
  /**
   * When true, fixed rectangles are shifted by the MediaBox lower-left corner of each page.
   */
  private boolean applyMediaBoxOffset;
  /**
   * Fixed rectangle per source index, or null where the source is a page box name or "Largest" and
   * so must be read from each page.
   */
  private PDFRectangle[] rects = null;
  private static String PDF_PAGEBOX_LARGEST = "Largest";

  public SetBoxAction (String[] sourcesP, String[] targetsP, 
                       String revertCROPBOXtranslation, 
                       boolean applyMediaBoxOffset)
  {
    this.sources = sourcesP;
    this.targets = targetsP;
    this.applyMediaBoxOffset = applyMediaBoxOffset;
    // Null and the empty string both mean no shift; any other value must name a standard box.
    if(revertCROPBOXtranslation != null &&
       revertCROPBOXtranslation.length() > 0)
    {
      if(!isStandardBox(revertCROPBOXtranslation))
        throw new IllegalArgumentException("The value of parameter revertCROPBOXtranslation is not a standard box.");

      this.revertCROPBOXtranslation = revertCROPBOXtranslation;
    }
    else
      this.revertCROPBOXtranslation = null;


    // A single source is allowed for any number of targets; otherwise the two counts must match.
    if(sources.length != 1 && targets.length != sources.length)
    {
      throw new IllegalArgumentException("If more than one source is " +
                                         "specified the number of sources must match the number of targets!");
    }
    for (int i = 0; i < targets.length; i++) 
    {
      if(!isStandardBox(targets [i]))
      {
        throw new IllegalArgumentException("This target is not a standard box: "+ targets[i]);
      }
    }

    if(sources.length == 1 && targets.length > 1)
    {
      String[] newSources = new String[targets.length];
      for(int i = 0; i < targets.length; i++)
      {
        newSources[i] = sources[0];
      }
      sources = newSources;
    }

    rects = new PDFRectangle[targets.length];
    for (int i = 0; i < sources.length; i++) 
    {
      // Non-box sources are first looked up as a paper format; if that gives null they are parsed
      // as a PDF object that must be an array. Either parse failure or a non-array becomes an
      // IllegalArgumentException.
      if(!isStandardBox(sources[i]) && !sources[i].equals(PDF_PAGEBOX_LARGEST))
      {
          rects[i] = PaperFormat.getFormat(sources[i]);
          if(rects[i] == null)
          {
            try 
            {
              PDFObject obj = PDF.parseObject(sources[i]);
              if(!(obj instanceof PDFArray))
              {
                  throw new IllegalArgumentException("Source is not a Rectangle.");
              }
              rects[i] = new PDFRectangle((PDFArray)obj);
            } 
            catch (PDFException e) 
            {
              throw new IllegalArgumentException("Can not parse Rectangle.");
            }
          }
      }
    }
  }

  public SetBoxAction (String source, String[] targets, 
                       String revertCROPBOXtranslation, 
                       boolean applyMediaBoxOffset)
  {
    this(new String[]{source}, targets, revertCROPBOXtranslation, 
         applyMediaBoxOffset);
  }

  public SetBoxAction (String source, String target, 
                       String revertCROPBOXtranslation, 
                       boolean applyMediaBoxOffset)
  {
    this(new String[]{source}, new String[]{target}, revertCROPBOXtranslation, 
         applyMediaBoxOffset);
  }

 /**
  * Case-sensitive match against the five page box names; name must not be null.
  */
 public static boolean isStandardBox(String name)
 {
    return(name.equals("MediaBox") ||
           name.equals("CropBox") ||
           name.equals("BleedBox") ||
           name.equals("ArtBox") ||
           name.equals("TrimBox"));
 }

  /**
   * Joins the names as "A, B and C". For example, targets {CropBox, TrimBox} with source MediaBox
   * give "Set CropBox and TrimBox to MediaBox and MediaBox respectively", because the constructor
   * has expanded the single source.
   */
  public String getName() 
  {
    String targetsAsString = "";
    for (int i = 0; i < targets.length; i++) 
    {
      targetsAsString += targets[i];
      if(i < targets.length - 2)
        targetsAsString += ", ";
      else
        if(i == targets.length - 2)
          targetsAsString += " and ";
    }
    String sourcesAsString = "";
    for (int i = 0; i < sources.length; i++) 
    {
      sourcesAsString += sources[i];
      if(i < sources.length - 2)
        sourcesAsString += ", ";
      else
        if(i == sources.length - 2)
          sourcesAsString += " and ";
    }

    if(sources.length > 1)
      sourcesAsString += " respectively";

    return ("Set " + targetsAsString + " to " + sourcesAsString);
  }

  public void processPage (PDF pdffile, PDFPage page) throws PDFException {

    // Every source is resolved before any target is written, so swapping two boxes, for example
    // CropBox from TrimBox and TrimBox from CropBox, reads both original values.
    PDFRectangle[] sourceRects = new PDFRectangle[sources.length];

    for (int i = 0; i < sources.length; i++) 
    {
      if(rects[i] !=null)
      {
        PDFRectangle rect = rects[i];
        // Example: rectangle (0,0,595,842) with a MediaBox lower-left of (10,20) becomes
        // (10,20,605,862). The revert shift below is added on top of this one.
        if(applyMediaBoxOffset)
        {
          // Adjust rect according to MediaBox offset
          PDFRectangle mediaBox = page.getMediaBox();
          double llx = rect.getLLX()+mediaBox.getLLX();
          double lly = rect.getLLY()+mediaBox.getLLY();
          double urx = rect.getURX()+mediaBox.getLLX();
          double ury = rect.getURY()+mediaBox.getLLY();
          rect = new PDFRectangle(llx, lly, urx, ury);
        }

        if(revertCROPBOXtranslation != null)
        {
          // translate rect by the offset of the given revertCROPBOXtranslation
          PDFRectangle outputbox = page.fetchBoxByName(revertCROPBOXtranslation);
          double dx = outputbox.getLLX();
          double dy = outputbox.getLLY();
          double llx = rect.getLLX()+dx;
          double lly = rect.getLLY()+dy;
          double urx = rect.getURX()+dx;
          double ury = rect.getURY()+dy;
          rect = new PDFRectangle(llx, lly, urx, ury);
        }

        // Only fixed rectangles get the offsets; box sources are used as the page returns them.
        sourceRects[i] = rect;
      }
      else
      {
        if(sources[i].equals("MediaBox"))
        {
          sourceRects[i] = page.getMediaBox();
        }
        else
        {
          if(sources[i].equals("CropBox"))
          {
            sourceRects[i] = page.getCropBox();
          }
          else
          {
            if(sources[i].equals("BleedBox"))
            {
              sourceRects[i] = page.getBleedBox();
            }
            else
            {
              if(sources[i].equals("ArtBox"))
              {
                sourceRects[i] = page.getArtBox();
              }
              else
              {
                if(sources[i].equals("TrimBox"))
                {
                  sourceRects[i] = page.getTrimBox();
                }
                else
                {
                  // Starts from the MediaBox and replaces it only with a strictly larger area, so
                  // ties keep the earlier box in the order MediaBox, CropBox, BleedBox, ArtBox,
                  // TrimBox. For example, a 600x800 MediaBox (480000) loses to a 612x792 CropBox
                  // (484704).
                  if(sources[i].equals(PDF_PAGEBOX_LARGEST))
                  {
                    sourceRects[i] = page.getMediaBox();
                    PDFRectangle[] boxes = new PDFRectangle[] { 
                      page.getCropBox(), page.getBleedBox(), page.getArtBox(), page.getTrimBox() 
                    };
                    for(int j = 0; j < boxes.length; j++)
                    {
                      if(sourceRects[i].getWidth() * sourceRects[i].getHeight() < boxes[j].getWidth() * boxes[j].getHeight())
                      {
                        sourceRects[i] = boxes[j];
                      }
                    }
                  }
                  else
                  {
                    // The constructor leaves a fixed rectangle for every source that is neither a
                    // standard box nor "Largest".
                    throw page.err("This did not happen");
                  }
                }
              }
            }
          }
        }
      }
    }
    for (int i = 0; i < targets.length; i++) 
    {
      if(targets[i].equals("MediaBox"))
      {
        page.setMediaBox(sourceRects[i]);
      }
      else
      {
        if(targets[i].equals("CropBox"))
        {
          page.setCropBox(sourceRects[i]);
        }
        else
        {
          if(targets[i].equals("BleedBox"))
          {
            page.setBleedBox(sourceRects[i]);
          }
          else
          {
            if(targets[i].equals("ArtBox"))
            {
              page.setArtBox(sourceRects[i]);
            }
            else
            {
              if(targets[i].equals("TrimBox"))
              {
                page.setTrimBox(sourceRects[i]);
              }
              else
              {
                // Target names were all checked by the constructor to be standard boxes.
                throw page.err("This did not happen");
              }
            }
          }
        }
      }
    }
  }
}
