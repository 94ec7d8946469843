package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base for colour transformations of shading dictionaries. Subclasses supply the output colour
 * space, the conversion of a single colour and a conversion function. This class rebuilds each
 * shading type around them and scans shadings for colour components with values above zero.
 */
public abstract class ShadingFactory
{
  public ShadingFactory() {}


  /**
   * This method returns the output color space for the current transformation.
   *
   * @@param inputCS   the input colour space
   * @@param processColors  the boolean array indicating the used colours in the
   *                        page contents.
   *
   * @@return  the transformed colour space.
   *
   * @@exception PDFException if there is an error during processing.
   */
  abstract public PDFColorSpace getOutputCS(PDFColorSpace inputCS, boolean[] processColors)
  throws PDFException;


  /**
   * Transforms a single colour value of the input colour space into a colour
   * value matching the output colour space.
   *
   * @@param inputCS    the input colour space of the current transformation.
   * @@param inputColor the colour value to be transformed.
   * @@param processColors  the boolean array indicating the used colours in the
   *                        page contents.
   *
   * @@return  the transformed array representing the colour values.
   *
   * @@exception PDFException if there is an error during processing.
   */
  abstract public PDFArray transformColorValue(
    PDFColorSpace inputCS, PDFArray inputColor, boolean[] processColors)
  throws PDFException;


  /**
   * Returns a function that transforms colour values of the input colour
   * space into colour values of the output colour space. It is concatenated
   * with the functions of type 1, 2 and 3 shadings.
   *
   * @@param inputCS   the input colour space of the current transformation.
   * @@param processColors  the boolean array indicating the used colours in the
   *                        page contents.
   *
   * @@return  the transformed function.
   *
   * @@exception PDFException if there is an error during processing.
   */
  abstract public PDFFunction getInternalTransformFunction(PDFColorSpace inputCS,
    boolean[] processColors) throws PDFException;


  /**
   * Creates a mask function. With a one component mask colour space the
   * function ignores all its inputs and returns the mask value. Otherwise a
   * function returning the mask value is concatenated with the given input
   * function.
   *
   * @@param maskCS       the color space of the output.
   * @@param inputFunction the function transforming values of the domain to
   *                      the input of this mask function.
   * @@param nDomain      the number of domain parameters.
   * @@param domain       the domain to use (should be <tt>null</tt> if not
   *                      used, then <tt>nDomain</tt> is used instead).
   * @@param maskValue    the value describing the mask. If the mask color space
   *                      is <tt>DeviceGray</tt> the reverse value is used.
   *
   * @@return  the mask function.
   *
   * @@exception PDFException if there is an error during processing.
   */
  public static PDFFunction createMaskFunction(
    PDFColorSpace maskCS, PDFFunction inputFunction, int nDomain, PDFArray domain,
    double maskValue) throws PDFException
  {
    PDFFunction maskFunction;

    // For DeviceGray the mask value is mirrored, so 0.25 becomes 0.75.
    if (maskCS.equals(PDFBaseColorSpace.DEVICEGRAY)) maskValue = 1.0D - maskValue;

    // The trailing space keeps the number apart from what follows; 0.75 yields "0.75 ".
    String mask = new String(maskValue + " ");

    if (maskCS.getComponents() == 1)
    {
      //With a one component color space use direct PostScript code that drops
      //all inputs and pushes the mask value.
      String func = new String("{ ");
      // One pop per domain input clears the stack. With nDomain 2 and mask 0.75 the code is "{ pop
      // pop 0.75 }", giving one output.
      for (int i = 0;i < nDomain;i ++) func += "pop ";
      func += mask;
      func += "}";
      
      //Now create the PostScript Type 4 function.
      if (domain != null) maskFunction = new PDFFunctionType4(func, domain, 1);
      else maskFunction = new PDFFunctionType4(func, nDomain, 1);
    }
    else
    {
      //With more components the mask value is pushed by an outer function
      //that is concatenated with the input function.
      int range = maskCS.getComponents();
      // This function leaves its inputs on the stack and pushes the mask value after them. The
      // result is the input function's outputs followed by the mask value, range values in all.
      String func = new String("{ " + mask + "}");
      
      //Now create the PostScript Type 4 function with the concatenation.
      PDFFunctionType4 outerFunction = new PDFFunctionType4(func, inputFunction.getRangeOrder(), range);
      
      // The input function runs first, and its outputs feed the outer function.
      maskFunction = PDFFunctionFactory.concatFunctions(inputFunction, outerFunction);
    }
    
    return maskFunction;
  }


  /**
   * This method returns a transformation of the shading with separated colours.
   *
   * @@param shade          the original shading.
   * @@param processColors  the boolean array indicating the used colours in the
   *                        page contents.
   * @@param outputCS       the output colour space if fixed. If set to
   *                        <tt>null</tt> the output color space will be
   *                        generated for the connected input color space.
   * @@param constantColorValue the colour value to use for all colours of this
   *                        shading, or <tt>null</tt> to transform each colour.
   * @@param constantFunction1D the function to use in a type 2 or 3 shading,
   *                        or <tt>null</tt> to create one.
   * @@param constantFunction2D the function to use in a FunctionBased shading
   *                        (Type 1), or <tt>null</tt> to create one.
   *
   * @@return  the transformed shading.
   *
   * @@exception PDFException if there is an error during processing.
   * @@exception PDFIOException if there is an IO error during processing.
   */
  public PDFShadingDictionary transformShading(
    PDFShadingDictionary shade, boolean[] processColors, PDFColorSpace outputCS,
    PDFArray constantColorValue, PDFFunction constantFunction1D,
    PDFFunction constantFunction2D)
  throws PDFException
  {
    // Dispatch by shading class. Types 1 to 3 can use a supplied constant function. Mesh types 4
    // to 7 rewrite their vertex data and take neither constant function.
    if (shade instanceof FunctionBasedShading)
    {
      return transformType1Shading((FunctionBasedShading)shade,
        processColors, outputCS, constantColorValue, constantFunction2D);
    }
    else if ((shade instanceof AxialShading) || (shade instanceof RadialShading))
    {
      return transformType2or3Shading(shade,
        processColors, outputCS, constantColorValue, constantFunction1D);
    }
    else if ((shade instanceof FreeGouraudShading) ||
             (shade instanceof LatticeGouraudShading))
    {
      return transformType4or5Shading(shade,
        processColors, outputCS, constantColorValue);
    }
    else if ((shade instanceof CoonsPatchShading) ||
             (shade instanceof TensorProductShading))
    {
      return transformType6or7Shading(shade,
        processColors, outputCS, constantColorValue);
    }
    else
    {
      //Unknown shading type. Nothing to do for transformation here.
      return shade;
    }
  }


