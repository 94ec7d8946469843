package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.ContentSequenceFactory;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.content.opshandler.ContentContextObjectReceiver;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A page dictionary with typed access to page entries, box fallbacks, content editing and
 * flattening. Getters for optional entries return null when absent and throw through err when the
 * type is wrong.
 */
public class PDFPage extends PDFPagesNode implements Subject
{
  /**
   * Key name for user unit attribute of page objects
   */
  public static final PDFName USERUNIT = new PDFName("UserUnit");


  /** Create empty pdf page
   */
  public PDFPage()
  {
    super();
    
    // Make page object
    
    put(PDFName.TYPE, PDFName.PAGE);
    // A new page always starts with an empty resource dictionary, so getResources has something to
    // return and extend.
    setResources(new PDFResources());
  }

  /** Create a page from a dictionary
   * @param dict dictionary
   */
  public PDFPage(PDFDictionary dict)
  {
    super(dict);
  }

  
  /** Create a copy of an existing page that belongs to a different PDF
   * @param source source page
   * @param pdf PDF to which the output object will belong to.
   * @throws PDFException on error
   */
  public PDFPage(PDFPage source, PDF pdf) throws PDFException
  {
    // Unlike the empty constructor, no Type or resources are set here. Every key of the source is
    // copied, with each value normalized for the target pdf.
    super();
    
    // Make page object
    
    Enumeration e = source.keys();
    while (e.hasMoreElements())
    {
      PDFName key = (PDFName) e.nextElement();
      put(key, source.getAttribute(key).normalizeIndirection(pdf));
    }
    
  }


  /**
   * Method setLastModified
   * 
   * @param lastmodified
   */
  public void setLastModified(PDFDate lastmodified)
  {
    put(PDFName.LASTMODIFIED, lastmodified);
  }


  /**
   * Method getLastModified
   * 
   * @return date
   * @throws PDFInvalidObjectException on typecheck error
   */
  public PDFDate getLastModified() throws PDFInvalidObjectException
  {
    PDFObject date = get(PDFName.LASTMODIFIED);
    // A missing LastModified is accepted unless PieceInfo is present, in which case it counts as
    // an error.
    if (date == null)
    {
      if (!known(PDFName.PIECEINFO))
      {
        return null;
      }
      else
      {
        throw err("LastModified undefined but Piecinfo present");
      }
    }
    else if (!(date instanceof PDFString))
    {
      throw err("LastModified is not a String");
    }
    else
    {
      // A plain string is wrapped in a PDFDate rather than rejected.
      if (date instanceof PDFDate)
      {
        return (PDFDate) date;
      }
      else
      {
        // Let's be reasonable about this
        return new PDFDate((PDFString) date);
      }
    }
  }


  /**
   * Method setBleedBox
   * 
   * @param rect
   */
  public void setBleedBox(PDFRectangle rect)
  {
    put(PDFName.BLEEDBOX, rect);
  }


  /**
   * Method getBleedBox
   * 
   * @return bbox
   * @throws PDFInvalidObjectException on typecheck error
   */
  public PDFRectangle getBleedBox() throws PDFInvalidObjectException
  {
    PDFObject obj = get(PDFName.BLEEDBOX);
    if (obj == null)
    {
      // Without its own BleedBox the page reports its crop box.
      return getCropBox();
    }
    return getBox(obj);
  }


  /**
   * @param rect
   */
  public void setTrimBox(PDFRectangle rect)
  {
    put(PDFName.TRIMBOX, rect);
  }


  /**
   * Method getTrimBox
   * 
   * @return bbox
   * @throws PDFInvalidObjectException on typecheck error
   */
  public PDFRectangle getTrimBox() throws PDFInvalidObjectException
  {
    PDFObject obj = get(PDFName.TRIMBOX);
    if (obj == null)
    {
      // Without its own TrimBox the page reports its crop box.
      return getCropBox();
    }
    return getBox(obj);
  }


  /**
   * @param rect
   */
  public void setArtBox(PDFRectangle rect)
  {
    put(PDFName.ARTBOX, rect);
  }


  /**
   * Method getArtBox
   * 
   * @return bbox
   * @throws PDFInvalidObjectException on typecheck error
   */
  public PDFRectangle getArtBox() throws PDFInvalidObjectException
  {
    PDFObject obj = get(PDFName.ARTBOX);
    if (obj == null)
    {
      // Without its own ArtBox the page reports its crop box.
      return getCropBox();
    }
    return getBox(obj);
  }


  /**
   * Copy boxes from a different page.
   * 
   * @param otherpage
   */
  public void setBoxes(PDFPage otherpage)
  {
    PDFName[] arr = { PDFName.ARTBOX, PDFName.BLEEDBOX, PDFName.CROPBOX, PDFName.MEDIABOX, PDFName.TRIMBOX
    };
    for (int i = 0; i < arr.length; i++)
    {
      PDFName boxname = arr[i];
      PDFObject box;
      // Crop and Media boxes are read through getAttribute, the others through get.
      if (boxname == PDFName.CROPBOX || boxname == PDFName.MEDIABOX)
      {
        /*
         * CropBox and MediaBox are special here, because we want the rectangle but on physical pages these may have not
         * physical representation
         */
        box = otherpage.getAttribute(boxname);
      }
      else
      {
        box = otherpage.get(boxname);
      }
      if (box == null)
      {
        // A box missing on the other page is removed here, so that no old value of this page
        // remains.
        remove(boxname);
      }
      else
      {
        put(boxname, box);
      }
    }
  }


  /**
   * Copy boxes from a rectangle array.
   * 
   * @param boxes
   */
  public void setBoxes(PDFRectangle[] boxes)
  {
    PDFName[] arr = { PDFName.ARTBOX, PDFName.BLEEDBOX, PDFName.CROPBOX, PDFName.MEDIABOX, PDFName.TRIMBOX
    };
    for (int i = 0; i < arr.length; i++)
    {
      PDFName boxname = arr[i];
      // boxes must hold at least five entries, in the order Art, Bleed, Crop, Media, Trim. This is
      // the order getBoxes returns, so its result can be passed back unchanged.
      put(boxname, boxes[i]);
    }
  }


