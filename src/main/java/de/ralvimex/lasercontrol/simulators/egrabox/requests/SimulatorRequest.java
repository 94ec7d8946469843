/*
 * Common base for the requests the EgraBox simulator receives, and the factory that turns one
 * incoming message into the matching request object. readRequest reads a whole message buffer from
 * the stream, extracts the request name, and picks a concrete subclass by exact, case-sensitive
 * string comparison. Each subclass constructor gets the buffer and the length of the name, and the
 * LaserControlRequest constructor receives that length as the offset. Subclasses that need fields,
 * such as the axial move requests, turn missing or mistyped fields into a ParseException in their
 * constructor, so such a message fails inside readRequest before any process() call.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

public abstract class SimulatorRequest extends LaserControlRequest
{
  /**
   * Only passes the arguments through; parsing the buffer from the offset is done by
   * LaserControlRequest.
   */
  protected SimulatorRequest(byte[] buffer, int offset) throws ParseException
  {
    super(buffer, offset);
  }

  /**
   * Nothing is caught here: IOException from reading and ParseException from name or field parsing
   * both reach the caller.
   */
  public static LaserControlRequest readRequest(InputStream is) throws IOException, ParseException
  {
    byte[] buffer = LaserControlRequest.readBuffer(is);
    String name = LaserControlRequest.parseRequestName(buffer);
    
    // Names are compared in a linear chain of equals calls, so a new request type needs its own
    // branch, and "EchoRequest" is matched with a capital first letter. A misspelled or
    // differently cased name does not throw: it falls through to a SimulatorRequestUnknown that
    // keeps the name, so the caller still receives a request object.
    if (name.equals("getStatus"))
      return new SimulatorRequestGetStatus(buffer, name.length());
    else if (name.equals("fillNextBuffer"))
      return new SimulatorRequestFillNextBuffer(buffer, name.length());
    else if (name.equals("getFreeBuffers"))
      return new SimulatorRequestGetFreeBuffers(buffer, name.length());
    else if (name.equals("hdlVersion"))
      return new SimulatorRequestHDLVersion(buffer, name.length());
    else if (name.equals("firmwareVersion"))
      return new SimulatorRequestFirmwareVersion(buffer, name.length());
    else if (name.equals("serialNumber"))
      return new SimulatorRequestSerialNumber(buffer, name.length());
    else if (name.equals("firmwareCompilationDate"))
      return new SimulatorRequestFirmwareCompilationDate(buffer, name.length());
    else if (name.equals("features"))
      return new SimulatorRequestFeatures(buffer, name.length());
    else if (name.equals("updateFirmware"))
      return new SimulatorRequestUpdateFirmware(buffer, name.length());
    else if (name.equals("updateLcdEeprom"))
      return new SimulatorRequestUpdateLcdEeprom(buffer, name.length());
    else if (name.equals("getSysInfoMap"))
      return new SimulatorRequestGetSysInfoMap(buffer, name.length());
    else if (name.equals("setSysInfoMap"))
      return new SimulatorRequestSetSysInfoMap(buffer, name.length());
    else if (name.equals("measurePcieTransferSpeed"))
      return new SimulatorRequestMeasurePCIETransferSpeed(buffer, name .length());
    else if (name.equals("prepareEngraving"))
      return new SimulatorRequestPrepareEngraving(buffer, name .length());
    else if (name.equals("getBufferSize"))
      return new SimulatorRequestGetBufferSize(buffer, name .length());
    else if (name.equals("getTotalBuffers"))
      return new SimulatorRequestGetTotalBuffers(buffer, name .length());
    else if (name.equals("getPlottedBuffers"))
      return new SimulatorRequestGetPlottedBuffers(buffer, name .length());
    else if (name.equals("engravingSystemIsArmed"))
      return new SimulatorRequestEngravingSystemIsArmed(buffer, name .length());
    else if (name.equals("skipToEngravingPosition"))
      return new SimulatorRequestSkipToEngravingPosition(buffer, name .length());
    else if (name.equals("signalEndOfDownloads"))
      return new SimulatorRequestSignalEndOfDownloads(buffer, name .length());
    else if (name.equals("allBuffersPlotted"))
      return new SimulatorRequestAllBuffersPlotted(buffer, name .length());
    else if (name.equals("startEngraving"))
      return new SimulatorRequestStartEngraving(buffer, name .length());
    else if (name.equals("stopEngraving"))
      return new SimulatorRequestStopEngraving(buffer, name .length());
    else if (name.equals("pauseEngraving"))
      return new SimulatorRequestPauseEngraving(buffer, name .length());
    else if (name.equals("resumeEngraving"))
      return new SimulatorRequestResumeEngraving(buffer, name .length());
    else if (name.equals("setFocusSignalPolarities"))
      return new SimulatorRequestSetFocusSignalPolarities(buffer, name .length());
    else if (name.equals("setFocusConfig"))
      return new SimulatorRequestSetFocusConfig(buffer, name .length());
    else if (name.equals("getFocusStatus"))
      return new SimulatorRequestGetFocusStatus(buffer, name .length());
    else if (name.equals("focusReset"))
      return new SimulatorRequestFocusReset(buffer, name .length());
    else if (name.equals("focusReference"))
      return new SimulatorRequestFocusReference(buffer, name .length());
    else if (name.equals("focusMove"))
      return new SimulatorRequestFocusMove(buffer, name .length());
    else if (name.equals("focusMoveAbsolute"))
      return new SimulatorRequestFocusMoveAbsolute(buffer, name .length());
    else if (name.equals("focusStop"))
      return new SimulatorRequestFocusStop(buffer, name .length());
    else if (name.equals("setAxialSignalPolarities"))
      return new SimulatorRequestSetAxialSignalPolarities(buffer, name .length());
    else if (name.equals("setAxialConfig"))
      return new SimulatorRequestSetAxialConfig(buffer, name .length());
    else if (name.equals("getAxialStatus"))
      return new SimulatorRequestGetAxialStatus(buffer, name .length());
    else if (name.equals("axialReset"))
      return new SimulatorRequestAxialReset(buffer, name .length());
    else if (name.equals("axialReference"))
      return new SimulatorRequestAxialReference(buffer, name .length());
    else if (name.equals("axialMove"))
      return new SimulatorRequestAxialMove(buffer, name .length());
    else if (name.equals("axialMoveAbsolute"))
      return new SimulatorRequestAxialMoveAbsolute(buffer, name .length());
    else if (name.equals("axialStop"))
      return new SimulatorRequestAxialStop(buffer, name .length());
    else if (name.equals("enableDirectAccess"))
      return new SimulatorRequestEnableDirectAccess(buffer, name .length());
    else if (name.equals("setBeamToLevel"))
      return new SimulatorRequestSetBeamToLevel(buffer, name .length());
    else if (name.equals("getPrintEnable"))
      return new SimulatorRequestGetPrintEnable(buffer, name .length());
    else if (name.equals("setBlockDone"))
      return new SimulatorRequestSetBlockDone(buffer, name .length());
    else if (name.equals("setLcdStatusLine"))
      return new SimulatorRequestSetLcdStatusLine(buffer, name .length());
    else if (name.equals("getLcdStatusLine"))
      return new SimulatorRequestGetLcdStatusLine(buffer, name .length());
    else if (name.equals("prepareImageStoring"))
      return new SimulatorRequestPrepareImageStoring(buffer, name .length());
    else if (name.equals("setNumEncoderTicks"))
      return new SimulatorRequestSetNumEncoderTicks(buffer, name .length());
    else if (name.equals("getPlotState"))
      return new SimulatorRequestGetPlotState(buffer, name .length());
    else if (name.equals("EchoRequest"))
      return new SimulatorRequestEchoRequest(buffer, name .length());
    else
      return new SimulatorRequestUnknown(name, buffer, name.length());
  }
}