  /**
   * This method returns a transformation of the functional based shading with
   * separated colours.
   *
   * @@param shade          the original shading.
   * @@param processColors  the boolean array indicating the used colours in the
   *                        page contents.
   * @@param outputCS       the output colour space if fixed. If set to
   *                        <tt>null</tt> the output color space will be
   *                        generated for the connected input color space.
   * @@param constantColorValue the colour value to use for all colours of this
   *                        shading, or <tt>null</tt> to transform each colour.
   * @@param constantFunction2D the function to use in a FunctionBased shading
   *                        (Type 1), or <tt>null</tt> to create one.
   *
   * @@return  the transformed shading.
   *
   * @@exception PDFException if there is an error during processing.
   */
  public FunctionBasedShading transformType1Shading(
    FunctionBasedShading shade, boolean[] processColors, PDFColorSpace outputCS,
    PDFArray constantColorValue, PDFFunction constantFunction2D)
  throws PDFException
  {
    //Get the input color space and create the transformation if not set from
    //outside.
    PDFColorSpace inputCS = shade.getColorSpace();
    // A supplied output colour space takes precedence; otherwise one is derived from the input
    // colour space and the used colours.
    if (outputCS == null) outputCS = getOutputCS(inputCS, processColors);

    // A supplied constant function is used as is. Otherwise the shading's own function is followed
    // by the colour transform, so its input-space outputs become output-space values.
    PDFFunction newFunction = constantFunction2D;
    if (newFunction == null)
    {
      PDFFunction originalFunction = shade.getFunction();
      PDFFunction transFunction =
        getInternalTransformFunction(inputCS, processColors);
      newFunction = PDFFunctionFactory.concatFunctions(
        originalFunction, transFunction);
    }
    FunctionBasedShading transShade = new FunctionBasedShading(
      outputCS, newFunction);

    // Optional entries are copied only when present; otherwise the new shading keeps its own
    // defaults.
    PDFArray domain = shade.getDomainAsPDFArray();
    if (domain != null) transShade.setDomainAsPDFArray(domain);

    PDFMatrix matrix = shade.getMatrix();
    if (matrix != null) transShade.setMatrix(matrix);

    PDFRectangle bbox = shade.getBBox();
    if (bbox != null) transShade.setBBox(bbox);

    // AntiAlias is copied only when true; false and absent end up alike.
    PDFBoolean antialias = shade.getAntiAlias();
    if ((antialias != null) && (antialias.getBoolean()))
      transShade.setAntiAlias(antialias);

    // The background is a colour in the input colour space, so it goes through the same transform
    // or is replaced by the constant colour.
    PDFArray background = shade.getBackground();
    if (background != null)
    {
      if (constantColorValue == null)
        background =  transformColorValue(inputCS, background, processColors);
      else background = constantColorValue;
      transShade.setBackground(background);
    }
    return transShade;
  }


  /**
   * This method returns a transformation of the axial and/or radial shading
   * with separated colours.
   *
   * @@param shade          the original shading.
   * @@param processColors  the boolean array indicating the used colours in the
   *                        page contents.
   * @@param outputCS       the output colour space if fixed. If set to
   *                        <tt>null</tt> the output color space will be
   *                        generated for the connected input color space.
   * @@param constantColorValue the colour value to use for all colours of this
   *                        shading, or <tt>null</tt> to transform each colour.
   * @@param constantFunction1D the function to use in this shading, or
   *                        <tt>null</tt> to create one.
   *
   * @@return  the transformed shading.
   *
   * @@exception PDFException if there is an error during processing.
   */
  public PDFShadingDictionary transformType2or3Shading(
    PDFShadingDictionary shade, boolean[] processColors, PDFColorSpace outputCS,
    PDFArray constantColorValue, PDFFunction constantFunction1D)
  throws PDFException
  {
    //Get the input color space and create the transformation if not set from
    //outside.
    PDFColorSpace inputCS = shade.getColorSpace();
    if (outputCS == null) outputCS = getOutputCS(inputCS, processColors);

    PDFFunction newFunction = constantFunction1D;
    if (newFunction == null)
    {
      PDFFunction originalFunction = shade.getFunction();
      PDFFunction transFunction =
        getInternalTransformFunction(inputCS, processColors);
      newFunction = PDFFunctionFactory.concatFunctions(
        originalFunction, transFunction);
    }
    PDFShadingDictionary transShade;
    // Coords, Domain and Extend are geometry and carry over unchanged; only the colour space and
    // function change.
    if (shade instanceof AxialShading)
    {
      AxialShading axial = (AxialShading)shade;
      transShade = new AxialShading(outputCS, axial.getCoords(), newFunction);
      PDFArray domain = axial.getDomainAsPDFArray();
      if (domain != null) ((AxialShading)transShade).setDomainAsPDFArray(domain);
      PDFArray extend = axial.getExtend();
      if (extend != null) ((AxialShading)transShade).setExtend(extend);
    }
    else
    {
      RadialShading radial = (RadialShading)shade;
      transShade = new RadialShading(outputCS, radial.getCoords(), newFunction);
      PDFArray domain = radial.getDomainAsPDFArray();
      if (domain != null) ((RadialShading)transShade).setDomainAsPDFArray(domain);
      PDFArray extend = radial.getExtend();
      if (extend != null) ((RadialShading)transShade).setExtend(extend);
    }

    PDFRectangle bbox = shade.getBBox();
    if (bbox != null) transShade.setBBox(bbox);

    PDFBoolean antialias = shade.getAntiAlias();
    if ((antialias != null) && (antialias.getBoolean()))
      transShade.setAntiAlias(antialias);

    PDFArray background = shade.getBackground();
    if (background != null)
    {
      if (constantColorValue == null)
        background =  transformColorValue(inputCS, background, processColors);
      else background = constantColorValue;
      transShade.setBackground(background);
    }
    return transShade;
  }