  /**
   * Return an array of all boxes in this page
   * 
   * @return array of PDFRectangle
   * @throws PDFInvalidObjectException on typecheck error
   */
  public PDFRectangle[] getBoxes() throws PDFInvalidObjectException
  {
    // The order Art, Bleed, Crop, Media, Trim matches setBoxes(PDFRectangle[]). Absent Art, Bleed
    // and Trim boxes come back as the crop box.
    PDFRectangle[] rarr = new PDFRectangle[5];
    rarr[0] = getArtBox();
    rarr[1] = getBleedBox();
    rarr[2] = getCropBox();
    // getMediaBox is PDFPagesNode.getMediaBox, which can return inherited values
    rarr[3] = getMediaBox();
    rarr[4] = getTrimBox();
    return rarr;
  }


  /**
   * Clip all boxes against a rectangular area. Boxes that have an empty intersection will remain unchanged.
   * 
   * @param clip
   */
  public void clipBoxes(PDFRectangle clip) throws PDFInvalidObjectException
  {
    PDFName[] arr = { PDFName.ARTBOX, PDFName.BLEEDBOX, PDFName.CROPBOX, PDFName.MEDIABOX, PDFName.TRIMBOX
    };
    for (int i = 0; i < arr.length; i++)
    {
      PDFName boxname = arr[i];
      // Only boxes stored directly on this page are clipped. Fallback and inherited values stay as
      // they are.
      PDFObject obj = get(boxname);
      if (obj != null)
      {
        PDFRectangle box = getBox(obj);
        PDFRectangle clippedbox = box.clip(clip);
        /*
         * clippedBox isn't null when clipping to an non-empty area
         */
        if (clippedbox != null)
        {
          put(boxname, box.clip(clip));
        }
      }
    }
  }


  /**
   * Change a named box to a new value
   * 
   * @param boxname the name of the box
   * @param rect the new value
   */
  public void changeBoxByName(PDFPageBoxEnum boxname, PDFRectangle rect)
  {
    if (boxname == PDFPageBoxEnum.MediaBox)
    {
      setMediaBox(rect);
    }
    else if (boxname == PDFPageBoxEnum.CropBox)
    {
      setCropBox(rect);
    }
    else if (boxname == PDFPageBoxEnum.BleedBox)
    {
      setBleedBox(rect);
    }
    else if (boxname == PDFPageBoxEnum.TrimBox)
    {
      setTrimBox(rect);
    }
    else if (boxname == PDFPageBoxEnum.ArtBox)
    {
      setArtBox(rect);
    }
    else
    {
      throw new RuntimeException("Unknown Box Name");
    }
  }


  /**
   * Change a named box to a new value
   * 
   * @param boxname the name of the box
   * @param rect the new value
   */
  public void changeBoxByName(String boxname, PDFRectangle rect)
  {
    String strbox = boxname;
    // Names are matched case-sensitively. An unknown name throws a RuntimeException.
    if (strbox.equals("MediaBox"))
    {
      setMediaBox(rect);
    }
    else if (strbox.equals("CropBox"))
    {
      setCropBox(rect);
    }
    else if (strbox.equals("BleedBox"))
    {
      setBleedBox(rect);
    }
    else if (strbox.equals("TrimBox"))
    {
      setTrimBox(rect);
    }
    else if (strbox.equals("ArtBox"))
    {
      setArtBox(rect);
    }
    else
    {
      throw new RuntimeException("Unknown Box Name");
    }
  }


  /**
   * Fetch a named Box. Inheritance through pages tree will be evaluated before the box is returned.
   * 
   * @param boxname name of the box
   * @return box
   * @throws PDFInvalidObjectException on typecheck error
   */
  public PDFRectangle fetchBoxByName(PDFPageBoxEnum boxname) throws PDFInvalidObjectException
  {
    if (boxname == PDFPageBoxEnum.MediaBox)
    {
      return getMediaBox();
    }
    else if (boxname == PDFPageBoxEnum.CropBox)
    {
      return getCropBox();
    }
    else if (boxname == PDFPageBoxEnum.BleedBox)
    {
      return getBleedBox();
    }
    else if (boxname == PDFPageBoxEnum.TrimBox)
    {
      return getTrimBox();
    }
    else if (boxname == PDFPageBoxEnum.ArtBox)
    {
      return getArtBox();
    }
    else
    {
      throw new RuntimeException("Unknown Box Name");
    }
  }


  /**
   * Fetch a named Box. Inheritance through pages tree will be evaluated before the box is returned.
   * 
   * @param boxname name of the box
   * @return box
   * @throws PDFInvalidObjectException on typecheck error
   */
  public PDFRectangle fetchBoxByName(String boxname) throws PDFInvalidObjectException
  {
    String strbox = boxname;
    // Names are matched case-sensitively. An unknown name throws, and fallbacks such as crop box
    // for bleed box still apply.
    if (strbox.equals("MediaBox"))
    {
      return getMediaBox();
    }
    else if (strbox.equals("CropBox"))
    {
      return getCropBox();
    }
    else if (strbox.equals("BleedBox"))
    {
      return getBleedBox();
    }
    else if (strbox.equals("TrimBox"))
    {
      return getTrimBox();
    }
    else if (strbox.equals("ArtBox"))
    {
      return getArtBox();
    }
    else
    {
      throw new RuntimeException("Unknown Box Name");
    }
  }


  /**
   * Method applyPageBoxDefaults
   * 
   * @throws PDFInvalidObjectException on typecheck error
   */
  public void applyPageBoxDefaults() throws PDFInvalidObjectException
  {
    // The crop box is resolved first because the other three boxes default to it. Without a crop
    // box, the media box is written as the crop box.
    PDFObject cropbox = getAttribute(PDFName.CROPBOX);
    if (cropbox == null)
    {
      cropbox = getMediaBox();
      put(PDFName.CROPBOX, cropbox);
    }
    PDFObject obj = get(PDFName.BLEEDBOX);
    if (obj == null)
    {
      put(PDFName.BLEEDBOX, cropbox);
    }
    obj = get(PDFName.ARTBOX);
    if (obj == null)
    {
      put(PDFName.ARTBOX, cropbox);
    }
    obj = get(PDFName.TRIMBOX);
    if (obj == null)
    {
      put(PDFName.TRIMBOX, cropbox);
    }
  }


