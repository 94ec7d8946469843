/*
 * Turns the pages of a PDF into mask separations for the pages chosen by a SelectPage, and empties
 * every other page. The public mask(PDF, ...) walks each chosen page's content objects through
 * mask(ContentObjectSequence, ...), which sends paths, text, images, inline images, shadings and
 * form XObjects to their own mask methods. Each one gets a copy whose colors carry an extra
 * "ACMaskChannel" colorant, with tint 1.0 for images and detected blends and 0.0 for other line
 * work. With overprinting, which the page entry point always uses, the original object stays in
 * the output and an overprinting copy in the one-component mask separation follows it. Without
 * overprinting, which is used for tiling pattern cells, objects are replaced by copies in a
 * DeviceN or Indexed space that adds the mask channel to the original colorants. Static mask color
 * spaces and colors are built once in the static initializer and shared by all calls.
 */
package de.ralvimex.rip;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColoredPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.color.PDFUncoloredPatternColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.ContentSequenceFactory;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.DecodeFilters;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFShadingFactory;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.objects.PatternDict;
import de.ralvimex.std.pdf.objects.PatternPaintType;
import de.ralvimex.std.pdf.objects.ShadingFactory;
import de.ralvimex.std.pdf.objects.ShadingPatternDict;
import de.ralvimex.std.pdf.objects.TilingPatternDict;
import de.ralvimex.std.pdf.objects.TransparencyGroup;
import de.ralvimex.std.pdf.utilities.StringConvert;
import de.ralvimex.std.ps.filter.AdobeRunLengthEncodeFilter;
import de.ralvimex.std.ps.filter.ExternalPSDecodeFilter;
import de.ralvimex.std.ps.filter.PS1BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS1BitSampleOutputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleOutputStream;
import de.ralvimex.std.ps.filter.PSSampleInputStreamBase;
import de.ralvimex.std.ps.filter.PSSampleOutputStream;
import de.ralvimex.std.ps.filter.PSSampleStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Contone to mask filter. Only selected pages are processed; unselected pages are emptied.
 */
public class CTMask extends CTLW {
	/**
	 * The name of the mask color.
	 */
	public static final String MASK_COLOR_NAME = "ACMaskChannel";

    /**
     * The name of the mask color.
     */
    static PDFName maskColorName;

    /**
     * Tint written into the mask channel for contone parts, meaning images and path blends, which
     * are the cases where ct is true or the image value is 255; LW_MASK_COLOR_VALUE is the tint
     * for all other marks.
     */
    static final double CT_MASK_COLOR_VALUE = 1.0;
    static final double LW_MASK_COLOR_VALUE = 0.0;
    /**
     * Under the PDF standard, a Matte array in a soft mask holds one value per component of the
     * parent image's color space. The 1×1 overprinting replacement uses the one-component mask
     * separation, so a copied Matte would no longer fit it.
     */
    static final PDFName MATTE = new PDFName("Matte");
    /**
     * The colorant that is used for the mask.
     */
    static PDFSeparationColorSpace maskCS;
    
    /**
     * Operands built once for overprinting mode. Each array holds a single tint, which matches the
     * single component of maskCS.
     */
    static PDFReal ctMaskColorValuePDFReal;
    static PDFReal lwMaskColorValuePDFReal;
    static PDFArray ctMaskColorValue;
    static PDFArray lwMaskColorValue;
    static PDFColor ctMaskColor;
    static PDFColor lwMaskColor;
    /**
     * Color space used for the mask colors of uncolored patterns, because createMaskTilingPattern
     * always builds a colored pattern whose cell carries its own colors.
     */
    static PDFColoredPatternColorSpace coloredPatternCS;

	/*---------------------------------------------------------------------------------------*/

    static {
		// Builds [/Separation /ACMaskChannel /DeviceCMYK fn] as the one-component space into which
		// all overprinting masks are painted.
		try {
			maskColorName = new PDFName(MASK_COLOR_NAME);
        	PDFArray csArray = new PDFArray();
			csArray.add(PDFName.SEPARATION);
			csArray.add(maskColorName);
			csArray.add(PDFName.DEVICECMYK);
			// A type 4 function with one input and four outputs. It multiplies the tint by 0.1 and
			// copies it to C, M, Y and K, so tint 1.0 gives 0.1 0.1 0.1 0.1 and tint 0 gives all
			// zeros.
			String psfunction = "{ 0.1 mul dup dup dup }";
			PDFFunctionType4 function = new PDFFunctionType4(psfunction, 1, 4);
			csArray.add(function);
			maskCS = new PDFSeparationColorSpace(csArray);

			ctMaskColorValuePDFReal = PDFReal.getInstance(CT_MASK_COLOR_VALUE);
			lwMaskColorValuePDFReal = PDFReal.getInstance(LW_MASK_COLOR_VALUE);
			ctMaskColorValue = new PDFArray();
			ctMaskColorValue.add(ctMaskColorValuePDFReal);
	        lwMaskColorValue = new PDFArray();
	        lwMaskColorValue.add(lwMaskColorValuePDFReal);
	        
	        // These shared instances are returned as they are by createMaskColor in overprinting
	        // mode, so every overprinted mask color refers to the same two objects.
	        ctMaskColor = new PDFColor(maskCS, ctMaskColorValue);
	        lwMaskColor = new PDFColor(maskCS, lwMaskColorValue);

	        coloredPatternCS = new PDFColoredPatternColorSpace();
		} catch (PDFInvalidObjectException e) {
			// Any failure while building these constants is reported through ErrorManager as
			// fatal, because every mask method depends on them.
			ErrorManager.showError("Unexpected error", ErrorManager.FATAL_EXIT, e);
		}
	}

	/*---------------------------------------------------------------------------------------*/

