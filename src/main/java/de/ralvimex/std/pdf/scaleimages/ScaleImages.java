package de.ralvimex.std.pdf.scaleimages;

import de.ralvimex.libartcom.ImageScalingFilter;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObjectFactory;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.ps.filter.PS1BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.ps.filter.PSSampleStream;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * This application reads the given PDF-File, looks for images with a resolution higher than the given resolution,
 * scales them down to the given resolution, and writes out the result.
 *
 * @see de.ralvimex.libartcom.ImageScalingFilter
 */
public class ScaleImages
{
    /** Input file name. */
    protected String input;

    /** Output file name. */
    protected String output = "scaledimages.pdf";

    /** Target resolution in loops per size unit (e.g. 12lpmm). */
    protected Resolution resolution = new Resolution(0.0, DistanceUnit.MM);

    /** set to true, if no jpeg compression should take place. */
    protected boolean noJpegCompression = false;

    /** set to true, if the images should also get recompressed, without scaling, to reduce the file size */
    protected boolean forceRecompression;

    /** The quality of the compression when using jpeg encoding (lossy). */
    protected int jpegQuality = 75;

    /** Resolution in dpp (dots per point) which is derived from the resolution option and used when processing the pdf. */
    protected double resolutionInDPP = 0.0;

    /** Use this flag to use more processing time to achieve a smaller size. */
    protected boolean tryHard = false;

    /**
     * Use this flag, if a downscaling of the image should only take place if the result is significantly smaller
     * afterwards. Otherwise the image is left unchanged.
     *
     * @see #forceRecompression
     */
    protected boolean scaleForSizeOnly;

    /** Default constructor for beanization. */
    protected ScaleImages()
    {}

    /** Constructor to initiate the fields. */
    public ScaleImages( Resolution resolution, boolean noJpegCompression, boolean forceRecompression, int jpegQuality )
    {
        // Without file names this instance serves only for calls on single images or content. doIt
        // needs input and output set first.
        this.input = null;
        this.output = null;
        this.resolution = resolution;
        // Converted once to samples per point. For example, 12 per mm is about 4.23 per point,
        // since a point is 25.4/72 mm.
        this.resolutionInDPP = resolution.getValue(DistanceUnit.POINT);
        this.noJpegCompression = noJpegCompression;
        this.forceRecompression = forceRecompression;
        this.jpegQuality = jpegQuality;
    }

    /** Constructor to initiate the fields. */
    public ScaleImages( String input, String output, Resolution resolution, boolean noJpegCompression, boolean forceRecompression,
                        int jpegQuality )
    {
        this.input = input;
        this.output = output;
        this.resolution = resolution;
        this.resolutionInDPP = resolution.getValue(DistanceUnit.POINT);
        this.noJpegCompression = noJpegCompression;
        this.forceRecompression = forceRecompression;
        this.jpegQuality = jpegQuality;
    }

    /**
     * Get the resolution in DPP of the image with the given CTM applied.
     *
     * @return A two element array { x-resolution, y-resolution }.
     */
    public static double[] getResolution( PDFImageXObject image, CTM ctm ) throws PDFInvalidObjectException
    {
        CTM ctm2;

        // strip translation
        if ( ctm != null && !ctm.isIdentity() )
        {
            ctm2 = new CTM(ctm);
            ctm2.removeTranslation();
        }
        else
        {
            ctm2 = new CTM();
        }

        // determine resolution by transforming a vector in unit space
        PDFPoint widthVector = ctm2.transform(1.0, 0.0);
        PDFPoint heightVector = ctm2.transform(0.0, 1.0);
        double widthVectorLength = widthVector.distance();
        double heightVectorLength = heightVector.distance();
        int width = (int) image.getWidth().getInt();
        int height = (int) image.getHeight().getInt();
        double resX = width / widthVectorLength;
        double resY = height / heightVectorLength;
        return new double[] { resX, resY };
    }