  /**
   * Method setBoxColorInfo
   * 
   * @param boxcolorinfo
   */
  public void setBoxColorInfo(PDFDictionary boxcolorinfo)
  {
    put(PDFName.BOXCOLORINFO, boxcolorinfo);
  }


  /**
   * Method getBoxColorInfo
   * 
   * @return dict
   * @throws PDFInvalidObjectException on typecheck error
   */
  public PDFDictionary getBoxColorInfo() throws PDFInvalidObjectException
  {
    PDFObject boxcolorinfo = get(PDFName.BOXCOLORINFO);
    if (boxcolorinfo == null)
    {
      return null;
    }
    if (!(boxcolorinfo instanceof PDFDictionary))
    {
      throw err("Typecheck: boxColorInfo must be dict");
    }
    return (PDFDictionary) boxcolorinfo;
  }


  /**
   * Method normalize
   * 
   * @throws PDFException on typecheck error
   */
  public void normalize(PDF.DefaultProgressIndicator progress, boolean resourcesOnly, PDFArray ocgs)
      throws PDFException
  {
    // When resourcesOnly is false, the content is parsed, normalized with the page resources as
    // both resource arguments, and written back. setContentSequence replaces the resources, so the
    // normalization below then acts on the new ones.
    if (!resourcesOnly)
    {
      ContentObjectSequence cos = getContentSequence();
      PDFResources pageresources = getResources();
      cos.normalize(progress, pageresources, pageresources);
      setContentSequence(cos);
    }
    // Resource normalization runs in both modes.
    getResources().normalize(ocgs);
  }

  
  /**
   * Method setContents.
   * 
   * @param contents
   */
  public void setContents(PDFArray contents)
  {
    put(PDFName.CONTENTS, contents);
  }


  /**
   * Method setContents.
   * 
   * @param contents
   */
  public void setContents(PDFStream contents)
  {
    put(PDFName.CONTENTS, contents);
  }


  /**
   * Method getContents.
   * 
   * @return content
   */
  public PDFObject getContents()
  {
    return get(PDFName.CONTENTS);
  }


  /**
   * Method setGroup.
   * 
   * @param group
   */
  public void setGroup(PDFDictionary group)
  {
    put(PDFName.GROUP, group);
  }


  /**
   * Method getGroup.
   * 
   * @return dict
   * @throws PDFInvalidObjectException
   */
  public PDFDictionary getGroup() throws PDFInvalidObjectException
  {
    PDFObject group = get(PDFName.GROUP);
    if (group == null)
    {
      return null;
    }
    if (!(group instanceof PDFDictionary))
    {
      throw err("Typecheck: group must be dict");
    }
    return (PDFDictionary) group;
  }


  /**
   * Method setThumb.
   * 
   * @param thumb
   */
  public void setThumb(PDFStream thumb)
  {
    put(PDFName.THUMB, thumb);
  }


  /**
   * Method getThumb.
   * 
   * @return stream
   * @throws PDFInvalidObjectException
   */
  public PDFStream getThumb() throws PDFInvalidObjectException
  {
    PDFObject thumb = get(PDFName.THUMB);
    if (thumb == null)
    {
      return null;
    }
    if (!(thumb instanceof PDFStream))
    {
      throw err("Typecheck: thumb must be stream");
    }
    return (PDFStream) thumb;
  }


  /**
   * Method setB.
   * 
   * @param b
   */
  public void setB(PDFArray b)
  {
    put(PDFName.B, b);
  }


  /**
   * Method getB.
   * 
   * @return array
   * @throws PDFInvalidObjectException
   */
  public PDFArray getB() throws PDFInvalidObjectException
  {
    PDFObject b = get(PDFName.B);
    if (b == null)
    {
      return null;
    }
    if (!(b instanceof PDFArray))
    {
      throw err("Typecheck: b must be array");
    }
    return (PDFArray) b;
  }


  /**
   * Method setDur.
   * 
   * @param dur
   */
  public void setDur(PDFNumber dur)
  {
    put(PDFName.DUR, dur);
  }


  /**
   * Method getDur.
   * 
   * @return number
   * @throws PDFInvalidObjectException
   */
  public PDFNumber getDur() throws PDFInvalidObjectException
  {
    PDFObject dur = get(PDFName.DUR);
    if (dur == null)
    {
      return null;
    }
    if (!(dur instanceof PDFNumber))
    {
      throw err("Typecheck: dur must be number");
    }
    return (PDFNumber) dur;
  }


  /**
   * Method setTrans.
   * 
   * @param trans
   */
  public void setTrans(PDFDictionary trans)
  {
    put(PDFName.TRANS, trans);
  }


  /**
   * Method getTrans.
   * 
   * @return dict
   * @throws PDFInvalidObjectException
   */
  public PDFDictionary getTrans() throws PDFInvalidObjectException
  {
    PDFObject trans = get(PDFName.TRANS);
    if (trans == null)
    {
      return null;
    }
    if (!(trans instanceof PDFDictionary))
    {
      throw err("Typecheck: trans must be dict");
    }
    return (PDFDictionary) trans;
  }


  /**
   * Method setAnnots.
   * 
   * @param annots
   */
  public void setAnnots(PDFArray annots)
  {
    put(PDFName.ANNOTS, annots);
  }


  /**
   * Method getAnnots.
   * 
   * @return array
   * @throws PDFInvalidObjectException
   */
  public PDFArray getAnnots() throws PDFInvalidObjectException
  {
    PDFObject annots = get(PDFName.ANNOTS);
    if (annots == null)
    {
      return null;
    }
    if (!(annots instanceof PDFArray))
    {
      throw err("Typecheck: annots must be array");
    }
    return (PDFArray) annots;
  }


  /**
   * Method setAA.
   * 
   * @param aa
   */
  public void setAA(PDFDictionary aa)
  {
    put(PDFName.AA, aa);
  }


  /**
   * Method getAA.
   * 
   * @return aa
   * @throws PDFInvalidObjectException
   */
  public PDFDictionary getAA() throws PDFInvalidObjectException
  {
    PDFObject aa = get(PDFName.AA);
    if (aa == null)
    {
      return null;
    }
    if (!(aa instanceof PDFDictionary))
    {
      throw err("Typecheck: aa must be dict");
    }
    return (PDFDictionary) aa;
  }