  /**
   * Rebuilds a free-form or lattice Gouraud shading (type 4 or 5) for the output colour space.
   * Flag and coordinate bits of every vertex are copied; colours are decoded, transformed and
   * written as 8-bit components with Decode ranges 0 to 1. A shading with a Function is converted
   * only when a constant colour is given; otherwise the original is returned.
   */
  public PDFShadingDictionary transformType4or5Shading(
    PDFShadingDictionary shade, boolean[] processColors, PDFColorSpace outputCS,
    PDFArray constantColorValue)
  throws PDFException
  {
    //Get the input color space and create the transformation if not set from
    //outside.
    PDFColorSpace inputCS = shade.getColorSpace();
    if (outputCS == null) outputCS = getOutputCS(inputCS, processColors);

    //Get some basic elements of the shading.
    FreeGouraudShading free = null;
    LatticeGouraudShading lattice = null;
    int bitsPerCoordinate;
    int bitsPerComponent;
    int bitsPerFlag;
    PDFArray decodeArray;
    if (shade instanceof FreeGouraudShading)
    {
      free = (FreeGouraudShading)shade;
      bitsPerCoordinate = (int)free.getBitsPerCoordinate().getInt();
      bitsPerComponent = (int)free.getBitsPerComponent().getInt();
      bitsPerFlag = (int)free.getBitsPerFlag().getInt();
      decodeArray = free.getDecode();
    }
    else
    {
      lattice = (LatticeGouraudShading)shade;
      bitsPerCoordinate = (int)lattice.getBitsPerCoordinate().getInt();
      bitsPerComponent = (int)lattice.getBitsPerComponent().getInt();
      // Lattice vertices carry no flag, so colour bits start right after the two coordinates.
      bitsPerFlag = 0;
      decodeArray = lattice.getDecode();
    }
    double[] decode = decodeArray.getDoubleArray();
    int inputComponents  = inputCS.getComponents();
    int outputComponents = outputCS.getComponents();

    //Check if a Function is used in the shading. Then the vertices hold only
    //one colour input component.
    PDFFunction function = shade.getFunction();
    // With a Function each vertex holds a single parametric value instead of a colour, so the
    // input width is one component.
    if (function != null)
    {
      if (constantColorValue == null)
      {
        System.err.println("Warning: Found a type 4 or 5 shading using a function. "
          + "This is not yet implemented.");
        return shade;
      }
      else inputComponents =  1;
    }

    //Define a new decode array which gets the colour output decode array.
    PDFArray newDecodeArray = new PDFArray();
    // The first four Decode entries are the x and y ranges and are kept. Each output component
    // gets 0 to 1, matching the 8-bit values written below.
    for (int i = 0;i < 4;i ++) newDecodeArray.add(decodeArray.get(i));
    for (int i = 0;i < outputComponents;i ++)
    {
      newDecodeArray.add(PDFInteger.ZERO);
      newDecodeArray.add(PDFInteger.ONE);
    }

    //Create a new type 4 or 5 shading.
    PDFShadingDictionary newShading;
    if (free != null)
    {
      // Bits per coordinate and per flag are kept so the copied bits stay valid; bits per
      // component becomes 8.
      newShading = new FreeGouraudShading(
        outputCS, free.getBitsPerCoordinate(), PDFInteger.EIGHT,
        free.getBitsPerFlag(), newDecodeArray);
    }
    else
    {
      // VerticesPerRow is kept so the lattice rows keep their layout.
      newShading = new LatticeGouraudShading(
        outputCS, lattice.getBitsPerCoordinate(), PDFInteger.EIGHT,
        lattice.getVerticesPerRow(), newDecodeArray);
    }
    PDFRectangle bbox = shade.getBBox();
    if (bbox != null) newShading.setBBox(bbox);

    PDFBoolean antiAlias = shade.getAntiAlias();
    if ((antiAlias != null) && (antiAlias.getBoolean()))
      newShading.setAntiAlias(antiAlias);

    PDFArray background = shade.getBackground();
    if (background != null)
    {
      if (constantColorValue == null)
        background =  transformColorValue(inputCS, background, processColors);
      else background = constantColorValue;
      newShading.setBackground(background);
    }

    //Now we got the old basic parms as Java elements and the new
    //shading. Lets read / write the vertices of the shading.
    InputStream is;
    OutputStream os;
    if (free != null)
    {
      os = ((FreeGouraudShading)newShading).createOutputStream(
        DecodeFilters.FlateDecode, true);
      is = free.getContent(false);
    }
    else
    {
      os = ((LatticeGouraudShading)newShading).createOutputStream(
        DecodeFilters.FlateDecode, true);
      is = lattice.getContent(false);
    }

    //Helpful constants for the loop.
    int bytesPerInputVertex =
      (bitsPerFlag + 2 * bitsPerCoordinate + inputComponents * bitsPerComponent + 7)
      / 8;
    // The output record uses 8 bits per component. With 3 output components the example above
    // becomes 8 + 64 + 24 = 96 bits, 12 bytes.
    int bytesPerOutputVertex =
      (bitsPerFlag + 2 * bitsPerCoordinate + outputComponents * 8 + 7) / 8;
    byte[] vertex    = new byte[bytesPerInputVertex];
    byte[] newVertex = new byte[bytesPerOutputVertex];
    // Largest raw component value, e.g. 255 for 8 bits and 4095 for 12.
    int maxComponent = (1 << bitsPerComponent) - 1;
    // Keeps only the lowest bitsPerComponent bits after the shift, dropping bits of the component
    // before it: 0xff for 8 bits, 0x0f for 4.
    int componentMask = 0x00ffffff >> (24 -  bitsPerComponent);
    // Reused for every vertex; only the first inputComponents entries are filled each time.
    float[] inputSample = new float[inputComponents];

    boolean eof = false;

    while (true)
    {
      //Now read one vertex.
      try
      {
        // A read may return fewer bytes than asked, so reading repeats until the vertex is full.
        // End of stream stops it, and a trailing partial vertex is dropped.
        int n = 0;
        do
        {
          int count = is.read(vertex, n, bytesPerInputVertex - n);
          if (count <= 0)
          {
            eof =  true;
            break;
          }
          n += count;
        } while (n < bytesPerInputVertex);
      }
      catch (IOException ioe)
      {
        throw new PDFIOException(
          "Error while reading type 4 or 5 shading stream.", ioe);
      }
      
      //If the end is reached we have transformed everything.
      if (eof)
      {
        // The new shading is returned only after its output stream has been closed.
        try
        {
          os.close();
        }
        catch (IOException ioe)
        {
          throw new PDFIOException(
            "Error while closing transformed type 4 or 5 shading stream.", ioe);
        }
        return newShading;
      }

      //Transform the colors and set these in the new array to put back out into
      //the stream.
      PDFArray value;
      if (constantColorValue == null)
      {
        //We have to transform the colors explicitly.

        //First get all components out of the vertex.
        int bitOffset = bitsPerFlag + 2 * bitsPerCoordinate;
        for (int i = 0;i < inputComponents;i ++)
        {
          //Get the bits of bitsPerComponent at position 'bitOffset' and put
          //it correct to the lowest bits of 'thisComponent'.
          int byteOffset = bitOffset / 8;
          int thisComponent = 0;
          // Up to three bytes form a 24-bit window with the first byte on top. The masks stop
          // negative bytes from sign extending. Bytes past the end of the record count as zero.
          thisComponent |= (0x00ff0000 & (vertex[byteOffset] << 16));
          if ((byteOffset + 1) < vertex.length)
          {
            thisComponent |= (0x0000ff00 & (vertex[byteOffset + 1] << 8));
            if ((byteOffset + 2) < vertex.length)
              thisComponent |= (0x000000ff & vertex[byteOffset + 2]);
          }
          // The shift moves the component's last bit to bit 0. Example: bitOffset 20 with 8 bits
          // per component gives byte 2 at offset 4, so the shift is 24 - 8 - 4 = 12.
          thisComponent = thisComponent >> (24 - bitsPerComponent
            - (bitOffset % 8));
          thisComponent &= componentMask;
         
          //Now use the Decode array from the file and perform a linear
          //interpolation between these limits.
          float cMin = (float)decode[4 + 2 * i];
          float cMax = (float)decode[5 + 2 * i];
          // Maps 0..maxComponent linearly onto cMin..cMax. With 8 bits, a raw value of 128 and
          // Decode 0 to 1, the result is 128 / 255, about 0.502.
          float v = cMin + thisComponent * (cMax - cMin) / maxComponent;
          inputSample[i] = v; 
          bitOffset += bitsPerComponent;
        }
          
        //Now build the PDFArray with the color value.
        value = new PDFArray();
        for (int i = 0;i < inputComponents;i ++)
          value.add(PDFNumber.get(inputSample[i]));

        //And finally do transform the color.
        value = transformColorValue(inputCS, value, processColors);
      }
      else value = constantColorValue; //Use constant value.

      //Now put the values back into the stream.
      int bitOffset = bitsPerFlag + 2 * bitsPerCoordinate;
      // Flag and coordinate bits are copied unchanged, rounded up to whole bytes.
      System.arraycopy(vertex, 0, newVertex, 0, (bitOffset + 7) / 8);
      for (int i = 0;i < outputComponents;i ++)
      {
        //Get a value, scale it and prepare it for insertion into the array.
        double y = ((PDFNumber)value.get(i)).getDouble();
        // Values are rounded to 8 bits and clamped: 0.5 gives 128, 1.2 gives 255, -0.1 gives 0.
        int x = (int)((255.0D * y) + 0.5D);
        if (x < 0)
        {
          x = 0;
        }
        else if (x > 255)
        {
          x = 255;
        }

        //Now insert it into the new vertex.
        int byteOffset = bitOffset / 8;
        // On a byte boundary the value fills one byte; otherwise it spans two bytes.
        if ((bitOffset % 8) == 0) newVertex[byteOffset] = (byte)x;
        else
        {
          // Example: offset 4 in the byte with x 0xAB gives 0xAB0. Its 0x0A goes into the low half
          // of this byte and 0xB0 into the high half of the next.
          int thisComponent = x << (8 - (bitOffset % 8));
          newVertex[byteOffset] = (byte)((newVertex[byteOffset]
            & (0xff << (8 - (bitOffset % 8)))) | (thisComponent >> 8));
          newVertex[byteOffset + 1] = (byte)(thisComponent);
        }
        bitOffset += 8;
      }

      //Write the new vertex.
      try
      {
        os.write(newVertex);
      }
      catch (IOException ioe)
      {
        throw new PDFIOException(
          "Error while writing transformed type 4 or 5 shading stream.", ioe);
      }
    }
  }