    /** Includes the image CTM to the resolution evaluation. */
    public static double[] getResolution( XObject xObject, CTM ctm ) throws PDFInvalidObjectException
    {
        PDFImageXObject image = (PDFImageXObject) xObject.getXObject();
        CTM ctm1 = xObject.getCTM();
        CTM ctm2;
        if ( ctm != null && !ctm.isIdentity() )
        {
            ctm2 = new CTM(ctm);
            // The outer CTM is copied before concatenating, so the caller's matrix is left
            // unchanged.
            ctm2.concat(ctm1);
        }
        else
        {
            // Passed without a copy. The other overload copies before removing the translation, so
            // the xobject's own CTM is not modified.
            ctm2 = ctm1;
        }
        return getResolution(image, ctm2);
    }

    /**
     * Scale the image and put in into the given xobject.
     *
     * @param xObject An instance of the xobject, the image will be put into.
     * @param scaleX Scaling factor in x direction (0.0 - 1.0)
     * @param scaleY Scaling factor in y direction (0.0 - 1.0)
     * @param noJpegCompression if this is set, no DCT (Jpeg) compression will be used.
     * @param forceRecompression if set, images will also get compressed if no scaling is necessary, this might reduce
     *                  the file size.
     * @param jpegQuality The quality in percent when DCT encoding (Jpeg compression) is used.
     * @param tryHard this flag specifies, if a lot of CPU time should be used to reduce the size a little more.
     *
     * @return True if xObject has been updated.
     */
    public static boolean scaleImage( XObject xObject, double scaleX, double scaleY, double intensity, String gradation,
                                      boolean noJpegCompression, boolean forceRecompression, int jpegQuality, boolean tryHard,
                                      boolean scaleForSizeOnly )
    {
        PDFImageXObject newImage;
        try
        {
            // If anything below throws, the xobject keeps its old image and false is returned.
            PDFImageXObject image = (PDFImageXObject) xObject.getXObject();
            newImage = scaleImage(
                                  image, scaleX, scaleY, intensity, gradation, noJpegCompression, forceRecompression, jpegQuality,
                                  tryHard, scaleForSizeOnly
            );
            if ( newImage != null )
            {
                xObject.setXObject(newImage);
            }
        }
        catch ( Exception e )
        {
            System.err.println("Warning: Scaling of image failed, leaving it unchanged:\n" + e);
            return false;
        }

        // everything went ok, so return whether we changed anything
        return newImage != null;
    }

    /** Name for the Matte dictionary entry */
    static public PDFName MATTE = new PDFName("Matte");