  /**
   * Method setMetadata.
   * 
   * @param metadata
   */
  public void setMetadata(PDFStream metadata)
  {
    put(PDFName.METADATA, metadata);
  }


  /**
   * Method getMetadata.
   * 
   * @return stream
   * @throws PDFInvalidObjectException
   */
  public PDFStream getMetadata() throws PDFInvalidObjectException
  {
    PDFObject metadata = get(PDFName.METADATA);
    if (metadata == null)
    {
      return null;
    }
    if (!(metadata instanceof PDFStream))
    {
      throw err("Typecheck: metadata must be stream");
    }
    return (PDFStream) metadata;
  }


  /**
   * Method setPieceInfo.
   * 
   * @param pieceinfo
   */
  public void setPieceInfo(PDFDictionary pieceinfo)
  {
    put(PDFName.PIECEINFO, pieceinfo);
  }


  /**
   * Method getPieceInfo.
   * 
   * @return dict
   * @throws PDFInvalidObjectException
   */
  public PDFDictionary getPieceInfo() throws PDFInvalidObjectException
  {
    PDFObject pieceinfo = get(PDFName.PIECEINFO);
    if (pieceinfo == null)
    {
      return null;
    }
    if (!(pieceinfo instanceof PDFDictionary))
    {
      throw err("Typecheck: pieceinfo must be dict");
    }
    return (PDFDictionary) pieceinfo;
  }


  /**
   * Method setStructParents.
   * 
   * @param StructParents
   */
  public void setStructParents(PDFInteger StructParents)
  {
    put(PDFName.STRUCTPARENTS, StructParents);
  }


  /**
   * Method getStructParents.
   * 
   * @return number
   * @throws PDFInvalidObjectException
   */
  public PDFInteger getStructParents() throws PDFInvalidObjectException
  {
    PDFObject StructParents = get(PDFName.STRUCTPARENTS);
    if (StructParents == null)
    {
      return null;
    }
    if (!(StructParents instanceof PDFInteger))
    {
      throw err("Typecheck: StructParents must be number");
    }
    return (PDFInteger) StructParents;
  }


  /**
   * Method setID.
   * 
   * @param Id
   */
  public void setID(PDFString Id)
  {
    put(PDFName.ID, Id);
  }


  /**
   * Method getID.
   * 
   * @return string
   * @throws PDFInvalidObjectException
   */
  public PDFString getID() throws PDFInvalidObjectException
  {
    PDFObject Id = get(PDFName.ID);
    if (Id == null)
    {
      return null;
    }
    if (!(Id instanceof PDFString))
    {
      throw err("Typecheck: Id must be number");
    }
    return (PDFString) Id;
  }


  /**
   * Method setPZ.
   * 
   * @param pz
   */
  public void setPZ(PDFNumber pz)
  {
    put(PDFName.PZ, pz);
  }


  /**
   * Method getPZ.
   * 
   * @return number
   * @throws PDFInvalidObjectException
   */
  public PDFNumber getPZ() throws PDFInvalidObjectException
  {
    PDFObject pz = get(PDFName.PZ);
    if (pz == null)
    {
      return null;
    }
    if (!(pz instanceof PDFNumber))
    {
      throw err("Typecheck: pz must be number");
    }
    return (PDFNumber) pz;
  }


  /**
   * Get the user unit
   * 
   * @return number or null
   * @throws PDFInvalidObjectException
   */
  public PDFNumber getUserUnit() throws PDFInvalidObjectException
  {
    PDFObject unit = get(USERUNIT);
    if (unit == null)
    {
      return null;
    }
    if (!(unit instanceof PDFNumber))
    {
      throw err("Typecheck: UserUnit must be a number");
    }
    return (PDFNumber) unit;
  }


  /**
   * Set user unit
   * 
   * @param unit user unit
   */
  public void setUserUnit(PDFNumber unit)
  {
    put(USERUNIT, unit);
  }


  /**
   * Method setSeparationInfo.
   * 
   * @param separationinfo
   */
  public void setSeparationInfo(PDFDictionary separationinfo)
  {
    put(PDFName.SEPARATIONINFO, separationinfo);
  }


  /**
   * Method getSeparationInfo.
   * 
   * @return dict
   * @throws PDFInvalidObjectException
   */
  public PDFDictionary getSeparationInfo() throws PDFInvalidObjectException
  {
    PDFObject separationinfo = get(PDFName.SEPARATIONINFO);
    if (separationinfo == null)
    {
      return null;
    }
    if (!(separationinfo instanceof PDFDictionary))
    {
      throw err("Typecheck: separationinfo must be dict");
    }
    return (PDFDictionary) separationinfo;
  }


  /**
   * Get a PDFGraphics object for adding objects that should be drawn in the background of the current content, i.e. be
   * overdrawn by any objects already in the content. The object will provide access to the page's resources.
   * 
   * @return graphics object
   * @throws PDFException
   */

  public ContentGenerator getBackgroundGraphics(PDF pdf) throws PDFException
  {
    PDFStream content = new PDFStream();
    PDFObject oldcontent = getContents();

    // If the existing content is neither array nor stream, the new stream is not attached to the
    // page, yet a generator is still returned.
    if (oldcontent == null)
    {
      // No content so far, make new array
      PDFArray contentarray = new PDFArray();
      contentarray.add(0, content);
      setContents(contentarray);
    }
    else
    {
      if (oldcontent instanceof PDFArray)
      {
        // Put new stream at the front of the content array
        PDFArray contentarray = (PDFArray) oldcontent;
        contentarray.put(0, content);
      }
      else if (oldcontent instanceof PDFStream)
      {
        // Combine both streams into array
        PDFArray contentarray = new PDFArray();
        contentarray.add(0, content);
        contentarray.add(oldcontent);
        setContents(contentarray);
      }
    }
    PDFResources resources = getResources();
    // Resources without a parent are set on the page, so that resources added through the
    // generator are stored with this page.
    if (resources.getParentObject() == null)
    {
      setResources(resources);
    }
    return new ContentGenerator(content, resources, resources);
  }

