/*
 * Rewrites the color operators of a content stream on their way to a wrapped color-state graphics,
 * changing only the colors that the list of indexed spaces or the color table marks for
 * conversion. Plain color operands go through convertColor. There they become a 0..255 index, are
 * replaced by their CMYK equivalent for a converted DeviceN space, or pass through unchanged.
 * Colored tiling patterns and Form XObjects are re-run through a nested instance of this filter
 * that writes into a copy, and the copy is used only when that nested filter reports a change.
 * DeviceN images are resampled into a new DeviceN space whose first four components are CMYK, and
 * the modified flag records whether any output differs from the input.
 */
package de.ralvimex.std.pdf.colormap;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.interpreter.ColorSpaceState;
import de.ralvimex.std.pdf.interpreter.PDFColorStateGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFFilterGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObjectFactory;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.objects.PaintOperation;
import de.ralvimex.std.pdf.objects.PatternDict;
import de.ralvimex.std.pdf.objects.PatternPaintType;
import de.ralvimex.std.pdf.objects.PatternType;
import de.ralvimex.std.pdf.objects.ShadingPatternDict;
import de.ralvimex.std.pdf.objects.TilingPatternDict;
import de.ralvimex.std.ps.filter.PS1BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.ps.filter.PSSampleStream;
import de.ralvimex.std.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class MapColorTableFilter extends PDFFilterGraphics {

	/**
	 * Color spaces whose colors are re-expressed as an integer index. Matches are found with
	 * Vector.contains, so the color space's equals method decides them, and checkForCMYKConversion
	 * uses the same list.
	 */
	private Vector indexedSpaces;

	private ColorTable colorTable;

	/**
	 * Set as soon as any color, pattern, form or image is replaced, and never reset. A caller
	 * reads a nested filter's flag after close to decide whether its copy is needed.
	 */
	private boolean modified = false;

	
	/**
	 * The indexed space list and the color table are handed on as they are to every nested filter
	 * created for patterns and forms, so all levels convert by the same rules.
	 */
	public MapColorTableFilter(PDFColorStateGraphics g, PDFResources pageResources, Vector indexedSpaces, ColorTable colorTable) {
		super(g, pageResources);
		this.indexedSpaces = indexedSpaces;
		this.colorTable = colorTable;
	}
	
	
	public boolean isModified() {
		return modified;
	}
	
	
	/**
	 * Reads the current filling or stroking color space from the wrapped graphics state. The cast
	 * relies on g being the PDFColorStateGraphics passed to the constructor.
	 */
	private PDFColorSpace getColorSpace(PaintOperation op) throws PDFException  {
		PDFColorStateGraphics csGraphics = (PDFColorStateGraphics) g;
		ColorSpaceState colorState = (ColorSpaceState) csGraphics.getGState();
		return colorState.getColor(op).getColorSpace();
	}
	/**
	 * Any operation other than Fill is treated as stroking. Only the recorded state is changed and
	 * written back with setGState; no color-space call is made on g here.
	 */
	private void setColorSpace(PDFColorSpace cs, PaintOperation op) throws PDFException  {
		PDFColorStateGraphics csGraphics = (PDFColorStateGraphics) g;
		ColorSpaceState colorState = (ColorSpaceState) csGraphics.getGState();
		if (op == PaintOperation.Fill) {
			colorState.setFillingColorSpace(cs);
		} else {
			colorState.setStrokingColorSpace(cs);
		}
		csGraphics.setGState(colorState);
	}

	private void convertColor(PDFColor color, PaintOperation op) throws PDFException {
		PDFColorSpace cs = color.getColorSpace();
		// The first operand is read as a fraction and scaled to an index, and any further operands
		// are ignored. For example, 0.5 gives Math.round(127.5) = 128, and 1.0 gives 255.
		if (indexedSpaces.contains(cs)) {
			PDFNumber val = (PDFNumber)color.getColorValue().get(0);
			int colindex = (int) Math.round(val.getDouble() * 255.);
			
			PDFArray newColorValue = new PDFArray();
			System.err.println("[" + val + "->" + colindex + "]");
			newColorValue.put(PDFInteger.getInstance(colindex));
			
			PDFColor newColor = new PDFColor(cs, newColorValue);
			newColor.setValueWithoutOptimization(g, op);
			
			// cs is written into the state again after the value is set, so that following color
			// operators still read their operands against cs.
			setColorSpace(cs, op);
			modified = true;
			return;
		}
		else if ( (cs instanceof PDFDeviceNColorSpace) && 
		        colorTable.isConvertedToCMYK((PDFDeviceNColorSpace)cs)) {
			// For a DeviceN space the table converts, the color's CMYK equivalent is sent to g.
			// The state keeps the DeviceN space, so later operands are still interpreted in it.
			color.getCMYKColor().set(g, op);
			setColorSpace(cs, op);
			modified = true;
			return;
		}
		// Colors in any other space are forwarded unchanged.
		color.set(g, op);
	}

	private PatternDict convertPattern(PatternDict pattern) throws PDFException {
		// Only colored tiling patterns are reworked. Uncolored tiling patterns and shading
		// patterns come back as they were given.
		if (pattern.getPatternType() == PatternType.TilingPattern) {
			TilingPatternDict tpd = (TilingPatternDict) pattern;
			if (tpd.getPaintType() == PatternPaintType.ColoredTilingPattern) {
				TilingPatternDict newTilingPattern;
				try {
					newTilingPattern = TilingPatternDict.getInstance((PDFObject)tpd.clone());
				} catch (CloneNotSupportedException e) {
					throw tpd.err("Not cloned? " + e);
				}
				PDFResources newResources = new PDFResources();
				newTilingPattern.setResources(newResources);
				// The nested filter writes the re-interpreted content into the clone and its fresh
				// resources, starting from the current color state. The interpreter reads the
				// original pattern's own content and resources.
				PDFCopyGraphics cg = new PDFCopyGraphics(newTilingPattern, newResources, pageResources);
				PDFColorStateGraphics csg = new PDFColorStateGraphics(cg, (ColorSpaceState) ((PDFColorStateGraphics)g).getGState(), pageResources);
				MapColorTableFilter mctf = new MapColorTableFilter(csg, pageResources, indexedSpaces, colorTable);
				PDFCopyInterpreter interpreter = new PDFCopyInterpreter(tpd.getResources(), pageResources, mctf);
				try {
					PDFStream decoded = tpd.decode(true);
					interpreter.exec(decoded);
					if (decoded != tpd) {
						// The decoded stream is a separate copy.
						decoded.free();
					}
				} catch (Exception e) {
					throw tpd.err("Could not interprete pattern" + e);
				} 
				// close has to run before isModified is read, so that the nested output is
				// complete. If nothing changed, the clone is dropped and the original pattern is
				// returned.
				mctf.close();
				if (!mctf.isModified()) {
					return pattern;
				}
				modified = true;
				return newTilingPattern;
			}
		}
		return pattern;
	}


	/**
	 * A converted DeviceN space is only recorded in the state and not forwarded to g, because
	 * colors set in it reach g as CMYK through convertColor.
	 */
	public void setStrokingColorSpace(PDFResources resources, PDFName colorspace) throws PDFException {
		PDFColorSpace cs = resources.getColorSpace(colorspace);
		if ( (cs instanceof PDFDeviceNColorSpace) && 
		        colorTable.isConvertedToCMYK((PDFDeviceNColorSpace)cs)) {
			setColorSpace(cs, PaintOperation.Stroke);
			return;
		}
	    g.setStrokingColorSpace(resources, colorspace);
	}

	/**
	 * Same handling as setStrokingColorSpace, for the filling space.
	 */
	public void setFillingColorSpace(PDFResources resources, PDFName colorspace) throws PDFException {
		PDFColorSpace cs = resources.getColorSpace(colorspace);
		if ( (cs instanceof PDFDeviceNColorSpace) && 
		        colorTable.isConvertedToCMYK((PDFDeviceNColorSpace)cs)) {
			setColorSpace(cs, PaintOperation.Fill);
			return;
		}
	    g.setFillingColorSpace(resources, colorspace);
	}

	
	public void setSpecialFillingColor(PDFResources resources, PDFArray color) throws PDFException {
		// An empty operand array is rejected, because the last operand has to be inspected.
		if (color.size() == 0) throw color.err("Empty color specification");
		
		// A trailing name selects a pattern. The pattern, converted or not, goes into a fresh
		// resource dictionary under the name putResource returns. A copy of the operands with that
		// name in last place is forwarded, and the caller's resources and operand array stay
		// untouched.
		if (color.get(color.size()-1) instanceof PDFName) {
			PDFName patternName = (PDFName) color.get(color.size()-1);
			PatternDict pattern = resources.getPattern(patternName);
			PatternDict newPattern = convertPattern(pattern);
			PDFResources r = new PDFResources();
			PDFName newPatternName = r.putResource(PDFName.PATTERN, (PDFObject) newPattern);
			PDFArray newColor = new PDFArray(color);
			newColor.replace(newColor.size()-1, newPatternName);
			g.setSpecialFillingColor(r, newColor);
			return;
		}
		// Without a pattern name, the operands are color components in the current filling space.
		convertColor(new PDFColor(getColorSpace(PaintOperation.Fill),color), PaintOperation.Fill);
	}
	
	/**
	 * Mirrors setSpecialFillingColor for stroking, with the same pattern substitution and the same
	 * fallback to convertColor.
	 */
	public void setSpecialStrokingColor(PDFResources resources, PDFArray color) throws PDFException {
		if (color.size() == 0) throw color.err("Empty color specifikation");
		if (color.get(color.size()-1) instanceof PDFName) {
			PDFName patternName = (PDFName) color.get(color.size()-1);
			PatternDict pattern = resources.getPattern(patternName);
			PatternDict newPattern = convertPattern(pattern);
			PDFResources r = new PDFResources();
			PDFName newPatternName = r.putResource(PDFName.PATTERN, (PDFObject) newPattern);
			PDFArray newColor = new PDFArray(color);
			newColor.replace(newColor.size()-1, newPatternName);
			g.setSpecialStrokingColor(r, newColor);
			return;
		}
		convertColor(new PDFColor(getColorSpace(PaintOperation.Stroke),color), PaintOperation.Stroke);
	}

	
	/**
	 * Plain color operators always pass through convertColor with the current space for the
	 * operation.
	 */
	public void setStrokingColor(PDFArray color) throws PDFException {
		convertColor(new PDFColor(getColorSpace(PaintOperation.Stroke),color), PaintOperation.Stroke);
	}
	
	public void setFillingColor(PDFArray color) throws PDFException {
		convertColor(new PDFColor(getColorSpace(PaintOperation.Fill),color), PaintOperation.Fill);
	}



	public void doXObject(PDFResources resources, PDFName xobject) throws PDFException {
		// Form XObjects are re-interpreted. Any other XObject is treated as an image and converted
		// in place when its space is a converted DeviceN space.
		PDFXObject xobj = resources.getXObject(xobject);
      	if (xobj instanceof PDFFormXObject) {
       		PDFFormXObject form = (PDFFormXObject) xobj;
      		PDFResources formResources = form.getResources();
      		// A form is re-run only when its resources, searched recursively, hold something to
      		// convert. Otherwise it reaches the forwarding call at the end unchanged.
      		if ( (formResources != null) && checkForCMYKConversion(formResources)) {
      			// TODO: If the current graphics context / page resources does not contain a matching color space , then the color conversion must not be performed
      			PDFFormXObject copy = new PDFFormXObject(form);
      			// The copy receives the nested filter's output, and copyResources collects the
      			// resources that output refers to.
      			PDFResources copyResources = new PDFResources();
       			PDFCopyGraphics cg = new PDFCopyGraphics(copy, copyResources, pageResources);
       			PDFColorStateGraphics csg = new PDFColorStateGraphics(cg, (ColorSpaceState) ((PDFColorStateGraphics)g).getGState(), pageResources);
       			MapColorTableFilter mctf = new MapColorTableFilter(csg, pageResources, indexedSpaces, colorTable);
       			PDFCopyInterpreter interpreter = new PDFCopyInterpreter(formResources, pageResources, mctf);
       			try {
 System.err.print("[");
					PDFStream decoded = form.decode(true);
					interpreter.exec(decoded);
					if (decoded != form) {
						// The decoded stream is a separate copy.
						decoded.free();
					}
 System.err.print(".]");
       			} catch (Exception e) {
e.printStackTrace();
       				throw form.err("Error inside Form XObject : " + e.toString());
       			}
       			mctf.close();
       			// Only a changed copy is drawn: it gets the collected resources and is passed to g
       			// through a one-entry resource dictionary under the name X, leaving the caller's
       			// resources alone. An unchanged form falls through to the final call and is drawn
       			// as it is.
       			if (mctf.isModified()) {
       				copy.setResources(copyResources);
        			PDFResources dummyResources = new PDFResources();
   					PDFName copyName = new PDFName("X");
        			dummyResources.setResource(PDFName.XOBJECT, copyName, copy);
        			g.doXObject(dummyResources,copyName);
      				modified = true;
       				return;
       			}
      		} else {
  System.err.println("XObject skipped because it doesn't contain color to be mapped");
      		}
       	} 
       	else {
       		// Every XObject that is not a form is cast to an image here.
       		PDFImageXObject image = (PDFImageXObject) xobj;
       		PDFColorSpace cs = image.getColorSpace();
       		if (cs instanceof PDFDeviceNColorSpace) {
      			PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) cs;
      			if (colorTable.isConvertedToCMYK(dncs)) {
      				image = convertImage(resources, image);
      				if (image != xobj) {
      					// The converted image replaces the old one in the caller's XObject
      					// dictionary under the same name. This changes the resources that were
      					// passed in, and it lets the final forwarding call draw the new image.
      					resources.getXObjectDict().put(xobject, image);
      					modified = true;
      				}
      			}
       		}
       	}
       	g.doXObject(resources, xobject);
	}
	
	/**
	 * Builds a new image whose DeviceN space starts with Cyan, Magenta, Yellow and Black. Each old
	 * component is added into one of those four, spread over them through its approximation,
	 * dropped, or copied into its own appended separation. An image whose space is not DeviceN is
	 * returned as it is.
	 */
	private PDFImageXObject convertImage(PDFResources resources, PDFImageXObject oldImage) throws PDFException {
		PDFColorSpace oldCS = oldImage.getColorSpace();
		if (! (oldCS instanceof PDFDeviceNColorSpace)) return oldImage;
		PDFDeviceNColorSpace oldDncs = (PDFDeviceNColorSpace) oldCS;
		PDFArray oldSepNames = oldDncs.getSeparationNames();
		
		// The new Separation names index 0..3 are CMYK. New entries are added for unchanged and renamed separations.
		int newComponents = 4;
		PDFArray newSepNames = new PDFArray();
		newSepNames.add(PDFName.CYAN);
		newSepNames.add(PDFName.MAGENTA);
		newSepNames.add(PDFName.YELLOW);
		newSepNames.add(PDFName.BLACK);
		
		int oldComponents = oldDncs.getComponents();
		int[] mapping = new int[oldComponents];
		
		/** For each separation converted to CMYK, the intensities (0..255) of its
		 * four CMYK components. A pixel value v adds approximations[i][l]*v/255
		 * to CMYK component l.
		 */
		int[][] approximations = new int[oldComponents][];
		
		boolean missingApproximation = false;
		
		// mapping[i] tells where old component i goes: 0..3 add into C, M, Y or K; -2 drops it; -1
		// spreads it through its approximation; 4 and above copy it into an appended separation,
		// kept or renamed. For example, old [Orange, Black, Spot] mapped to TOCMYK, Black and
		// UNCHANGED gives names [Cyan, Magenta, Yellow, Black, Spot], mapping [-1, 3, 4] and five
		// components.
		for (int i=0; i<oldComponents; i++) {
			PDFName name = (PDFName) oldSepNames.get(i);
			PDFName target = colorTable.getMapping(name);
			if (target.equals(PDFName.CYAN)) {
				mapping[i] = 0;
			}
			else if (target.equals(PDFName.MAGENTA)) {
				mapping[i] = 1;
			}
			else if (target.equals(PDFName.YELLOW)) {
				mapping[i] = 2;
			}
			else if (target.equals(PDFName.BLACK)) {
				mapping[i] = 3;
			}
			else if (target.equals(PDFName.NONE)) {
				mapping[i] = -2;
			}
			else if (target.equals(ColorTable.TOCMYK)) {
				mapping[i] = -1;
				approximations[i] = colorTable.getCMYKApproximation(oldDncs, name);
			}
			else if (target.equals(ColorTable.UNCHANGED)) {
				mapping[i] = newComponents++;
				newSepNames.add(name);
			}
			else {
				mapping[i] = newComponents++;
				newSepNames.add(target);
			}
		}
		

		PDFArray cs = new PDFArray();
		cs.add(PDFName.DEVICEN);
		cs.add(newSepNames);
		
		cs.add(PDFName.DEVICECMYK);
		
		// The new space has DeviceCMYK as its alternate, and its tint transform is produced by the
		// color table from the new separation names.
		PDFFunctionType4 function = colorTable.getTintTransformFunction(newSepNames);
		cs.add(function);
		
		PDFDeviceNColorSpace newDncs = new PDFDeviceNColorSpace(cs);
		
		// TODO: Separation rendering settings?

		long widthValue = oldImage.getWidth().getInt();
		long heightValue = oldImage.getHeight().getInt();
		// The row buffers hold width times components bytes, so that product has to fit in an int.
		// It is computed in long so the check itself cannot overflow, and the larger of the two
		// component counts covers both buffers.
		long maxComponents = Math.max(oldComponents, newComponents);
		if (widthValue < 0 || heightValue < 0 || widthValue > Integer.MAX_VALUE || heightValue > Integer.MAX_VALUE
				|| widthValue * maxComponents > Integer.MAX_VALUE) {
			throw new PDFInvalidObjectException("Invalid image dimensions: " + widthValue + "x" + heightValue);
		}
		int width = (int) widthValue;
		int height = (int) heightValue;
		int bits = (int) oldImage.getBitsPerComponent().getInt();
		double[] decode = oldImage.getDecode().getDoubleArray();
		
		PDFImageXObjectFactory imageFactory =
			new PDFImageXObjectFactory(oldImage, width, height, newDncs, false, true, 100, false, false);
		OutputStream os = imageFactory.getOutputStream();

		InputStream imageStream = oldImage.getContent(true);
		InputStream is;
		try {
			// Every reader is asked for 8-bit output, so each component becomes one byte of
			// inputLine whatever the source depth. A 1-bit image uses the 1-bit reader unless it
			// has a Decode array whose length is not 2.
			switch (bits) {
			case 1:
				if ( (decode != null) && (decode.length != 2) ) {
					is = new PSSampleStream(imageStream, bits, 8, decode, width * oldComponents);
				} else {
					is = new PS1BitSampleInputStream(imageStream, 8, decode, width * oldComponents);
				}
				break;
			case 8:
				is = new PS8BitSampleInputStream(imageStream, 8, decode);
				break;
			default:
				is = new PSSampleStream(imageStream, bits, 8, decode, width * oldComponents);
				break;
			}
		} catch (IOException ioe) {
			throw new PDFIOException("Error while creating PSSampleStream", ioe);
		}
		int inputOffset;
		int outputOffset;
		byte[] inputLine = new byte[width * oldComponents];
		byte[] outputLine = new byte[width * newComponents];
		PDFImageXObject newImage;

		try {
			for (int i=0; i<height; i++) {
				// A row shorter than width times components means the stream ended early, and the
				// conversion is abandoned.
				int count = StreamUtils.readExactly(is, inputLine);
				if (count != inputLine.length) {
					throw new PDFInvalidObjectException("Unexpected end of stream in image.");
				}
				inputOffset = 0;
				outputOffset = 0;
				
				for (int j=0; j<width; j++) {
					// Prepare output pixel
					for (int k=0;k<4;k++) {
						outputLine[outputOffset + k] = 0;
					}

					for (int k=0; k < oldComponents; k++) {
						int m = mapping[k];
						switch(m) {
						case -2: // NONE Separation
							// Ignore this channel
							inputOffset++;
							break;
						case -1: // Add approximation to outputLine[outputOffset..outputOffset+3]
							int value = 0xff & inputLine[inputOffset++];
							for (int l=0; l < 4; l++) {
								// Integer arithmetic: with an approximation of {0,128,255,0} and a
								// value of 200, magenta gains 128*200/255 = 100 and yellow gains
								// 200. Any sum over 255 is clamped to 255.
								int v = (0xff & outputLine[outputOffset + l]) + approximations[k][l] * value / 255;
								if (v > 255) {
									outputLine[outputOffset + l] = (byte) 0xff;
								} else {
									outputLine[outputOffset + l] = (byte) v;
								}
							}
							break;
						default: // Add to one of the four CMYK color components or just copy
							// Several old components may map to the same CMYK channel, so their
							// values add and are clamped, for example 120 + 200 gives 255. An
							// index of 4 or more is a plain copy.
							if (m <4) {
								int v = (0xff & outputLine[outputOffset + m]) + (0xff & inputLine[inputOffset++]);
								if (v > 255) {
									outputLine[outputOffset + m] = (byte) 0xff;
								} else {
									outputLine[outputOffset + m] = (byte) v;
								}
								
							} else {
								outputLine[outputOffset + m] = inputLine[inputOffset++];
							}
							break;
						}
					}
					// Every branch above advances inputOffset by exactly one per old component, so
					// input and output stay aligned pixel by pixel.
					outputOffset += newComponents;
				}
				os.write(outputLine);
			}
			// Both streams are closed before the finished image is taken from the factory.
			is.close();
			os.close();
			newImage =  imageFactory.getPDFImageXObject();
		} catch (IOException ioe) {
			throw new PDFIOException("Unexpected error while processing the stream of an image.", ioe);
		}

		// Intent, interpolation, metadata, OPI and soft mask are taken over from the old image the
		// factory was built with.
		imageFactory.copyIntent();
		imageFactory.copyInterpolate();
		imageFactory.copyMetadata();
		imageFactory.copyOPI();
		imageFactory.copySMask();
		
		// Copy mask (if any)
		PDFObject mask = oldImage.getMask();
		if (mask != null) {
		    if (mask instanceof PDFArray) {
			// A color key mask holds a min/max pair per component. The old pairs are brought to
			// the 8-bit samples written above and added into the new components as the samples
			// are, so every pixel masked before is masked in the new image. A channel dropped as
			// None no longer limits the mask.
			PDFArray oldMask = PDFImageXObject.applyDecodeArray((PDFArray)mask, decode, oldComponents, bits, 8);
			// Components that no old channel reaches keep the range [0, 0]. For example, two old
			// channels mapped to Black with 8-bit ranges [10, 20] and [5, 5] give Black the range
			// [15, 25].
			int[] range = new int[2 * newComponents];
			for (int k=0; k < oldComponents; k++) {
				for (int e=0; e < 2; e++) {
					int value = (int) ((PDFInteger)oldMask.get(2*k + e)).getInt();
					int m = mapping[k];
					if (m == -1) {
						for (int l=0; l < 4; l++) {
							range[2*l + e] += approximations[k][l] * value / 255;
						}
					} else if (m >= 0) {
						range[2*m + e] += value;
					}
				}
			}
			PDFArray newMask = new PDFArray();
			for (int i=0; i < range.length; i++) {
				newMask.add(PDFInteger.getInstance(Math.min(range[i], 255)));
			}
			newImage.setMask(newMask);
		    } else if (mask instanceof PDFStream) {
			// A stencil mask stream does not depend on the color space and is reused as it is.
			newImage.setMask((PDFStream)mask);
		    }
		}
		return newImage;
	}

	
	/**
	 * Inline image data is forwarded unchanged.
	 */
	public void beginInlineImageData(PDFResources resources, PDFArray imageoperands) throws PDFException {
		// TODO: InlineImages
		g.beginInlineImageData(resources, imageoperands);
	}
	
	
	
	
	/**
	 * Searches color spaces, XObjects and patterns in that order and returns on the first hit.
	 * Forms and tiling patterns are searched recursively through their own resources, and images
	 * and shadings through their color spaces.
	 */
	private boolean checkForCMYKConversion(PDFResources resources) throws PDFException {
		PDFDictionary colorSpaces = resources.getColorSpaceDict();
		if (colorSpaces != null) {
			Enumeration enumeration = colorSpaces.keys();
			while (enumeration.hasMoreElements()) {
				PDFName key = (PDFName) enumeration.nextElement();
				PDFColorSpace colorSpace = resources.getColorSpace(key);
				if (checkForCMYKConversion(colorSpace)) {
					return true;
				}
			}
		}

		PDFDictionary xObjects = resources.getXObjectDict();
        if (xObjects != null) {
			Enumeration enumeration = xObjects.keys();
			while (enumeration.hasMoreElements()) {
				PDFName key = (PDFName) enumeration.nextElement();
				PDFXObject xObject = resources.getXObject(key);
	            if (xObject instanceof PDFFormXObject) {
	            	PDFFormXObject form = (PDFFormXObject) xObject;
		      	    PDFResources formResources = form.getResources();
		      	    if ( (formResources != null) && checkForCMYKConversion(formResources)) {
		      	    	return true;
		      	    }
	            }
	            if (xObject instanceof PDFImageXObject) {
	            	PDFImageXObject img = (PDFImageXObject) xObject;
	            	PDFColorSpace cs = img.getColorSpace();
	            	if (checkForCMYKConversion(cs)) {
	            		return true;
	            	}
	            }
			}
		}

        PDFDictionary patterns = resources.getPatternDict();
        if (patterns != null) {
			Enumeration enumeration = patterns.keys();
			while (enumeration.hasMoreElements()) {
				PDFName key = (PDFName) enumeration.nextElement();
				PatternDict pattern = resources.getPattern(key);
				if (pattern instanceof TilingPatternDict) {
					TilingPatternDict tPattern = (TilingPatternDict) pattern;
					if (checkForCMYKConversion(tPattern.getResources())) {
						return true;
		      	    }
	            } else if (pattern instanceof ShadingPatternDict) {
	            	ShadingPatternDict sPattern = (ShadingPatternDict) pattern;
	            	PDFShadingDictionary sDict = sPattern.getShading();
	            	PDFColorSpace shadingColorSpace = sDict.getColorSpace();
	            	if (checkForCMYKConversion(shadingColorSpace)) {
	            		return true;
	            	}
	            }
			}
		}

		return false;
	}
	
	/**
	 * A color space needs work when it is one of the indexed spaces or a DeviceN space the table
	 * converts to CMYK. These are the same two tests convertColor applies.
	 */
	private boolean checkForCMYKConversion(PDFColorSpace cs) throws PDFException {
		if (indexedSpaces.contains(cs)) return true;
          
		if ( (cs instanceof PDFDeviceNColorSpace) && 
		        colorTable.isConvertedToCMYK((PDFDeviceNColorSpace)cs)) {
			return true;
		}
		
		return false;
	}

}
