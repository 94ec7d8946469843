/*
 * Starts the ArtRipX GUI. It sets up error handling from the command-line arguments and marks the
 * application as having a GUI. It then points a LaunchPad at start.html and this class's package
 * directory and opens a 690 by 495 window.
 */
package de.ralvimex.artripx.start;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.gui.LaunchPad;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;

import java.net.URL;

public class StartArtRipX
{
  /**
   * Starting ArtRipX
   */
  public static void main(String[] c_args)
  {
    PDFAppErrorDisplayDevice.initErrorManager(c_args, "StartArtRipX");
    ArtCom.setHasGUI(true);
    LaunchPad l_myLaunch = new LaunchPad();
    URL l_htmURL = StartArtRipX.class.getResource("start.html");
    l_myLaunch.setHtmlFileURL(l_htmURL.toString());
    l_myLaunch.setButtonDir(StartArtRipX.class.getResource("").toString());
    l_myLaunch.setWindowTitle("ArtRipX Application");
    l_myLaunch.setWidth(690);
    l_myLaunch.setHeight(495);
    l_myLaunch.doIt();
   
  }//main

}//StartArtRipX