  /**
   * Get a PDFGraphics object for adding objects that should be drawn in the foreground of the current content, i.e.
   * overdraw any objects already in the content. E.g. a watermark could be implemented using this method.
   * 
   * @return graphics object
   * @throws PDFException
   */

  public ContentGenerator getForegroundGraphics(PDF pdf) throws PDFException
  {
    PDFArray contentArray;
    PDFObject oldcontent = getContents();

    if (oldcontent == null)
    {
      // No content so far, make new array

      contentArray = new PDFArray();
      setContents(contentArray);
    }
    else
    {
      if (oldcontent instanceof PDFArray)
      {
        contentArray = (PDFArray) oldcontent;
      }
      else if (oldcontent instanceof PDFStream)
      {
        // Put the existing stream into an array
        contentArray = new PDFArray();
        contentArray.add(0, oldcontent);
        setContents(contentArray);
      }
      else
      {
        // Only a missing content entry, an array or a single stream can be extended. Any other
        // type throws.
        throw err("Content has invalid type");
      }
    }
    PDFResources pageResources = getResources();
    PDFResources resources = pageResources;
    if (resources.getParentObject() == null)
    {
      setResources(resources);
    }
    // New operators are appended to the end of the content array, so they paint over the existing
    // content.
    return new ContentGenerator(new PDFCopyGraphics(contentArray, resources, pageResources), pageResources);
  }

/**
   * Method processContent.
   * 
   * @param proc
   */
 
  public void processContent(PDF pdf, ContentStreamProcessor proc) throws PDFException
  {
    PDFObject contents = getContents();
    if (contents == null)
    {
      return;
    }
    if (!(contents instanceof PDFStream))
    {
      if (contents instanceof PDFArray)
      {
        PDFArray contentsArray = (PDFArray) contents;
        for (int i = 0; i < contentsArray.size(); i++)
        {
          contents = contentsArray.get(i);
          // A direct element is registered in the PDF and its array slot is replaced by the new
          // reference. This gives replaceObject an indirect object to target.
          if (((PDFNormalObject)contents).isDirect())
          {
            contentsArray.replace(i, pdf.createNewReference((PDFNormalObject)contents));
          }
          if (!(contents instanceof PDFStream))
          {
            throw err("Element in content array is not a stream");
          }
          // A null result means the stream is kept. A non-null result is swapped in for the
          // original object.
          PDFStream result = proc.processContentStream((PDFStream) contents);
          if (result != null)
          {
            // Replace old content object with new one
            pdf.replaceObject(result, (PDFNormalObject)contents);
          }
          // Interruption is checked after each stream. The remaining streams are left unprocessed,
          // and the interrupted flag is not cleared.
          if (Thread.currentThread().isInterrupted())
          {
            System.err.println("Processing content stopped");
            break;
          }
        }
      }
      else
      {
        throw err("Content is not array or stream.");
      }
    }
    else
    {
      PDFStream pdfstream = (PDFStream)contents;
      // A direct single stream is added to the PDF and set again as contents, so that it exists as
      // an object that replaceObject can target.
      if(pdfstream.isDirect()){
       pdf.addObject((PDFNormalObject)contents);
       setContents(pdfstream);
      }
      PDFStream result = proc.processContentStream((PDFStream) contents);
      if (result != null)
      {
        // Replace old content object with new one
        pdf.replaceObject(result, (PDFNormalObject)contents);
      }
    }
  }
 
  /**
   * Method processContent.
   * 
   * @param proc
   */
 
  public void processContent(ContentStreamProcessor proc) throws PDFException
  {
    // Results of processContentStream are ignored here. Streams are only read or changed in place,
    // never replaced.
    PDFObject contents = getContents();
    if (contents == null)
    {
      return;
    }
    if (!(contents instanceof PDFStream))
    {
      if (contents instanceof PDFArray)
      {
        PDFArray contentsArray = (PDFArray) contents;
        for (int i = 0; i < contentsArray.size(); i++)
        {
          contents = contentsArray.get(i);
          if (!(contents instanceof PDFStream))
          {
            throw err("Element in content array is not a stream");
          }
          proc.processContentStream((PDFStream) contents);
          if (Thread.currentThread().isInterrupted())
          {
            System.err.println("Processing content stopped");
            break;
          }
        }
      }
      else
      {
        throw err("Content is not array or stream.");
      }
    }
    else
    {
      proc.processContentStream((PDFStream) contents);
    }
  }

  /**
   * Flatten the contents of this page. This will eliminate all form XObjects that are not groups. The clipping paths and
   * CTMs of form XObjects are added to the objects they contain, so that displaying the page from the flattened form will
   * have the same effect as the nested XObjects.
   * 
   * @throws PDFException on error
   */
  public void flattenContent() throws PDFException
  {
    // Only the XObject dictionary of the page resources is checked. Pages without form XObjects
    // keep their content untouched and are not re-serialized.
    if (!hasFormXObjects())
    {
      return;
    }
    ContentObjectSequence oldcos = getContentSequence();
    ContentObjectSequence cos = flattenContent(oldcos);
    setContentSequence(cos);
  }