	private static void createMaskStream(OutputStream os, InputStream is, int channels, int bits, int width, int height, int value, boolean useOverprinting)
		throws PDFInvalidObjectException, IOException, PDFIOException {
		// Writes the mask image's sample data to os and always closes it. With overprinting, the
		// only data is the single 8-bit sample value for the 1×1 image. Otherwise every pixel's
		// channels samples are read from is, copied unchanged, and followed by one mask sample, so
		// each pixel gains exactly one component.
		if (useOverprinting) {
	    	os = new PS8BitSampleOutputStream(os);
	    	os.write(value);
		} else {
			int ctMaskValue;
			// Value 255 selects the largest sample for the depth: 1 for 1 bit, 15 for 4 bits, 255
			// for 8 bits. Any other value gives 0. Both image callers pass 255.
			if (value == 255) {
				ctMaskValue = (int) Math.pow(2, bits) - 1;
			} else {
				ctMaskValue = 0;
			}

	        PSSampleInputStreamBase sisb;
	        PSSampleOutputStream sos;
	        try {
			    // Depths 1 and 8 have dedicated readers and writers, and every other depth uses
			    // the generic PSSampleStream. The 1-bit writer casts os to
			    // AdobeRunLengthEncodeFilter, which is why createMask opens a RunLengthDecode
			    // stream for exactly that depth.
			    switch (bits) {
	    	        case 1:
	        	        // width*channels is passed as the number of input samples in one row.
	        	        sisb = new PS1BitSampleInputStream(is, 8, null, width*channels);
	        	        sos = new PS1BitSampleOutputStream((AdobeRunLengthEncodeFilter) os);
	        	        break;
	    	        case 8:
	        	        sisb = new PS8BitSampleInputStream(is, 8, null);
	        	        sos = new PS8BitSampleOutputStream(os);
	        	        break;
	    	        default:
	        	        sisb = new PSSampleStream(is, bits, 8, null, width*channels);
	        	        sos = new PSSampleOutputStream(os, bits);
	    	            break;
			    }
	        } catch (IOException ioe) {
	            // The IOException is wrapped so that callers see a PDFIOException.
	            throw new PDFIOException("Error while creating PSSampleStream", ioe);
	        }

		    // Example for an 8-bit CMYK pixel: (c, m, y, k) is written as (c, m, y, k, 255). A
		    // gray sample is copied unchanged, because the inversion to Black is done by the
		    // reversed decode range from maskDecode, not here.
		    for (int y=0; y < height; y++) {
		        for (int x=0; x < width; x++) {
		            for (int i=0; i < channels; i++) {
				        int v = sisb.getNextSample();
		                sos.writeSample(v);
		            }
			        sos.writeSample(ctMaskValue);
		        }
		        // Marks the end of each output row for the sample writer.
		        sos.nextLine();
		    }
	        // An external decode filter gets its cleanup only after all height × width × channels
	        // samples have been read.
	        if (is instanceof ExternalPSDecodeFilter) {
	        	ExternalPSDecodeFilter filter = (ExternalPSDecodeFilter) is;
	        	filter.cleanup();
	        }
		}
	    // Closing the stream ends the encoded data in both branches. Without this step the image
	    // stream would be left unfinished.
	    os.close();
	}

	/*---------------------------------------------------------------------------------------*/

	protected static PDFImageXObject createMask(PDFImageXObject image,
			boolean useOverprinting, int value)
	 throws PDFException, IOException  {
		// Builds the mask counterpart of an image XObject. With overprinting, the result is a 1×1
		// 8-bit image in maskCS. It keeps the original Mask and SMask so that it covers the same
		// shape, and its one sample is value. Without overprinting, the result re-encodes the
		// samples with one extra mask component. The method returns the original image when
		// createMaskCS finds no mask space for its color space, for example DeviceRGB.
		PDFImageXObject maskImage;
		InputStream is;
	    OutputStream os;
		int channels;
	    int bits;
	    int width;
	    int height;

        // The image's CTM still maps the unit square onto the image area, so one pixel is enough
        // to cover it with a uniform mask tint.
        if (useOverprinting) {
        	height = 1;
        	width = 1;
			PDFObject mask = image.getMask();
			PDFArray newMask = null;
			if (mask instanceof PDFArray) {
				newMask = new PDFArray(128, 128);
			}
			maskImage = new PDFImageXObject(
					new PDFStream(), PDFInteger.getInstance(width), PDFInteger.getInstance(height), PDFInteger.EIGHT, maskCS);
			PDFArray decode =  null;
	        channels = 1;
	        bits = 8;
	        is = null;
	        if (newMask != null) {
	            maskImage.setMask(newMask);
	        } else if (mask != null) {
	            maskImage.setMask((PDFStream) mask);
	        }

			// The soft mask is cloned only when it has a Matte, so removing the key never changes
			// the original image's SMask.
			PDFStream smask = image.getSMask();
			if (smask != null) {
				PDFObject matte = smask.get(MATTE);
				if (matte != null) {
					try {
						smask = (PDFStream) smask.clone();
						smask.remove(MATTE);
					} catch (CloneNotSupportedException e) {
						throw new PDFException("Unexpected error: The class PDFStream reported " + e);
					}
				}
				maskImage.setSMask(smask);
			}

			os = maskImage.createOutputStream();
        } else {
			PDFColorSpace cs = image.getColorSpace();
			// The original color space is kept in cs, because channels and the decode array still
			// describe the source samples.
			PDFColorSpace maskCS = createMaskCS(cs, useOverprinting, true);
			if (maskCS == null) {
				// No mask space exists, so the caller places the unchanged image as the mask
				// object.
				return image;
			}

			// For an Indexed space, the lookup table built by createMaskCS already holds the extra
			// channel. The index samples can therefore stay as they are, and only the color space
			// of the copy changes.
			if (maskCS instanceof PDFIndexedColorSpace) {
				PDFImageXObject maskImage1 = new PDFImageXObject(image);
				maskImage1.setColorSpace(maskCS);
				return maskImage1;
			}

			// maskDecode appends [0 1] for the new channel and reverses a gray range. For example,
			// a gray Decode [0 1] becomes [1 0 0 1].
			PDFArray decode = maskDecode(cs, new PDFArray(image.getDecode()));

			// channels counts the components of the source space, which is the number of samples
			// createMaskStream reads per pixel before it adds the mask sample.
			channels = cs.getComponents();
			bits = (int) image.getBitsPerComponent().getInt();
			width = (int) image.getWidth().getInt();
			height = (int) image.getHeight().getInt();
		    is = image.getContent(false);

		    maskImage = new PDFImageXObject(
					new PDFStream(), PDFInteger.getInstance(width), PDFInteger.getInstance(height), PDFInteger.getInstance(bits), maskCS);

			// The decode array, intent, Mask, SMask, interpolation and OPI are carried over, so
			// the mask image is placed, clipped and sampled like the original.
			maskImage.setDecode(decode);
			PDFName intent = image.getIntent();
			if (intent != null) {
				maskImage.setIntent(intent);
			}

			PDFObject mask = image.getMask();
			if (mask != null) {
				if (mask instanceof PDFArray) {
					maskImage.setMask((PDFArray) mask);
				} else {
					maskImage.setMask((PDFStream) mask);
				}
			}

			PDFStream smask = image.getSMask();
			if (smask != null) {
				maskImage.setSMask(smask);
			}
			if (image.isInterpolate()) {
				maskImage.setInterpolate(PDFBoolean.TRUE);
			}
			PDFDictionary opi = image.getOPI();
			if (opi != null) {
				maskImage.setOPI(opi);
			}

	        // 1-bit data must go through RunLength, because of the cast in createMaskStream. All
	        // other depths are Flate-encoded.
	        if (bits == 1) {
	        	os = maskImage.createOutputStream(PDFName.RUNLENGTHDECODE, false);
	        } else {
	        	os = maskImage.createOutputStream(DecodeFilters.FlateDecode, false);
	        }
		}
        // Fills and closes os, which belongs to maskImage's stream, so the image is complete when
        // it is returned.
        createMaskStream(os, is, channels, bits, width, height, value, useOverprinting);
		return maskImage;
	}