    /**
     * Scale the given image.
     *
     * @param image The image to scale.
     * @param scaleX Scaling factor in x direction (0.0 - 1.0)
     * @param scaleY Scaling factor in y direction (0.0 - 1.0)
     * @param noJpegCompression if this is set, no DCT (Jpeg) compression will be used.
     * @param forceRecompression if set, images will also get compressed if no scaling is necessary, this might reduce
     *                  the file size.
     * @param jpegQuality The quality in percent when DCT encoding (Jpeg compression) is used.
     * @param tryHard this flag specifies, if a lot of CPU time should be used to reduce the size a little more.
     *
     * @return The new scaled image, or null, if the image could not be scaled.
     */
    public static PDFImageXObject scaleImage( PDFImageXObject image, double scaleX, double scaleY, double intensity,
                                              String gradation, boolean noJpegCompression, boolean forceRecompression,
                                              int jpegQuality, boolean tryHard, boolean scaleForSizeOnly )
    throws PDFInvalidObjectException, PDFException
    {
        PDFImageXObject newImage;

        // check if scaling is within limits
        if ( scaleX <= 0.0 || scaleY <= 0.0 )
        {
            return null;
        }

        // without jpeg compression, a recompression without scaling is not forced
        if ( noJpegCompression )
        {
            // Recompression without scaling only pays off through DCT, so it is dropped when DCT
            // is off.
            forceRecompression = false;
        }

        // An intensity in [0, 1] means it is active, and any value outside that range means it is
        // off. Since an active color change must always be applied, the size-only rule is dropped.
        if ( (intensity >= 0 && intensity <= 1) || (gradation != null) )
        {
            // if we have intensity or gradation, than scaleForSizeOnly must be ignored.
            scaleForSizeOnly = false;
        }

        boolean noFilter = false;
        PDFColorSpace imageColorSpace = image.getColorSpace();

        // Intensity and gradation are switched off for indexed images. This happens before the
        // scaling check below, so an indexed image at scale 1 is skipped unless recompression is
        // forced.
        if ( imageColorSpace instanceof PDFIndexedColorSpace )
        {
            // no intensity or gradation for indexed color spaces
            intensity = -1.0;
            gradation = null;
        }

        // will we have any scaling?
        if ( scaleX == 1.0 && scaleY == 1.0 && (intensity < 0 || intensity > 1) && gradation == null )
        {
            if ( forceRecompression )
            {
                noFilter = true;
            }
            else
            {
                return null;
            }
        }

        // image masks are not processed
        if ( image.isImageMask() )
        {
            return null;
        }

        // Only images with 8 bits per component get past this point.
        int bits = (int) image.getBitsPerComponent().getInt();
        if ( bits != 8 )
        {
            return null;
        }

        // skip images with a currently unsupported SMask matte color
        PDFStream smask = image.getSMask();
        // An SMask with a Matte entry leaves the image unchanged.
        if ( smask != null )
        {
            PDFObject matte = smask.get(MATTE);
            if ( matte != null )
            {
                return null;
            }
        }

        PDFObject mask = image.getMask();
        PDFImageXObject originalImage = image;

        // handle indexed color space
        if ( imageColorSpace instanceof PDFIndexedColorSpace )
        {
            if ( mask instanceof PDFArray )
            {
                // can not handle this case yet, because we have to apply the mask already when
                // calling the filter. If the mask is in PDFArray form, some values have to be
                // strangled out, if it is in the PDFStream form, the mask will be processed in
                // the filter.
                return null;
            }

            // The filter works on component values, so the palette is expanded to the base color
            // space first. All later steps except the size check use the converted image and its color space.
            image = image.convertIndexedToBaseColorSpace();
            imageColorSpace = image.getColorSpace();
        }

        int components = imageColorSpace.getComponents();

        // determine whether a zero sample value means white in this color space
        boolean zeroIsWhite = true;
        if ( imageColorSpace instanceof PDFBaseColorSpace )
        {
            if ( !imageColorSpace.equals(PDFBaseColorSpace.DEVICECMYK) )
            {
                zeroIsWhite = false;
            }
        }
        else if ( !(imageColorSpace instanceof PDFSeparationColorSpace)
        && !(imageColorSpace instanceof PDFDeviceNColorSpace) )
        {
            if ( components == 1 || components == 3 )
            {
                zeroIsWhite = false;
            }
        }

        double[] decode;
        if ( imageColorSpace instanceof PDFICCBasedColorSpace )
        {
            decode = null;
        }
        else
        {
            decode = image.getDecode().getDoubleArray();
        }

        int width = (int) image.getWidth().getInt();
        int height = (int) image.getHeight().getInt();

        // Rounded to the nearest pixel, then clamped to at least 1 so a tiny scale never yields an
        // empty image. For example, 1000 * 0.3333 + 0.5 = 333.8 gives 333. The value stays
        // integral even though it is held in a double.
        double newWidth = (int) (width * scaleX + 0.5);
        double newHeight = (int) (height * scaleY + 0.5);
        if ( newWidth < 1 )
        {
            newWidth = 1;
        }
        if ( newHeight < 1 )
        {
            newHeight = 1;
        }

        // Rounding can cancel a slight downscale. For example, 100 * 0.996 + 0.5 = 100.1 gives 100
        // again. In that case the filter only runs for a color change or a forced recompression.
        if ( width == (int) newWidth && height == (int) newHeight ) // no scaling
        {
            if ( !(intensity < 0 || intensity > 1) || gradation != null )
            {
                // With an active color change, images of at most 2x2 samples are still skipped
                // unless recompression is forced.
                if ( width <= 2 && height <= 2 ) // tiny images are not filtered
                {
                    if ( forceRecompression )
                    {
                        noFilter = true;
                    }
                    else
                    {
                        return null;
                    }
                }
            }
            else
            {
                if ( forceRecompression )
                {
                    noFilter = true;
                }
                else
                {
                    // no scaling and no color transformation
                    return null;
                }
            }
        }

        // if no scaling takes place, check if we should apply a filter operation at all
        if ( noFilter )
        {
            if ( forceRecompression )
            {
                // Recompression keeps the original size, so the filter only copies the samples.
                scaleX = scaleY = 1.0;
                newWidth = width;
                newHeight = height;
            }
            else
            {
                return null;
            }
        }

        // get an output stream for the new created image
        PDFImageXObjectFactory imageFactory = new PDFImageXObjectFactory(image, (int) newWidth, (int) newHeight, imageColorSpace, false,
                                                                         noJpegCompression, jpegQuality, tryHard, false
        );
        OutputStream os = imageFactory.getOutputStream();

        // get an input stream which has 8 bits for each component.
        InputStream is = image.getContent(true);
        try
        {
            switch ( bits )
            {
                // we wrap it up in a PS...InputStream, which is necessary for the ImageScalingFilter.
                case 1:
                    if ( decode != null && decode.length != 2 )
                    {
                        is = new PSSampleStream(is, bits, 8, decode, width * components);
                    }
                    else
                    {
                        is = new PS1BitSampleInputStream(is, 8, decode, width * components);
                    }
                    break;

                case 8:
                    is = new PS8BitSampleInputStream(is, 8, decode);
                    break;

                default:
                    is = new PSSampleStream(is, bits, 8, decode, width * components);
                    break;
            }
        }
        catch ( IOException ioe )
        {
            throw new PDFIOException("Error while creating PSSampleStream", ioe);
        }

        try
        {
            // This uses the converted color space, so an expanded indexed image is filtered with
            // the component count of its base space.
            ImageScalingFilter scalingFilter = new ImageScalingFilter(
            width, height, imageColorSpace.getComponents(), (int) newWidth, (int) newHeight
            , intensity, gradation, zeroIsWhite, false, noFilter, true
            );

            scalingFilter.filterImage(is, os);
            scalingFilter.destroy();
            // A failure to close the input is ignored, because the output is already complete at
            // this point.
            try
            {
                is.close();
            }
            catch ( Exception e )
            {
                is = null;
            }
            os.close();

            newImage = imageFactory.getPDFImageXObject();
        }
        catch ( IOException ioe )
        {
            throw new PDFIOException("IO Error while scaling image stream", ioe);
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            throw new PDFException("Error while scaling image stream\n" + e);
        }

        // check results
        if ( noFilter || scaleForSizeOnly )
        {
            int oldSize = originalImage.getLength(true) + PDFImageXObjectFactory.getOverhead(originalImage, true);
            int newSize = newImage.getLength(true) + PDFImageXObjectFactory.getOverhead(newImage, true);

            if ( newSize > oldSize )
            {
                // if the new size including overhead is bigger, keep old image
                return null;
            }
            float significant = PDFImageXObjectFactory.significantSizeReduction(noJpegCompression, jpegQuality, tryHard);
            // A lossy result must also beat the old size by the given factor. For example, a
            // factor of 0.8 and an old size of 100000 bytes allow at most 80000 bytes.
            if ( newImage.usesLossyEncoding() && newSize > significant * oldSize )
            {
                // do not use the new image if it is lossy and it isn't reduced significantly.
                return null;
            }
        }

        // copy the remaining image attributes
        imageFactory.copyIntent();
        imageFactory.copyInterpolate();
        imageFactory.copyOPI();
        imageFactory.copyMetadata();
        // The soft mask is carried over unchanged, since the image keeps its place on the page.
        if ( smask != null )
        {
            newImage.setSMask(smask);
        }

        // Color key ranges refer to the old sample values. They are mapped through the decode
        // array into the 8-bit range of the new image.
        if ( mask instanceof PDFArray )
        {
            PDFArray newMask = PDFImageXObject.applyDecodeArray((PDFArray) mask, decode, components, bits, 8);
            newImage.setMask(newMask);
        }
        else if ( mask instanceof PDFStream )
        {
            // the image filter already applied the stencil mask (regardless if it is inverted or not),
            // so we just adopt it here.
            newImage.setMask((PDFStream) mask);
        }

        return newImage;
    }