  /**
   * Builds a new sequence in the same order, where each non-group form XObject is replaced by its
   * own flattened content objects. Other objects pass through unchanged.
   */
  private static ContentObjectSequence flattenContent(ContentObjectSequence oldcos) throws PDFException
  {
    ContentObjectSequence newcos = new ContentObjectSequence(oldcos.getPageResources());
    for (int i = 0; i < oldcos.size(); i++)
    {
      ContentObject object = oldcos.get(i);
      if (object instanceof XObject && ((XObject) object).isForm() && !((PDFFormXObject) ((XObject)object).getXObject()).known(PDFFormXObject.KEY_Group))
      {
        // Flatten xobject and act as if it was copied into this content stream
        // Transparency groups are not flattened though
        XObject xobject = (XObject) object;
        XObject.FormXObjectDescriptor descr = (XObject.FormXObjectDescriptor) xobject.getDescriptorBean();
        // The form's content is parsed with the page resources passed along as the outer
        // resources.
        ContentObjectSequence cosform = descr.getContentSequence(oldcos.getPageResources());
        FlatGState gsform = xobject.getGState();
        // Fetch clip and CTM of the form XObject itself
        Vector clipandctmform = gsform.getCurrentClipAndCTM();
        CTM ctmform = gsform.getCTM();
        // Now flatten the cos that is contained in the XObject
        cosform = flattenContent(cosform);
        for (int j = 0; j < cosform.size(); j++)
        {
          // Recursion flattens nested forms depth first, so each enclosing level prepends its own
          // clip and CTM entries.
          ContentObject obj = cosform.get(j);
          // Now add the clip and the CTM to all objects inside the form XObject.
          FlatGState gsobj = obj.getGState().copy();
          Vector clipandctmobj = gsobj.getCurrentClipAndCTM();
          // The form's clip-and-CTM entries come first and the object's own follow. For example, a
          // form with two entries holding an object with one yields a three-entry list, with the
          // form's transformation applied outermost.
          Vector newclipandctm = new Vector(clipandctmform.size() + clipandctmobj.size());
          for (int k = 0; k < clipandctmform.size(); k++)
          {
            newclipandctm.add(clipandctmform.get(k));
          }
          for (int k = 0; k < clipandctmobj.size(); k++)
          {
            newclipandctm.add(clipandctmobj.get(k));
          }
          // The change is made on the copy, so the gstate object taken from the parsed form
          // content is not modified.
          gsobj.setCurrentClipAndCTM(newclipandctm);
          obj.setGState(gsobj);
          // Correct pattern CTMs
          correctPatternCTM(obj, ctmform);
          newcos.add(obj);
        }
      }
      else
      {
        newcos.add(object);
      }
    }
    return newcos;
  }

  private static void correctPatternCTM(ContentObject object, CTM correctionm)
  {
    if (object instanceof TextObject)
    {
      TextObject text = (TextObject) object;
      TextObject.TextDescriptor textd = text.getDescriptor();
      if (textd.isFill())
      {
        PDFColor color = textd.getFillColor();
        PDFColor correctedcolor = correctPatternCTM(color, correctionm);
        textd.setFillColor(correctedcolor);
      }
      if (textd.isStroke())
      {
        PDFColor color = textd.getStrokeColor();
        PDFColor correctedcolor = correctPatternCTM(color, correctionm);
        textd.setStrokeColor(correctedcolor);
      }
    }
    else if (object instanceof PathObject)
    {
      PathObject path = (PathObject) object;
      PathObject.PathDescriptor pathd = path.getDescriptor();
      if (pathd.isFill())
      {
        PDFColor color = pathd.getFillColor();
        PDFColor correctedcolor = correctPatternCTM(color, correctionm);
        pathd.setFillColor(correctedcolor);
      }
      if (pathd.isStroke())
      {
        PDFColor color = pathd.getStrokeColor();
        PDFColor correctedcolor = correctPatternCTM(color, correctionm);
        pathd.setStrokeColor(correctedcolor);
      }
    }
    else if (object instanceof XObject)
    {
      // Nothing is done for XObjects
    }
    else if (object instanceof ShadingObject)
    {
      // Nothing is done for Shadings
    }
  }

  private static PDFColor correctPatternCTM(PDFColor color, CTM correctionm)
  {
    if (color.isShadingPattern())
    {
      /*
       * TODO: the matrix of shading patterns is not yet corrected by correctionm
       */
    }
    return color;
  }

  /**
   * Check whether the page is a separation
   * 
   * @return true if the page has /SeparationInfo or /PlateColor
   */
  public boolean isSeparation()
  {
    return known(PDFName.SEPARATIONINFO) || known(PDFName.PLATECOLOR);
  }

  /**
   * Get the device colorant for a page. This method will fail if neither /SeparationInfo nor /PlateColor is set.
   * <ul>
   * <li>If this page has a /SeparationInfo set, its DeviceColorant entry will be used as device colorant.</li>
   * <li>Otherwise /PlateColor is used.</li>
   * </ul>
   * 
   * @return A name describing the separation colorant.
   * @throws PDFInvalidObjectException if object type is invalid or both entries are missing
   */
  public PDFName getDeviceColorant() throws PDFInvalidObjectException
  {
    PDFName name = null;
    // SeparationInfo takes precedence over PlateColor. getSeparationInfo throws if the entry is
    // not a dictionary.
    if (known(PDFName.SEPARATIONINFO))
    {
      PDFDictionary sep = getSeparationInfo();
      PDFObject colorant = sep.get(PDFName.DEVICECOLORANT);
      if (colorant instanceof PDFString)
      {
        // A string colorant is converted into a name with the same text.
        name = new PDFName(((PDFString) colorant).getString());
      }
      else if (colorant instanceof PDFName)
      {
        name = (PDFName) colorant;
      }
      else
      {
        throw err("DeviceColorant must be Name or String");
      }
    }
    else if (known(PDFName.PLATECOLOR))
    {
      // use plate color as a fallback color name
      PDFObject colorant = get(PDFName.PLATECOLOR);
      if (colorant instanceof PDFString)
      {
        name = new PDFName(((PDFString) colorant).getString());
      }
      else if (colorant instanceof PDFName)
      {
        name = (PDFName) colorant;
      }
      else
      {
        throw err("PlateColor must be Name or String");
      }
    }
    else
    {
      throw err("PlateColor and SeparationInfo missing");
    }
    return name;
  }

  /**
   * Held only in this Java object, never written into the page dictionary.
   */
  private PDFString pageName = null;

  /**
   * Set an internal page name. This method does not check for conflicts with names already in use.
   * 
   * @param iname the page name
   */
  public void setInternalPageName(PDFString iname)
  {
    pageName = iname;
  }

  /**
   * Get the internal page name
   * 
   * @return the internal page name or null
   */
  public PDFString getInternalPageName()
  {
    return pageName;
  }

  /**
   * Adds a clipping rectangle to this page, such that the page's content is clipped to that shape.
   * 
   * @param clip a rectangle that describes the clip boundaries.
   * @throws PDFException if clipping cannot be applied
   */
  public void addClipping(PDF pdf, PDFRectangle clip) throws PDFException
  {
    // The clip goes into the background stream, so it is set before any existing content is
    // painted.
    ContentGenerator g = getBackgroundGraphics(pdf);
    g.appendRectangle(clip.getLowerLeftX(), clip.getLowerLeftY(), PDFNumber.get(clip.getWidth()), PDFNumber.get(clip.getHeight()));
    g.setClip();
    // newPath ends the rectangle without painting it, which is what makes setClip take effect
    // without drawing anything.
    g.newPath();
    g.close();
  }