	/*---------------------------------------------------------------------------------------*/

	protected static InlineImageObject createMask(InlineImageObject image, boolean useOverprinting,
			int value)
	 throws PDFException, IOException  {
	    // Builds the mask counterpart of an inline image on a copy, in the same two modes as the
	    // XObject version. All changes go to the copy's descriptor, which rebuilds the object at
	    // the end. The original image is returned when there is no mask space.
	    InlineImageObject maskImage = (InlineImageObject) image.copy();
		InlineImageObject.InlineImageDescriptor imaged = maskImage.getDescriptor();
		FlatGState gs = maskImage.getGState();
		gs.setUncolored(false);
		PDFStream outputPDFStream = new PDFStream();
	    OutputStream os;
	    InputStream is;
		PDFArray decode;
		int channels;
	    int bits;
	    int height;
	    int width;
         if (useOverprinting) {
        	// The 1×1 overprinting image is painted with overprint on, so it changes only the mask
        	// separation and leaves the original's colorants alone.
        	gs.setOverprintFill(true);
			imaged.setColorSpace(maskCS);
		    imaged.setBitsPerComponent(8);
		    imaged.setWidth(1);
		    imaged.setHeight(1);
			// The Decode belongs to the original color space and would not fit the one-component
			// maskCS, so it is removed.
			imaged.removeDecode();
			decode = null;
	        channels = 1;
	        bits = 8;
	    	height = 1;
	    	width = 1;
	        is = null;
			os = outputPDFStream.createOutputStream();
        } else {
			PDFColorSpace cs = imaged.getColorSpace();
			PDFColorSpace maskCS = createMaskCS(cs, useOverprinting, true);
	
			if (maskCS == null) {
				return image;
			}
			
			// An Indexed mask space only needs the new color space, since its lookup table carries
			// the mask channel.
			if (maskCS instanceof PDFIndexedColorSpace) {
				imaged.setColorSpace(maskCS);
				return imaged.getInlineImageObject();
			}
	
			bits = imaged.getBitsPerComponent();
			width = imaged.getWidth();
			height = imaged.getHeight();
			// The decode array is extended in place on the copied descriptor.
			decode = maskDecode(cs, imaged.getDecode());
			imaged.setDecode(decode);
	
			// channels is taken from the original space, which is the layout of the bytes read
			// from the image data.
			channels = cs.getComponents();
			is = new ByteArrayInputStream(image.getImageData().getBytes());
	
		    imaged.setColorSpace(maskCS);
		    imaged.setBitsPerComponent(bits);
		    imaged.setWidth(width);
		    imaged.setHeight(height);
	
	        // The filter follows the same rule as for XObjects, because createMaskStream needs a
	        // RunLength stream at 1 bit.
	        if (bits == 1) {
	        	os = outputPDFStream.createOutputStream(PDFName.RUNLENGTHDECODE, false);
	        } else {
	        	os = outputPDFStream.createOutputStream(DecodeFilters.FlateDecode, false);
	        }
        }

        // The data must be written and closed before the stream is attached to the descriptor and
        // the inline image is rebuilt from it.
        createMaskStream(os, is, channels, bits, width, height, value, useOverprinting);
       	imaged.setStream(outputPDFStream);
		return imaged.getInlineImageObject();
	}

	/*---------------------------------------------------------------------------------------*/

	private static PDFShadingDictionary createMaskType1Shade(PDFShadingDictionary shade,
	 boolean useOverprinting, boolean ct)
	 throws PDFException {
		// Handles a function-based shading. If the shading's space has no mask space, null is
		// returned and the caller drops or keeps the object as it chooses.
		PDFColorSpace maskCS = createMaskCS(shade.getColorSpace(), useOverprinting, ct);
		if (maskCS == null) {
			return null;
		}

		// ct chooses the tint of the mask channel: 1.0 for contone, 0.0 for line work.
		double maskValue;
		if (ct) {
			maskValue = CT_MASK_COLOR_VALUE;
		} else {
			maskValue = LW_MASK_COLOR_VALUE;
		}
		PDFArray colorValue = new PDFArray();
		colorValue.add(PDFReal.getInstance(maskValue));

		PDFFunction function = shade.getFunction();
		PDFArray domain = (PDFArray) shade.get(PDFName.DOMAIN);
		// The function is rebuilt so that it outputs the mask channel as well. This call passes 2
		// and the type 2/3 variant passes 1, which matches the input counts the PDF standard sets
		// for these shading types.
		PDFFunction maskFunction = ShadingFactory.createMaskFunction(maskCS, function, 2, domain, maskValue);

		PDFShadingDictionary maskShade = createConstantType1Shade(shade, maskCS, colorValue, maskFunction);
		return maskShade;
	}

	/*---------------------------------------------------------------------------------------*/