  /**
   * Rebuilds a Coons or tensor-product patch shading (type 6 or 7) the same way as types 4 and 5.
   * Patches have two sizes, chosen by their flag.
   */
  public PDFShadingDictionary transformType6or7Shading(
    PDFShadingDictionary shade, boolean[] processColors, PDFColorSpace outputCS,
    PDFArray constantColorValue)
  throws PDFException
  {
    //Get the input color space and create the transformation if not set from
    //outside.
    PDFColorSpace inputCS = shade.getColorSpace();
    if (outputCS == null) outputCS = getOutputCS(inputCS, processColors);

    //Get some basic elements of the shading.
    CoonsPatchShading coons = null;
    TensorProductShading tensor = null;
    int bitsPerCoordinate;
    int bitsPerComponent;
    int bitsPerFlag;
    PDFArray decodeArray;
    if (shade instanceof CoonsPatchShading)
    {
      coons = (CoonsPatchShading)shade;
      bitsPerCoordinate = (int)coons.getBitsPerCoordinate().getInt();
      bitsPerComponent = (int)coons.getBitsPerComponent().getInt();
      bitsPerFlag = (int)coons.getBitsPerFlag().getInt();
      decodeArray = coons.getDecode();
    }
    else
    {
      tensor = (TensorProductShading)shade;
      bitsPerCoordinate = (int)tensor.getBitsPerCoordinate().getInt();
      bitsPerComponent = (int)tensor.getBitsPerComponent().getInt();
      bitsPerFlag = (int)tensor.getBitsPerFlag().getInt();
      decodeArray = tensor.getDecode();
    }
    double[] decode = decodeArray.getDoubleArray();
    int inputComponents  = inputCS.getComponents();
    int outputComponents = outputCS.getComponents();

    //Check if a Function is used in the shading. Then the patches hold only
    //one colour input component.
    PDFFunction function = shade.getFunction();
    if (function != null)
    {
      if (constantColorValue == null)
      {
        System.err.println("Warning: Found a type 6 or 7 shading using a function. "
          + "This is not yet implemented.");
        return shade;
      }
      else inputComponents =  1;
    }

    //Define a new decode array which gets the colour output decode array.
    PDFArray newDecodeArray = new PDFArray();
    for (int i = 0;i < 4;i ++) newDecodeArray.add(decodeArray.get(i));
    for (int i = 0;i < outputComponents;i ++)
    {
      newDecodeArray.add(PDFInteger.ZERO);
      newDecodeArray.add(PDFInteger.ONE);
    }

    //Create a new type 6 or 7 shading.
    PDFShadingDictionary newShading;
    if (coons != null)
    {
      newShading = new CoonsPatchShading(
        outputCS, PDFInteger.getInstance(bitsPerCoordinate), PDFInteger.EIGHT,
        PDFInteger.getInstance(bitsPerFlag), newDecodeArray);
    }
    else
    {
      newShading = new TensorProductShading(
        outputCS, PDFInteger.getInstance(bitsPerCoordinate), PDFInteger.EIGHT,
        PDFInteger.getInstance(bitsPerFlag), newDecodeArray);
    }
    PDFRectangle bbox = shade.getBBox();
    if (bbox != null) newShading.setBBox(bbox);

    PDFBoolean antiAlias = shade.getAntiAlias();
    if ((antiAlias != null) && (antiAlias.getBoolean()))
      newShading.setAntiAlias(antiAlias);

    PDFArray background = shade.getBackground();
    if (background != null)
    {
      if (constantColorValue == null)
        background =  transformColorValue(inputCS, background, processColors);
      else background = constantColorValue;
      newShading.setBackground(background);
    }

    //Now we got the old basic parms as Java elements and the new
    //shading. Lets read / write the patches of the shading.
    InputStream is;
    OutputStream os;
    if (coons != null)
    {
      is = coons.getContent(false);
      os = ((CoonsPatchShading)newShading).createOutputStream(
        DecodeFilters.FlateDecode, true);
    }
    else
    {
      is = tensor.getContent(false);
      os = ((TensorProductShading)newShading).createOutputStream(
        DecodeFilters.FlateDecode, true);
    }

    //Helpful constants for the loop.
    int coords0 = coons != null ? 24 : 32;
    int coords1 = coons != null ? 16 : 24;
    int bitOffsetToColor0 = bitsPerFlag + coords0 * bitsPerCoordinate;
    int bitOffsetToColor1 = bitsPerFlag + coords1 * bitsPerCoordinate;
    // Example: Coons, 8 flag bits, 16-bit coordinates and 3 components of 8 bits. Flag 0 gives 8 +
    // 384 + 96 = 488 bits, 61 bytes; other flags give 8 + 256 + 48 = 312 bits, 39 bytes.
    int bytesPerInputPatch0 =
      (bitOffsetToColor0 + 4 * inputComponents * bitsPerComponent + 7) / 8;
    int bytesPerInputPatch1 =
      (bitOffsetToColor1 + 2 * inputComponents * bitsPerComponent + 7) / 8;
    int bytesPerOutputPatch0 =
      (bitOffsetToColor0 + 4 * outputComponents * 8 + 7) / 8;
    int bytesPerOutputPatch1 =
      (bitOffsetToColor1 + 2 * outputComponents * 8 + 7) / 8;

    // These placeholders are set from each patch's flag before they are used.
    int bytesPerCurrentOutputPatch = -1;
    int bitOffsetToColor = -1;
    int colorsInThisPatch = -1;
    // Buffers are sized for the larger flag 0 patch; shorter patches use only the front part.
    byte[] patch = new byte[bytesPerInputPatch0];
    byte[] newPatch = new byte[bytesPerOutputPatch0];
    int maxComponent = (1 << bitsPerComponent) - 1;
    int componentMask = 0x00ffffff >> (24 -  bitsPerComponent);
    float[] inputSample = new float[inputComponents];

    boolean eof = false;
    while (true)
    {
      //Now read one patch.
      try
      {
        int n = 0;
        boolean gotSize = false;
        // Reading starts with the shorter size because the flag is not known yet, so a short patch
        // is never overrun. The size grows only once flag 0 has been seen.
        int bytesPerCurrentInputPatch = bytesPerInputPatch1;
        do
        {
          int count = is.read(patch, n, bytesPerCurrentInputPatch - n);
          if (count <= 0)
          {
            eof =  true;
            break;
          }
          n += count;
          if (gotSize == false)
          {
            //The flag in the first byte tells the size of this patch.
            int flag = 0x03 & (patch[0] >> (8 - bitsPerFlag));
            if (flag == 0x00)
            {
              bytesPerCurrentInputPatch = bytesPerInputPatch0;
              bytesPerCurrentOutputPatch = bytesPerOutputPatch0;
              bitOffsetToColor = bitOffsetToColor0;
              colorsInThisPatch = 4;
            }
            else
            {
              // For a non-zero flag the input size stays at bytesPerInputPatch1.
              bytesPerCurrentOutputPatch = bytesPerOutputPatch1;
              bitOffsetToColor = bitOffsetToColor1;
              colorsInThisPatch = 2;
            }
            gotSize = true;
          }
        } while (n < bytesPerCurrentInputPatch);
      }
      catch (IOException ioe)
      {
        throw new PDFIOException(
          "Error while reading type 6 or 7 shading stream.", ioe);
      }
      
      //If the end is reached we have transformed everything.
      if (eof)
      {
        try
        {
          os.close();
        }
        catch (IOException ioe)
        {
          throw new PDFIOException(
            "Error while closing transformed type 6 or 7 shading stream.", ioe);
        }
        return newShading;
      }
      
      //Copy the unmodified data from the patch to the new patch.
      System.arraycopy(patch, 0, newPatch, 0, (bitOffsetToColor + 7) / 8);
      
      //Get all colors of the patch and replace them.
      int bitOffsetInput = bitOffsetToColor;
      int bitOffsetOutput = bitOffsetToColor;
      // Colours follow one another. Input advances by bitsPerComponent per component, output by 8.
      for (int j = 0;j < colorsInThisPatch;j ++)
      {
        //Transform the colors and set these in the new array to put back out
        //into the stream.
        PDFArray value;
        if (constantColorValue == null)
        {
          //We have to transform the colors explicitly.
          
          //First get all components out of the patch.
          for (int i = 0;i < inputComponents;i ++)
          {
            //Get the bits of bitsPerComponent at position 'bitOffsetInput' and
            //put it correct to the lowest bits of 'thisComponent'.
            int byteOffset = bitOffsetInput / 8;
            int thisComponent = 0;
            thisComponent |= (0x00ff0000 & (patch[byteOffset] << 16));
            if ((byteOffset + 1) < patch.length)
            {
              thisComponent |= (0x0000ff00 & (patch[byteOffset + 1] << 8));
              if ((byteOffset + 2) < patch.length)
                thisComponent |= (0x000000ff & patch[byteOffset + 2]);
            }
            thisComponent = thisComponent
              >> (24 - bitsPerComponent - (bitOffsetInput % 8));
            thisComponent &= componentMask;
          
            //Now use the Decode array from the file and perform a linear
            //interpolation between these limits.
            float cMin = (float)decode[4 + 2 * i];
            float cMax = (float)decode[5 + 2 * i];
            float v = cMin + thisComponent * (cMax - cMin) / maxComponent;
            inputSample[i] = v; 
            bitOffsetInput += bitsPerComponent;
          }
          
          //Now build the PDFArray with the color value.
          value = new PDFArray();
          for (int i = 0;i < inputComponents;i ++)
            value.add(PDFNumber.get(inputSample[i]));
          
          //And finally do transform the color.
          value = transformColorValue(inputCS, value, processColors);
        }
        else value = constantColorValue; //Use constant value.
        
        //Now put the values back into the stream.
        for (int i = 0;i < outputComponents;i ++)
        {
          //Get a value, scale it and prepare it for insertion into the array.
          double y = ((PDFNumber)value.get(i)).getDouble();
          int x = (int)((255.0D * y) + 0.5D);
          if (x < 0)
          {
            x = 0;
          }
          else if (x > 255)
          {
            x = 255;
          }
          
          //Now insert it into the new patch.
          int byteOffset = bitOffsetOutput / 8;
          if ((bitOffsetOutput % 8) == 0) newPatch[byteOffset] = (byte)x;
          else
          {
            int thisComponent = x << (8 - (bitOffsetOutput % 8));
            newPatch[byteOffset] = (byte)((newPatch[byteOffset]
              & (0xff << (8 - (bitOffsetOutput % 8)))) | (thisComponent >> 8));
            newPatch[byteOffset + 1] = (byte)(thisComponent);
          }
          bitOffsetOutput += 8;
        }
      }

      //Write the new patch.
      try
      {
        // Only the current patch size is written, because newPatch is sized for the largest patch.
        os.write(newPatch, 0, bytesPerCurrentOutputPatch);
      }
      catch (IOException ioe)
      {
        throw new PDFIOException(
          "Error while writing transformed type 6 or 7 shading stream.", ioe);
      }
    }
  }


