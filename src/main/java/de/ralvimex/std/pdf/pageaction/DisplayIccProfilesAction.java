/*
 * Prints to stdout the names of the ICC profiles used by text, paths and images on each processed
 * page, plus image metadata lines. processPage takes the page's content sequence and passes it to
 * processContent, which dispatches each text, path or XObject to an overload of processObject;
 * form XObjects recurse back into processContent with the page resources. Text and path profiles
 * are reported once per key in the shared found list, which keeps its entries across pages, while
 * images are reported at every occurrence. Results are printed, never returned, so getInfo yields
 * PDFNull.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.interpreter.PDFInterpreter;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Prints the names of the ICC profiles used by text, paths and images of a
 * page, and the ICC profile entries found in image metadata.
 *
 */
public class DisplayIccProfilesAction extends PDFPageInfoAction {

  PDFInterpreter interpreter;

  /**
   * When true, every metadata line of an image is printed; when false, only lines containing
   * "iccprofile" in any letter case are printed.
   */
  boolean displayAllMetadata = false;

  /**
   * Each key is a prefix for object kind and paint mode plus the profile name, so one profile can
   * be reported up to four times: as filled or stroked text and as filled or stroked path.
   */
  ArrayList found = new ArrayList(); // keys of already reported ICC profiles

  /**
   * Only the metadata flag is stored; the passed document is not kept here, and processPage sets
   * the pdf field instead.
   */
  public DisplayIccProfilesAction(PDF inputPDF, boolean allMetadata) {
    displayAllMetadata = allMetadata;
  }

  /**
   * Content objects of any other type are skipped.
   */
  public void processContent(ContentObjectSequence content, PDFResources pageResources) throws PDFException {
    for (int i = 0; i < content.size(); i++) {
      ContentObject obj = content.get(i);
      if (obj instanceof TextObject) {
        TextObject tobj = (TextObject) obj;
        processObject(tobj);
      }
      else if (obj instanceof PathObject) {
        PathObject pobj = (PathObject) obj;
        processObject(pobj);
      }
      else if (obj instanceof XObject) {
        XObject xObject = (XObject) obj;
        processObject(xObject, pageResources);
      }
    }
  }

  /**
   * Fill and stroke are checked independently, so text that is both filled and stroked can report
   * the same profile under both "tf-" and "ts-" keys.
   */
  private void processObject(TextObject text) throws PDFException {
    TextObject.TextDescriptor textd = text.getDescriptor();
    if (textd.isFill()) {
      PDFColor color = textd.getFillColor();
      PDFColorSpace colorSpace = color.getColorSpace();
      if (colorSpace instanceof PDFICCBasedColorSpace) {
        PDFICCBasedColorSpace icc = (PDFICCBasedColorSpace) colorSpace;
        // The profile is written to a temporary file and its name read through SClMatch2 on every
        // occurrence, even when the key is already in found.
        String dsn = icc.createTempFileFromProfile();
        String iccName = SClMatch2.getProfileName(dsn);
        String key = "tf-" + iccName; // key for already found ICC profiles
        if (!found.contains(key)) {
          trace("*** filled text with icc color space found ***");
          trace("ICCProfile name -> " + iccName + "\n");
          found.add(key);
        }
      }
    }
    if (textd.isStroke()) {
      PDFColor color = textd.getStrokeColor();
      PDFColorSpace colorSpace = color.getColorSpace();
      if (colorSpace instanceof PDFICCBasedColorSpace) {
        PDFICCBasedColorSpace icc = (PDFICCBasedColorSpace) colorSpace;
        String dsn = icc.createTempFileFromProfile();
        String iccName = SClMatch2.getProfileName(dsn);
        String key = "ts-" + iccName; // key for already found ICC profiles
        if (!found.contains(key)) {
          trace("*** stroked text with icc color space found ***");
          trace("ICCProfile name -> " + iccName + "\n");
          found.add(key);
        }
      }
    }
  }

