/*
 * Writes one raster image as a single-page PostScript document with structuring comments. The page
 * size comes from the image's pixel counts and DPI, and each channel is given a named ink from the
 * ACColorSemantic. writeToStream emits the header, the page setup and an image procedure, then
 * copies the pixel bytes unchanged from the image's stream and closes with the trailer. The
 * useSeparationColorSpace flag picks the image path: either one image operator in DeviceCMYK or
 * DeviceN, or one Separation pass per channel over a rewindable copy of the pixel data. Every ink
 * lookup goes through getColor, which fills in zero-CMYK placeholders for channels the semantic
 * lacks, so set the flag before calling writeToStream.
 */
package de.ralvimex.std.image;

import de.ralvimex.classic.acs.ACColor;
import de.ralvimex.classic.acs.ACColorSemantic;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

public class PSImageOutput {

    /**
     * Supplies the dimensions, DPI, channel count, bits per sample, the Title property and the
     * pixel stream that every writer method reads.
     */
    private AbstractRasterImageFileReader image;
    /**
     * Ordered inks, where entry i describes channel i; it may hold fewer entries than the image
     * has channels.
     */
    private ACColorSemantic acs;

    public PSImageOutput(AbstractRasterImageFileReader image) {
        this(image, new ACColorSemantic());
    }

    public PSImageOutput(AbstractRasterImageFileReader image,
            ACColorSemantic acs) {

        this.image = image;
        this.acs = acs;
    }