  /**
   * This method marks all used colors in the given shading.
   * Each colour component found to be used gets <tt>true</tt> in the
   * <tt>used</tt> array.
   *
   * @@param shade the shading to examinate.
   * @@param used the output boolean array.
   *
   * @@exception PDFException If an error occured during processing.
   */
  public void usedColorsType1Shading(PDFShadingDictionary shade, boolean[] used)
  throws PDFException
  {
    //All colour components are assumed to be used.
    for (int i = 0;i < used.length;i ++) used[i] = true;
  }


  /**
   * This method marks all used colors in the given shading.
   * Each colour component found to be used gets <tt>true</tt> in the
   * <tt>used</tt> array.
   *
   * @@param shade the shading to examinate.
   * @@param used the output boolean array.
   *
   * @@exception PDFException If an error occured during processing.
   */
  public void usedColorsType2or3Shading(PDFShadingDictionary shade, boolean[] used)
  throws PDFException
  {
    // Samples the function over its first domain dimension in steps of a 256th, about 257 points
    // from start to end. A component above zero at any sample is marked used. used must be at
    // least as long as the function output and the background.
    PDFFunction function = shade.getFunction();
    PDFRange range = function.getDomain();
    double start = range.getLowerLimit(0).getDouble();
    double end   = range.getUpperLimit(0).getDouble();
    double step = (end - start) / 256.0D;

    PDFReal value = new PDFReal(0.0D);
    PDFArray in = new PDFArray();
    in.add(value);
    // Because of repeated float addition, the last sample may fall just short of end.
    for (double v = start;v <= end;v += step)
    {
      value.setValue(v);
      PDFArray out = function.getValue(in);
      
      //Mark every component with a value above zero.
      for (int i = 0;i < out.size();i ++)
        used[i] |= (((PDFNumber)out.get(i)).getDouble() > 0.0D);
    }

    //Now run over all background color components.
    PDFArray background = shade.getBackground();
    if (background != null)
      for (int i = 0;i < background.size();i ++)
        used[i] |= (((PDFNumber)background.get(i)).getDouble() > 0.0D);
  }