	private static PDFShadingDictionary createMaskType2or3Shade(PDFShadingDictionary shade,
	 boolean useOverprinting, boolean ct)
	 throws PDFException {
		// Handles axial and radial shadings in the same way as type 1, except for the function
		// input count passed below.
		PDFColorSpace maskCS = createMaskCS(shade.getColorSpace(), useOverprinting, ct);
		if (maskCS == null) {
			return null;
		}

		double maskValue;
		if (ct) {
			maskValue = CT_MASK_COLOR_VALUE;
		} else {
			maskValue = LW_MASK_COLOR_VALUE;
		}
		PDFArray colorValue = new PDFArray();
		colorValue.add(PDFReal.getInstance(maskValue));

		PDFFunction function = shade.getFunction();
		PDFArray domain = (PDFArray) shade.get(PDFName.DOMAIN);
		PDFFunction maskFunction = ShadingFactory.createMaskFunction(maskCS, function, 1, domain, maskValue);

		PDFShadingDictionary maskShade = createConstantType2or3Shade(shade, maskCS, colorValue, maskFunction);
		return maskShade;
	}

	/*---------------------------------------------------------------------------------------*/

	private static PDFShadingDictionary createMaskType4or5Shade(PDFShadingDictionary shade,
	 boolean useOverprinting, boolean ct)
	 throws PDFException {
		// Mesh shadings only get a mask with overprinting, where they become a constant shading in
		// maskCS with the ct or lw tint. Otherwise the shading is returned unchanged.
		if (useOverprinting) {
			PDFShadingDictionary maskShade = createConstantType4or5Shade(shade, maskCS, ct ? ctMaskColorValue : lwMaskColorValue);
			return maskShade;
        }
		return shade;
	}

	/*---------------------------------------------------------------------------------------*/

	private static PDFShadingDictionary createMaskType6or7Shade(PDFShadingDictionary shade,
	 boolean useOverprinting, boolean ct)
	 throws PDFException {
		// Patch meshes follow the same rule as types 4 and 5: a constant mask shading with
		// overprinting, and the shading unchanged otherwise.
		if (useOverprinting) {
			PDFShadingDictionary maskShade = createConstantType6or7Shade(shade, maskCS, ct ? ctMaskColorValue : lwMaskColorValue);
			return maskShade;
        }
		return shade;
	}

	/*---------------------------------------------------------------------------------------*/

    private static PDFShadingDictionary createMask(PDFShadingDictionary shade,
    		boolean useOverprinting, boolean ct)
     throws PDFException {
        // The dictionary is copied first, so removing AntiAlias and changing Background never
        // touches the original shading. A null result means no mask could be made. That covers
        // unsupported types, spaces without a mask space, and a mask shading without a color
        // space.
        shade = PDFShadingFactory.copy(shade);

        shade.remove(PDFName.ANTIALIAS);
        PDFInteger shadingType = (PDFInteger) shade.get(PDFName.SHADINGTYPE);
        int type = (int) shadingType.getInt();
        switch(type) {
        case 1:
        	shade = createMaskType1Shade(shade, useOverprinting, ct);
	        if (shade == null) {
                return null;
            }
        	break;
        case 2:
        case 3:
        	shade = createMaskType2or3Shade(shade, useOverprinting, ct);
	        if (shade == null) {
                return null;
            }
        	break;
        case 4:
        case 5:
        	shade = createMaskType4or5Shade(shade, useOverprinting, ct);
	        if (shade == null) {
                return null;
            }
        	break;
        case 6:
        case 7:
        	shade = createMaskType6or7Shade(shade, useOverprinting, ct);
	        if (shade == null) {
                return null;
            }
        	break;
        default:
            // Unsupported shading types are reported and give null, so no mask object is made for
            // them.
            System.err.println("Handling of type " + type + " shadings ist not yet implemented.");
            return null;
        }

        PDFColorSpace maskCS = shade.getColorSpace();
        if (maskCS == null) {
            return null;
        }

        // For a Separation, DeviceN or Indexed result, the last background component is the mask
        // channel and is set to 0. Example: a DeviceN CMYK+mask space with 5 components and
        // background [c m y k] becomes [c m y k 0]. The one-component overprinting maskCS gets
        // [0].
        PDFArray background = shade.getBackground();
        if (background != null) {
        	if ((maskCS instanceof PDFSeparationColorSpace) || (maskCS instanceof PDFDeviceNColorSpace) || (maskCS instanceof PDFIndexedColorSpace)) {
                int components = maskCS.getComponents();
                PDFArray maskBackground = new PDFArray();
                for (int i=0; i < components - 1; i++) {
                    maskBackground.add(background.get(i));
                }
                maskBackground.add(PDFReal.ZERO);
                shade.setBackground(maskBackground);
        	} else {
        		// For any other space, a background whose length no longer matches the component
        		// count is dropped rather than left invalid.
        		if (maskCS.getComponents() != background.size()) {
        			shade.remove(PDFName.BACKGROUND);
        		}
        	}
        }

        shade.setAntiAlias(PDFBoolean.FALSE);
        return shade;
    }

	/*---------------------------------------------------------------------------------------*/

    private static ShadingObject createMask(ShadingObject shading,
    		boolean useOverprinting, boolean ct)
     throws PDFException {
        // Returns null when the dictionary has no mask, so the sequence loop leaves the shading
        // out of the output.
        PDFShadingDictionary shade = shading.getShadingDict();
        shade = createMask(shade, useOverprinting, ct);
        if (shade == null) {
            return null;
        }

	  	// The graphics state is copied, so setting overprint on the mask object does not change
	  	// the original, which stays in the output with overprinting.
	  	FlatGState gs = shading.getGState().copy();
	   	if (useOverprinting) {
   			gs.setOverprintFill(true);
        }
        shading = new ShadingObject(shade, gs);
        return shading;
    }

	/*---------------------------------------------------------------------------------------*/

