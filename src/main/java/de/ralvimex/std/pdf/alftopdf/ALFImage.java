/*
 * Converts an ALF raster file into drawing operations on a PDF ContentGenerator. An ALF file is a
 * header, a per-colour lookup table and a stream of (colour index, run length) byte pairs. The
 * constructor reads the header and table and keeps the file open, and addToContent later rereads
 * the run data from startOfImage. If no colour leaves a channel undefined (table byte 0xFF) and
 * masks are not forced, the data becomes horizontal strips of an indexed image whose index 0 is
 * masked out, painted with overprint on. Otherwise each colour gets its own stencil mask per
 * strip, built by createImageMasks, readImage and writeOperations in that order.
 */
package de.ralvimex.std.pdf.alftopdf;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.Const;
import de.ralvimex.std.pdf.PDFACColorSemantic;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFImageMask;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.ps.PSUtility;
import de.ralvimex.std.ps.filter.PSSampleOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;

public class ALFImage
{
    /**
     * Open for reading from construction onward; every image pass seeks it to startOfImage before
     * decoding run pairs.
     */
    RandomAccessFile alf;
    int magicNumber;
    int version;
    int horiRes;
    int vertRes;
    int numColors; // number of Colors used in picture
    int numChans; // number of color channels used
    /**
     * Absolute file offsets from the header: the lookup table is read at startOfLut, and run data
     * spans from startOfImage to the end of the file.
     */
    long startOfLut;
    long startOfLineDir;
    long startOfImage;
    /**
     * getDPIx and getDPIy take 100000.0 divided by these values as the pixel pitch.
     */
    long linesCMx;
    long linesCMy; // lines of linework per cm in x and y direction
    /**
     * 32-bit pixel dimensions, used instead of horiRes and vertRes when version is 2 or more.
     */
    long lHoriRes;
    long lVertRes; // Digi resolution horizontal and vertical
    long angleNominator;
    long angleDenominator;
    /**
     * 4096-byte colour table with 16 bytes per colour index and one byte per channel at
     * color*16+channel. It covers all 256 values a run's index byte can take, and 0xFF marks a
     * channel with no data for that colour.
     */
    byte[] alflut;

    private static int imageNameNumber = 0;

    /**
     * Stencil masks indexed [colour][strip], filled only on the separation-transparent path; row 0
     * stays empty because colour 0 is never painted.
     */
    PDFImageMask[][] imageMasks;
    /**
     * Per colour, the space its masks are filled in, or null when every channel of that colour is
     * 0xFF so writeOperations skips it; colors holds the matching component values.
     */
    PDFColorSpace[] colorSpaces;
    PDFArray[] colors;

    ContentGenerator g;
    PDFACColorSemantic acs;
    /**
     * Requested strip count; each strip holds height/numStrips rows, and leftover rows go into one
     * extra, shorter strip.
     */
    int numStrips = 42;
    /**
     * Rows per strip, set by createImageMasks for readImage and writeOperations;
     * writeMaskedImageTiles computes its own local copy.
     */
    int stripHeight;

    /**
     * Uses a default colour semantic and 42 strips.
     */
    public ALFImage(String alffilename) throws IOException, PDFException
    {
        this(alffilename, new PDFACColorSemantic(), 42);
    }