  /**
   * This method marks all used colors in the given shading.
   * Each colour component found to be used gets <tt>true</tt> in the
   * <tt>used</tt> array.
   *
   * @@param shade the shading to examinate.
   * @@param used the output boolean array.
   *
   * @@exception PDFException If an error occured during processing.
   */
  public void usedColorsType4or5Shading(PDFShadingDictionary shade, boolean[] used)
  throws PDFException
  {
    //Get some basic elements of the shading.
    FreeGouraudShading free = null;
    LatticeGouraudShading lattice = null;
    int bitsPerCoordinate;
    int bitsPerComponent;
    int bitsPerFlag;
    PDFArray decodeArray;
    if (shade instanceof FreeGouraudShading)
    {
      free = (FreeGouraudShading)shade;
      bitsPerCoordinate = (int)free.getBitsPerCoordinate().getInt();
      bitsPerComponent = (int)free.getBitsPerComponent().getInt();
      bitsPerFlag = (int)free.getBitsPerFlag().getInt();
      decodeArray = free.getDecode();
    }
    else
    {
      lattice = (LatticeGouraudShading)shade;
      bitsPerCoordinate = (int)lattice.getBitsPerCoordinate().getInt();
      bitsPerComponent = (int)lattice.getBitsPerComponent().getInt();
      bitsPerFlag = 0;
      decodeArray = lattice.getDecode();
    }
    //Get the basic components.
    double[] decode = decodeArray.getDoubleArray();

    //If a Function is used in the shading all colours are marked as used.
    PDFFunction function = shade.getFunction();
    // With a Function the vertex values are parametric, not colours, so every component counts as
    // used.
    if (function != null)
    {
      for (int i = 0;i < used.length;i ++) used[i] = true;
      return;
    }

    //Otherwise every vertex is checked and each component with a value above
    //zero is marked as used.
    
    //Get some parms from the Shading for the loops.
    PDFColorSpace cs =  shade.getColorSpace();
    int components = cs.getComponents();
    InputStream is;
    if (free != null) is = free.getContent(true);
    else is = lattice.getContent(true);

    //Helpful constants for the loop.
    int bytesPerInputVertex =
      (bitsPerFlag + 2 * bitsPerCoordinate + components * bitsPerComponent + 7)
      / 8;
    byte[] vertex    = new byte[bytesPerInputVertex];
    int maxComponent = (1 << bitsPerComponent) - 1;
    int componentMask = 0x00ffffff >> (24 -  bitsPerComponent);

    boolean eof = false;

    while (true)
    {
      //Now read one vertex.
      try
      {
        int n = 0;
        do
        {
          int count = is.read(vertex, n, bytesPerInputVertex - n);
          if (count <= 0)
          {
            eof =  true;
            break;
          }
          n += count;
        } while (n < bytesPerInputVertex);
      }
      catch (IOException ioe)
      {
        throw new PDFIOException(
          "Error while reading type 4 or 5 shading stream.", ioe);
      }
      
      //If the end is reached we have checked everything.
      if (eof)
      {
        //Now run over all background color components.
        PDFArray background = shade.getBackground();
        // The background is checked once, after the whole stream has been read.
        if (background != null)
          for (int i = 0;i < background.size();i ++)
            used[i] |= (((PDFNumber)background.get(i)).getDouble() > 0.0D);

        return;
      }

      //Now, lets check it.
      int bitOffset = bitsPerFlag + 2 * bitsPerCoordinate;
      for (int i = 0;i < components;i ++)
      {
        //Get the bits of bitsPerComponent at position 'bitOffset' and put
        //it correct to the lowest bits of 'thisComponent'.
        int byteOffset = bitOffset / 8;
        int thisComponent = 0;
        thisComponent |= (0x00ff0000 & (vertex[byteOffset] << 16));
        if ((byteOffset + 1) < vertex.length)
        {
          thisComponent |= (0x0000ff00 & (vertex[byteOffset + 1] << 8));
          if ((byteOffset + 2) < vertex.length)
            thisComponent |= (0x000000ff & vertex[byteOffset + 2]);
        }
        thisComponent = thisComponent >> (24 - bitsPerComponent
          - (bitOffset % 8));
        thisComponent &= componentMask;
               
        //Now use the Decode array from the file and perform a linear
        //interpolation between these limits.
        float cMin = (float)decode[4 + 2 * i];
        float cMax = (float)decode[5 + 2 * i];
        float v = cMin + thisComponent * (cMax - cMin) / maxComponent;
        // A component is marked if its decoded value exceeds zero at any vertex. Marks are only
        // added, never cleared, so earlier marks in used remain.
        used[i] |= (v > 0.0F);
        bitOffset += bitsPerComponent;
      }
    }
  }


