/*
 * Copies whichever status fields the request contains into the MachineStatus singleton. Each key
 * is checked with containsKey, so an absent field leaves the stored value unchanged. Step counts
 * become positions through the configured step sizes, enum names are upper-cased before valueOf,
 * and limit, collision and direction flags go to numbered EgraBox input or output signals. A
 * ParseException from any read is logged and ends processing, so fields after the failing one are
 * not applied.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.Configuration;
import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.MachineStatus;

import java.text.ParseException;

public class EGRARequestSetStatus extends EGRARequest {
	public EGRARequestSetStatus(byte[] buffer, int offset, String name) throws ParseException {
		super(buffer, offset, name);
	}

	public void process() {
		MachineStatus ms = MachineStatus.getInstance();
		Configuration config = Configuration.getInstance();
		try {
			if (containsKey("focusPositionSteps")) {
				LaserControlRequest.Unsigned32 steps = get32BitUnsignedValue("focusPositionSteps");
				// Position is steps times the focus step size, e.g. 400 steps at 0.005 gives 2.0.
				// Advance positions below use the advance step size the same way.
				ms.setFocusPosition(steps.value * config.getFocusStepSize());
			}
			if (containsKey("advancePositionSteps")) {
				LaserControlRequest.Unsigned32 steps = get32BitUnsignedValue("advancePositionSteps");
				ms.setAdvancePosition(steps.value * config.getAdvanceStepSize());
			}
			if (containsKey("advanceSignalMinPos")) {
			    ms.setEgraBoxInSignal(3, getBooleanValue("advanceSignalMinPos"));
			}
			if (containsKey("advanceSignalCollision")) {
			    ms.setEgraBoxInSignal(5, getBooleanValue("advanceSignalCollision"));
			}
			if (containsKey("advanceSignalDirection")) {
			    ms.setEgraBoxOutSignal(1, getBooleanValue("advanceSignalDirection"));
			}
			if (containsKey("advanceCalibrated")) {
			    ms.setAdvanceCalibrated(getBooleanValue("advanceCalibrated"));
			}
			if (containsKey("advanceStatus")) {
				// Enum.valueOf throws IllegalArgumentException for a name with no matching
				// constant, and that exception is not caught here.
				ms.setAdvanceStatus(MachineStatus.AxialState.valueOf(getStringValue("advanceStatus").toUpperCase()));
			}
			if (containsKey("focusSignalMinPos")) {
			    ms.setEgraBoxInSignal(11, getBooleanValue("focusSignalMinPos"));
			}
			if (containsKey("focusSignalMaxPos")) {
			    ms.setEgraBoxInSignal(12, getBooleanValue("focusSignalMaxPos"));
			}
			if (containsKey("focusSignalDirection")) {
			    ms.setEgraBoxOutSignal(9, getBooleanValue("focusSignalDirection"));
			}
			if (containsKey("focusSignalCollision")) {
			    ms.setEgraBoxInSignal(13, getBooleanValue("focusSignalCollision"));
			}
			if (containsKey("focusCalibrated")) {
			    ms.setFocusCalibrated(getBooleanValue("focusCalibrated"));
			}
			if (containsKey("focusStatus")) {
				ms.setFocusStatus(MachineStatus.FocusState.valueOf(getStringValue("focusStatus").toUpperCase()));
			}
			if (containsKey("rotations")) {
				double rotations = getDoubleValue("rotations");
				ms.setRotations(rotations);
			}
			if (containsKey("status")) {
				ms.setStatus(MachineStatus.Status.valueOf(getStringValue("status").toUpperCase()));
			}
			// A placeholder engraving with an empty description and zero area numbers is created
			// when none exists. This gives the engraving setters below an object to write into.
			if (ms.getCurrentEngraving() == null) {
			    ms.setCurrentEngraving(ms.new CurrentEngraving("", 0, 0));
			}
			if (containsKey("engravingDescription")) {
			    String description = getStringValue("engravingDescription");
			    ms.getCurrentEngraving().setDescription(description);
			}
			if (containsKey("engravingAreaNumber")) {
			    LaserControlRequest.Unsigned32 areaNumber = get32BitUnsignedValue("engravingAreaNumber");
			    ms.getCurrentEngraving().setAreaNumber(areaNumber.value);
			}
			if (containsKey("engravingAreaCount")) {
			    LaserControlRequest.Unsigned32 areaCount = get32BitUnsignedValue("engravingAreaCount");
			    ms.getCurrentEngraving().setAreaCount(areaCount.value);
			}
			if (containsKey("engravingAreaDonePercent")) {
				ms.setCurrentEngravingPercent(getDoubleValue("engravingAreaDonePercent"));
			}
			if (containsKey("engravingTimeLeft")) {
				// intValue truncates the remaining time toward zero, e.g. 12.9 becomes 12.
				ms.setEngravingTimeLeft(getDoubleValue("engravingTimeLeft").intValue());
			}
		} catch (ParseException e) {
    		// Only the exception text is logged at INFO. Fields applied before the failure stay
    		// set.
    		Logging.getLogger().info(e.toString());
		}
	}
}