    public ALFImage(String alffilename, PDFACColorSemantic acs, int numStrips)
            throws IOException, PDFException
    {
        if (!new File(alffilename).exists())
        {
            throw new FileNotFoundException("File not found: " + alffilename);
        }
        // Rejected before any division, since createImageMasks and writeMaskedImageTiles divide
        // the height by this value.
        if (numStrips == 0)
        {
            throw err("Number of Strips must not be 0");
        }
        this.numStrips = numStrips;
        alf = new RandomAccessFile(alffilename, "r");

        // Header einlesen
        byte[] header = new byte[1024];

        // readFully throws EOFException if the file has fewer than 1024 bytes, so a short file
        // fails before the magic number is checked.
        alf.readFully(header);
        // Header shorts are little-endian 16-bit values at offsets 0 to 10, and the 32-bit values
        // follow from 12 to 44 in four-byte steps.
        magicNumber = readShort(header, 0);
        version = readShort(header, 2);
        horiRes = readShort(header, 4);
        vertRes = readShort(header, 6);
        numColors = readShort(header, 8);
        numChans = readShort(header, 10);
        startOfLut = readLong(header, 12);
        startOfLineDir = readLong(header, 16);
        startOfImage = readLong(header, 20);
        linesCMx = readLong(header, 24);
        linesCMy = readLong(header, 28);
        lHoriRes = readLong(header, 32);
        lVertRes = readLong(header, 36);
        angleNominator = readLong(header, 40);
        angleDenominator = readLong(header, 44);

        // All fields are parsed first, but a wrong magic number still stops construction before
        // the lookup table is read.
        if (magicNumber != 0x6525)
        {
            throw err("Filename " + alffilename + "does not point to a valid alf file.");
        }

        // Keeps height/numStrips at 1 or more, so the strip height is never zero; e.g. 1000 rows
        // with 42 strips gives 23-row strips.
        if(numStrips >= getHeight())
        {
            throw err("Number of Strips must not be higher than file hight");            
        }
        alflut = new byte[4096];

        // Alf Lut einlesen
        alf.seek(startOfLut);
        alf.readFully(alflut);

        // A missing semantic, or one whose colour count differs from the file's channel count, is
        // replaced by a fresh one padded to numChans colours.
        if (acs == null || acs.getNumColors() != numChans)
        {
            acs = new PDFACColorSemantic(1);
            acs.fillUpOrderColors(numChans);
        }
        this.acs = acs;
    }

    /**
     * When true, addToContent takes the per-colour mask path even if every colour is fully defined
     * in the table.
     */
    private boolean forceIMasks = false;
    public boolean getForceIMasks()
    {
        return forceIMasks;
    }
    public void setForceIMasks(boolean v)
    {
        forceIMasks = v;
    }
    /**
     * When true, createImageMasks fills masks in the semantic's DeviceN space instead of
     * getPDFColorSpace().
     */
    private boolean forceDeviceNColorSpace = false;
    
    public void addToContent(ContentGenerator g) throws PDFException
    {
        // Kept for writeOperations, which draws through this generator after readImage has filled
        // the masks.
        this.g = g;
        acs.fillUpOrderColors(numChans);

        trace(getWidth() + " x " + getHeight(), 1);

        // Any colour with a 0xFF channel byte, or forceIMasks, sends drawing to the per-colour
        // mask path instead of indexed strips.
        if (!isSeparationTransparent() && !forceIMasks)
        {
            // One overprinting graphics state covers every strip: overprint is on for stroking and
            // filling, with OPM 0 for a DeviceN space and 1 otherwise.
            PDFExtGState gs = new PDFExtGState();
            gs.setOP(PDFBoolean.TRUE);
            gs.setop(PDFBoolean.TRUE);

            PDFColorSpace cs = acs.getPDFColorSpace();

            if (cs instanceof PDFDeviceNColorSpace)
            {
                gs.setOPM(PDFInteger.ZERO);
            }
            else
            {
                gs.setOPM(PDFInteger.ONE);
            }

            g.setGState(gs);
            trace("No semi transparent colors, go for optimum", 1);

            writeMaskedImageTiles(acs, numStrips);
        }
        else
        // some colors are separation transparent
        {
            trace("Some colors are transparent in separations", 1);
            // The order matters: masks and colours are created first, readImage then fills the
            // masks from the run data, and writeOperations places them.
            createImageMasks(acs);
            
            // Bild einlesen
            try
            {
                readImage();
            }
            catch (IOException ioe)
            {
                throw new PDFIOException("Reading of alf failed", ioe);
            }
            writeOperations();
        }
        trace("Add content finished", 2);
    }