    /**
     * Just a cover for scaleImage.
     *
     * @see #scaleImage(XObject, double, double, double, String, boolean, boolean, int, boolean, boolean)
     */
    protected void downscaleImage( XObject image, double scaleX, double scaleY )
    {
        // Factors above 1 are clamped, so images are never upscaled. An intensity of -1 and a null
        // gradation mean no color change. The result of scaleImage is not used.
        if ( scaleX > 1.0 )
        {
            scaleX = 1.0;
        }
        if ( scaleY > 1.0 )
        {
            scaleY = 1.0;
        }

        scaleImage(
                   image, scaleX, scaleY, -1.0, null, noJpegCompression, forceRecompression, jpegQuality,
                   tryHard, scaleForSizeOnly
        );
    }

    /**
     * Process an XObject.
     * This routine contains the main functionality of this program. It decides if an image needs to be downscaled.
     *
     * @param ctm The current CTM, the xobject shall be viewed with, this is concatenated with the CTM of the xobject.
     * @param pageResources The resources to use for resolving indirect objects.
     */
    public void processXObject( XObject xObject, CTM ctm, PDFResources pageResources ) throws PDFException
    {
        PDFXObject pdfXObject = xObject.getXObject();

        if ( pdfXObject instanceof PDFImageXObject )
        {
            // determine resolution by transforming a vector in unit space
            double[] res = getResolution(xObject, ctm);

            // Why "res[0] > 0.0"? The resolution should always be greater as zero. if it is
            // zero, something is definetely wrong with the image, so we don't process it any further.
            if ( forceRecompression || (res[0] > resolutionInDPP && res[0] > 0.0)
            || (res[1] > resolutionInDPP && res[1] > 0.0) )
            {
                // The scale is the target over the measured resolution. For example, a target of
                // 4.23 per point and 10 per point measured give 0.423. A zero target keeps the
                // size, so only forceRecompression does anything then. An axis already below the
                // target gets a factor above 1, which downscaleImage clamps to 1.
                double scaleX = (resolutionInDPP == 0.0 ? 1.0 : resolutionInDPP / res[0]);
                double scaleY = (resolutionInDPP == 0.0 ? 1.0 : resolutionInDPP / res[1]);
                downscaleImage(xObject, scaleX, scaleY);
            }
        }
        else if ( xObject.isForm() )
        {
            XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject.getDescriptorBean();
            ContentObjectSequence objects = descriptor.getContentSequence(pageResources);

            CTM formCTM;
            // The form's CTM is passed down to nested xobjects. Since they copy before
            // concatenating, it is not modified.
            if ( ctm == null || ctm.isIdentity() )
            {
                formCTM = xObject.getCTM();
            }
            else
            {
                formCTM = new CTM(ctm);
                formCTM.concat(xObject.getCTM());
            }
            // Nested forms are handled recursively through processContentSequence.
            processContentSequence(objects, formCTM, pageResources); // objects get changed by side effect

            // write modified contents back to the xobject
            descriptor.setContentSequence(objects);
        }
    }

