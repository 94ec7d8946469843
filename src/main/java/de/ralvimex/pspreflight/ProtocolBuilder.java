/*
 * Declares a builder that gathers a file name, output lines, an info dictionary and a preflight,
 * then writes them out.
 */
package de.ralvimex.pspreflight;

import de.ralvimex.std.ps.ACInfoDictWrap;

import java.io.IOException;

interface ProtocolBuilder {
  void setFileName(String filename);

  void addOutput(String line);

  void setInfoDict(ACInfoDictWrap infoDict);

  void setPreflight(PSPreflight preflight);

  /**
   * Writing may fail with an IOException, which callers must handle.
   */
  void write() throws IOException;
}