    /**
     * Accepts a file name and  writes the image to that file.
     *@param fileName- name of the new file to write to
     */
    public void writeToFile(String fileName) throws Exception {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(fileName),
                1000);
        }
        catch (IOException e) {
            // Creation failures surface as a plain Exception carrying the localized
            // CantCreatePSFile message with the file name filled in.
            throw new Exception(
                getMessage("CantCreatePSFile", new Object[] { fileName }));
        }

        try {
            writeToStream(out);
        }
        finally {
            // Runs even when writeToStream throws, so the file handle is released on partial
            // output.
            out.close();
        }
    }

    private static void writeln(OutputStream out, String s)
        throws IOException {
        // Uses the platform default charset and always ends lines with a bare line feed.
        out.write(s.getBytes());
        out.write("\n".getBytes());
    }

    /**
     * Accepts a output stream write the image to that OutputStream.
     *@param out OutputStream- stream to output the image to
     */
    public void writeToStream(OutputStream out) throws Exception {

        String title = image.getProperty("Title");
        if (title == null) {
            title = "Unknown";
        }
        // Replaces characters that would break the DSC title line, e.g. "my scan.tif" becomes
        // "my-scan-tif".
        title = title.replace('/','-');
        title = title.replace('\\','-');
        title = title.replace('*','-');
        title = title.replace(' ','-');
        title = title.replace('.','-');

        String now = DateFormat.getDateInstance().format(new Date())
            + " " + DateFormat.getTimeInstance().format(new Date());
        double dpix = image.getDPIX();
        // A missing resolution of 0 falls back to 72 DPI, so one pixel becomes one point.
        if (dpix == 0) {
            dpix = 72;
        }
        double dpiy = image.getDPIY();
        if (dpiy == 0) {
            dpiy = 72;
        }

        // Bytes per interleaved row, e.g. 100 pixels, 4 channels and 8 bits give 100*4*8/8 = 400;
        // the copy loop and the PostScript row buffer both use this size.
        int stride = image.getWidth() * image.getChannels() * image.getBitsPerPixel() / 8;

        // Converts pixels to points, e.g. 600 pixels at 300 DPI gives 72*600/300 = 144 points (2
        // inches).
        double pageWidth = 72*image.getWidth()/dpix;
        double pageLength = 72*image.getHeight()/dpiy;

        writeln(out,"%!PS-Adobe-3.0"
                  );
        writeln(out,"%%Title: "
                + (title));
        writeln(out,"%%Creator: PSImageOutput.java $Revision: 1.5 $");
        writeln(out,"%%CreatonDate: "
                + now
                  );
        writeln(out,"%%Pages: 1"
                  );
        writeln(out,"%%DocumentProcessColors: "
                + getDocumentProcessColors()
               );
        writeln(out,"%%DocumentCustomColors: "
                + getDocumentCustomColors()
               );
        // Per-ink CMYK equivalents must sit in the header, before %%EndComments.
        writeCMYKCustomColors(out);
        writeln(out,"%%EndComments"
        );
        writeln(out,"%%BeginPrologue"
        );
        writeln(out,"%%EndPrologue"
        );
        writeln(out,"%%BeginSetup"
        );
        writeln(out,"%%EndSetup"
        );
        writeln(out,"%%BeginPageSetup"
        );

        writePageSize(out, pageWidth, pageLength);

        // The image matrices map the picture onto the unit square, so scaling by the page size in
        // points makes it fill the page.
        writeln(out,pageWidth + " " + pageLength + " " + "scale"
        );
        writeln(out,"%%EndPageSetup"
        );

        // Opens a local dictionary with the columns, rows, a one-row string buffer and the img
        // procedure; ">> begin" makes these names visible to the procedure and its DataSource.
        writeln(out,"<<"
        );
        writeln(out,"/cols "
                  + image.getWidth()
               );
        writeln(out,"/rows "
                  + image.getHeight()
              );
        writeln(out,"/buffer "
                  + stride
                + " string"
              );
        writeln(out,"/img "
              );

        if (useSeparationColorSpace) {
            // The total pixel byte count becomes the EODCount, so the embedded sub-file ends
            // exactly at the last pixel byte.
            writeImageInSeparationColorSpace(out,stride * image.getHeight());
            writeln(out,">> begin"
            );
        } else {
            writeImageInDeviceColorSpace(out);
            writeln(out,">> begin"
            );
            // A pure CMYK semantic uses the device space directly; anything else gets a DeviceN
            // space with named inks and a CMYK tint transform.
            if (acs.isDeviceCMYK()) {
                writeln(out,"[ /DeviceCMYK ] setcolorspace");
            } else {
                writeDeviceNColorSpace(out);
            }
        }

        // The "img" line written here runs the procedure, which then reads the binary bytes that
        // follow it straight from currentfile.
        writeBeginDataComment(out,"img");

        InputStream in = image.getPixelData();
        // Reads up to one row at a time; a short read just writes the n bytes received, so the
        // output is a verbatim copy of the stream.
        byte[] buffer = new byte[stride];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        writeln(out,""
        );
        writeln(out,"%%EndData"
        );
        writeln(out,"end % of local dict"
        );
        writeln(out,"showpage"
        );

        // Writes a second MediaBox after showpage, aimed at the page just finished, as the
        // script's own comments explain.
        writePageSizeForPDFLib(out, pageWidth, pageLength);


        writeln(out,"%%Trailer"
        );
        writeln(out,"%%EOF"
        );
        out.flush();
    }

    /**
     * Installs a no-op pdfmark when none exists (cleartomark discards the mark and its arguments),
     * clamps the size to 3..14400 points, then sets PageSize and the current page's MediaBox. Each
     * clamp shows a warning, e.g. a 20000-point width becomes 14400 with MaxiSizeWarning, and
     * exactly 3 also warns because the test is <=.
     */
    private void writePageSize(OutputStream out, double width, double heigth)
            throws Exception {
        writeln(out,"/pdfmark where {pop} "
        );
        writeln(out,"{userdict /pdfmark /cleartomark load put} ifelse"
        );

        // clamp the page size to 3 .. 14400 points
        if (width <= 3) {
          width = 3;
          ErrorManager.showError(getMessage("MiniSizeWarning"),ErrorManager.WARNING);
        }
        if (heigth <= 3) {
          heigth = 3;
          ErrorManager.showError(getMessage("MiniSizeWarning"),ErrorManager.WARNING);
        }
        if (width >= 14400.) {
          width = 14400.;
          ErrorManager.showError(getMessage("MaxiSizeWarning"),ErrorManager.WARNING);
        }
        if (heigth >= 14400.) {
          heigth = 14400.;
          ErrorManager.showError(getMessage("MaxiSizeWarning"),ErrorManager.WARNING);
        }
        writeln(out,"<< /PageSize " + "[" + width + " " + heigth + "]"
        );
        writeln(out,">> setpagedevice"
        );
        writeln(out,"[ {ThisPage} << /MediaBox "
             + "[0 0 " + width + " " + heigth + "]"
             + " >> /PUT pdfmark"
        );
    }

    /**
     * Uses the same clamping as writePageSize but shows no warnings, and sets the MediaBox of the
     * previous page.
     */
    private void writePageSizeForPDFLib(OutputStream out, double width, double heigth)
            throws Exception {
        writeln(out,"/pdfmark where {pop} "
        );
        writeln(out,"{userdict /pdfmark /cleartomark load put} ifelse"
        );

        if (width <= 3) {
          width = 3;
        }
        if (heigth <= 3) {
          heigth = 3;
        }
        if (width >= 14400.) {
          width = 14400.;
        }
        if (heigth >= 14400.) {
          heigth = 14400.;
        }

        writeln(out,"%The curent version of pdflib ignores the pdfmark"
        );
        writeln(out,"%above but honours this one, yuk"
        );
        // This MediaBox will be used by PDFLib
        writeln(out,"[ {PrevPage} << /MediaBox "
             + "[0 0 " + width + " " + heigth + "]"
             + " >> /PUT pdfmark"
        );
    }

    /**
     * Defaults to the single-image path.
     */
    private boolean useSeparationColorSpace = false;

    public boolean getUseSeparationColorSpace() {
        return this.useSeparationColorSpace;
    }

    public void setUseSeparationColorSpace(boolean useSeparationColorSpace) {
        this.useSeparationColorSpace = useSeparationColorSpace;
    }

    private void writeBeginDataComment(OutputStream out, String imageProc)
            throws IOException {
        // The byte count includes the length of the "img" line plus its newline, e.g. 100x50
        // pixels, 3 channels, 8 bits gives 15000 + 4 = 15004.
        writeln(out,"%%BeginData: "
                 + ((image.getHeight() * image.getWidth() * image.getChannels() * image.getBitsPerPixel() / 8)
                  + (imageProc + "\n").length())
                  + " Binary Bytes"
        );
        writeln(out,imageProc
        );
    }

    /**
     * Lists, unquoted and each preceded by a space, the process inks among channels that have a
     * semantic entry; channels beyond acs.size() are skipped, and the result is empty when none
     * match.
     */
    private String getDocumentProcessColors() {
        String result = "";
        for (int i = 0; i < image.getChannels(); i++) {
            if (i < acs.size()) {
                ACColor acc = (ACColor)acs.elementAt(i);
                if (acc.isProcessColor()) {
                    result += " " + acc.getName();
                }
            }
        }
        return result;
    }

    /**
     * Same scan as the process list, but keeps the non-process inks and wraps each name in
     * parentheses.
     */
    private String getDocumentCustomColors() {
        String result = "";
        for (int i = 0; i < image.getChannels(); i++) {
            if (i < acs.size()) {
                ACColor acc = (ACColor)acs.elementAt(i);
                if (!acc.isProcessColor()) {
                    result += " (" + acc.getName() + ")";
                }
            }
        }
        return result;
    }

    /**
     * Emits one %%CMYKCustomColor line per non-process channel ink, placeholders included. Stored
     * values are divided by 100, so a stored 40 is written as 0.4.
     */
    private void writeCMYKCustomColors(OutputStream out)
            throws IOException {
        for (int i = 0; i < image.getChannels(); i++) {
            ACColor color = getColor(i);
            if (!color.isProcessColor()) {
                double[] values = color.getColor();
                if (values == null) {
                    values = new double[4];
                }

                writeln(out,"%%CMYKCustomColor: "
                        + (values[0]/100.)
                        + " "
                        + (values[1]/100.)
                        + " "
                        + (values[2]/100.)
                        + " "
                        + (values[3]/100.)
                        + " "
                        + "(" + color.getName() + ")"
                );
            }
        }
    }

    /**
     * The tint transform receives one tint per channel with the last channel on top, so it
     * processes channels in reverse. For each one it pops the tint, multiplies the ink's four CMYK
     * fractions by it and adds them into c, m, y and k.
     */
    private void writeDeviceNColorSpace(OutputStream out)
        throws IOException {
        writeln(out,"[ /DeviceN [ ");
        for (int i = 0; i < image.getChannels(); i++) {
            writeln(out,"(" + getColor(i).getName() + ") cvn");
        }
        writeln(out,"] /DeviceCMYK { ");
        writeln(out,"<< /c 0 /m 0 /y 0 /k 0 >> begin ");

        for (int i = image.getChannels(); i-- > 0; ) {
            writeln(out," /tint exch def [ ");
            ACColor color = getColor(i);
            writeln(out,"%tinttransfer for " + color.getName());
            double[] values = color.getColor();
            if (values == null) {
                values = new double[4];
            }
            for (int j = 0; j < 4; j++) {
                writeln(out,"   " + (values[j]/100.));
            }
            writeln(out,"] { tint mul } forall ");
            // forall leaves the four products with k on top, so they are consumed in the order k,
            // y, m, c.
            writeln(out,"/k exch k add def ");
            writeln(out,"/y exch y add def ");
            writeln(out,"/m exch m add def ");
            writeln(out,"/c exch c add def ");
        }
        // The sum over several inks can pass 1, e.g. two full cyan inks give c = 2, which is
        // clamped to 1.
        writeln(out,"c 1 gt { /c 1 def } if");
        writeln(out,"m 1 gt { /m 1 def } if");
        writeln(out,"y 1 gt { /y 1 def } if");
        writeln(out,"k 1 gt { /k 1 def } if");
        writeln(out," c m y k end } ] setcolorspace");
    }

    /**
     * Returns the semantic's entry, first setting a null colour to zero CMYK on that shared entry.
     * Past the end it returns a new zero colour numbered from 1, e.g. with 2 entries, channel
     * index 2 is UnknownColor1 and index 3 is UnknownColor2.
     */
    private ACColor getColor(int i) {
        if (i < acs.size()) {
            ACColor result = (ACColor)acs.elementAt(i);
            if (result.getColor() == null) {
                result.setColor(0.,0.,0.,0.);
            }
            return result;
        } else {
            return new ACColor(0.,0.,0.,0.,"UnknownColor" + (i + 1 - acs.size()));
        }
    }

    private void writeSeparationColorSpace(OutputStream out, ACColor color)
            throws IOException {

        // Write out a Separation color space with a CMYK tint transform
        writeln(out,"[ /Separation "
        );
        writeln(out,"(" + color.getName() + ") cvn"
        );
        writeln(out,"/DeviceCMYK"
        );
        writeln(out,"{"
        );
        // The CMYK alternate uses 1 minus the tint, so a tint of 0 yields the ink's full CMYK
        // values.
        writeln(out," /tint exch 1 exch sub def [ "
        );
        writeln(out,"%tinttransfer for " + color.getName()
        );

        double[] values = color.getColor();
        if (values == null) {
            values = new double[4];
        }

        for (int i = 0; i < 4; i++) {
            writeln(out,"   " + (values[i]/100.)
            );
        }

        writeln(out,"] { tint mul } forall "
        );

        writeln(out,"}"
        );

        writeln(out,"] setcolorspace"
        );

    }

    private void writeImageInDeviceColorSpace(OutputStream out) throws IOException {

        writeln(out,"{"
        );
        writeln(out,"<< /DataSource { currentfile buffer readstring pop }"
        );
        writeln(out,"   /ImageType 1"
        );
        // A negative row scale with a rows offset puts the first data row at the top of the page.
        writeln(out,"   /ImageMatrix [ cols 0 0 rows neg 0 rows]"
        );
        writeln(out,"   /Height rows"
        );
        writeln(out,"   /Width cols"
        );
        writeln(out,"   /BitsPerComponent "
                  + image.getBitsPerPixel()
        );
        // One inverted range per channel, so with 8 bits a sample of 0 becomes full ink and 255
        // becomes none.
        writeln(out,"   /Decode ["
        );
        for (int i = 0; i < image.getChannels(); i++) {
            writeln(out,"            1 0"
            );
        }
        writeln(out,"           ]"
        );
        writeln(out,">> image"
        );
        writeln(out,"}"
        );
    }


    /**
     * Wraps the pixel bytes in a SubFileDecode of exactly size bytes and a ReusableStreamDecode,
     * so each channel can resetfile and read them again. Overprint keeps later separations from
     * knocking out earlier ones. Each pass copies one byte per pixel into a cols-byte channel
     * buffer.
     */
    private void writeImageInSeparationColorSpace(OutputStream out, int size) throws IOException {

        // Each channel is drawn as its own separation, re-reading the shared pixel data
        writeln(out,"{"
        );
        writeln(out,"<< /CommonDS currentfile"
        );
        writeln(out,"  << /Filter /SubFileDecode"
        );
        writeln(out,"     /DecodeParms << /EODCount " + size
        );
        writeln(out,"                      /EODString () >>"
        );
        writeln(out,"  >> /ReusableStreamDecode filter"
        );
        writeln(out,"   /chanbuffer cols string "
        );
        writeln(out,"   /chans " + image.getChannels()
        );
        writeln(out,">> begin"
        );
        writeln(out,"gsave"
        );
        writeln(out,"true setoverprint"
        );
        for (int chan = 0; chan < image.getChannels(); chan++) {
            writeln(out,"CommonDS resetfile");

            writeSeparationColorSpace(out,getColor(chan));

            writeln(out,"<< /DataSource { CommonDS buffer readstring pop pop"
            );
            // Steps through pixel start offsets and places each pixel's byte for this channel at
            // its column, e.g. with 4 channels and 3 columns, offsets 0, 4 and 8 go to positions
            // 0, 1 and 2.
            writeln(out,"                 0 chans chans cols 1 sub mul {"
            );
            writeln(out,"                   dup buffer 3 -1 roll chans getinterval "
            );
            writeln(out,"                   " + chan + " get"
            );
            writeln(out,"                   % index*chan byte"
            );
            writeln(out,"                   exch chans idiv exch chanbuffer 3 1 roll put"
            );
            writeln(out,"                } for "
            );
            writeln(out,"               chanbuffer"
            );
            writeln(out,"               } "
            );

            writeln(out,"   /ImageType 1"
            );
            writeln(out,"   /ImageMatrix [ cols 0 0 rows neg 0 rows]"
            );
            writeln(out,"   /Height rows"
            );
            writeln(out,"   /Width cols"
            );
            writeln(out,"   /BitsPerComponent "
                      + image.getBitsPerPixel()
            );
            writeln(out,"   /Decode [ 0 1 ]"
            );
            writeln(out,">> image"
            );
        }

        writeln(out,"grestore"
        );
        writeln(out,"end %localdict"
        );
        writeln(out,"}"
        );
        // finished writing the Separations color space
    }

////////////////////////////////////////////////////////////////////////////
// resourcebundle
////////////////////////////////////////////////////////////////////////////
    private MessageCatalogue msgCat =
            new MessageCatalogue("de.ralvimex.std.image");

    protected String getMessage(String key) {
        // Prefixes the key with the name ArtCom.getClassName gives for the runtime class, so a
        // subclass looks up its own keys.
        String msgKey = ArtCom.getClassName(getClass()) + "." + key;
        return msgCat.getMessage(msgKey);
    }

    protected String getMessage(String key, Object args[]) {
        // Uses the same key prefix as the one-argument form and passes args to the catalogue to
        // fill the message.
        String msgKey = ArtCom.getClassName(getClass()) + "." + key;
        return msgCat.getMessage(msgKey, args);
    }

}