    /**
     * Starts at colour 1 because runs of colour 0 are never drawn, so its table entry does not
     * matter.
     */
    private boolean isSeparationTransparent()
    {
        for (int color = 1; color < numColors; color++)
        {
            if (isSeparationTransparent(color))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The shift pair turns the signed byte into 0 to 255, so only the exact byte 0xFF counts as
     * missing data.
     */
    private boolean isSeparationTransparent(int color)
    {
        for (int channel = 0; channel < numChans; channel++)
        {
            // data missing for this color channel
            if ((alflut[(color * 16) + channel] << 24 >>> 24) == 0xFF)
            {
                return true;
            }
        }
        return false;
    }

    private void createImageMasks(PDFACColorSemantic acs)
            throws PDFIOException, PDFInvalidObjectException
    {
        trace("Creating ImageMasks", 0);
        // The cast binds to getHeight() before dividing, so this is integer division: 1000 rows
        // over 42 strips gives 23 rows.
        stripHeight = (int) getHeight() / numStrips;
        // One slot more than the number of full strips, for the short remainder: 1000/23 = 43 full
        // strips plus a 44th holding 11 rows.
        imageMasks = new PDFImageMask[numColors][(int) (getHeight() / stripHeight) + 1];

        colorSpaces = new PDFColorSpace[numColors];
        colors = new PDFArray[numColors];
        trace("numColors = " + numColors, 0);
        for (int color = 1; color < numColors; color++)
        {
            PDFColorSpace cs;
            if (forceDeviceNColorSpace)
            {
                cs = acs.getPDFDeviceNColorSpace();
            }
            else
            {
                cs = acs.getPDFColorSpace();
            }
            PDFArray colora = new PDFArray();
            boolean allTransparent = true;
            for (int channel = 0; channel < numChans; channel++)
            {
                int lutEntry = (alflut[(color * 16) + channel] << 24) >>> 24;
                boolean transparent = (lutEntry == 0xff);
                double c;
                // Maps the table byte b to a tint in [0,1] in which lower bytes mean more ink. A
                // colour with a missing channel uses (255-b)/254, so 0xFF gives 0 and 1 gives 1.
                // Otherwise (254-b)/253 is used, so 254 gives 0 and 0 gives 254/253, which the
                // clamp cuts to 1. DeviceN always uses the second scale.
                if (!(cs instanceof PDFDeviceNColorSpace))
                {
                    if (isSeparationTransparent(color))
                    {
                        c = interpolate(lutEntry, 255, 1, 0, 1);
                    }
                    else
                    {
                        c = interpolate(lutEntry, 254, 1, 0, 1);
                    }
                }
                else
                {
                    c = interpolate(lutEntry, 254, 1, 0, 1);
                }

                // clamp to [0, 1]
                if (c < 0)
                {
                    c = 0;
                }
                if (c > 1)
                {
                    c = 1;
                }
                colora.put(new PDFReal(c));
                // In a DeviceN space, a channel missing for this colour is renamed None, which PDF
                // never marks.
                if (cs instanceof PDFDeviceNColorSpace)
                {
                    if (transparent)
                    {
                        PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) cs;
                        dncs.getSeparationNames().replace(channel, PDFName.NONE);
                    }
                }
                if (!transparent)
                {
                    allTransparent = false;
                }
            }
            // A colour with every channel 0xFF gets no colour space and is never painted, although
            // its masks are still built.
            if (!allTransparent)
            {
                colorSpaces[color] = cs;
            }
            else
            {
                colorSpaces[color] = null;
            }
            colors[color] = colora;
            int y = 0;
            int index = 0;
            // Only strip 0 is allocated here; readImage allocates each later strip when the one
            // before it fills.
            imageMasks[color][0] = new PDFImageMask((int) getWidth(), stripHeight);
        }

    }

    private void readImage() throws IOException, PDFIOException, PDFInvalidObjectException
    {
        trace("ReadImage", 0);
        // Everything from startOfImage to the end of the file is run data, read in 1024-byte
        // chunks.
        int datasize = (int) (alf.length() - startOfImage);
        trace("datazize = " + datasize, 0);
        long width = getWidth();
        byte[] inbuf = new byte[1024];
        int readBytes;
        int outindex;

        // Progress is traced at every 1 % of datasize; the max keeps the step at least one byte
        // for data under 100 bytes.
        int percent = Math.max(1, datasize / 100);
        int percents = 1;
        int percentThreshold = percent;

        int sumOfBytes = 0;

        alf.seek(startOfImage);

        outindex = 0;
        int x = 0;
        // lastX[c] is the column where colour c's last run ended in the current row, so the gap
        // before its next run can be written as unset pixels.
        int lastX[] = new int[numColors];
        int y = 0;

        int stripY = 0; // Position in der aktuellen strippe
        int stripIndex = 0; // Index der aktuellen Strippe

        for (int color = 1; color < numColors; color++)
        {
            lastX[color] = 0;
        }

        while ((readBytes = alf.read(inbuf)) != -1)
        {
            sumOfBytes += readBytes;
            // Cuts the final chunk back so that no bytes past datasize are decoded.
            if (sumOfBytes > datasize)
            {
                readBytes -= sumOfBytes - datasize;
            }
            // display progress
            while (sumOfBytes > percentThreshold)
            {
                trace(percents++ + "% ", 0);
                percentThreshold += percent;
            }

            try
            {
                // Bytes are taken in pairs within each chunk: the even byte is the colour index
                // and the odd byte the run length.
                for (int byteIndex = 0; byteIndex < readBytes; byteIndex += 2)
                {
                    // Longrun-Byte eines Halbton-Colors
                    int colorIndex = inbuf[byteIndex] & 0xff;

                    // Wiederholungsanzahl des Halbton-Colors bis zum
                    // Gel-Wechsel
                    int length = inbuf[byteIndex + 1] & 0xff;
                    // Colour 0 only advances x. Any other colour gets an unset run covering the
                    // gap since its last run, then a set run; e.g. width 10, lastX[2]=0 and a
                    // 4-pixel run of colour 2 at x=3 writes 3 unset and 4 set pixels and leaves
                    // lastX[2]=7.
                    if (colorIndex != 0)
                    {
                        imageMasks[colorIndex][stripIndex].nextPixelRun(false, x - lastX[colorIndex]);
                        imageMasks[colorIndex][stripIndex].nextPixelRun(true, length);
                    }
                    x += length;
                    lastX[colorIndex] = x;
                    // A row ends once x reaches the width; x restarts at 0, and a run that
                    // overshoots does not carry its excess into the next row.
                    if (x >= width)
                    {
                        x = 0;
                        // Pads every colour's mask out to the full width so each mask row holds
                        // exactly width pixels; lastX[2]=7 with width 10 adds 3 unset pixels.
                        for (int color = 1; color < numColors; color++)
                        {
                            if (lastX[color] < width)
                            {
                                imageMasks[color][stripIndex].nextPixelRun(false, (int) width - lastX[color]);
                            }
                            lastX[color] = 0;
                        }
                        y++;
                        stripY++;
                        // A full strip opens the next one only if rows remain. With 1000 rows and
                        // 23-row strips, the strip opened at y=989 gets 1000-989 = 11 rows, since
                        // 989+23 is not below 1000.
                        if (stripY == stripHeight)
                        {
                            if (y < getHeight())
                            {
                                trace("getHeight() -y = " + (getHeight() - y) + " stripY = " + stripY
                                        + " si = " + stripIndex, 1);

                                stripIndex++;
                                // new strip is fully placed on the page
                                if (y + stripHeight < getHeight())
                                {
                                    for (int color = 1; color < numColors; color++)
                                    {
                                        imageMasks[color][stripIndex] = new PDFImageMask((int) getWidth(), stripHeight);
                                    }
                                }
                                else
                                // last strip overlaps the top
                                {
                                    for (int color = 1; color < numColors; color++)
                                    {
                                        imageMasks[color][stripIndex] = new PDFImageMask((int) getWidth(), (int) getHeight()
                                                - y);
                                    }

                                }
                                stripY = 0;
                            }
                        }
                    }
                }
            }
            catch (java.lang.ArrayIndexOutOfBoundsException e)
            {
                // A colour index at or above numColors, or rows beyond the last strip slot, end up
                // here, reported with the current pixel position.
                e.printStackTrace();
                throw new java.lang.RuntimeException("Possible wrong color index in alf file " + e.getMessage()
                        + " at pixel position (x/y) " + x + "/" + y);
            }
            if (sumOfBytes >= datasize)
            {
                break;
            }
        }
    }

    private void writeOperations() throws PDFException
    {
        trace("Writing Operations", 0);
        // Two overprinting states: OPM 1 for colours with a missing channel and OPM 0 for the
        // rest; in DeviceCMYK under OPM 1 a zero component leaves the colorant beneath unchanged.
        PDFExtGState gsOPM1 = new PDFExtGState();
        PDFExtGState gsOPM0 = new PDFExtGState();

        gsOPM0.setOP(PDFBoolean.TRUE);
        gsOPM0.setop(PDFBoolean.TRUE);
        gsOPM0.setOPM(PDFInteger.ZERO);
        gsOPM1.setOP(PDFBoolean.TRUE);
        gsOPM1.setop(PDFBoolean.TRUE);
        gsOPM1.setOPM(PDFInteger.ONE);

        // Floating-point because getDPIy() is a double: 23 rows at 300 DPI is 5.52 points.
        double stripHeightPoints = (stripHeight / getDPIy()) * 72.0;
        // This translate is outside any gSave, so the origin stays at the top strip's lower edge
        // for all later operations on g.
        g.translate(0, getHeightPoints() - stripHeightPoints);
        // Ceiling of height/stripHeight: (1000+22)/23 = 44 strips, matching the slots made by
        // createImageMasks.
        for (int strip = 0; strip < (int) ((getHeight() + stripHeight - 1) / stripHeight); strip++)
        {
            g.gSave();
            g.translate(0, -stripHeightPoints * strip);
            // A short last strip has its lower edge raised by the missing rows so its top meets
            // the strip above: 11 of 23 rows at 300 DPI lifts it (23-11)/300*72 = 2.88 points.
            int stripRows = (int) Math.min(stripHeight, getHeight() - (long) strip * stripHeight);
            double stripRowsPoints = (stripRows / getDPIy()) * 72.0;
            g.translate(0, stripHeightPoints - stripRowsPoints);
            // A mask fills the unit square, so scaling to the width and row height in points sets
            // its size on the page.
            g.scale(getWidthPoints(), stripRowsPoints);

            for (int color = 1; color < numColors; color++)
            {
                // Skips strips readImage never reached, masks with no set pixels, and colours
                // whose channels are all 0xFF.
                if (imageMasks[color][strip] != null && !imageMasks[color][strip].isEmpty()
                        && colorSpaces[color] != null)
                {
                    if (isSeparationTransparent(color))
                    {
                        g.setGState(gsOPM1);
                    }
                    else
                    {
                        g.setGState(gsOPM0);
                    }
                    // The graphics state, space and colour must be set before the mask is drawn,
                    // since a stencil mask paints in the current fill colour.
                    g.setFillingColorSpace(colorSpaces[color]);
                    g.setFillingColor(colors[color]);
                    g.setXObject(imageMasks[color][strip]);
                }
            }
            g.gRestore();
        }
    }

    private PDFIndexedColorSpace createIndexedColorSpace(PDFACColorSemantic acs)
            throws PDFInvalidObjectException, PDFIOException
    {
        final int BitsPerComponent = 8;

        PDFStream lookup = new PDFStream();
        OutputStream os = lookup.createOutputStream(PDFName.FLATEDECODE, true);
        try
        {
            PSSampleOutputStream sos = new PSSampleOutputStream(os, BitsPerComponent);

            // The lookup includes colour 0, with numChans samples per colour in index order.
            for (int color = 0; color < numColors; color++)
            {
                for (int channel = 0; channel < numChans; channel++)
                {
                    int inSample = (alflut[(color * 16) + channel] << 24) >>> 24;

                    // A table byte b becomes the 8-bit sample (254-b)*255/254, truncated: 0 gives
                    // 255, 254 gives 0 and 127 gives 127.
                    byte outSample = (byte) interpolate(inSample, 254, 0, 0, 255);
                    sos.writeSample(outSample);
                }
            }
            sos.close();
        }
        catch (IOException ioe)
        {
            throw new PDFIOException("Could not write output", ioe);
        }
        // write Indexed Colorspace
        PDFArray icolorspace = new PDFArray();
        // Builds [/Indexed base hival lookup], where hival is numColors - 1 and the base is the
        // semantic's colour space padded to numChans colours.
        icolorspace.put(Const.INDEXED);
        acs.fillUpOrderColors(numChans);
        icolorspace.put((PDFObject) acs.getPDFColorSpace());
        icolorspace.put(new PDFInteger(numColors - 1));
        icolorspace.put(lookup);
        return new PDFIndexedColorSpace(icolorspace);
    }

    private PDFImageXObject createMaskedImage(PDFACColorSemantic acs)
            throws PDFInvalidObjectException, PDFIOException
    {
        try
        {
            // neues Transparent-Bild erstellen
            PDFArray mask = new PDFArray();
            // The range [0 0] given to the image selects index 0 alone for masking.
            mask.put(new PDFInteger(0));
            mask.put(new PDFInteger(0));

            // Decodes the whole run stream into one full-height image; the pairs go in as (index,
            // length) without any row tracking.
            MaskedIndexImage mi = new MaskedIndexImage((int) getWidth(), (int) getHeight(), mask,
                    createIndexedColorSpace(acs));

            // Bild einlesen

            int datasize = (int) (alf.length() - startOfImage);
            byte[] inbuf = new byte[1024];
            int readBytes;
            int outindex;

            int sumOfBytes = 0;

            alf.seek(startOfImage);
            {

                outindex = 0;

                while ((readBytes = alf.read(inbuf)) != -1)
                {
                    sumOfBytes += readBytes;
                    if (sumOfBytes > datasize)
                    {
                        readBytes -= sumOfBytes - datasize;
                    }

                    for (int i = 0; i < readBytes; i += 2)
                    {
                        int length = (inbuf[i + 1] << 24) >>> 24;
                        int index = (inbuf[i] << 24) >>> 24;
                        mi.nextPixelRun(index, length);
                    }

                    if (sumOfBytes >= datasize)
                    {
                        break;
                    }
                }
                mi.close();
            }
            return mi;
        }
        catch (IOException ioe)
        {
            throw new PDFIOException("Could not read alfimage", ioe);
        }
    }

    /**
     * Scales the unit square to the page size and draws the whole image as one XObject; g must
     * already be set by addToContent.
     */
    private void writeMaskedImage(PDFACColorSemantic acs) throws PDFException
    {
        g.scale(getWidthPoints(), getHeightPoints());
        g.setXObject(createMaskedImage(acs));
    }

    private void writeMaskedImageTiles(PDFACColorSemantic acs, int numStrips) throws PDFException
    {
        try
        {
            trace("Creating Masked Image Stripes", 0);
            // Same strip size as in createImageMasks, but held locally; the stripHeight field is
            // not set on this path.
            int stripHeight = (int) getHeight() / numStrips;
            double stripHeightPoints = (stripHeight / getDPIy()) * 72.0;
            // yPos von dem unteren Seitenrand
            g.translate(0, getHeightPoints() - stripHeightPoints);

            PDFArray mask = new PDFArray();
            mask.put(new PDFInteger(0));
            mask.put(new PDFInteger(0));
            // One indexed space and one mask array are shared by every strip image.
            PDFIndexedColorSpace ics = createIndexedColorSpace(acs);
            MaskedIndexImage mi = new MaskedIndexImage((int) getWidth(), stripHeight, mask, ics);

            // Bild einlesen

            int datasize = (int) (alf.length() - startOfImage);
            byte[] inbuf = new byte[1024];
            int readBytes;
            int outindex;

            int sumOfBytes = 0;

            alf.seek(startOfImage);

            outindex = 0;
            long width = getWidth();

            int percent = Math.max(1, datasize / 100);
            int percents = 1;
            int percentThreshold = percent;

            int x = 0;
            int y = 0;
            int stripY = 0; // Position in der aktuellen strippe
            int stripIndex = 0; // Index der aktuellen Strippe

            while ((readBytes = alf.read(inbuf)) != -1)
            {
                sumOfBytes += readBytes;
                if (sumOfBytes > datasize)
                {
                    readBytes -= sumOfBytes - datasize;
                }
                // display progress
                while (sumOfBytes > percentThreshold)
                {
                    trace(percents++ + "% ", 0);
                    percentThreshold += percent;
                }
                for (int i = 0; i < readBytes; i += 2)
                {
                    int length = (inbuf[i + 1] << 24) >>> 24;
                    int index = (inbuf[i] << 24) >>> 24;
                    // Runs go to the current strip image in file order; x and y only track where
                    // rows and strips end.
                    mi.nextPixelRun(index, length);
                    x += length;
                    if (x >= width)
                    {
                        x = 0;
                        y++;
                        stripY++;
                        // A full strip is placed at once unless it holds the final rows; when y
                        // has reached the height it is left for the placement after the loop.
                        if (stripY == stripHeight && y < getHeight())
                        {
                            mi.close();

                            g.gSave();
                            // Strip n sits n strip heights below the top strip, scaled from the
                            // unit square to its size in points.
                            g.translate(0, -stripHeightPoints * (stripIndex));
                            g.scale(getWidthPoints(), stripHeightPoints);
                            g.setXObject(mi);
                            g.gRestore();
                            stripIndex++;
                            stripY = 0;
                            trace("Next Strip " + stripIndex + " y = " + y + " height = " + getHeight(),1);
                            if(y + stripHeight < getHeight())
                            {
                                mi = new MaskedIndexImage((int) getWidth(),stripHeight, mask, ics);
                            }
                            else
                            {
                                mi = new MaskedIndexImage((int)getWidth(),(int)getHeight()-y, mask, ics);
                            }
                        }
                    }
                }
                if (sumOfBytes >= datasize)
                {
                    break;
                }
            }
            // The last strip, full or short, is placed here; with 966 rows all 42 strips are full,
            // and strip 41 is drawn here with 23 rows.
            mi.close();
            
            g.gSave();
            g.translate(0, -stripHeightPoints * (stripIndex));
            // Row count of the last strip: with 1000 rows and stripIndex 43 it is min(23,
            // 1000-989) = 11, and the raise below lines its top up with the strip above.
            int lastRows = (int) Math.min(stripHeight, getHeight() - (long) stripIndex * stripHeight);
            double lastRowsPoints = (lastRows / getDPIy()) * 72.0;
            g.translate(0, stripHeightPoints - lastRowsPoints);
            g.scale(getWidthPoints(), lastRowsPoints);
            g.setXObject(mi);
            g.gRestore();
        }
        catch (IOException ioe)
        {
            throw new PDFIOException("Could not read alfimage", ioe);
        }
        trace("Masked Image finisched", 2);
    }

    // Breite im Pixeln der AlfDatei
    private long getWidth()
    {
        if (version >= 2)
        {
            return lHoriRes;
        }
        else
        {
            return horiRes;
        }
    }

    // Hoehe im Pixeln der AlfDatei
    private long getHeight()
    {
        if (version >= 2)
        {
            return lVertRes;
        }
        else
        {
            return vertRes;
        }
    }

    public double getWidthPoints() throws PDFInvalidObjectException
    {
        // Pixels to points at 72 per inch: 2400 pixels at 300 DPI give 576 points.
        return getWidth() / getDPIx() * 72;
    }

    public double getHeightPoints() throws PDFInvalidObjectException
    {
        return getHeight() / getDPIy() * 72;
    }

    // Aufloesung der Bilddatei in x-Richtung
    public double getDPIx()
    {
        // Takes 100000.0 / linesCMx as the pixel pitch in centimetres, converts it through points
        // to inches with PSUtility, and inverts it to pixels per inch.
        double pp = PSUtility.CMToPoint(100000.0 / linesCMx);
        return 1.0 / PSUtility.PointToInch(pp);
    }

    // Aufloesung der Bilddatei in y-Richtung
    public double getDPIy()
    {
        double pp = PSUtility.CMToPoint(100000.0 / linesCMy);
        return 1.0 / PSUtility.PointToInch(pp);
    }

    private static long readLong(byte[] buf, int offset)
    {
        // Little-endian 32 bits: the first three bytes are unsigned and the fourth keeps its sign,
        // and the int sum is widened to long. Bytes 10 27 00 00 give 10000, and a top byte of 0x80
        // or more gives a negative value.
        return ((buf[offset] << 24) >>> 24) + ((buf[offset + 1] << 24) >>> 16)
                + ((buf[offset + 2] << 24) >>> 8) + (buf[offset + 3] << 24);
    }

    private static int readShort(byte[] buf, int offset)
    {
        // Unsigned little-endian 16 bits: bytes 25 65 give 0x6525, the magic number.
        return ((buf[offset] << 24) >>> 24) + ((buf[offset + 1] << 24) >>> 16);
    }

    /**
     * Linear map of x from [x_min,x_max] onto [y_min,y_max] that extrapolates outside the range;
     * an empty source range returns y_min.
     */
    private static double interpolate(double x, double x_min, double x_max, double y_min, double y_max)
    {
        if (x_max - x_min == 0)
        {
            return y_min;
        }
        else
        {
            return (x - x_min) * ((y_max - y_min) / (x_max - x_min)) + y_min;
        }
    }

    private PDFException err(String message)
    {
        String cname = ArtCom.getClassName(getClass());
        return new PDFException("[" + cname + "]" + message);
    }

    // ************************************************************************
    // Diagnostics
    // ************************************************************************

    protected int TRACELEVEL = 0;

    /**
     * Emits messages whose level is at most TRACELEVEL, so at the default 0 only level-0 messages
     * appear. When a progress file is set, each message reopens and overwrites it, so the file
     * holds only the latest one.
     */
    protected void trace(String msg, int level)
    {
        if (level <= TRACELEVEL)
        {
            String cname = ArtCom.getClassName(this.getClass());
            msg = "[" + cname + "] " + msg;
            if (ArtCom.getProgressFile() != null)
            {
                try
                {
                    Writer f = new OutputStreamWriter(new FileOutputStream(ArtCom.getProgressFile()));
                    f.write(msg);
                    f.close();
                }
                catch (IOException ioe)
                {
                    System.err.println(ioe);
                }
            }
            else
            {
                System.err.println(msg);
                System.err.flush();
            }
        }
    }

    public boolean isForceDeviceNColorSpace()
    {
        return forceDeviceNColorSpace;
    }

    public void setForceDeviceNColorSpace(boolean b)
    {
        forceDeviceNColorSpace = b;
    }
}