  /**
   * This method marks all used colors in the given shading.
   * Each colour component found to be used gets <tt>true</tt> in the
   * <tt>used</tt> array.
   *
   * @@param shade the shading to examinate.
   * @@param used the output boolean array.
   *
   * @@exception PDFException If an error occured during processing.
   */
  public void usedColorsType6or7Shading(PDFShadingDictionary shade, boolean[] used)
  throws PDFException
  {
    //Get some basic elements of the shading.
    CoonsPatchShading coons = null;
    TensorProductShading tensor = null;
    int bitsPerCoordinate;
    int bitsPerComponent;
    int bitsPerFlag;
    PDFArray decodeArray;
    if (shade instanceof CoonsPatchShading)
    {
      coons = (CoonsPatchShading)shade;
      bitsPerCoordinate = (int)coons.getBitsPerCoordinate().getInt();
      bitsPerComponent = (int)coons.getBitsPerComponent().getInt();
      bitsPerFlag = (int)coons.getBitsPerFlag().getInt();
      decodeArray = coons.getDecode();
    }
    else
    {
      tensor = (TensorProductShading)shade;
      bitsPerCoordinate = (int)tensor.getBitsPerCoordinate().getInt();
      bitsPerComponent = (int)tensor.getBitsPerComponent().getInt();
      bitsPerFlag = (int)tensor.getBitsPerFlag().getInt();
      decodeArray = tensor.getDecode();
    }
    //Get the basic components.
    double[] decode = decodeArray.getDoubleArray();

    //If a Function is used in the shading all colours are marked as used.
    PDFFunction function = shade.getFunction();
    if (function != null)
    {
      for (int i = 0;i < used.length;i ++) used[i] = true;
      return;
    }

    //Otherwise every patch is checked and each component with a value above
    //zero is marked as used.
    
    //Get some parms from the Shading for the loops.
    PDFColorSpace cs =  shade.getColorSpace();
    int components = cs.getComponents();
    InputStream is;
    if (coons != null) is = coons.getContent(true);
    else is = tensor.getContent(true);

    //Helpful constants for the loop.
    int coords0 = coons != null ? 24 : 32;
    int coords1 = coons != null ? 16 : 24;
    int bitOffsetToColor0 = bitsPerFlag + coords0 * bitsPerCoordinate;
    int bitOffsetToColor1 = bitsPerFlag + coords1 * bitsPerCoordinate;
    int bytesPerInputPatch0 = (bitOffsetToColor0 + 4 * components * bitsPerComponent + 7)
      / 8;
    int bytesPerInputPatch1 =
      (bitOffsetToColor1 + 2 * components * bitsPerComponent + 7) / 8;
    int bitOffsetToColor = -1;
    int colorsInThisPatch = -1;
    byte[] patch = new byte[bytesPerInputPatch0];
    int maxComponent = (1 << bitsPerComponent) - 1;
    int componentMask = 0x00ffffff >> (24 -  bitsPerComponent);
    int[] colorComponents = new int[components];

    boolean eof = false;
    while (true)
    {
      //Now read one patch.
      try
      {
        int n = 0;
        boolean gotSize = false;
        int bytesPerCurrentInputPatch = bytesPerInputPatch1;
        do
        {
          int count = is.read(patch, n, bytesPerCurrentInputPatch - n);
          if (count <= 0)
          {
            eof =  true;
            break;
          }
          n += count;
          if (gotSize == false)
          {
            //The flag in the first byte tells the size of this patch.
            int flag = 0x03 & (patch[0] >> (8 - bitsPerFlag));
            // Flag 0 means a full patch with 4 colours; any other flag means 2 colours, as in the
            // transform above.
            if (flag == 0x00)
            {
              bytesPerCurrentInputPatch = bytesPerInputPatch0;
              bitOffsetToColor = bitOffsetToColor0;
              colorsInThisPatch = 4;
            }
            else
            {
              bitOffsetToColor = bitOffsetToColor1;
              colorsInThisPatch = 2;
            }
            gotSize = true;
          }
        } while (n < bytesPerCurrentInputPatch);
      }
      catch (IOException ioe)
      {
        throw new PDFIOException(
          "Error while reading type 6 or 7 shading stream.", ioe);
      }
      
      //If the end is reached we have checked everything.
      if (eof)
      {
        //Now run over all background color components.
        PDFArray background = shade.getBackground();
        if (background != null)
          for (int i = 0;i < background.size();i ++)
            used[i] |= (((PDFNumber)background.get(i)).getDouble() > 0.0D);

        return;
      }

      //Now, lets check it.
      int bitOffsetInput = bitOffsetToColor;
      int bitOffsetOutput = bitOffsetToColor;
      for (int j = 0;j < colorsInThisPatch;j ++)
      {
        for (int i = 0;i < components;i ++)
        {
          //Get the bits of bitsPerComponent at position 'bitOffsetInput' and
          //put it correct to the lowest bits of 'thisComponent'.
          int byteOffset = bitOffsetInput / 8;
          int thisComponent = 0;
          thisComponent |= (0x00ff0000 & (patch[byteOffset] << 16));
          if ((byteOffset + 1) < patch.length)
          {
            thisComponent |= (0x0000ff00 & (patch[byteOffset + 1] << 8));
            if ((byteOffset + 2) < patch.length)
              thisComponent |= (0x000000ff & patch[byteOffset + 2]);
          }
          thisComponent = thisComponent
            >> (24 - bitsPerComponent - (bitOffsetInput % 8));
          thisComponent &= componentMask;
          
          //Now use the Decode array from the file and perform a linear
          //interpolation between these limits.
          float cMin = (float)decode[4 + 2 * i];
          float cMax = (float)decode[5 + 2 * i];
          float v = cMin + thisComponent * (cMax - cMin) / maxComponent;
          // Same rule as for vertices: any decoded value above zero marks the component.
          used[i] |= (v > 0.0F);
          bitOffsetInput += bitsPerComponent;
        }
      }
    }
  }
}
