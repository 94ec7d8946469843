/*
 * Adapts the CMYK transform of the base class to a DeviceN color space that contains all four
 * process separations. The constructor finds the index of Cyan, Magenta, Yellow and Black in the
 * separation list. For single colors, scanlines and color values, the code gathers the four values
 * at those indices in C, M, Y, K order, transforms them and writes the results back at the same
 * indices. Any other separation is carried over from the input. Input and output keep the full
 * separation count, so the DeviceN space is also the destination space.
 */
package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// ===========================================================================
/**
 * TransformationDeviceN
 */
// ===========================================================================
public class TransformationDeviceN extends Transformation
{
	/**
	 * The DeviceN space being transformed; getDstPDFColorSpace reports it again as the
	 * destination.
	 */
	PDFDeviceNColorSpace dncs;
	/**
	 * Components per color value and bytes per sample in the interleaved scanlines handled below.
	 */
	int                  nSeparations;
	/**
	 * Positions of the process separations in the separation list. After a successful construction
	 * each holds a valid index.
	 */
	int cyan, magenta, yellow, black;

	// -----------------------------------------------------------------------
	/**
	 * Konstruktor wirft Exception, wenn die Farbe nicht das CMYK-Prozessfarbensystem
	 * verwendet.
	 *
	 * @param transformation
	 * @param source
	 * @throws Exception
	 */
	// -----------------------------------------------------------------------
	public TransformationDeviceN( SClMatch2 transformation, PDFDeviceNColorSpace source )
		throws Exception
	{
		super( transformation );
		dncs = source;

		// Matching von CMYK auf die Komponenten des DeviceN-ColorSpace setzen
		PDFArray seps = dncs.getSeparationNames();
		nSeparations = seps.size();
		// -1 means "not found", so the check after the loop can spot a missing process color. If a
		// name appears twice, the later index wins.
		cyan = magenta = yellow = black = -1;
		for ( int i=0; i<nSeparations; i++ )
		{
			// The cast expects every separation entry to be a name; any other object throws
			// ClassCastException.
			PDFName sep = (PDFName) seps.get( i );
			if ( sep.equals( PDFName.CYAN ) )
			{
				cyan = i;
			}
			else if ( sep.equals( PDFName.MAGENTA ) )
			{
				magenta = i;
			}
			else if ( sep.equals( PDFName.YELLOW ) )
			{
				yellow = i;
			}
			else if ( sep.equals( PDFName.BLACK ) )
			{
				black = i;
			}
		}

		// Example: [Cyan Magenta Yellow Black Orange] gives 0, 1, 2, 3 and passes. [Cyan Magenta
		// Orange] leaves yellow and black at -1, so construction fails.
		if ( (cyan<0) || (magenta<0) || (yellow<0) || (black<0) )
		{
			throw new Exception( "Internal error: TransformationDeviceN can only handle color spaces using all 4 process colors!" );
		}
	}

	// -----------------------------------------------------------------------
	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getColorValue(de.ralvimex.std.pdf.color.PDFColor, double[])
	 */
	// -----------------------------------------------------------------------
	protected double[] getColorValue( PDFColor color, double[] decodeRange )
		throws PDFException
	{
		PDFArray devicen = color.getColorValue();
		double[] array = applyDecodeRange( devicen, decodeRange );

		// A four-component value is returned as decoded. With more components, the process values
		// are picked by index, e.g. for [Orange Cyan Magenta Yellow Black] cmyk becomes array[1],
		// array[2], array[3], array[4].
		if (array.length == 4)
		{
			return array;
		}
		else
		{
			double[] cmyk = new double[4];

			cmyk[0] = array[cyan];
			cmyk[1] = array[magenta];
			cmyk[2] = array[yellow];
			cmyk[3] = array[black];

			return cmyk;
		}
	}

	// -----------------------------------------------------------------------
	/**
	 * @throws PDFException
	 * @see de.ralvimex.std.pdf.cmm.Transformation#setCMYKColor(de.ralvimex.std.pdf.cmm.CMMColor, double[])
	 */
	// -----------------------------------------------------------------------
	protected void setCMYKColor( CMMColor color, double[] sampleCMYK )
		throws PDFException
	{
		// The new array starts from the color's current value, so non-process separations keep
		// their tints; only the four process slots are replaced before it is set back on the
		// color.
		PDFArray devicen = new PDFArray( color.getColorValue() );

		devicen.replace( cyan   , PDFNumber.get( sampleCMYK[0] ) );
		devicen.replace( magenta, PDFNumber.get( sampleCMYK[1] ) );
		devicen.replace( yellow , PDFNumber.get( sampleCMYK[2] ) );
		devicen.replace( black  , PDFNumber.get( sampleCMYK[3] ) );

		color.setColor( devicen );
	}