    /**
     * Process all XObjects of a content sequence.
     *
     * @param pageResources The resources to use for resolving any indirect objects.
     * @param ctm Initial CTM, the content sequnece shall be viewed with.
     */
    public void processContentSequence( ContentObjectSequence content, CTM ctm, PDFResources pageResources ) throws PDFException
    {
        // The size is read on every iteration, so the loop follows the current length of the
        // sequence.
        for ( int i = 0; i < content.size(); i++ )
        {
            ContentObject object = content.get(i);
            if ( object instanceof XObject )
            {
                processXObject((XObject) object, ctm, pageResources);
            }
        }
    }

    /**
     * This performs the work of the application.
     * It writes progress reports to System.err.
     *
     * @return true when done.
     *
     * @exception PDFException if any problem arose during processing.
     */
    public boolean doIt() throws PDFException
    {
        PDF pdf = new PDF(input);
        // Recomputed here because the bean setters change only resolution, not the derived
        // resolutionInDPP, which would otherwise stay 0.
        resolutionInDPP = this.resolution.getValue(DistanceUnit.POINT);
        Enumeration pages = pdf.getPages();
        int pageCount = 1;
        while ( pages.hasMoreElements() )
        {
            System.err.println("Scaling images on page " + pageCount++);
            PDFPage page = (PDFPage) pages.nextElement();

            ContentObjectSequence content = page.getContentSequence();
            // Pages start with no outer CTM, so only each xobject's own CTM applies.
            processContentSequence(content, null, page.getResources());

            // write modified contents into page object
            page.setContentSequence(content);
        }

        pdf.setProducer("ScaleImages");
        BeanDictionaryUtility.addApplicationInfo(pdf, this, input);

        System.err.println("saving output file...");
        pdf.writeToFile(output);
        pdf.close();
        System.err.println("ScalesImages ready");

        return true;
    }

