/*
 * Starts ColorXChange by setting up error handling from the arguments, then opening a LaunchPad
 * window showing the bundled HTML page.
 */
package de.ralvimex.colorxchange;

import de.ralvimex.std.gui.LaunchPad;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;

public class StartColorXChange {

	public static void main(String[] args) {

		PDFAppErrorDisplayDevice.initErrorManager(args, "StartColorXChange");
		
		LaunchPad instance = new LaunchPad();

		instance
				.setHtmlFileURL(StartColorXChange.class
						.getResource("ColorXChange.html").toString());

		// Points the launcher at this class's own resource directory.
		instance.setButtonDir(StartColorXChange.class.getResource("")
				.toString());

		instance.setWindowTitle("ColorXChange");

		instance.setWidth(690);
		instance.setHeight(495);
		
		instance.doIt();
	}
}
