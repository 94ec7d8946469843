/*
 * Holds the state shared by the select program's components: the main window, the device and
 * setting names, and the parameter object. Each value is reached through a plain getter and setter
 * pair with no checks, so callers see whatever was last stored.
 */
package de.ralvimex.ppdreader;

import javax.swing.JFrame;

/**
 * Zentrale "Datenhaltung" und Kommunikation zwischen den verschiedenen
 * Komponenten
 */

class PPD_SelectMediator
implements PPD_SelectConstants
{
	// RCS
private static final String rcsID = "$Id: PPD_SelectMediator.java,v 1.3 2000-07-12 16:17:00 usera Exp $";

	PPD_SelectMediator() {}

// *************************  Variable for storage of program parameters  ********************************** 

    // Hauptfenster
private JFrame frame = null;

	JFrame getFrame() { return frame; }
	void setFrame(JFrame frame) { this.frame = frame; }

// *************************  Optionen  **************************************

// -device - Gerätebezeichnung
private String deviceName = "Standard";

	/**
	 * Returns "Standard" until a setter call replaces it; the setter stores any value, null
	 * included.
	 */
	String getDeviceName() { return deviceName; }
	void setDeviceName(String deviceName) { this.deviceName = deviceName; }

// -setting - Standardbezeichnung
private String settingName = "Default";

	/**
	 * Returns "Default" until a setter call replaces it.
	 */
	String getSettingName() { return settingName; }
	void setSettingName(String settingName) { this.settingName = settingName; }

// *************************  Weitere Variablen  **************************************

// Parameter
private PPD_SelectParameter parameter;

	/**
	 * Returns null until the setter below has been called.
	 */
	PPD_SelectParameter getPPD_SelectParameter() { return parameter; }
	void setPPD_SelectParameter(PPD_SelectParameter parameter) { this.parameter = parameter; }

} // PPD_SelectMediator