	private static XObject mask(XObject xObject,
			Hashtable patternCache, boolean useOverprinting, boolean ct,
			PDFResources pageResources)
	 throws PDFException, IOException {
		// Returns the mask object for an XObject, or null when none is added. Forms with a
		// transparency group, and XObjects that are neither forms nor images, give null.
		if (xObject.isForm()) {
			PDFFormXObject form = (PDFFormXObject) xObject.getXObject();
			TransparencyGroup group = form.getTransparencyGroup();
			if (group != null) {
                return null;
			}

			// The form's own content sequence is replaced by its masked version, so the form
			// XObject itself changes. With overprinting, null is returned because no separate mask
			// object is added; otherwise the form itself is returned.
			// An empty result leaves the content as it was.
			XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject.getDescriptorBean();
			ContentObjectSequence content = descriptor.getContentSequence(pageResources);
			content = mask(content, useOverprinting, pageResources);
			if ((content != null) && (content.size() > 0)) {
				descriptor.setContentSequence(content);
			}
			return useOverprinting ? null : xObject;
        } else {
            PDFXObject pdfXObject = xObject.getXObject();
            if (pdfXObject instanceof PDFImageXObject) {
                PDFImageXObject image = (PDFImageXObject) pdfXObject;
                // The XObject is copied, so the original can stay in the output next to its mask.
                XObject maskXObject = (XObject) xObject.copy();
                FlatGState gs = maskXObject.getGState();
                if (useOverprinting) {
                    gs.setOverprintFill(true);
                }
                // A stencil image mask is painted in the fill color, so only that color is
                // changed. A non-pattern color gets the line-work tint, because ct is passed as
                // false.
                if (image.isImageMask()) {
                    gs.setUncolored(false);
                    PDFColor color = gs.getFillColor();
                    if (isPattern(color)) {
                    	gs.setFillColor(createMaskPatternColor(color, patternCache, useOverprinting, ct, pageResources));
                    } else {
                    	gs.setFillColor(createMaskColor(color, false, useOverprinting));
                    }
                    return maskXObject;
                } else {
                    // Sampled images always get the full contone mask value 255.
                    image = createMask(image, useOverprinting, 255);
                    maskXObject.setXObject(image);
                    return maskXObject;
                }
			} else {
				return null;
            }
		}
	}

	/*---------------------------------------------------------------------------------------*/

	protected static boolean isPattern(PDFColor color) throws PDFInvalidObjectException {
		// True for colored and uncolored pattern spaces alike, since both are
		// PDFPatternColorSpace.
		PDFColorSpace cs = color.getColorSpace();
		if (cs instanceof PDFPatternColorSpace) {
			return true;
		}
		return false;
	}

	/*---------------------------------------------------------------------------------------*/

	protected static ShadingPatternDict createMaskShadingPattern(ShadingPatternDict pattern,
	 boolean useOverprinting, boolean ct)
	 throws PDFException {
		// When the shading has no mask, the original pattern is returned and is used unchanged.
		PDFShadingDictionary sh = pattern.getShading();
    	sh = createMask(sh, useOverprinting, ct);
    	if (sh == null) {
    		return pattern;
    	}
		ShadingPatternDict maskPattern = new ShadingPatternDict(sh);
		maskPattern.setMatrix(pattern.getMatrix());

        // The pattern's ExtGState is copied into a new one, or a new one is made, so that the op
        // and OP overprint flags never change the original pattern's state.
        PDFExtGState gs;
        PDFExtGState oldGS = pattern.getExtGState();
        if (oldGS == null) {
			gs = new PDFExtGState();
		} else {
			gs = new PDFExtGState(pattern.getExtGState());
		}
    	if (useOverprinting) {
            gs.setop(PDFBoolean.TRUE);
           	gs.setOP(PDFBoolean.TRUE);
		}
		maskPattern.setExtGState(gs);

		return maskPattern;
	}

	/*---------------------------------------------------------------------------------------*/

	protected static TilingPatternDict createMaskTilingPattern(TilingPatternDict pattern, PDFColor color,
			PDFResources pageResources)
	 throws PDFException, IOException {
		// Re-creates a tiling pattern as a colored pattern with new resources. Its cell content is
		// masked without overprinting, so each object is replaced by its mask version and not
		// duplicated. For uncolored patterns, color supplies the base color the cell is painted
		// with.
		TilingPatternDict maskPattern = null;
		PDFResources newResources = new PDFResources();
		maskPattern = new TilingPatternDict(PatternPaintType.ColoredTilingPattern, pattern.getTilingType(), pattern.getBBox(), pattern.getXStep(), pattern.getYStep(), newResources);
		maskPattern.setMatrix(pattern.getMatrix());
		ContentObjectSequence content = ContentSequenceFactory.contentFromTilingPattern(pattern, color, pageResources);
		content = mask(content, false, pageResources);
        // PDFCopyGraphics writes the masked cell into maskPattern and newResources. The close call
        // after the paint ends that write, so the pattern is only complete once it returns.
        PDFGraphics g = new PDFCopyGraphics(maskPattern, newResources, pageResources);
        content.paint(g, new FlatGState());
        g.close();
		return maskPattern;
	}

	/*---------------------------------------------------------------------------------------*/

	private static PatternDict createMaskPattern(PDFObject patternDict, PDFColor color, Hashtable patternCache,
			boolean useOverprinting, boolean ct, PDFResources pageResources)
	 throws PDFException, IOException {
		// Tiling patterns are streams and shading patterns are plain dictionaries, which decides
		// the wrapper type.
		PatternDict pattern;
		if (patternDict instanceof PDFStream ) {
			pattern = new TilingPatternDict((PDFStream) patternDict);
		} else {
			pattern = new ShadingPatternDict((PDFDictionary) patternDict);
		}

		// The cache lives for one content sequence, so a pattern used many times is masked once.
		// Whether a lookup hits depends on how PatternDict implements equals and hashCode.
		PatternDict maskPattern = (PatternDict) patternCache.get(pattern);
		if (maskPattern != null) {
			return maskPattern;
		}

		if (pattern instanceof TilingPatternDict) {
	 		maskPattern = createMaskTilingPattern((TilingPatternDict) pattern, color, pageResources);
		} else if (pattern instanceof ShadingPatternDict) {
			maskPattern = createMaskShadingPattern((ShadingPatternDict) pattern, useOverprinting, ct);
		} else {
	        throw new PDFInvalidObjectException("Expected either TilingPatternDict or ShadingPatternDict.");
		}

		patternCache.put(pattern, maskPattern);
		return maskPattern;
	}

	/*---------------------------------------------------------------------------------------*/