  private void processObject(PathObject path) throws PDFException {
    PathObject.PathDescriptor pathd = path.getDescriptor();
    // The fill and stroke flags come from the path object itself, while the colors come from its
    // descriptor.
    if (path.isFill()) {
      PDFColor color = pathd.getFillColor();
      PDFColorSpace colorSpace = color.getColorSpace();
      if (colorSpace instanceof PDFICCBasedColorSpace) {
        PDFICCBasedColorSpace icc = (PDFICCBasedColorSpace) colorSpace;
        String dsn = icc.createTempFileFromProfile();
        String iccName = SClMatch2.getProfileName(dsn);
        String key = "pf-" + iccName; // key for already found ICC profiles
        if (!found.contains(key)) {
          trace("*** filled path with icc color space found ***");
          trace("ICCProfile name -> " + iccName + "\n");
          found.add(key);
        }
      }
    }
    if (path.isStroke()) {
      PDFColor color = pathd.getStrokeColor();
      PDFColorSpace colorSpace = color.getColorSpace();
      if (colorSpace instanceof PDFICCBasedColorSpace) {
        PDFICCBasedColorSpace icc = (PDFICCBasedColorSpace) colorSpace;
        String dsn = icc.createTempFileFromProfile();
        String iccName = SClMatch2.getProfileName(dsn);
        String key = "ps-" + iccName; // key for already found ICC profiles
        if (!found.contains(key)) {
          trace("*** stroked path with icc color space found ***");
          trace("ICCProfile name -> " + iccName + "\n");
          found.add(key);
        }
      }
    }
  }

  private void processObject(XObject xObject, PDFResources pageResources) throws PDFException {
    if (xObject.isForm()) {
      XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject.getDescriptorBean();
      // The form's content is resolved with the page resources, and those same resources are
      // passed down through every level of nested forms.
      ContentObjectSequence objects = descriptor.getContentSequence(pageResources);
      processContent(objects, pageResources);
    }
    else if (xObject.isImage()) {
      // Unlike text and paths, images are not deduplicated, so each occurrence prints its profile
      // and metadata again.
      trace("*** image found ***");
      PDFImageXObject image = (PDFImageXObject) xObject.getXObject();
      PDFColorSpace colorSpace = image.getColorSpace();
      if (colorSpace instanceof PDFICCBasedColorSpace) {
        PDFICCBasedColorSpace icc = (PDFICCBasedColorSpace) colorSpace;
        String dsn = icc.createTempFileFromProfile();
        String iccName = SClMatch2.getProfileName(dsn);
        trace("ICCProfile name -> " + iccName);
      }
      PDFStream stream = image.getMetadata();
      if (stream == null) {
        trace("no metadata");
      }
      else {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream.getContent(true)));
        ACStringBuilder sb = new ACStringBuilder();
        try {
          // Reading goes on only while the reader reports ready input, and any null lines are
          // skipped.
          while (br.ready()) {
            String line = br.readLine();
            if (displayAllMetadata) {
              if (line != null) {
                sb.append(line);
                sb.append('\n');
              }
            }
            else if (line != null && (line.toLowerCase().indexOf("iccprofile")) != -1) {
              sb.append(line);
              sb.append('\n');
            }
          }
          br.close();
        }
        catch (IOException e) {
          // An IOException while reading is wrapped in a PDFException so callers only have to
          // handle one exception type.
          PDFException pdfe = new PDFException();
          pdfe.addOriginalException(e);
          throw pdfe;
        }
        // An empty result means no matching line in filtered mode, and a stream without lines in
        // full mode.
        if (sb.length() == 0) {
          if (!displayAllMetadata) {
            trace("no ICCProfile in metadata");
          }
          else {
            trace("no metadata");
          }
        }
        else {
          if (!displayAllMetadata) {
            trace("ICCProfile in metadata -> " + sb.toString());
          }
          else {
            trace(sb.toString());
          }
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void processPage(PDF pdf, PDFPage page) throws PDFException {
    this.pdf = pdf;
    ContentObjectSequence content = page.getContentSequence();
    processContent(content, page.getResources());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PDFObject getInfo() {

    // All findings are already printed, so there is no info object to return.
    return PDFNull.PDFNULL;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    return "Display ICC Profiles in images";
  }

  /**
   * Processes the content stream tokens for the current page.
   *
   * @return The processed content stream.
   *
   * @exception PDFException
   *              If the content stream cannot be processed.
   */
  @Override
  public PDFStream processContentStream(PDFStream content) throws PDFException {

    // The stream is decoded, run through the interpreter, and the decoded copy is freed only when
    // it is a separate object, so the caller's stream is never freed. Any failure is rethrown as a
    // PDFException, and the method always returns null.
    try {
      PDFStream decoded;

      decoded = content.decode(true);

      interpreter.exec(decoded);

      if (decoded != content) {
        decoded.free();
      }
    }
    catch (Exception e) {
      PDFException pdfe = new PDFException("Mapping of content stream failed: " + e);
      pdfe.addOriginalException(e);
      throw pdfe;
    }

    return null;
  }

  /**
   * Nothing is flushed here, and the found list is not cleared.
   */
  @Override
  public void finish() throws PDFException {

  }

  /**
   * Prints a message to stdout.
   *
   * @param s
   *          The message.
   */
  private void trace(String s) {
    System.out.println(s);
  }
}