	// -----------------------------------------------------------------------
	/**
	* Für einzelne Colors den Transformator verwenden<br>
	*/
	// -----------------------------------------------------------------------
	public PDFArray transformColorValue( PDFArray value,
	                                     boolean[] processColors )
		throws PDFInvalidObjectException
	{
		double[] sampleIn  = new double[4];
		double[] sampleOut = new double[4];

		// Each process entry is cast to PDFNumber; a non-numeric entry throws ClassCastException.
		sampleIn[0] = ((PDFNumber)value.get( cyan   )).getDouble();
		sampleIn[1] = ((PDFNumber)value.get( magenta)).getDouble();
		sampleIn[2] = ((PDFNumber)value.get( yellow )).getDouble();
		sampleIn[3] = ((PDFNumber)value.get( black  )).getDouble();

		transformSample( sampleIn, sampleOut, false );
		// Building the result from the input value carries every spot separation over unchanged.
		PDFArray result = new PDFArray( value );
		result.replace( cyan   , PDFNumber.get( sampleOut[0] ) );
		result.replace( magenta, PDFNumber.get( sampleOut[1] ) );
		result.replace( yellow , PDFNumber.get( sampleOut[2] ) );
		result.replace( black  , PDFNumber.get( sampleOut[3] ) );
		return result;
	}

	// -----------------------------------------------------------------------
	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#transformScan(int, byte[],
	 *      byte[])
	 */
	// -----------------------------------------------------------------------
	public void transformScan( int samples, byte[] in, byte[] out )
	{
		// Delegates with all three flags false.
		transformScan( samples, in, out, false, false, false );
	}

	// -----------------------------------------------------------------------
	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#transformScan(int, byte[],
	 *      byte[], boolean, boolean, boolean)
	 */
	// -----------------------------------------------------------------------
	public void transformScan( int samples, byte[] in, byte[] out,
		boolean inIsGray, boolean invertIn, boolean invertOut )
	{
		// Packs the process bytes of each interleaved sample into a dense four-byte-per-sample
		// buffer for the base transform. Example with 5 separations and cyan=1: sample 2 starts at
		// in[10], so tmpin[8] = in[11].
		byte[] tmpin  = new byte[samples*4];
		byte[] tmpout = new byte[samples*4];

		int j = 0;
		// n is the byte length of the interleaved data; in and out must each hold at least n
		// bytes.
		int n = samples*nSeparations;
		for ( int i=0; i<n; i+=nSeparations )
		{
			tmpin[j++] = in[i+cyan   ];
			tmpin[j++] = in[i+magenta];
			tmpin[j++] = in[i+yellow ];
			tmpin[j++] = in[i+black  ];
		}

		super.transformScan( samples, tmpin, tmpout, false, false, false );

		// Copying the whole input first lets spot channels pass through; the loop below then
		// overwrites only the process slots.
		System.arraycopy( in, 0, out, 0, n );

		j = 0;
		for ( int i=0; i<n; i+=nSeparations )
		{
			out[i+cyan   ] = tmpout[j++];
			out[i+magenta] = tmpout[j++];
			out[i+yellow ] = tmpout[j++];
			out[i+black  ] = tmpout[j++];
		}
	}

	// -----------------------------------------------------------------------
	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#transformStream(java.io.InputStream, java.io.OutputStream, int)
	 */
	// -----------------------------------------------------------------------
	public void transformStream( InputStream is, OutputStream os, int samples )
		throws IOException
	{
		// Passes nSeparations for the last two arguments, matching getInChannels and
		// getOutChannels, so the stream keeps the full DeviceN layout.
		super.transformStream( is, os, samples, false, false, false, nSeparations, nSeparations );
	}

	// -----------------------------------------------------------------------
	/**
	 * Anzahl der Separationen des DeviceN-ColorSpace
	 */
	// -----------------------------------------------------------------------
	public int getChannels()
	{
		return nSeparations;
	}

	// -----------------------------------------------------------------------
	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getInChannels()
	 */
	// -----------------------------------------------------------------------
	public int getInChannels()
	{
		// Input and output widths are both the separation count, because the space is mapped onto
		// itself.
		return nSeparations;
	}

	// -----------------------------------------------------------------------
	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getOutChannels()
	 */
	// -----------------------------------------------------------------------
	public int getOutChannels()
	{
		return nSeparations;
	}

	// -----------------------------------------------------------------------
	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getDstPDFColorSpace()
	 */
	// -----------------------------------------------------------------------
	public PDFColorSpace getDstPDFColorSpace()
	{
		return dncs;
	}

}

// ===========================================================================
// EOF
// ===========================================================================
