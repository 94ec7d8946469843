package de.ralvimex.rip;

import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;

import java.util.Hashtable;

/**
 * Finds texts that are used both for clipping and for painting.
 */
public class ACTextObjectTable
{
  /**
   * Remembers every text drawn with the same text, CTM, font name and font
   * size, and whether it was used for clipping and for painting.
   */
  private Hashtable textObjects = new Hashtable();

  /**
   * Identity is text, ctm, fontName and fontSize. The usage flags are left out of hashCode and
   * equals, so a lookup finds the entry whatever its flags, and changing the flags never moves it
   * in the table. text must not be null.
   */
  private class ACTextObject
  {
    PDFObject text;
    CTM ctm;
    PDFName fontName;
    PDFNumber fontSize;
    boolean usedForClipping;
    boolean usedForPainting;

    ACTextObject(PDFObject text,
                 CTM ctm,
                 PDFName fontName,
                 PDFNumber fontSize,
                 boolean clip,
                 boolean paint)
    {
      this.text = text;
      this.ctm = ctm;
      this.fontName = fontName;
      this.fontSize = fontSize;
      this.usedForClipping = clip;
      this.usedForPainting = paint;
    }

    @Override
    public int hashCode()
    {
      // Null fields are skipped, matching equals, so equal objects always hash alike.
      int h = this.text.hashCode();
      if (this.ctm != null)
      {
        h = 37 * h + this.ctm.hashCode();
      }
      if (this.fontName != null)
      {
        h = 37 * h + this.fontName.hashCode();
      }
      if (this.fontSize != null)
      {
        h = 37 * h + this.fontSize.hashCode();
      }
      return h;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (!(obj instanceof ACTextObject))
      {
        return false;
      }
      ACTextObject other = (ACTextObject) obj;

      if (!this.text.equals(other.text))
      {
        return false;
      }

      if (this.ctm == null)
      {
        if (other.ctm != null)
        {
          return false;
        }
      }
      else if (!this.ctm.equals(other.ctm))
      {
        return false;
      }

      if (this.fontName == null)
      {
        if (other.fontName != null)
        {
          return false;
        }
      }
      else if (!this.fontName.equals(other.fontName))
      {
        return false;
      }

      if (this.fontSize == null)
      {
        if (other.fontSize != null)
        {
          return false;
        }
      }
      else if (!this.fontSize.equals(other.fontSize))
      {
        return false;
      }

      return true;
    }
  }

  /**
   * This method marks every text we draw, whether we used it for clipping
   * or for painting.
   *
   * @param text         the text
   * @param ctm          the current transformation matrix, may be null
   * @param fontName     the font name, may be null
   * @param fontSize     the font size, may be null
   * @param clip         true if the text is used for clipping
   * @param paint        true if the text is used for painting
   * @return true if the same text has now been used for clipping and painting
   */
  boolean checkText(PDFObject text,
                    CTM ctm,
                    PDFName fontName,
                    PDFNumber fontSize,
                    boolean clip,
                    boolean paint)
  {
    ACTextObject newText
      = new ACTextObject(text, ctm, fontName, fontSize, clip, paint);

    // A throwaway key finds the stored object, because equality ignores the flags. The first
    // instance stays stored and its flags are updated in place.
    ACTextObject oldText
      = (ACTextObject) this.textObjects.get(newText);

    if (oldText == null)
    { // not yet put into the hash
      this.textObjects.put(newText, newText);
      // A first use that both clips and paints reports true at once.
      return clip && paint;
    }

    if (clip)
    {
      oldText.usedForClipping = true;
    }
    if (paint)
    {
      oldText.usedForPainting = true;
    }

    // Flags are only ever set, never cleared, so once both are true every later call for the same
    // text returns true.
    return oldText.usedForClipping
      && oldText.usedForPainting;
  }

}