  /**
   * Get all contentobjects for this page. Paintops will be translated into objects.
   * 
   * @param receiver the recipient of the content objects.
   * @throws PDFException on PDF errors
   */
  public void getContentObjects(ContentContextObjectReceiver.ContentObjectReceiver receiver) throws PDFException
  {
    ContentSequenceFactory.contentForPage(receiver, this);
  }

  /**
   * Get all contentobjects for a pages page content stream.
   * 
   * @return the content object sequence
   * @throws PDFException on PDF errors
   */
  public ContentObjectSequence getContentSequence() throws PDFException
  {
    return ContentSequenceFactory.contentForPage(null, this);
  }

  /**
   * Set new content on the page. This function will discard any content previously set on the page.
   * 
   * @param objects a sequence of ContentObjects
   * @throws PDFException on PDF errors
   */
  public void setContentSequence(ContentObjectSequence objects) throws PDFException
  {
    
    // Fresh resources are filled only with what the painted objects use, copied from the
    // sequence's page resources. The old resources and content of the page are discarded.
    PDFResources newResources = new PDFResources();
    PDFArray newContent = new PDFArray();
    PDFGraphics g = new PDFCopyGraphics(newContent, newResources, objects.getPageResources());
    objects.paint(g);
    // Graphics are closed before the new resources and content array are set on the page.
    g.close();
    setResources(newResources);
    setContents(newContent);
  }
  
  /** Convert a page into a formxobject
   * @return the object
   * @throws PDFException on PDF errors - should not happen
   */
  public XObject convertToFormXObject() throws PDFException
  {
    // BEGIN PAGE OPTIMIZATION
    // A small page whose only content is a form XObject is returned directly
    int content_length = 0;
    PDFObject cobj = getContents();

    if (cobj instanceof PDFArray)
    {
      PDFArray carray = (PDFArray) cobj;
      for (int i = 0; i < carray.size(); i++)
      {
        if (carray.get(i) instanceof PDFStream)
        {
          PDFStream cstream = (PDFStream) carray.get(i);
          content_length += cstream.getLength(true);
        }
      }
    }

    else if (cobj instanceof PDFStream)
    {
      PDFStream cstream = (PDFStream) cobj;
      content_length += cstream.getLength(true);
    }

    ContentObjectSequence cos;
    // Only the stream elements of the content are summed. A page under 1024 bytes is parsed, and
    // if its single content object is a form XObject, that object is returned instead of being
    // wrapped in a new form.
    if (content_length < 1024)
    {
      cos = getContentSequence();
      if (cos.size() == 1)
      {
        ContentObject obj = cos.get(0);
        if (obj instanceof XObject)
        {
          XObject xobj = (XObject) obj;
          if (xobj.isForm())
          {
            return xobj;
          }
        }
      }
    }
    // END PAGE OPTIMIZATION
    PDFGenFormXObject newFormXObject = new PDFGenFormXObject(getCropBox());
    // Content is written through the output stream below rather than through this graphics object.
    newFormXObject.getPDFGraphics().close();// save memory
    OutputStream os = newFormXObject.createOutputStream(PDFName.FLATEDECODE, false);

    try
    {
      if (cobj instanceof PDFArray)
      {
        PDFArray carray = (PDFArray) cobj;
        for (int i = 0; i < carray.size(); i++)
        {
          if (carray.get(i) instanceof PDFStream)
          {
            PDFStream cstream = (PDFStream) carray.get(i);
            InputStream is = cstream.getContent(false);
            // Streams are appended in array order. Array elements that are not streams are
            // skipped.
            StreamUtils.copy(is, os);
            // Separate the tokens of consecutive content streams
            os.write('\n');
          }
        }
      }
      else if (cobj instanceof PDFStream)
      {
        PDFStream cstream = (PDFStream) cobj;
        InputStream is = cstream.getContent(false);
        StreamUtils.copy(is, os);
      }
      // Closing completes the stream data, so it must happen before the form is returned.
      os.close();
    }
    catch (IOException e)
    {
      throw new PDFIOException("Error while copying content Stream into FormXObject.", e);
    }
    
    PDFResources resources = getResources();
    if (resources != null)
    {
      // The form takes the page's resource dictionary, so resource names used in the copied
      // content still resolve.
      newFormXObject.put(PDFName.RESOURCES, resources);
    }
    return new XObject(newFormXObject, new FlatGState());
  }
  
  /** Get the PDF bounding box of the page content, i.e. the smallest rectangle that encloses all of the content of the 
   * current page.
   * @return the bounding box
   * @throws PDFException if object is invalid
   */
  public PDFRectangle getContentBBox() throws PDFException{
    return getContentSequence().getBBox();
  }

  /** Optimize rotation of page. This method will cause the rotation of pages to be handled by applying a graphics
   * transformation to the page content. Rotations that are not a multiple of 90 degrees cause an exception.
   * @throws PDFException on error
   */
  public void applyRotate() throws PDFException
  {
    // Rotate is reduced modulo 360, so 450 becomes 90. Java's remainder keeps the sign, so -90
    // stays -90, reaches the default branch and throws.
    int rotate = (int)getRotate().getInt()%360;
    // The pdf argument is not used by getBackgroundGraphics, so null is passed. The transformation
    // goes into a stream at the front of the page content, so it is in effect for the existing
    // content painted after it.
    ContentGenerator g = getBackgroundGraphics(null);
    PDFRectangle mediaBox = getMediaBox();
    switch (rotate)
    {
      case 0:
        // No transformation of the content needed
        break;
      // Rotate and translate are concatenated in call order. Swapping them in any case would apply
      // the offset in the rotated instead of the unrotated space.
      case 90:
        g.rotate(270.0);
        g.translate(-mediaBox.getWidth(),0.0);
        break;
      case 180:
        g.translate(mediaBox.getWidth(), mediaBox.getHeight());
        g.rotate(180.0);
        break;
      case 270:
        g.translate(mediaBox.getHeight(),0.0);
        g.rotate(90.0);
        break;
      default:
        throw err("Rotate has illegal value: " + rotate);
    }
    // Boxes are turned by the complement of the page rotation, so Rotate 90 gives 270 and Rotate
    // 270 gives 90. Rotate 0 gives 360, a full turn.
    rotateBoxes(360 - rotate);
    g.close();
    // Content and boxes now carry the rotation, so Rotate is set to zero to keep it from being
    // applied a second time.
    setRotate(PDFInteger.ZERO);
  }