    /** The standalone main method. */
    public static void main( String[] args )
    {
        PDFAppErrorDisplayDevice.initErrorManager(args, "ScaleImages");

        ScaleImages instance = new ScaleImages();

        CommandLineParser clp = new CommandLineParser();

        clp.setUsageText(
                         "This programm scales high resolution images to a specified maximum resolution.\n" +
                         "Images with a smaller resolution will not get scaled.\n"
        );

        clp.put("input",  "Name of the input file.", String.class);
        clp.put("output", "Name of the output file.", String.class);
        clp.put(
                "forceRecompression",
                "Recompress images, even if no scaling is necessary. " +
                "Without this option images will not be changed if no scaling is necessary."
        );

        clp.put(
                "jpegQuality",
                "The Quality in percent when DCT encoding (Jpeg compression) is used." +
                "This application will decide automatically for which images DCT encoding is suitable.",
                Integer.class
        );
        clp.put(
                "noJpegCompression",
                "Do not compress images with DCT encoding (also known as Jpeg compression), to get maximum quality, since DCT is a lossy compression method."
        );

        clp.put(
                "resolution",
                "The target maximum resolution for the images. " +
                "You have to specify a unit with this value, like '12lpmm' or '120lpcm' or '304.8dpi'. " +
                "If you specify a zero value here (which is the default for this option), " +
                "and set 'forceRecompression', no images will get scaled, but all images will get tried to recompress them to a smaller size.",
                Resolution.class
        );
        clp.put("scaleForSizeOnly", "Pass this, if the only reason for scaling is to reduce the file size. " +
                "If this is set, and the compression of the scaled image does not result in a reduced file size, the image will be kept unchanged."
        );
        clp.put("tryHard", "Use a lot more computation time to find the most effective compression method.");
        // The option names match the bean properties of this class, which get filled on the
        // default-constructed instance.
        BeanCLParser.parseOptions(instance, args, clp);

        try
        {
            instance.doIt();
        }
        catch ( Throwable t )
        {
            // Every failure, including runtime errors, is reported through the ErrorManager
            // instead of escaping main.
            ErrorManager.showError("ScaleImages failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }

    public String getInput()
    {
        return input;
    }

    public void setInput( String pdfInput )
    {
        this.input = pdfInput;
    }

    public String getOutput()
    {
        return output;
    }

    public void setOutput( String output )
    {
        this.output = output;
    }

    public Resolution getResolution()
    {
        return resolution;
    }

    public void setResolution( Resolution res )
    {
        this.resolution = res;
    }

    public boolean getNoJpegCompression()
    {
        return noJpegCompression;
    }

    public void setNoJpegCompression( boolean jpg )
    {
        this.noJpegCompression = jpg;
    }

    public boolean getForceRecompression()
    {
        return forceRecompression;
    }

    public void setForceRecompression( boolean flag )
    {
        forceRecompression = flag;
    }

    public int getJpegQuality()
    {
        return jpegQuality;
    }

    public void setJpegQuality( int quality )
    {
        this.jpegQuality = quality;
    }

    public boolean getTryHard()
    {
        return this.tryHard;
    }

    public void setTryHard( boolean flag )
    {
        this.tryHard = flag;
    }

    public void setScaleForSizeOnly( boolean flag )
    {
        this.scaleForSizeOnly = flag;
    }

    public boolean getScaleForSizeOnly()
    {
        return this.scaleForSizeOnly;
    }
}
