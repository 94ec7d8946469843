/*
 * Parses the prepareEngraving parameters and applies them to the shared simulator state. The field
 * initializers read optional scalars and fixed-size arrays of exactly 8 entries from the parsed
 * dictionary. Helper methods check the count and element type of each array. process accepts the
 * call only in the INITIALIZED or FINISHED state. Under the state's lock it copies every parameter
 * that was present, sizes and resets the buffer ring, and then marks the plot PREPARED.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.MachineStatus.PlotState;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;
import java.util.ArrayList;

public class SimulatorRequestPrepareEngraving extends SimulatorRequest {
	
	/**
	 * These initializers run after the super constructor returns, so the dictionary is already
	 * parsed when they read it. Their checked ParseException is why the constructor declares it.
	 */
	Unsigned32 numDrumPixels = get32BitUnsignedValue( "numDrumPixels" );
	Boolean spiral = getBooleanValue( "spiral" );
	Boolean isBilevel = getBooleanValue( "isBilevel" );
	int[] fullPixelBeamDelays  = get8BitUnsignedArrayValue( "fullPixelBeamDelays", 8 );
	int[] subPixelBeamDelays = get16BitUnsignedArrayValue( "subPixelBeamDelays", 8 );
	double[] neighborIntensityOff = getDoubleArrayValue( "neighborIntensityOff", 8 );
	double[] neighborIntensitySingle = getDoubleArrayValue( "neighborIntensitySingle", 8 );
	double[] neighborIntensityBoth = getDoubleArrayValue( "neighborIntensityBoth", 8 );
	Double advanceTicksPerRotation = getDoubleValue( "advanceTicksPerRotation" );
	Unsigned32 headSettleTime = get32BitUnsignedValue( "headSettleTime" );

	public SimulatorRequestPrepareEngraving( byte[] buffer, int offset ) throws ParseException {
		super( buffer, offset );
	}
	
	/**
	 * Returns null when getArrayListValue gives null, and process then keeps the current setting.
	 * A wrong entry count or a non-Unsigned16 element throws ParseException.
	 */
	private int[] get16BitUnsignedArrayValue( String parameterName, int size ) throws ParseException {
		final ArrayList<Object> values = getArrayListValue( parameterName );
		if ( values == null ) return null;
		if ( values.size() != size ) throw new ParseException( "In 'prepareEngraving' request, the parameter '" + parameterName + "' must have " + size + " entries.", 0 );
		int[] intArray = new int[size];
		for ( int i = 0; i < size; i++ ) {
			Object v = values.get( i );
			if ( !( v instanceof Unsigned16 ) ) throw new ParseException( "In 'prepareEngraving' request, the parameter '" + parameterName + "' must have Unsigned16 values.", 0 );
			// Masking keeps only the low 16 bits, so a sign-extended -1 becomes 65535.
			intArray[i] = 0xFFFF & ( (Unsigned16) v ).value;
		}
		return intArray;
	}
	
	/**
	 * Same contract as the 16-bit variant, but each entry must be Unsigned8.
	 */
	private int[] get8BitUnsignedArrayValue( String parameterName, int size ) throws ParseException {
		final ArrayList<Object> values = getArrayListValue( parameterName );
		if ( values == null ) return null;
		if ( values.size() != size ) throw new ParseException( "In 'prepareEngraving' request, the parameter '" + parameterName + "' must have " + size + " entries.", 0 );
		int[] intArray = new int[size];
		for ( int i = 0; i < size; i++ ) {
			Object v = values.get( i );
			if ( !( v instanceof Unsigned8 ) ) throw new ParseException( "In 'prepareEngraving' request, the parameter '" + parameterName + "' must have Unsigned8 values.", 0 );
			// Masking with 0xFF maps a sign-extended -1 to 255.
			intArray[i] = 0xFF & ( (Unsigned8) v ).value;
		}
		return intArray;
	}

	/**
	 * Returns null for a null list; otherwise it needs exactly size entries, each a Double, which
	 * are unboxed into a new array.
	 */
	private double[] getDoubleArrayValue( String parameterName, int size ) throws ParseException {
		final ArrayList<Object> values = getArrayListValue( parameterName );
		if ( values == null ) return null;
		if ( values.size() != size ) throw new ParseException( "In 'prepareEngraving' request, the parameter '" + parameterName + "' must have " + size + " entries.", 0 );
		double[] doubleArray = new double[size];
		for ( int i = 0; i < size; i++ ) {
			Object v = values.get( i );
			if ( !( v instanceof Double ) ) throw new ParseException( "In 'prepareEngraving' request, the parameter '" + parameterName + "' must have double values.", 0 );
			doubleArray[i] = ( (Double) v ).doubleValue();
		}
		return doubleArray;
	}

	@Override public String getName() {
		return "prepareEngraving";
	}

	@Override
	public void process() throws EgraBoxException {
		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;
		// A device already in an engraving state must finish before it can be prepared again.
		if ( MachineStatus.engravingPlotStates.contains( myState.plotState ) ) throw new EgraBoxException( "Attempt to call prepareEngraving() on prepared device!" );
		// Only INITIALIZED and FINISHED get past this check, so any other state is rejected.
		if ( !( myState.plotState == PlotState.INITIALIZED || myState.plotState == PlotState.FINISHED ) ) throw new EgraBoxException( "Attempt to call prepareEngraving() during non-engraving operation!" );
		// Holding the state's lock lets readers see the new parameters and the reset buffer ring
		// together.
		synchronized ( myState ) {
			// A null field means the parameter was absent, so the previous value stays.
			if ( numDrumPixels != null ) {
				myState.numDrumPixels = numDrumPixels.value;
			}
			if ( spiral != null ) {
				myState.spiral = spiral.booleanValue();
			}
			if ( isBilevel != null ) {
				myState.isBilevel = isBilevel.booleanValue();
			}
			if ( fullPixelBeamDelays != null ) {
				// The arrays come fresh from the helpers, so the state owns them and the
				// dictionary does not share them.
				myState.fullPixelBeamDelays = fullPixelBeamDelays;
			}
			if ( subPixelBeamDelays != null ) {
				myState.subPixelBeamDelays = subPixelBeamDelays;
			}
			if ( neighborIntensityOff != null ) {
				myState.neighborIntensityOff = neighborIntensityOff;
			}
			if ( neighborIntensitySingle != null ) {
				myState.neighborIntensitySingle = neighborIntensitySingle;
			}
			if ( neighborIntensityBoth != null ) {
				myState.neighborIntensityBoth = neighborIntensityBoth;
			}
			if ( advanceTicksPerRotation != null ) {
				myState.advanceTicksPerRotation = advanceTicksPerRotation;
			}
			// Uses numDrumPixels as updated above, so that assignment must come first: 10000
			// pixels give 80000.
			// Byte-size of buffers is set to cover all drum pixels of one rotation for 8 beams.
			myState.bufferSize = myState.numDrumPixels * 8;
			// A new, empty ring of MAX_BUFFERS slots, with both indices at 0 and every slot
			// counted as free.
			myState.buffers = new Object[EgraBoxSimulatorState.MAX_BUFFERS];
			myState.nextFreeBuffer = 0;
			myState.nextFilledBuffer = 0;
			myState.countFreeBuffers = EgraBoxSimulatorState.MAX_BUFFERS;
			myState.plotStarted = false;
			// Set last, so PREPARED is only reported once the parameters and the buffers are in
			// place.
			myState.setPlotState( PlotState.PREPARED );
		}
	}

}
