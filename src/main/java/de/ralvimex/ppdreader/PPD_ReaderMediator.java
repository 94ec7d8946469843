package de.ralvimex.ppdreader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import de.ralvimex.ppd.PPD;
import de.ralvimex.ppd.PPDMapGroupMultipleObject;
import de.ralvimex.ppd.PPDMapUiConstraintsMultipleObject;
import de.ralvimex.ppd.PPDMapUiMultipleObject;
import de.ralvimex.ppd.PPD_Constants;
import de.ralvimex.std.util.ACProperties;
import de.ralvimex.std.util.ListMap;

import javax.swing.JFrame;

/**
 * Zentrale "Datenhaltung" und Kommunikation zwischen den verschiedenen
 * Komponenten
 */

class PPD_ReaderMediator implements PPD_ReaderConstants,
                                    PPD_Constants
{
private static final String rcsID = "$Id: PPD_ReaderMediator.java,v 1.1 2000-07-12 16:17:00 usera Exp $";

	/**
	 * Shared holder for the reader's components. Every field starts as null or a fixed default
	 * until a setter fills it, and no setter checks its argument.
	 */
	PPD_ReaderMediator() {};

// *************************  Variable for storage of program parameters  ********************************** 
    // Hauptfenster
private JFrame frame = null;

	JFrame getFrame() { return frame; }
	void setFrame(JFrame frame) { this.frame = frame; }

    // PPD-Instanz
private PPD ppd = null;

	PPD getPPD() { return ppd; }
	void setPPD(PPD ppd) { this.ppd = ppd; }

    // Vorlage: "bindet" die Listen und NoneUI-Objekte ein
private PanelTabs panels = null;

	PanelTabs getPanels() { return panels; }
	void setPanels(PanelTabs panels) { this.panels = panels; }

    // Alle UIs in der PPD-Datei
private PPDMapUiMultipleObject openUIs = null;

	PPDMapUiMultipleObject getOpenUIs() { return openUIs; }
	void setOpenUIs(PPDMapUiMultipleObject openUIs) { this.openUIs = openUIs; }

    // Alle UIs in der PPD-Datei, die Straight-JCL Parameter sind
private PPDMapUiMultipleObject openJCLUIs = null;

	PPDMapUiMultipleObject getOpenJCLUIs() { return openJCLUIs; }
	void setOpenJCLUIs(PPDMapUiMultipleObject openJCLUIs) { this.openJCLUIs = openJCLUIs; }

	/* 
	* uiMap, invocationMap und selectedValueMap nehmen die UIs, die
	* UI-Invocations und die ausgewählten Werte auf.
	*/

private final ListMap uiMap = new ListMap();

	/**
	 * The map is final and has no setter. Callers change its contents through this reference, so
	 * every component always sees the same instance.
	 */
	ListMap getUiMap() { return uiMap; }

private final HashMap invocationMap = new HashMap();

	/**
	 * Returns the HashMap itself, not a copy, so entries a caller puts in are stored in the
	 * mediator. The same applies to getSelectedValueMap.
	 */
	Map getInvocationMap() { return invocationMap; }

private final HashMap selectedValueMap = new HashMap();

	Map getSelectedValueMap() { return selectedValueMap; }

	// Zuordnung der OpenUIs zu UIGroups
private final ListMap groupMap = new ListMap();

	/**
	 * Final like uiMap, so the group assignment can be filled but never replaced.
	 */
	ListMap getGroupMap() { return groupMap; }

    // Alle UI-Gruppen in der Druckerdatei
private PPDMapGroupMultipleObject openGroups = null;

	PPDMapGroupMultipleObject getOpenGroups() { return openGroups; }
	void setOpenGroups(PPDMapGroupMultipleObject openGroups) {
		this.openGroups = openGroups;
	}

    // Alle UI-Constraints in der Druckerdatei
private PPDMapUiConstraintsMultipleObject uiConstraints = null;

	PPDMapUiConstraintsMultipleObject getUiConstraints() { return uiConstraints; }
	void setUiConstraints(PPDMapUiConstraintsMultipleObject uiConstraints) {
		this.uiConstraints = uiConstraints;
	}

    // Alle nicht-UI-Constraints in der Druckerdatei
private PPDMapUiConstraintsMultipleObject nonUiConstraints = null;

	PPDMapUiConstraintsMultipleObject getNonUiConstraints() { return nonUiConstraints; }
	void setNonUiConstraints(PPDMapUiConstraintsMultipleObject nonUiConstraints) {
		this.nonUiConstraints = nonUiConstraints;
	}

    // PPD-Name, Modellbezeichnung für PPD-Klasse
private String ppdName;

	String getPPD_Name() { return ppdName; }
	void setPPD_Name(String ppdName) { this.ppdName = ppdName; }

    // Dateiname der PPD-Datei
private String fileName;

	String getFileName() { return fileName; }
	void setFileName(String fileName) { this.fileName = fileName; }

    // Menüleiste
private PPD_MenuBar menuBar;

	PPD_MenuBar getMenuBar() { return menuBar; }
	void setMenuBar(PPD_MenuBar menuBar) { this.menuBar = menuBar; }
	
// *************************  Optionen  **************************************

// -device - Gerätebezeichnung
private String deviceName = "Standard";

	/**
	 * Stays "Standard" until setDeviceName is called, for example from the -device option.
	 */
	String getDeviceName() { return deviceName; }
	void setDeviceName(String deviceName) { this.deviceName = deviceName; }

// -setting - Standardbezeichnung
private String settingName = "Default";

	/**
	 * Stays "Default" until setSettingName is called.
	 */
	String getSettingName() { return settingName; }
	void setSettingName(String settingName) { this.settingName = settingName; }

// Geladene Geräte-Ressourcendatei
private ACProperties devicePropsLoaded = null;

	/**
	 * Null means no device resource file has been loaded yet.
	 */
	ACProperties getDevicePropsLoaded() { return devicePropsLoaded; }
	void setDevicePropsLoaded(ACProperties devicePropsLoaded) { 
		this.devicePropsLoaded = devicePropsLoaded;
	}

// Geladene Standard-Ressourcendatei
private ACProperties settingPropsLoaded = null;

	/**
	 * Null means no setting resource file has been loaded yet.
	 */
	ACProperties getSettingPropsLoaded() { return settingPropsLoaded; }
	void setSettingPropsLoaded(ACProperties settingPropsLoaded) { 
		this.settingPropsLoaded = settingPropsLoaded;
	}

// *************************  Weitere Variablen  **************************************

// Enthält alle UI-Objekte, die nicht dargestellt werden sollen.
private final HashSet forbiddenUI_Objects = new HashSet(Arrays.asList(new String[] {
	"PageRegion"}));

	/**
	 * Returns the live set, seeded with "PageRegion". Anything added here is hidden for every
	 * component that checks it.
	 */
	HashSet getForbiddenUI_Objects() { return forbiddenUI_Objects; }
	
// Program States
private int stateProgram = 0;
/*
*	Teilt allen anderen Objekten den Programmstatus mit.
*/

	int getStateProgram() { return stateProgram; }
	/**
	 * Starts at 0 and takes any int without a range check.
	 */
	void setStateProgram(int stateProgram) { this.stateProgram = stateProgram; }

// PPD-Parameter
private PPD_Parameter parameter;

	PPD_Parameter getPPD_Parameter() { return parameter; }
	void setPPD_Parameter(PPD_Parameter parameter) { this.parameter = parameter; }

// PPD-UI-Factory
private PPD_UI_Factory uiFactory;

	PPD_UI_Factory getPPD_UI_Factory() { return uiFactory; }
	void setPPD_UI_Factory(PPD_UI_Factory uiFactory) { this.uiFactory = uiFactory; }

// PPD-Non-UI-Factory
private PPD_NonUI_Factory nonUiFactory;

	PPD_NonUI_Factory getPPD_NonUI_Factory() { return nonUiFactory; }
	void setPPD_NonUI_Factory(PPD_NonUI_Factory nonUiFactory) { 
		this.nonUiFactory = nonUiFactory; 
	}
} // PPD_ReaderMediator