	protected static PDFColor createMaskPatternColor(PDFColor color, Hashtable patternCache,
			boolean useOverprinting, boolean ct, PDFResources pageResources) throws PDFException, IOException {
		// Only pattern colors may come here, and any other space is an internal error. The result
		// is a pattern color whose single value is the mask pattern.
		PDFColorSpace cs = color.getColorSpace();
		if (!(cs instanceof PDFPatternColorSpace)) {
			throw new PDFInvalidObjectException("Internal error: Expected pattern color space, got: " + cs);
		}

		PDFColorSpace maskPatternColorSpace;
		PatternDict maskPattern;

		if (cs instanceof PDFColoredPatternColorSpace) {
			maskPatternColorSpace = cs;
			// For a colored pattern, the color value is just the pattern, and the pattern color
			// space is kept.
			PDFObject patternDict = color.getColorValue().get(0);
			maskPattern = createMaskPattern(patternDict, null, patternCache, useOverprinting, ct, pageResources);
		} else if (cs instanceof PDFUncoloredPatternColorSpace) {
			maskPatternColorSpace = coloredPatternCS;
			// For an uncolored pattern, the base components come first and the pattern is the last
			// value. The cell is masked with overprinting off, and the result is a colored
			// pattern, so the new color uses coloredPatternCS with no components.
			PDFUncoloredPatternColorSpace upcs = (PDFUncoloredPatternColorSpace) cs;
			PDFArray value = color.getColorValue();
			PDFObject patternDict = value.get(value.size() - 1);
			maskPattern = createMaskPattern(patternDict, upcs.getBaseColor(color), patternCache, false, ct, pageResources);
		} else {
			throw new PDFInvalidObjectException("Unknown type of pattern color space: " + cs);
		}

		PDFArray maskPatternColorValue = new PDFArray();
		maskPatternColorValue.add((PDFObject) maskPattern);
		PDFColor maskColor = new PDFColor(maskPatternColorSpace, maskPatternColorValue);
		return maskColor;
	}

	/*---------------------------------------------------------------------------------------*/

	/**
	 * The appended [0 1] range decodes the added mask channel to its full range. Gray is mapped to
	 * the Black colorant, so its own decode range is reversed first.
	 */
	private static PDFArray maskDecode(PDFColorSpace cs, PDFArray decode) throws PDFException {
		// Example: a gray Decode [0 1] becomes [1 0 0 1]. A CMYK Decode [0 1 0 1 0 1 0 1] only
		// gets [0 1] appended.
		if ((cs instanceof PDFBaseColorSpace) && (cs.getComponents() == 1)) {
			PDFArray grayDecode = decode;
			decode = new PDFArray();
			decode.add(grayDecode.get(1));
			decode.add(grayDecode.get(0));
		}
		decode.add(PDFInteger.ZERO);
		decode.add(PDFInteger.ONE);
		return decode;
	}

