/*
 * Records image-storing settings from a prepareImageStoring request in the shared simulator state
 * and sends no reply. The constructor reads optional scalars and an optional beamMapping of
 * exactly 8 Integer entries. Any parse problem is wrapped into a ParseException that names the
 * request. process then copies each value that was present under the state's lock and leaves
 * absent ones unchanged.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;
import java.util.ArrayList;

public class SimulatorRequestPrepareImageStoring extends SimulatorRequest {
	
	Unsigned32 beamCount;
	Unsigned32 pixelX;
	Unsigned32 pixelY;
	Double linesCMx;
	Double linesCMy;
	Boolean separateFiles;
	int[] beamMapping;

	public SimulatorRequestPrepareImageStoring( byte[] buffer, int offset ) throws ParseException {
		super( buffer, offset );
		// Every failure in this block, including the ParseExceptions thrown inside it, comes out
		// as one new ParseException whose message carries the inner error.
		try {
			beamCount = get32BitUnsignedValue( "beamCount" );
			pixelX = get32BitUnsignedValue( "pixelX" );
			pixelY = get32BitUnsignedValue( "pixelY" );
			linesCMx = getDoubleValue( "linesCMx" );
			linesCMy = getDoubleValue( "linesCMy" );
			separateFiles = getBooleanValue( "separateFiles" );
			final ArrayList<Object> values = getArrayListValue( "beamMapping" );
			if ( values != null ) {
				// beamMapping must have exactly 8 entries; a list of 7 or 9 is rejected.
				if ( values.size() != 8 ) {
					throw new ParseException( "In 'prepareImageStoring' request, the parameter 'beamMapping' must have 8 entries.", 0 );
				}
				beamMapping = new int[8];
				for ( int i = 0; i < 8; i++ ) {
					Object v = values.get( i );
					// Each entry must be an Integer; another numeric type such as Unsigned32 is
					// rejected.
					if ( !( v instanceof Integer ) ) throw new ParseException( "In 'prepareImageStoring' request, the parameter 'beamMapping' must have int values.", 0 );
					beamMapping[i] = ( (Integer) v ).intValue();
				}
			}
		} catch ( Exception ex ) {
			throw new ParseException( "Unexpected or missing values in " + getName() + " request: " + ex, 0 );
		}
	}

	@Override public String getName() {
		return "prepareImageStoring";
	}

	@Override public void process() {
		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;
		// The lock keeps readers from seeing a partly applied set of settings.
		synchronized ( myState ) {
			if ( beamCount != null ) {
				myState.beamCount = beamCount.value;
			}
			if ( pixelX != null ) {
				myState.pixelX = pixelX.value;
			}
			if ( pixelY != null ) {
				myState.pixelY = pixelY.value;
			}
			if ( linesCMx != null ) {
				myState.linesCMx = linesCMx.doubleValue();
			}
			if ( linesCMy != null ) {
				myState.linesCMy = linesCMy.doubleValue();
			}
			if ( separateFiles != null ) {
				myState.separateFiles = separateFiles.booleanValue();
			}
			if ( beamMapping != null ) {
				myState.beamMapping = beamMapping;
			}
		}
	}

}