  /**
   * Rotate all page boxes by the given angle
   * 
   * @param theta
   * @throws PDFException
   */
  public void rotateBoxes(int theta) throws PDFException
  {
    setArtBox(getArtBox().getRotatedBBoxInstance(theta));
    setTrimBox(getTrimBox().getRotatedBBoxInstance(theta));
    setBleedBox(getBleedBox().getRotatedBBoxInstance(theta));
    setCropBox(getCropBox().getRotatedBBoxInstance(theta));
    setMediaBox(getMediaBox().getRotatedBBoxInstance(theta));
  }

  /** Copy all boxes (Media, Crop, Bleed, Art and Trimbox) from another page. The boxes are assigned directly on this
   * page.
   * @param page the source page
   * @throws PDFException if object is invalid
   */
  public void copyAllBoxes(PDFPage page) throws PDFException
  {
    setArtBox(page.getArtBox());
    setTrimBox(page.getTrimBox());
    setBleedBox(page.getBleedBox());
    setCropBox(page.getCropBox());
    setMediaBox(page.getMediaBox());
  }


  /**
   * Check the page's XObject resources for form XObjects
   * @return true if there is at least one form XObject.
   * @throws PDFException if pdf is invalid
   */
  public boolean hasFormXObjects() throws PDFException
  {
   boolean formXobjects=false;
   PDFResources resources = getResources();
    PDFDictionary xobjs = resources.getXObjectDict();
    if(xobjs!=null){
      Enumeration keys = xobjs.keys();
      while(keys.hasMoreElements()){
        PDFName key = (PDFName)keys.nextElement();
        PDFObject value = xobjs.get(key);
        // Stops at the first form XObject found.
        if(PDFFormXObject.isInstance(value)){
          formXobjects=true;
          break;

        }

      }


    }
    return formXobjects;
  }

  /**
   * @param object the object to test
   * @return true if object is a page dictionary
   */
  public static boolean isInstance(PDFObject object)
  {
    // Argument must be a dictionary
    if (!(object instanceof PDFDictionary))
    {
      return false;
    }
    PDFDictionary dictionary = (PDFDictionary) object;

    // The object must have type /Page

    PDFObject type = dictionary.get(PDFName.TYPE);
    // True only for a dictionary whose Type is the name Page. A missing Type or a Type of any
    // other kind gives false.
    if (type == null)
    {
      return false;
    }
    if (!(type instanceof PDFName))
    {
      return false;
    }
    if (!type.equals(PDFName.PAGE))
    {
      return false;
    }
    return true;
  }

  /**
   * Method getInstance.
   * 
   * @param object
   * @return PDFPage
   * @throws PDFInvalidObjectException
   */
  public static PDFPage getInstance(PDFObject object) throws PDFInvalidObjectException
  {
    if (object instanceof PDFPage)
    {
      return (PDFPage) object;
    }
    // An argument that is neither a PDFPage nor a PDFDictionary fails with a ClassCastException.
    return new PDFPage((PDFDictionary) object);
  }

  /**
   * Method clone.
   * 
   * @return Object
   * @throws CloneNotSupportedException
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return new PDFPage(this);
  }

  /**
   * Returns the pagenumber of this page in the PDF. Note that this method searches all pages and should be used with
   * care.
   * 
   * @param pdf the PDF object that contains this page
   * @param firstPage the minimum page number, this is actually the start index for searching whithin the page
   *        dictionary and is provided for better performance in mor specific cases.
   * @return the pagenumber or -1 is this page is not in the pdf or the page does not have a reference.
   * @throws PDFInvalidObjectException if PDF is invalid
   */
  public int getPageNumber(PDF pdf, int firstPage) throws PDFInvalidObjectException
  {
    int startpage = firstPage;
    // Page numbers are 1-based. A firstPage below 1 is raised to 1.
    if (startpage < 1)
    {
      startpage = 1;
    }
    int rc = -1;
    PDFObjectTableReference ref = this.getReference();

    // This is a linear scan up to and including getPageCount, comparing object references. It
    // returns -1 when no page matches.
    for (int i = startpage; i < pdf.getPageCount() + 1; i++)
    {
      PDFPage p = pdf.getPage(i);
      if (p.getReference().equals(ref))
      {
        rc = i;
        break;
      }
    }
    return rc;
  }

  /**
   * Remove metadata on the page and resource level.
   * 
   * @return true if resources were modfied
   * @throws PDFInvalidObjectException if typecheck error
   */
  public boolean removeMetadata() throws PDFInvalidObjectException
  {
    boolean change = false;
    // Page Metadata is always removed. The return value only reports whether the resources
    // changed.
    remove(PDFName.METADATA);
    PDFResources res = getResources();
    if (res != null)
    {
      change = res.removeMetadata();
    }
    return change;
  }

  /**
   * Test function: Flattens the form XObjects of all pages. Expects two parameters:
   * Input file and output file
   * 
   * @param argv
   */
  public static void main(String[] argv)
  {
    // Check arguments
    if (argv.length != 2)
    {
      System.err.println("This test program expects two file names as parameters: Input file and");
      System.err.println("output file. It flattens the input file and writes the result to the output.");
      return;
    }
    String input = argv[0];
    String output = argv[1];
    try
    {
      PDF pdf = new PDF(input);
      Enumeration pages = pdf.getPages();
      while (pages.hasMoreElements())
      {
        PDFPage page = (PDFPage) pages.nextElement();
        // Each page is flattened in place before the whole document is written. The exit status is
        // 1 on any exception and 0 otherwise.
        page.flattenContent();
      }
      pdf.writeToFile(output);
      pdf.close();
    }
    catch (Exception e)
    {
      System.err.println("Error: " + e);
      System.exit(1);
    }
    System.exit(0);

  }
}