    /**
     * Maps a color space to its mask space, or to null when it has none. With overprinting the
     * result is always the shared separation. Otherwise an Indexed space gets a mask base and a
     * widened lookup table. Gray, CMYK, Separation and DeviceN become a DeviceN space of their
     * colorants plus ACMaskChannel. RGB, other base spaces, the colorant All, and any other space
     * type give null.
     */
    private static PDFColorSpace createMaskCS(PDFColorSpace cs, boolean useOverprinting, boolean ct)
     throws PDFInvalidObjectException {
		if (useOverprinting) {
			return maskCS;
		} else {
			if (cs instanceof PDFIndexedColorSpace) {
				// Indexed spaces are handled by masking the base space recursively. A base without
				// a mask space makes the whole Indexed space unsupported.
				PDFIndexedColorSpace ics = (PDFIndexedColorSpace) cs;
				PDFColorSpace baseCS = ics.getBase();
				PDFColorSpace maskBaseCS = createMaskCS(baseCS, useOverprinting, ct);
				if (maskBaseCS == null) {
					return null;
				}
	
				PDFArray csArray = new PDFArray();
				csArray.add(PDFName.INDEXED);
				csArray.add((PDFObject) maskBaseCS);

		        int highval = ics.getHighVal();
		        csArray.add(PDFInteger.getInstance(highval));

				// Each lookup entry grows by one byte for the mask channel. Gray bytes are
				// inverted because gray is mapped to Black. Example: highval 1, gray lookup [0x00
				// 0xFF] and ct true give [0xFF 0xFF 0x00 0xFF].
				int baseComponents = baseCS.getComponents();
				int maskBaseComponents = baseComponents + 1;
				byte[] lookup = ics.getLookupTable();
				byte[] maskLookup = new byte[maskBaseComponents * (highval + 1)];
		        for (int i=0; i <= highval; i++) {
		        	for (int j=0; j < baseComponents; j++) {
		        		if ((baseCS instanceof PDFBaseColorSpace) && (baseComponents == 1)) {
		        			maskLookup[i*maskBaseComponents + j] = (byte) (255 - (lookup[i*baseComponents + j] & 0xff));
		        		} else {
		        			maskLookup[i*maskBaseComponents + j] = lookup[i*baseComponents + j];
		        		}
		        	}
		        	if (ct) {
		        		maskLookup[i*maskBaseComponents + baseComponents] = (byte) 255;
		        	} else {
		        		maskLookup[i*maskBaseComponents + baseComponents] = 0;
		        	}
		        }
		        csArray.add(new PDFString(StringConvert.toString(maskLookup)));
		        
		        PDFIndexedColorSpace maskICS = new PDFIndexedColorSpace(csArray);
		        return maskICS;
			} else {
				PDFArray csArray = new PDFArray();
				csArray.put(PDFDeviceNColorSpace.KEY_DeviceN);
	
				PDFArray names = new PDFArray();
				csArray.put(names);
				csArray.put(PDFName.DEVICECMYK);
				double[] approximations;
				// approximations holds four CMYK values per output colorant in name order, and the
				// last four are for the mask channel. Gray therefore becomes Black with [0 0 0 1 |
				// 0.1 0.1 0.1 0.1].
				if (cs instanceof PDFBaseColorSpace) {
					switch(cs.getComponents()) {
					case 1:
						names.add(PDFName.BLACK);
						approximations = new double[8];
						approximations[3] = 1.0;
						break;
					case 3:
						return null;
					// CMYK maps each process colorant to itself: four identity rows plus the mask
					// row.
					case 4:
						names.add(PDFName.CYAN);
						names.add(PDFName.MAGENTA);
						names.add(PDFName.YELLOW);
						names.add(PDFName.BLACK);
						approximations = new double[20];
						approximations[0] = 1.0;
						approximations[5] = 1.0;
						approximations[10] = 1.0;
						approximations[15] = 1.0;
						break;
					default:
						return null;
					}
				} else if (cs instanceof PDFSeparationColorSpace) {
					PDFSeparationColorSpace scs = (PDFSeparationColorSpace) cs;
					PDFName name = scs.getSeparationName();
					// A Separation for All has no mask space.
					if (name.equals(PDFName.ALL)) {
						return null;
					}
					names.add(name);
					// A spot color keeps its name and uses the first four values of its CMYK
					// approximation.
					PDFArray array = scs.getCMYKApproximation();
	               	approximations = new double[8];
	                for (int i=0; i < 4; i++) {
	                	approximations[i] = ((PDFNumber) array.get(i)).getDouble();
	                }
				} else if (cs instanceof PDFDeviceNColorSpace) {
					PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) cs;
					PDFArray oldNames = dncs.getSeparationNames();
	               	// DeviceN reserves four values per colorant plus four for the mask. Any All
	               	// colorant makes the space unsupported.
	               	approximations = new double[oldNames.size()*4 + 4];
	                for (int i=0; i < oldNames.size(); i++) {
	                	PDFName name = (PDFName) oldNames.get(i);
						if (name.equals(PDFName.ALL)) {
							return null;
						}
    					names.add(name);
						PDFArray array = dncs.getCMYKApproximation(name);
						for (int j=0; j < 4; j++) {
			                approximations[i*4 + j] = ((PDFNumber) array.get(j)).getDouble();
						}
	                }
				} else {
					return null;
				}
                // The mask colorant is always appended last, which is why every mask color puts
                // the mask tint at the end of its value.
                names.add(maskColorName);
                for (int i=approximations.length - 4; i < approximations.length; i++) {
                	approximations[i] = 0.1f;
                }
				PDFFunction tint = PDFDeviceNColorSpace.createTintTransformFunction(approximations);
				csArray.add((PDFObject) tint);
				PDFDeviceNColorSpace maskCS = new PDFDeviceNColorSpace(csArray);
				return maskCS;
			}
		}
	}

	/*---------------------------------------------------------------------------------------*/
	
    protected static PDFColor createMaskColor(PDFColor color, boolean ct, boolean useOverprinting)
     throws PDFInvalidObjectException {
		// With overprinting, the shared ct or lw color is returned and the original color is not
		// used at all. Otherwise the components are carried into the mask space and the mask tint
		// is appended, or the original color is returned when there is no mask space.
		if (useOverprinting) {
			if (ct) {
				return ctMaskColor;
			} else {
				return lwMaskColor;
			}
		} else {
			PDFColorSpace cs = color.getColorSpace();
			PDFColorSpace maskCS = createMaskCS(color.getColorSpace(), useOverprinting, ct);
			if (maskCS == null) {
		        return color;
		    }
		    PDFColor maskColor;
		    // Indexed mask spaces reuse the same index, because the new lookup table supplies the
		    // mask byte.
		    if (maskCS instanceof PDFIndexedColorSpace) {
		    	maskColor = new PDFColor(maskCS, color.getColorValue());
			} else {
				PDFArray value = color.getColorValue();
				PDFArray maskValue = new PDFArray();
				int components = cs.getComponents();
				// Gray v is inverted for Black. Example: gray 0.25 becomes Black 0.75, followed by
				// the mask tint.
				if ((cs instanceof PDFBaseColorSpace) && (components == 1)) {
					double v = ((PDFNumber) value.get(0)).getDouble();
				    v = 1.0 - v;
				    maskValue.add(PDFReal.getInstance(v));
				} else {
			    	for (int i=0; i < components; i++) {
			    		maskValue.add(value.get(i));
			    	}
				}
				if (ct) {
			    	maskValue.add(ctMaskColorValuePDFReal);
				} else {
		   			maskValue.add(lwMaskColorValuePDFReal);
			    }
				maskColor = new PDFColor(maskCS, maskValue);
			}
			return maskColor;
		}
	}

	/*---------------------------------------------------------------------------------------*/

	private static TextObject mask(TextObject text,
			Hashtable patternCache, boolean useOverprinting, boolean ct,
			PDFResources pageResources)
	 throws PDFException, IOException {
		// Works on a copy of the text object. Fill and stroke are recolored independently, and
		// only when the render mode uses them. Plain colors always get the line-work tint, while
		// pattern colors pass ct on to the pattern mask.
		TextObject maskObject = (TextObject) text.copy();
		TextObject.TextDescriptor textd = maskObject.getDescriptor();
		FlatGState gs = textd.getGState();
		gs.setUncolored(false);

		if (textd.isFill()) {
			PDFColor color = textd.getFillColor();
			if (isPattern(color)) {
				textd.setFillColor(createMaskPatternColor(color, patternCache, useOverprinting, ct, pageResources));
			} else {
				textd.setFillColor(createMaskColor(color, false, useOverprinting));
			}

			if (useOverprinting) {
				gs.setOverprintFill(true);
			}
		}
		if (textd.isStroke()) {
			PDFColor color = textd.getStrokeColor();
			if (isPattern(color)) {
				textd.setStrokeColor(createMaskPatternColor(color, patternCache, useOverprinting, ct, pageResources));
			} else {
				textd.setStrokeColor(createMaskColor(color, false, useOverprinting));
			}

			if (useOverprinting) {
				gs.setOverprintStroke(true);
			}
		}

		return maskObject;
	}

	/*---------------------------------------------------------------------------------------*/

	private static PathObject mask(PathObject path,
			int index, BlendDetection blendDetection,
			Hashtable patternCache, boolean useOverprinting, boolean ct,
			PDFResources pageResources) throws PDFException, IOException {
		// Works on a copy of the path. Blend detection is asked only for paths that are filled or
		// stroked but not both. A path that is both filled and stroked is never treated as part of
		// a blend.
		PathObject maskObject = (PathObject) path.copy();
		FlatGState gs = maskObject.getGState();
		gs.setUncolored(false);

		if (path.isFill()) {
			PDFColor color = path.getFillColor();
			boolean isBlend = false;
			if (!path.isStroke()) {
				isBlend = blendDetection.isPartOfBlend(index);
			}
			// Members of a detected blend get the contone tint. Other paths get the line-work tint
			// or a masked pattern.
			if (isBlend) {
		    	maskObject.setFillColor(createMaskColor(color, true, useOverprinting));
			} else {
				if (isPattern(color)) {
					maskObject.setFillColor(createMaskPatternColor(color, patternCache, useOverprinting, ct, pageResources));
				} else {
					maskObject.setFillColor(createMaskColor(color, false, useOverprinting));
				}
		    }

		    if (useOverprinting) {
		    	gs.setOverprintFill(true);
			}
		}

		if (path.isStroke()) {
			PDFColor color = path.getStrokeColor();
			boolean isBlend = false;
			if (!path.isFill()) {
				isBlend = blendDetection.isPartOfBlend(index);
			}
			if (isBlend) {
		    	maskObject.setStrokeColor(createMaskColor(color, true, useOverprinting));
			} else {
				if (isPattern(color)) {
					maskObject.setStrokeColor(createMaskPatternColor(color, patternCache, useOverprinting, ct, pageResources));
				} else {
					maskObject.setStrokeColor(createMaskColor(color, false, useOverprinting));
				}
		    }

		    if (useOverprinting) {
		    	gs.setOverprintStroke(true);
		    }
		}

		return maskObject;
	}

	/*---------------------------------------------------------------------------------------*/

	protected static ShadingObject mask(ShadingObject shading,
			boolean useOverprinting, boolean ct)
	 throws PDFException  {
	    // Exposes the shading mask to subclasses and callers in the package. It returns null when
	    // no mask can be made.
	    shading = createMask(shading, useOverprinting, ct);
		return shading;
	}
	
	/*---------------------------------------------------------------------------------------*/

	private static InlineImageObject mask(InlineImageObject image,
			Hashtable patternCache, boolean useOverprinting, boolean ct,
			PDFResources pageResources)
	 throws PDFException, IOException {
		// A stencil inline image only changes its fill color on a copy. A sampled inline image
		// gets the full contone sample mask 255.
		InlineImageObject.InlineImageDescriptor imaged = image.getDescriptor();
		if (imaged.isImageMask()) {
			InlineImageObject maskImage = (InlineImageObject) image.copy();
			FlatGState gs = maskImage.getGState();

	    	if (useOverprinting) {
	    		gs.setOverprintFill(true);
	    	}

			PDFColor color = gs.getFillColor();
			if (isPattern(color)) {
				gs.setFillColor(createMaskPatternColor(color, patternCache, useOverprinting, ct, pageResources));
			} else {
				gs.setFillColor(createMaskColor(color, false, useOverprinting));
			}
			return maskImage;
		} else {
		    InlineImageObject maskImage = createMask(image, useOverprinting, 255);
			return maskImage;
		}
	}

	/*---------------------------------------------------------------------------------------*/

	private static ContentObject mask(ContentObject object, int index,
			BlendDetection blendDetection,
			Hashtable patternCache, boolean useOverprinting, PDFResources pageResources)
	 throws PDFException, IOException {
	    // Dispatches on the object type and always passes ct as true. The per-object methods still
	    // choose the line-work tint for plain colors.
	    if (object instanceof XObject) {
		    object = mask((XObject) object, patternCache, useOverprinting, true, pageResources);
		} else if (object instanceof TextObject) {
		    object = mask((TextObject) object, patternCache, useOverprinting, true, pageResources);
		} else if (object instanceof PathObject) {
		    object = mask((PathObject) object, index, blendDetection, patternCache, useOverprinting, true, pageResources);
		} else if (object instanceof ShadingObject) {
		    object = mask((ShadingObject) object, useOverprinting, true);
		} else if (object instanceof InlineImageObject) {
		    object = mask((InlineImageObject) object, patternCache, useOverprinting, true, pageResources);
		} else {
		    // An unknown object is dropped with overprinting, because the caller has already added
		    // the original. Without overprinting it is kept as it is.
		    System.err.println("Ignoring unknown object type.");
		    if (useOverprinting) {
		    	return null;
		    } else {
    			return object;
		    }
		}
	    return object;
	}

	/*---------------------------------------------------------------------------------------*/

	private static ContentObjectSequence mask(ContentObjectSequence inputContent,
	 boolean useOverprinting, PDFResources pageResources) throws PDFException, IOException {
	    // patternCache is created for each sequence, so masked patterns are reused only within one
	    // page, form or pattern cell.
	    ContentObjectSequence outputContent = new ContentObjectSequence(pageResources);
		Hashtable patternCache = new Hashtable();

		// Blend detection sees the whole input before the loop, and the loop index i is the index
		// it expects.
		BlendDetection blendDetection = new BlendDetection(inputContent);
		for (int i=0; i < inputContent.size(); i++) {
			ContentObject object = inputContent.get(i);

		    // With overprinting, each original object is added just before its mask, so the
		    // overprinting mask paints on top of it in the same order.
		    if (useOverprinting) {
			    outputContent.add(object);
			}

		    ContentObject maskObject = mask(object, i, blendDetection, patternCache, useOverprinting, pageResources);

		    // A null mask means the object has no mask counterpart, and nothing extra is added for
		    // it.
		    if (maskObject != null) {
		    	outputContent.add(maskObject);
			}
		}
	    return outputContent;
	}

	/*---------------------------------------------------------------------------------------*/

    /**
     * Applies CT Mask to selected pages and empties unselected pages. Replaces PDFs contents by the result.
     */
	public static void mask(PDF pdf, int blendEpsilon, SelectPage selectPage) throws PDFException, IOException, APPEException  {
        // Sets the threshold in the shared static field of CTLW, which affects every later user of
        // that class. Example: blendEpsilon 2 gives 2.1/255 ≈ 0.00824.
        CTLW.blendEpsilon = ((double) blendEpsilon + 0.1)/255.0;

		int pageCount = pdf.getPageCount();
	    // Pages are numbered from 1, which is the numbering passed to selectPage.check.
	    for (int pageNumber=1; pageNumber <= pageCount; pageNumber++) {
        	PDFPage page = pdf.getPage(pageNumber);
	        PDFResources pageResources = page.getResources();
	        if (!selectPage.check(pageNumber)) {
		        System.err.println("CTMask generating empty unselected page " + pageNumber);
        	    // An unselected page keeps its resources but gets an empty content sequence.
        	    page.setContentSequence(new ContentObjectSequence(pageResources));
	        } else {
		        System.err.println("CTMask processing page " + pageNumber);
        	    ContentObjectSequence content = page.getContentSequence();
        	    // Selected pages are always masked with overprinting: the original content
        	    // followed by its mask overlays.
        	    content = mask(content, true, pageResources);
	            page.setContentSequence(content);
	        }
	    }
        pdf.setProducer("CTMask");
	}
}
