/*
 * Static helpers behind the PPD reader menus, all working through the PPD_ReaderMediator, which
 * holds the loaded PPD, the panels, the names and the property sets last loaded or saved.
 * readDevice reads a device's .hardware properties, loads the PPD they name with readPPD (which
 * rebuilds the option panels), and only then fills the new panels; readSetting does the same for a
 * setting's .misc file. saveDevice, saveSetting and savePostScript write those files and
 * PostScript fragments into folders below DIR_DEVICE. isDeviceChanged and isSettingChanged rebuild
 * the same property sets and compare them with the stored ones. Defaults are "Standard" symbolic
 * links, and spooler lines are appended to configuration files after makeBackup has copied them.
 */
package de.ralvimex.ppdreader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import de.ralvimex.ppd.PPD;
import de.ralvimex.ppd.PPDException;
import de.ralvimex.ppd.PPDExceptionInterface;
import de.ralvimex.ppd.PPDFatalExceptionInterface;
import de.ralvimex.ppd.PPDMap;
import de.ralvimex.ppd.PPDMapGroupMultipleObject;
import de.ralvimex.ppd.PPDMapOrderDependencyMultipleObject;
import de.ralvimex.ppd.PPDMapOrderDependencyObject;
import de.ralvimex.ppd.PPDMapTupleQuotedObject;
import de.ralvimex.ppd.PPDMapUiConstraintsMultipleObject;
import de.ralvimex.ppd.PPDMapUiMultipleObject;
import de.ralvimex.ppd.PPD_Constants;
import de.ralvimex.ppd.PPD_OptionKeywordInterface;
import de.ralvimex.std.ACSystem;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACFrame;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.lang.ACString;
import de.ralvimex.std.lang.StringComparator;
import de.ralvimex.std.util.ACProperties;
import de.ralvimex.std.util.ListMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.swing.JOptionPane;

/**
* Helper classes for menu handling. Helps to make class <TT>PPD_ReaderMediator</TT>
* smaller.
*
* @see PPD_GUI
* @see PPD_ReaderMediator
* @version $Id: MenuStatic.java,v 1.35 2014-08-19 14:47:57 dev Exp $
*/

abstract class MenuStatic
	implements PPD_ReaderConstants, PPD_Constants
{
	/**
	* RCS ID
	*/
	private static final String rcsID =
		"$Id: MenuStatic.java,v 1.35 2014-08-19 14:47:57 dev Exp $";
	/**
	* trace class
	*/
	protected static final boolean classTrace = true;

	/**
	* name of this class
	*/
	private static final String CLASS_NAME = "de.ralvimex.ppdreader.MenuStatic";

	/**
	 * Parts of the autoproof line built by saveAutoproof: options "-#2" for device "HP" give "lpr
	 * -#2:HP:.ps".
	 */
	private static final String PROOF_COMMAND = "lpr ";
	private static final String PROOF_DELIM = ":";
	private static final String PROOF_TAIL = ":.ps";

	/**
	 * Parts of the filter chain that saveDevicesArtCom puts into the devices line; SYMBOL_PIPE
	 * separates the filter from the print command.
	 */
	private static final String SYMBOL_PIPE = "|";
	private static final String PPDFILTER_NAME = "PPDFilter";
	private static final String PPDFILTER_NAME_DEVICE_OPTION = "--device=";
	private static final String PPDFILTER_NAME_SETTING_OPTION = "--setting=";
	private static final String LPR_NAME = "lpr ";

	/**
	* Reads next PPD.
	* Dialog shown.
	*
	* @param mediator the mediator
	* @param ppdName name of the PPD file
	* @param warningLevel warning level
	*
	* @return true, if read is successful
	*/
	static boolean readPPD(
		final PPD_ReaderMediator mediator, final String ppdName,
			final int warningLevel)
	{
		// Per-method trace switch that follows classTrace; every method here repeats this pattern
		// with SN as the traced name.
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".readPPD";
		Trace.methodIn (methodTrace, SN);
		Trace.traceln (methodTrace, "ppdName", ppdName);

		boolean result = true;

		// Local error handler capturing the final mediator and warningLevel; errorOccured records
		// whether any fatal PPD exception was seen.
		class PPDExceptionHandler
			implements PPDExceptionInterface
		{
			boolean errorOccured = false;

			@Override
			public void handlePPDException (final PPDException exception)
				throws PPDException
			{
				// Tracing is forced on while the exception is traced, and the previous state is
				// restored at the end, so the exception is traced even when tracing was switched
				// off.
				final boolean bTracing = Trace.isTracing ();

				Trace.tracing (true);
				Trace.traceln (true, "exception", exception);

				Trace.traceln (true, "warningLevel", warningLevel);
				Trace.traceln (true, "e instanceof PPDFatalExceptionInterface",
				exception instanceof PPDFatalExceptionInterface);
				// level 2 shows fatal errors only, level 1 shows all of them
				if (warningLevel == 2 &&
				exception instanceof PPDFatalExceptionInterface ||
				warningLevel == 1)	{
					mediator.getFrame ().setVisible (true);
					// Fatal exceptions are shown as FATAL_EXIT and others as warnings; at level 2
					// only fatal ones get this far.
					ErrorManager.showError (mediator.getPPD_Parameter ().
					getMessageText ("PanelInput.FehlerInPPD") + exception.getMessage (),
					(exception instanceof PPDFatalExceptionInterface) ?
					ErrorManager.FATAL_EXIT : ErrorManager.WARNING);
				}
				// Once true it stays true; warnings never set it.
				errorOccured = errorOccured ||
				exception instanceof PPDFatalExceptionInterface;

				Trace.tracing (bTracing);
			}	// handlePPDException
		}	// PPDExceptionHandler

		try	{
			long time = 0;
			final boolean bTracing = Trace.isTracing ();
			// Tracing is switched off while the progress dialog reads the PPD and restored right
			// after show() returns.
			Trace.tracing (false);
			final ProgressDialog pDialog = new ProgressDialog (mediator,
			ppdName, warningLevel);

			// With tracing on, a 0 marker is printed to standard error, then the elapsed
			// milliseconds after the dialog, after the tabs are cleared and at the end.
			if (bTracing)	{
				time = System.currentTimeMillis ();
				System.err.println (0);
			}
			// if (bTracing)	{

			pDialog.start ();
			pDialog.show ();
			Trace.tracing (bTracing);
			if (bTracing)	{
				System.err.println (System.currentTimeMillis () - time);
			}

			Trace.traceln (methodTrace, "pDialog.getMaxWarnLevelOccurred ()",
			pDialog.getMaxWarnLevelOccurred ());
			Trace.traceln (methodTrace, "pDialog.wasDialogStopped ()",
			pDialog.wasDialogStopped ());

			// Succeeds only if no warning above level 1 occurred and the dialog was not stopped; a
			// maximum level of 2, for example, leaves the previous PPD and panels in place.
			result = pDialog.getMaxWarnLevelOccurred () <= 1 &&
			! pDialog.wasDialogStopped ();
			Trace.traceln (methodTrace, "result", result);

			if (result)	{
				final PPD p = pDialog.getPPD ();
				mediator.setPPD (p);

				// Both maps are emptied before the new panels are built; the UI map is walked
				// again afterwards to set constraints.
				mediator.getUiMap ().clear ();
				mediator.getGroupMap ().clear ();
				// A keyword missing from the PPD tree is passed on as null.
				mediator.setOpenUIs (p.PPDTree.containsKey ("OpenUI") ?
				(PPDMapUiMultipleObject) p.PPDTree.get ("OpenUI") : null);
				mediator.setOpenJCLUIs (p.PPDTree.containsKey ("JCLOpenUI") ?
				(PPDMapUiMultipleObject) p.PPDTree.get ("JCLOpenUI") : null);
				mediator.setOpenGroups (p.PPDTree.containsKey ("OpenGroup") ?
				(PPDMapGroupMultipleObject) p.PPDTree.get ("OpenGroup") : null);
				mediator.setUiConstraints (p.PPDTree.containsKey ("UIConstraints") ?
				(PPDMapUiConstraintsMultipleObject) p.PPDTree.get ("UIConstraints") : null);
				mediator.setNonUiConstraints (p.PPDTree.containsKey ("NonUIUIConstraints") ?
				(PPDMapUiConstraintsMultipleObject) p.PPDTree.get ("NonUIUIConstraints") : null);

				final PanelTabs panel = mediator.getPanels ();
				// Counting down removes every tab but the first without shifting the indices still
				// to be removed.
				for (int i = panel.getTabCount () - 1; i > 0; i--)	{
					panel.removeTabAt (i);
				}
				// for (int i = panel.getTabCount () - 1; i > 0; i--)

				if (bTracing) {
					System.err.println (System.currentTimeMillis () - time);
				}

				// Fresh panels replace the old ones; readDevice and readSetting fill them with
				// stored properties only after this method returns true.
				panel.panelInstallableOptions = 
				new PanelInstallableOptions (mediator);
				panel.panelMisc = new PanelMisc (mediator);

				final ListMap uiMap = mediator.getUiMap ();
				if (uiMap != null)	{
					// Constraints are set in a second pass, once every panel and UI is built.
					final Iterator it = uiMap.keySet ().iterator ();
					while (it.hasNext ())	{
						final Object key = it.next ();
						Trace.traceln (methodTrace, "key", key);
						final PPD_UI ui = (PPD_UI) uiMap.get (key);
						ui.setConstraints ();
					}
				}
				// if (uiMap != null)

				if (panel.getTabCount () > 1)	{	// the panel for the groups
					// Opens the second tab, when there is one, rather than the first.
					panel.setSelectedIndex (1);
				}
				// The frame is resized to the new panels and centred.
				mediator.getFrame ().pack ();
				((ACFrame) mediator.getFrame ()).center ();
				if (bTracing) {
					System.err.println (System.currentTimeMillis () - time);
				}
			}
			// if (result)
		}	catch (Exception exception)	{
			// Any exception, including a failed cast of a PPD tree entry, ends in a FATAL_EXIT
			// error and a false result.
			Trace.traceln (true, "exception", exception);
			exception.printStackTrace ();
			ErrorManager.showError (exception.getMessage (), ErrorManager.FATAL_EXIT);

			result = false;
		}

		Trace.traceln (true, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// readPPD

	/**
	* Reads a device (not a setting).
	* The device is read from the file <code>.hardware</code> in the folder
	* of the device below {@link PPD_Constants#DIR_DEVICE}.
	*
	* @param mediator the mediator
	* @param deviceName device name to read
	* @param warningLevel warning level
	*
	* @return true, if read is successful
	*/
	static boolean readDevice (final PPD_ReaderMediator mediator,
		final String deviceName, final int warningLevel)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".readDevice";
		Trace.methodIn (methodTrace, SN);
		Trace.traceln (methodTrace, "deviceName", deviceName);

		boolean result = true;
		final ACProperties props = new ACProperties ();
		try	{
			// Reads the .hardware file inside the device's folder below DIR_DEVICE.
			props.load (Filename.combineDirFile (
			Filename.combineDirFile (DIR_DEVICE, deviceName),
			".hardware"));
		}	catch (java.io.FileNotFoundException exception)	{
			Trace.traceln (true, "exception", exception);
			exception.printStackTrace ();
			mediator.getFrame ().setVisible (true);
			ErrorManager.showError (exception.getMessage (),
				ErrorManager.WARNING);

			result = false;
		}	catch (IOException exception)	{
			Trace.traceln (true, "exception", exception);
			exception.printStackTrace ();
			mediator.getFrame ().setVisible (true);
			ErrorManager.showError (exception.getMessage (),
			ErrorManager.FATAL_EXIT);
			result = false;
		}
		Trace.traceln (true, "props", props);

		if (result)	{
			// Stored as the baseline that isDeviceChanged compares against.
			mediator.setDevicePropsLoaded (props);
			// "@PPD" holds the PPD path that saveDevice writes into the file.
			final String ppdName = (String) props.get ("@PPD");
			Trace.traceln (true, "ppdName", ppdName);
			Trace.traceln (true, "ACFile.exists (ppdName)", ACFile.exists (ppdName));
			if (! ACFile.exists (ppdName)) {
				ErrorManager.showError (mediator.getPPD_Parameter ().
					getMessageText ("Error.FileNotFound", new Object[] {ppdName}),
					ErrorManager.WARNING);

				result = false;
			} else {	// if (! ACFile.exists (ppdName))
				mediator.setPPD_Name (ppdName);
				// readPPD rebuilds the panels, so the properties can only be applied afterwards;
				// applying them earlier would fill panels that are then replaced.
				result = readPPD (mediator, ppdName, warningLevel);

				if (result)	{
					Trace.traceln (true, "props", props);
					// Skipped when no installable options panel exists.
					if (mediator.getPanels ().panelInstallableOptions != null)	{
						mediator.getPanels ().panelInstallableOptions.
						setProperties (props);
					}
				}
				// if (result)
			}	// if (! ACFile.exists (ppdName)) ... else
		}
		// if (result)

		Trace.traceln (true, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// readDevice

	/**
	* Reads a setting of a device.
	* Settings are defined in the folder of the device below
	* {@link PPD_Constants#DIR_DEVICE}.
	*
	* @param mediator the mediator
	* @param deviceName device name to read
	* @param settingName name of the setting to load
	*
	* @return true, if read is successful
	*/
	static boolean readSetting (final PPD_ReaderMediator mediator,
		final String deviceName, final String settingName)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".readSetting";
		Trace.methodIn (methodTrace, SN);
		Trace.traceln (methodTrace, "deviceName", deviceName);
		Trace.traceln (methodTrace, "settingName", settingName);

		boolean result = true;
		final ACProperties props = new ACProperties ();
		try	{
			// DIR_DEVICE is joined by plain concatenation, here and in the save methods, so it has
			// to end with a separator; device "HP" and setting "Raw" give DIR_DEVICE +
			// "HP/Raw/.misc" with a slash separator.
			props.load (DIR_DEVICE + deviceName + File.separator +
			settingName + File.separator + ".misc");
		}	catch (FileNotFoundException exception)	{
			Trace.traceln (true, "exception", exception);
			mediator.getFrame ().setVisible (true);
			ErrorManager.showError (mediator.getPPD_Parameter ().
			getMessageText ("Error.FileNotFound", new Object[] {deviceName}),
			ErrorManager.WARNING);
			result = false;

		}	catch (IOException exception)	{
			Trace.traceln (true, "exception", exception);
			exception.printStackTrace ();
			mediator.getFrame ().setVisible (true);
			ErrorManager.showError (exception.getMessage (),
			ErrorManager.FATAL_EXIT);
			result = false;
		}	// try ... catch
		Trace.traceln (true, "props", props);

		if (result)	{
			// Baseline for isSettingChanged; the setting name in the mediator is updated along
			// with it.
			mediator.setSettingPropsLoaded (props);
			mediator.setSettingName (settingName);
			if (mediator.getPanels () != null)	{
				mediator.getPanels ().panelMisc.setProperties (props);
			}
		}
		// Runs on success and failure alike.
		mediator.getFrame ().pack ();
		((ACFrame) mediator.getFrame ()).center ();

		Trace.traceln (true, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// readSetting

	/**
	* Save a device.
	*
	* @param mediator the mediator
	* @param deviceName device name to read
	*/
	static boolean saveDevice (final PPD_ReaderMediator mediator,
		final String deviceName)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".saveDevice";
		Trace.methodIn (methodTrace, SN);
		Trace.traceln (methodTrace, "deviceName", deviceName);

		final PPD_Parameter parameter = mediator.getPPD_Parameter ();

		boolean result = true;
		String dirName = null;

		dirName = DIR_DEVICE + deviceName;

		final File dir = new File (dirName);
		// mkdir creates one level only, so DIR_DEVICE must already exist, as
		// assureCustomerPS_Device ensures; an existing folder is reused. On failure an error
		// dialog is shown and false returned before any file is written.
		if (! dir.isDirectory () && ! dir.mkdir ())	{	// create the folder
			JOptionPane.showMessageDialog (mediator.getFrame (),
				parameter.getMessageText ("DialogDeviceSaveAs.errorCreatingFile"),
				parameter.getMessageText ("DialogDeviceSaveAs.errorTitle"), JOptionPane.ERROR_MESSAGE);

			Trace.methodOut (methodTrace, SN);
			return false;
		}
		// The folder, and later the file, are opened to all users with a+rwX.
		fixPerms (dirName);
	
		final ACProperties props = new ACProperties ();

		// Built from the same panel and the same "@" keys as isDeviceChanged, so right after a
		// save the two sets compare equal.
		if (mediator.getPanels ().panelInstallableOptions != null)	{
			mediator.getPanels ().panelInstallableOptions.getProperties (props);
		}
		props.setProperty ("@PPD", mediator.getPPD_Name ());
		props.setProperty ("@Device", deviceName);
		props.setProperty ("@Version",
			mediator.getPPD_Parameter ().getVersion ());
		Trace.traceln (true, "props", props);

		final String fileName = DIR_DEVICE + deviceName + 
			File.separator + ".hardware";
		Trace.traceln (true, "fileName", fileName);

		final String header = fileName + ", hardware configuration for device " +
			deviceName;
		Trace.traceln (true, "header", header);

		try	{
			props.store (fileName, header);
			fixPerms (fileName);
			// Recorded as loaded only after the store succeeded.
			mediator.setDevicePropsLoaded (props);
		}	catch (IOException exception)	{
			Trace.traceln (true, "exception", exception);
			exception.printStackTrace ();
			ErrorManager.showError (exception.getMessage (),
				ErrorManager.FATAL_EXIT);
			result = false;
		}

		Trace.traceln (true, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// saveDevice

	/**
	* Save a setting.
	*
	* @param mediator the mediator
	* @param deviceName device name to read
	* @param settingName name of the setting to save
	*/
	static boolean saveSetting (final PPD_ReaderMediator mediator,
		final String deviceName, final String settingName)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".saveSetting";
		Trace.methodIn (methodTrace, SN);
		Trace.traceln (methodTrace, "deviceName", deviceName);

		final PPD_Parameter parameter = mediator.getPPD_Parameter ();
		boolean result = true;

		final ACProperties props = new ACProperties ();
		// Same scheme as saveDevice with "@Setting" added, matching the set isSettingChanged
		// builds.
		if (mediator.getPanels ().panelMisc != null)	{
			mediator.getPanels ().panelMisc.getProperties (props);
		}
		props.setProperty ("@PPD", mediator.getPPD_Name ());
		props.setProperty ("@Device", deviceName);
		props.setProperty ("@Setting", settingName);
		props.setProperty ("@Version",
			mediator.getPPD_Parameter ().getVersion ());
		Trace.traceln (true, "props", props);

		final String dirName = DIR_DEVICE + deviceName + File.separator +
			settingName;
		final File dir = new File (dirName);
		// Only the setting folder is created, so the device folder must already exist.
		if (! dir.isDirectory () && ! dir.mkdir ())	{	// create the folder
			JOptionPane.showMessageDialog (mediator.getFrame (),
				parameter.getMessageText ("DialogDeviceSaveAs.errorCreatingFile"),
				parameter.getMessageText ("DialogDeviceSaveAs.errorTitle"), JOptionPane.ERROR_MESSAGE);

			Trace.methodOut (methodTrace, SN);
			return false;
		}
		fixPerms (dirName);

		final String fileName = DIR_DEVICE + deviceName + File.separator +
			settingName + File.separator  + ".misc";
		Trace.traceln (true, "fileName", fileName);

		final String header = fileName + ", misc configuration for device " +
			deviceName;
		Trace.traceln (true, "header", header);

		try	{
			props.store (fileName, header);
			fixPerms (fileName);
		}	catch (IOException exception)	{
			Trace.traceln (true, "exception", exception);
			exception.printStackTrace ();
			ErrorManager.showError (exception.getMessage (),
				ErrorManager.FATAL_EXIT);

			result = false;
		}

		Trace.traceln (true, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// saveSetting

	/**
	* Save the strings the original PPD in a PostScript device file format.
	*
	* @param mediator the mediator
	* @param deviceName device name to read
	* @param settingName name of the setting to save
	*/
	static void savePostScript(final PPD_ReaderMediator mediator,
		final String deviceName, final String settingName)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".savePostScript";

		boolean hasJCL = false;
		final PPD ppd = mediator.getPPD ();
		final Map invocationMap = mediator.getInvocationMap ();
		final Map selectedValueMap = mediator.getSelectedValueMap ();

		Trace.methodIn (methodTrace, SN);

		// The OrderDependency options map section names to objects whose own options map Double
		// order values to single order dependencies; without this entry no file is written.
		PPDMapOrderDependencyMultipleObject orderDepMult =
		(PPDMapOrderDependencyMultipleObject)
		ppd.PPDTree.get ("OrderDependency");

		if (orderDepMult != null)	{
			// A copy, so names added or removed below leave the options map alone; "Prolog" is
			// added so a Prolog file is written even without order dependencies for it.
			final HashSet keySet = new HashSet (orderDepMult.options.keySet ());
			keySet.add ("Prolog");
			Trace.traceln (methodTrace, "keySet", keySet);

			// AnySetup entries are folded into DocumentSetup, either merged with an existing
			// DocumentSetup or moved under that name; in both cases no AnySetup file is written.
			if (keySet.contains ("AnySetup"))	{
				final PPDMapOrderDependencyMultipleObject anySetup =
				(PPDMapOrderDependencyMultipleObject)
				orderDepMult.options.get ("AnySetup");

				if (keySet.contains ("DocumentSetup"))	{
					final PPDMap map = new PPDMap ();
					final PPDMapOrderDependencyMultipleObject documentSetup =
					(PPDMapOrderDependencyMultipleObject)
					orderDepMult.options.get ("DocumentSetup");

					Trace.traceln (methodTrace, "anySetup", anySetup);
					Trace.traceln (methodTrace, "documentSetup", documentSetup);

					final PPDMapOrderDependencyMultipleObject anySetupMult =
					new PPDMapOrderDependencyMultipleObject (orderDepMult.line,
					orderDepMult.isIncluded, orderDepMult.mainKeyword, new TreeMap (new StringComparator ()));

					// anySetup takes documentSetup's main keyword before both are wrapped under
					// the key "DocumentSetup".
					anySetup.mainKeyword = documentSetup.mainKeyword;

					// The copy is taken while anySetupMult is still empty, so one wrapper ends up
					// holding anySetup and the other documentSetup.
					PPDMapOrderDependencyMultipleObject documentSetupMult =
					(PPDMapOrderDependencyMultipleObject) anySetupMult.copy ();

					anySetupMult.options.put ("DocumentSetup",
					anySetup);
					Trace.traceln (methodTrace, "anySetupMult", anySetupMult);
					documentSetupMult.options.put ("DocumentSetup",
					documentSetup);
					map.put ("OrderDependency", anySetupMult);

					try	{
						// After the merge the result is read back from map under
						// "OrderDependency", and its DocumentSetup section replaces the one in
						// orderDepMult.
						documentSetupMult.merge (map, ppd.getMediator ());
						Trace.traceln (methodTrace, "map", map);
						documentSetupMult =
						(PPDMapOrderDependencyMultipleObject)
						map.get ("OrderDependency");
						Trace.traceln (methodTrace, "documentSetupMult", documentSetupMult);
						orderDepMult.options.put ("DocumentSetup",
						documentSetupMult.options.get ("DocumentSetup"));
						Trace.traceln (methodTrace, "orderDepMult", orderDepMult);
					}	catch (PPDException pe)	{
						Trace.traceln (methodTrace, pe.toString ());
						pe.printStackTrace ();
						ErrorManager.showError (pe.getMessage (),
						ErrorManager.FATAL_EXIT);
					}
				}	// if (keySet.contains ("DocumentSetup"))
				else	{
					// Moved under the DocumentSetup name so its file is written.
					orderDepMult.options.put ("DocumentSetup", anySetup);
					keySet.add ("DocumentSetup");
				}
				// if (keySet.contains ("DocumentSetup")) else

				orderDepMult.options.remove ("AnySetup");
				Trace.traceln (methodTrace, "orderDepMult", orderDepMult);
				keySet.remove ("AnySetup");
			}
			// if (keySet.contains ("AnySetup"))

			Trace.traceln (methodTrace, "keySet", keySet);
			Iterator itReal;
			String fileName;
			Double real;
			PPDMapOrderDependencyMultipleObject realDep;
			PPDMapOrderDependencyObject orderDep;
			for (final Iterator itSections = keySet.iterator ();
			itSections.hasNext ();)
			// for (final Iterator itSections = keySet.iterator ();
			{
				final String section = (String) itSections.next ();
				Trace.traceln (methodTrace, "section", section);
				try	{
					// Each section is written to a file of that name in the setting folder;
					// FileWriter replaces any earlier file.
					fileName = DIR_DEVICE + deviceName +
					File.separator + settingName +	File.separator +
					section;

					final FileWriter fw = new FileWriter (fileName);
					final BufferedWriter bw = new BufferedWriter (fw);

					// JCLSetup is framed by the PPD's JCLBegin and JCLToPSInterpreter strings, and
					// any JCL section leads to a JCLEnd file after the loop.
					final boolean isJCL = section.equals ("JCLSetup");
					hasJCL |= isJCL;

					if (isJCL)	{
						final PPDMapTupleQuotedObject jclBegin =
						(PPDMapTupleQuotedObject) ppd.PPDTree.get ("JCLBegin");
						Trace.traceln (methodTrace, "jclBegin", jclBegin);
						bw.write (jclBegin.quotedValue);
					}
					// if (isJCL)

					if (section.equals ("Prolog"))	{
						final String frFileName =
						ArtCom.getBitslibPath () + FILENAME_PROCSET;
						final FileReader fr = new FileReader (frFileName);
						Trace.traceln (methodTrace, frFileName);
						final BufferedReader br = new BufferedReader (fr);
						while (br.ready ())	{
							bw.write (br.read ());
						}
						// while (br.ready ())
						br.close ();
						fr.close ();
						fixPerms (frFileName);
					}
					// if (section.equals ("Prolog"))

					realDep = (PPDMapOrderDependencyMultipleObject)
					orderDepMult.options.get (section);
					// Null for a section without order dependencies, such as an added Prolog with
					// none; the file then holds only what was written above.
					if (realDep != null)	{
						Trace.traceln (methodTrace, "realDep.options.keySet ()",
						realDep.options.keySet ());
						for (itReal = realDep.options.keySet ().iterator ();
						itReal.hasNext ();)	{
						// for (itReal = realDep.options.keySet ().iterator ();
							real = (Double) itReal.next ();
							Trace.traceln (methodTrace, "real", real);
							orderDep = (PPDMapOrderDependencyObject)
							realDep.options.get (real);
							Trace.traceln (methodTrace, "orderDep", orderDep);
							// Only keywords with an entry in the invocation map are written;
							// others are skipped.
							if (invocationMap.containsKey (orderDep.mainKeyword_2))	{
								final PPD_UI_GetInvocation invocation =
								(PPD_UI_GetInvocation) invocationMap.get (orderDep.
								mainKeyword_2);

								// Outside JCL each invocation is wrapped in
								// beginfeature/endfeature with a DSC comment naming the keyword
								// and its selected values; keyword PageSize with A4 selected gives
								// "%%BeginFeature: *PageSize A4".
								if (! isJCL)	{
									bw.write ("beginfeature {");
									bw.newLine ();
									bw.write ("%%BeginFeature: *" + orderDep.mainKeyword_2);
									if (selectedValueMap.containsKey (orderDep.
									mainKeyword_2))	{
										final PPD_UI_GetSelectedValue selectedValue =
										(PPD_UI_GetSelectedValue) selectedValueMap.get (orderDep.
										mainKeyword_2);
										final Object[] selected = selectedValue.getSelectedValue ();
										Trace.traceln (methodTrace, "selected", selected);
										if (selected != null)	{
											for (int i = 0; i < selected.length; i++)	{
												bw.write (" " + (String) selected[i]);
											}
										}
										// if (selected != null)
									}
									bw.newLine ();
								}

								// JCL invocations are written bare, without the feature wrapper.
								bw.write (invocation.getInvocation ());
								if (! isJCL)	{
									bw.newLine ();
									bw.write ("%%EndFeature");
									bw.newLine ();
									bw.write ("} endfeature");
									bw.newLine ();
								}
							}
						}
						// for (itReal = realDep.options.keySet ().iterator ();
					}
					// if (realDep != null)

					if (isJCL)	{
						final PPDMapTupleQuotedObject jclToPS =
						(PPDMapTupleQuotedObject) ppd.PPDTree.get ("JCLToPSInterpreter");
						Trace.traceln (methodTrace, "jclToPS", jclToPS);
						bw.write (jclToPS.quotedValue);
					}
					// if (isJCL)

					bw.flush ();
					fw.close ();
					fixPerms (fileName);
				}	catch (IOException ioe)	{
					Trace.traceln (methodTrace, ioe.toString ());
					ioe.printStackTrace ();
					ErrorManager.showError (ioe.getMessage (),
					ErrorManager.FATAL_EXIT);
				}
			}
			// for (final Iterator itSections = keySet.iterator ();

			if (hasJCL)	{
				Trace.traceln (methodTrace, "section", "endJob");
				try	{
					fileName = DIR_DEVICE + deviceName + File.separator +
					settingName + File.separator + "JCLEnd";

					final FileWriter fw = new FileWriter (fileName);
					final BufferedWriter bw = new BufferedWriter (fw);

					final PPDMapTupleQuotedObject jclEnd =
					(PPDMapTupleQuotedObject) ppd.PPDTree.get ("JCLEnd");
					Trace.traceln (methodTrace, "jclEnd", jclEnd);
					bw.write (jclEnd.quotedValue);
					bw.newLine ();

					bw.flush ();
					fw.close ();
					fixPerms (fileName);
				}	catch (IOException ioe)	{
					Trace.traceln (methodTrace, ioe.toString ());
					ioe.printStackTrace ();
					ErrorManager.showError (ioe.getMessage (),
					ErrorManager.FATAL_EXIT);
				}
			}	// if (hasJCL)
		}	// if (orderDepMult != null)

		Trace.methodOut (methodTrace, SN);
	}	// savePostScript

	/**
	* Define a device as the default device.
	*
	* @param deviceName name of the device to be set as default
	*/
	static boolean makeStandardDevice(final String deviceName)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".makeStandardDevice";
		Trace.methodIn (methodTrace, SN);

		boolean result = true;

		// An existing link is deleted first, since Files.createSymbolicLink fails when the path
		// already exists.
		final String linkName = DIR_DEVICE + "Standard";
		if (ACFile.exists (linkName))	{
			Trace.traceln (methodTrace, "delete", linkName);
			result = deleteFile (linkName);
		}
		// if (ACFile.exists (DIR_DEVICE + "Standard"))

		if (result)	{
			Trace.traceln (methodTrace, "link", deviceName);
			// The target is the bare device name, a relative path resolved against the link's
			// folder, so the link points at the sibling device folder.
			result &= createSymbolicLink (deviceName, linkName);
		}
		// if (result)

		Trace.traceln (methodTrace, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// makeStandardDevice

	/**
	* Define a setting as the default setting of a specific device.
	*
	* @param deviceName name of the device the setting to be set as default
	* @param settingName name of the setting to be set as default
	*/
	static boolean makeStandardSetting(final String deviceName,
		final String settingName)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".makeStandardSetting";
		Trace.methodIn (methodTrace, SN);

		boolean result = true;

		final String linkName = DIR_DEVICE + deviceName + File.separator +
			"Standard";
		if (ACFile.exists (DIR_DEVICE + deviceName +
			ACFile.separator + "Standard"))	{
			Trace.traceln (methodTrace, "delete", linkName);
			// Unlike makeStandardDevice, creating the link is tried even if deleting failed;
			// result is true only if both steps succeed.
			result &= deleteFile (linkName);
		}
		// if (ACFile.exists (DIR_DEVICE +

		Trace.traceln (methodTrace, "link", settingName);
		// Relative target, resolved inside the device folder, so it names a setting folder next to
		// the link.
		result &= createSymbolicLink (settingName, linkName);

		Trace.traceln (methodTrace, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// makeStandardSetting

	/**
	* Deletes a file or symbolic link (not its target).
	*
	* @param fileName pathname of the file or link
	*
	* @return true, if deleted
	*/
	private static boolean deleteFile (final String fileName)
	{
		try	{
			// Files.delete removes a symbolic link itself, not its target; any failure, including
			// a missing file, gives false.
			Files.delete (Paths.get (fileName));
			return true;
		}	catch (Exception exception)	{
			Trace.traceln (true, "exception", exception);
			return false;
		}
	}	// deleteFile

	/**
	* Creates a symbolic link.
	*
	* @param target the target the link points to
	* @param linkName pathname of the link
	*
	* @return true, if created
	*/
	private static boolean createSymbolicLink (final String target,
		final String linkName)
	{
		try	{
			// Any exception, such as an existing path or a file system without links, gives false.
			Files.createSymbolicLink (Paths.get (linkName), Paths.get (target));
			return true;
		}	catch (Exception exception)	{
			Trace.traceln (true, "exception", exception);
			return false;
		}
	}	// createSymbolicLink

	/**
	* Check, if device is changed
	*
	* @param mediator the mediator
	*
	* @return <code>true</code>, if device is changed
	*/
	static boolean  isDeviceChanged (final PPD_ReaderMediator mediator)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".isDeviceChanged";
		Trace.methodIn (methodTrace, SN);

		boolean result;

		// With nothing loaded there is nothing to compare, so the device counts as unchanged.
		if (mediator.getDevicePropsLoaded () == null)	{		// no device, no setting loaded
			result = false;
		} else {	// if (mediator.getDevicePropsLoaded () == null)
			// Rebuilds the set saveDevice would write and compares it whole; any changed panel
			// value, or a different PPD, device name or version, makes the result true.
			final ACProperties props = new ACProperties ();
			if (mediator.getPanels ().panelInstallableOptions != null)	{
				mediator.getPanels ().panelInstallableOptions.getProperties (props);
			}
			props.setProperty ("@PPD", mediator.getPPD_Name ());
			props.setProperty ("@Device", mediator.getDeviceName ());
			props.setProperty ("@Version",
				mediator.getPPD_Parameter ().getVersion ());
			Trace.traceln (methodTrace, "props", props);
			Trace.traceln (methodTrace, "mediator.getDevicePropsLoaded ()",
				mediator.getDevicePropsLoaded ());
			result = ! props.equals (mediator.getDevicePropsLoaded ());
		}	// if (mediator.getDevicePropsLoaded () != null) else

		Trace.traceln (methodTrace, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// isDeviceChanged

	/**
	* Check, if setting is changed
	*
	* @param mediator the mediator
	*
	* @return <code>true</code>, if setting is changed
	*/
	static boolean  isSettingChanged (final PPD_ReaderMediator mediator)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".isSettingChanged";
		Trace.methodIn (methodTrace, SN);

		boolean result;

		if (mediator.getSettingPropsLoaded () == null)	{		// no device, no setting loaded
			result = false;
		} else {	// if (mediator.getSettingPropsLoaded () == null)
			// Same comparison using the misc panel and the "@Setting" key.
			final ACProperties props = new ACProperties ();
			if (mediator.getPanels ().panelMisc != null)	{
				mediator.getPanels ().panelMisc.getProperties (props);
			}
			props.setProperty ("@PPD", mediator.getPPD_Name ());
			props.setProperty ("@Device", mediator.getDeviceName ());
			props.setProperty ("@Setting", mediator.getSettingName ());
			props.setProperty ("@Version",
				mediator.getPPD_Parameter ().getVersion ());
			result = ! props.equals (mediator.getSettingPropsLoaded ());
		}	// if (mediator.getSettingPropsLoaded () == null) else

		Trace.traceln (methodTrace, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// isSettingChanged

	/**
	* Add a proof line to the file {@link PPD_ReaderConstants#FILENAME_AUTOPROOF_CONF}.
	*
	* @param options more options for lpr command (constant PROOF_COMMAND of this class)
	* @param deviceName the name of device (-> spooler name)
	*/
	static boolean saveAutoproof (final String options, final String deviceName)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".saveAutoproof";
		Trace.methodIn (methodTrace, SN);

		FileWriter fw;
		PrintWriter pw;

		// Nothing is appended if the backup fails.
		boolean result = makeBackup (FILENAME_AUTOPROOF_CONF);

		if (result)	{
			try	{
				// Append mode keeps earlier lines; each call adds a comment line with the current
				// time, then the proof line.
				fw = new FileWriter (FILENAME_AUTOPROOF_CONF,
					/* append */ true);
				pw = new PrintWriter (new BufferedWriter (fw));

				pw.println ("# The following line was created by PPDReader " +
					"v2.04.2 on " + new Date ());

				// create and add line to file
				String line = PROOF_COMMAND;
				if (options != null)	{
					line += options;
				}
				line += PROOF_DELIM + deviceName + PROOF_TAIL;

				Trace.traceln (methodTrace, "line", line);
				// PrintWriter methods do not throw IOException, so the catch below covers only
				// opening the file.
				pw.println (line);
				pw.flush ();
				pw.close ();
			}	catch (IOException exception)	{
				Trace.traceln (methodTrace, "exception", exception);
				exception.printStackTrace ();
				ErrorManager.showError (exception.getMessage (),
				ErrorManager.WARNING);

				result = false;
			}
		}
		// if (result)

		Trace.traceln (true, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// saveAutoproof

	/**
	* Appends a line with the PPDFilter chain of a device and setting to the
	* configuration file {@link PPD_ReaderConstants#FILENAME_DEVICES_CONF}.
	* A backup of the file is made before.
	*
	* @param mediator the mediator
	* @param deviceType the type (read in the PostScript device file)
	* @param hostName the spooler field, may be empty
	* @param deviceName a name to identify the device here
	* @param settingName a name to identify the setting
	* @param lprOptions more options for LPR command (e.g. "-#5"), can be <code>null</code>
	* @param psOptions more options for processing the PostScript file (e.g. "redline=20%")
	* @param printWidth print width, <code>Double.MAX_VALUE</code> if not set
	* @param printHeight print height, <code>Double.MAX_VALUE</code> if not set
	* @param printLines print lines, <code>Double.MAX_VALUE</code> if not set
	* @param iccName print options: name of ICC profile
	* @param gradationName print options: name of the gradation
	*/
	static boolean saveDevicesArtCom (final PPD_ReaderMediator mediator,
		final String deviceType, final String hostName,
		final String deviceName, final String settingName,
		final String lprOptions, final String psOptions,
		final double printWidth, final double printHeight, final double printLines,
		final String iccName, final String gradationName)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".saveAutoproof";
		Trace.methodIn (methodTrace, SN);

		Trace.traceln (methodTrace, "deviceType", deviceType);
		Trace.traceln (methodTrace, "hostName", hostName);
		Trace.traceln (methodTrace, "deviceName", deviceName);
		Trace.traceln (methodTrace, "settingName", settingName);
		Trace.traceln (methodTrace, "lprOptions", lprOptions);
		Trace.traceln (methodTrace, "printWidth", printWidth);
		Trace.traceln (methodTrace, "printHeight", printHeight);
		Trace.traceln (methodTrace, "printLines", printLines);
		Trace.traceln (methodTrace, "iccName", iccName);
		Trace.traceln (methodTrace, "gradationName", gradationName);

		FileWriter fw;
		PrintWriter pw;

		// Nothing is appended if the backup fails.
		boolean result = makeBackup (FILENAME_DEVICES_CONF);

		if (result)	{
			try	{
				fw = new FileWriter (FILENAME_DEVICES_CONF, /* append */ true);
				pw = new PrintWriter (new BufferedWriter (fw));

				pw.println ("# The following line was created by PPDReader " +
					"v2.04.2 on " + new Date ());

				// create and add line to file
				String line = deviceType + PROOF_DELIM;

				// A null or empty host leaves the field between the two delimiters empty.
				if (hostName != null && ! hostName.equals (""))	{
					line += hostName;
				}
				line += PROOF_DELIM + 
					SYMBOL_PIPE +										// a pipe
					PPDFILTER_NAME + " " +								// PPDFilter
					PPDFILTER_NAME_DEVICE_OPTION + deviceName + " " +	// e.g. --device=HP2500C_UserSW
					PPDFILTER_NAME_SETTING_OPTION + settingName +		// e.g. --setting=Raw
					SYMBOL_PIPE +										// a pipe
					LPR_NAME; 											// lpr

				if (lprOptions != null && ! lprOptions.equals (""))	{
					line += lprOptions;
				}
				line += PROOF_DELIM;
				line += "ps";
				line += getResolutionDPI (mediator);
				line += psOptions;
				// Print arguments follow a space only if at least one is set: sizes in brackets,
				// empty where unset (width 210 alone gives " [210.0,,]"), then names in braces.
				if (printWidth < Double.MAX_VALUE ||
					printHeight < Double.MAX_VALUE ||
					printLines < Double.MAX_VALUE ||
					(iccName != null && ! iccName.equals ("")) ||
					(gradationName != null && ! gradationName.equals (""))
					)	{
					line += " ";	// separates the print arguments
					if (printWidth < Double.MAX_VALUE ||
						printHeight < Double.MAX_VALUE ||
						printLines < Double.MAX_VALUE
						)	{	// square brackets
						line += "[";
						if (printWidth < Double.MAX_VALUE)	{
							line += Double.toString (printWidth);
						}
						line += ",";
						if (printHeight < Double.MAX_VALUE)	{
							line += Double.toString (printHeight);
						}
						line += ",";
						if (printLines < Double.MAX_VALUE)	{
							line += Double.toString (printLines);
						}
						line += "]";
					}	// [printWidth, printHeight, printLines]

					// Both names go through ACString.escapeChars with the delimiter characters
					// :{}[], and a backslash, then are joined by a comma inside the braces.
					if ((iccName != null && ! iccName.equals ("")) ||
						(gradationName != null && ! gradationName.equals ("")))	{
						// curly brackets
						line += "{" + ACString.escapeChars (iccName, ":{}[],", "\\") +
							"," + ACString.escapeChars (gradationName, ":{}[],", "\\") +
							"}";
					}	// {iccName, gradationName}
				}
				// The line ends with ":device/setting".
				line += PROOF_DELIM + deviceName + "/" + settingName;	// :DeviceName/SettingName

				Trace.traceln (methodTrace, "line", line);
				pw.println (line);
				pw.flush ();
				pw.close ();
			}	catch (IOException exception)	{
				Trace.traceln (methodTrace, "exception", exception);
				exception.printStackTrace ();
				ErrorManager.showError (exception.getMessage (),
				ErrorManager.WARNING);

				result = false;
			}
		}
		// if (result)

		Trace.traceln (methodTrace, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// saveDevicesArtCom 

	/**
	* A backup file is made in the same folder, the original file is.
	* E.g. if the original <code>fileName</code> is <code>autoproof.conf</code>
	* then a copy <code>autoproof.conf.20090629T165848775.2125486659</code> is made.
	* The copy is made with <code>cp -p</code>; a file that does not exist yet is not copied.
	*
	* @param fileName the file to copy
	*/
	static boolean makeBackup (final String fileName)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".makeBackup";
		Trace.methodIn (methodTrace, SN);

		boolean result = true;

		// get a unique new file name
		final SimpleDateFormat iso =
		new SimpleDateFormat ("yyyyMMdd'T'HHmmssSSS");
		final Date jetzt = new Date ();
		// a random number in addition to the time stamp
		final Random zufall = new Random ();
		// Time stamp to the millisecond plus a random int, which may be negative, so names from
		// the same millisecond differ unless the random numbers collide.
		final String newFilename = fileName + "." + iso.format (jetzt) +
		"." + zufall.nextInt ();
		Trace.traceln (methodTrace, "newFilename", newFilename);

		// Runs cp -p, which also keeps mode and times, through ACSystem.executeSystemCommand; its
		// return value becomes the result.
		String cmd = "cp -p " + fileName + " " + newFilename;
		Trace.traceln (methodTrace, "cmd", cmd);
		// a file that does not exist yet needs no backup
		result = ! new File (fileName).exists () || ACSystem.executeSystemCommand (cmd);

		Trace.traceln (methodTrace, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// makeBackup

	/**
	* Update the header of the main window.
	*
	* @param mediator the mediator, mediator.getDeviceName (), mediator.getSettingName
	*        (), mediator.getPPD_Name () and mediator.getPPD_Parameter () must
	*        be requestable
	*/
	static void updateHeader (final PPD_ReaderMediator mediator)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".updateHeader";
		Trace.methodIn (methodTrace, SN);

		final StringBuffer st = new StringBuffer (64);

		st.append (mediator.getPPD_Parameter ().getMessageText (
		"PPD_Reader.Title"));
		st.append (": ");

		if (mediator.getDeviceName () != null)	{
			st.append (mediator.getDeviceName ());
		}
		st.append (" ");

		// Title "T", device "HP", setting "Raw" and a PPD give "T: HP Raw (" + Filename.getName of
		// the PPD path + ")"; with neither setting nor PPD the title ends after "HP ".
		if (mediator.getSettingName () != null ||
		mediator.getPPD_Name () != null)	{
			if (mediator.getSettingName () != null)	{
				st.append (mediator.getSettingName ());
			}
			st.append (" (");

			if (mediator.getPPD_Name () != null)	{
				st.append (Filename.getName (mediator.getPPD_Name ()));
			}
			st.append (")");
		}
		Trace.traceln (methodTrace, "st", st);

		mediator.getFrame ().setTitle (st.toString ());
		Trace.methodOut (methodTrace, SN);
	}	// updateHeader

	/**
	* Set the state of the GUI.
	*
	* @param mediator the mediator, mediator.getPanels ().panelInstallableOptions
	*        .setEnabled and mediator.getPanels ().panelMisc.setEnabled must be
	*        requestable
	* @param state new state of the GUI (0: device, 1: setting,
	*        2: device and setting)
	*/
	static void setStateGUI (final PPD_ReaderMediator mediator, final int state)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".setStateGUI";
		Trace.methodIn (methodTrace, SN);
		Trace.traceln (methodTrace, "state", state);

		// State 0 enables only the installable options panel, 1 only the misc panel, 2 both; any
		// other value disables both, and a missing panel is skipped.
		if (mediator.getPanels ().panelInstallableOptions != null)	{
			mediator.getPanels ().panelInstallableOptions.setEnabled (
				state == 0 ||
				state == 2
			);
		}
		if (mediator.getPanels ().panelMisc != null)	{
			mediator.getPanels ().panelMisc.setEnabled (
				state == 1 ||
				state == 2
			);
		}

		Trace.methodOut (methodTrace, SN);
	}	// setStateGUI

	/**
	* Make sure that the folders DIR_DEVICE and DIR_PPD exist.
	*
	* @return true, if these folders exist
	*/
	static boolean assureCustomerPS_Device ()
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".assureCustomerPS_Device";
		Trace.methodIn (methodTrace, SN);

		boolean result = true;

		File f = new File (DIR_DEVICE);
		if (! f.exists ())	{
			// mkdirs also creates missing parents; a folder that already exists counts as success.
			result = f.mkdirs ();
		}
		// Permissions are set even when creating the folder failed.
		fixPerms (DIR_DEVICE);

		f = new File (DIR_PPD);
		if (! f.exists ())	{
			result &= f.mkdirs ();
		}
		fixPerms (DIR_PPD);

		Trace.traceln (true, "result", result);
		Trace.methodOut (methodTrace, SN);

		return result;
	}	// assureCustomerPS_Device

	/**
	* Returns the path of the device, that links to the standard path (there
	* the canonical path of a link is returned).<br>
	*
	* @see MenuStatic#getStandardSettingExpanded (String)
	*
	* @return the path of the standard device.
	*/
	static String getStandardDeviceExpanded ()
	{
		String result = null;

		try	{
			final File file = new File (DIR_DEVICE, "Standard");
			// getCanonicalPath resolves the "Standard" link, so the last path name is the device
			// folder it points at; on IOException an error is shown and null returned.
			result = Filename.getName (file.getCanonicalPath ());
		}	catch (IOException exception)	{
			Trace.traceln (true, "exception", exception);
			exception.printStackTrace ();
			ErrorManager.showError (exception.getMessage (),
			ErrorManager.FATAL_EXIT);
		}

		return result;
	}	// getStandardDeviceExpanded 

	/**
	* Makes a file or directory readable and writable for all (a+rwX).
	*
	* @param fileName pathname of the file or directory
	**/
	static void fixPerms (final String fileName)
	{
		// In chmod's symbolic mode, X adds execute only to directories and to files already
		// executable for someone, so folders become enterable by all without making plain files
		// executable.
		ACFile.chmod (fileName, "a+rwX");
	}	// fixPerms

	/**
	* Returns the path of the setting, that links to the standard path (there
	* the canonical path of a link is returned).<br>
	* The standard device is requested before, see {@link
	* MenuStatic#getStandardDeviceExpanded}.
	*
	* @see MenuStatic#getStandardDeviceExpanded
	*
	* @param deviceName name of the device, don't call with "Standard"
	* @return the path of the standard device.
	*/
	static String getStandardSettingExpanded (final String deviceName)
	{
		String result = null;

		try	{
			// Same resolution as for the device, with the "Standard" link inside the device
			// folder.
			final File file = new File (DIR_DEVICE + deviceName,
			"Standard");
			result = Filename.getName (file.getCanonicalPath ());
		}	catch (IOException exception)	{
			Trace.traceln (true, "exception", exception);
			exception.printStackTrace ();
			ErrorManager.showError (exception.getMessage (),
			ErrorManager.FATAL_EXIT);
		}

		return result;
	}	// getStandardSettingExpanded 

	/**
	* Returns the (real) name of the setting that is the standard setting of
	* the device in the mediator.<br>
	* The standard setting is requested with {@link
	* MenuStatic#getStandardSettingExpanded}.
	*
	*
	* @param mediator the mediator; mediator.getDeviceName () must
	*        be requestable
	*
	* @return the (real) name of the standard setting
	*/
	static String getStandardSettingRealname (final PPD_ReaderMediator mediator)
	{
		// Resolves the "Standard" link of the mediator's current device.
		return getStandardSettingExpanded( mediator.getDeviceName ());
	}	// getStandardSettingRealname

	/**
	* Check, if a device is standard device (via symbolic link).
	*
	* @param deviceName to check
	*
	* @return true, if deviceName is standard device
	*/
	static boolean isStandardDevice (final String deviceName)
	{
		// A null result from the lookup makes this false, since equals(null) is false.
		return deviceName.equals (getStandardDeviceExpanded ());
	}	// isStandardDevice

	/**
	* Check, if a setting is standard setting (via symbolic link).
	*
	* @param deviceName to check 
	* @param settingName to check 
	*
	* @return true, if settingName is standard setting
	*/
	static boolean isStandardSetting (final String deviceName, final String settingName)
	{
		return settingName.equals (getStandardSettingExpanded (deviceName));
	}	// isStandardSetting

	/**
	* Returns the name of the standard device (via symbolic link).
	*
	* @param deviceName name of the device, to be checked 
	*
	* @return name of the standard device
	*/
	static String getDeviceExpanded (final String deviceName)
	{
		// Only the literal name "Standard" is resolved; "HP" comes back unchanged.
		return deviceName.equals ("Standard") ?
		getStandardDeviceExpanded () : deviceName;
	}	// getDeviceExpanded

	/**
	* Returns the name of the standard setting (via symbolic link).
	*
	* @param deviceName name of the device 
	* @param settingName name of setting 
	*
	* @return name of the standard setting
	*/
	static String getSettingExpanded (final String deviceName, final String settingName)
	{
		// Only the literal setting name "Standard" is resolved through the device's link.
		return settingName.equals ("Standard") ?
		getStandardSettingExpanded (deviceName) : settingName;
	}	// getSettingExpanded

	/**
	* Returns the resolution, that the user selected, if one is selected or the default is
	* selected.
	*
	* @param mediator the mediator
	*
	* @return "-600" for the selection "600dpi"
	*/
	static String getResolutionDPI (final PPD_ReaderMediator mediator)
	{
		final boolean methodTrace = classTrace && true;
		final String SN = CLASS_NAME + ".getResolutionDPI";
		Trace.methodIn (methodTrace, SN);

		String result = "";

		// Sources in order: the choice in the Resolution UI, then SetResolution, then the PPD's
		// DefaultResolution; each later source is tried only while result is still empty.
		if (mediator.getUiMap ().containsKey ("Resolution"))	{
			final PPD_UI ui = (PPD_UI)
			mediator.getUiMap ().get ("Resolution");

			final Object[] selected = ui.getSelectedValue ();
			Trace.traceln (methodTrace, "selected", selected);
			if (selected != null)	{
				result = (String) selected[0];
			}
			// if (selected != null)
		}
		// if (mediator.getUiMap ().containsKey ("Resolution"))

		Trace.traceln (methodTrace, "result", result);

		if (result.equals ("") && 
			mediator.getUiMap ().containsKey (
			"SetResolution"))
		{
			final PPD_UI ui = (PPD_UI)
			mediator.getUiMap ().get ("SetResolution");

			final Object[] selected = ui.getSelectedValue ();
			Trace.traceln (methodTrace, "selected", selected);
			if (selected != null)	{
				result = (String) selected [0];
			}
			// if (selected != null)
		}
		// if (result.equals ("") && mediator.getUiMap ().containsKey ("SetResolution"))

		Trace.traceln (methodTrace, "result", result);
		if (result.equals ("") && 
			mediator.getPPD ().PPDTree.containsKey (
			"DefaultResolution"))
		{
			final PPD_OptionKeywordInterface option =
			(PPD_OptionKeywordInterface)
			mediator.getPPD ().PPDTree.get ("DefaultResolution");
			result = option.getOptionKeyword ().value;
		}
		// if (result.equals ("") && ... containsKey ("DefaultResolution"))

		Trace.traceln (methodTrace, "result", result);
		if (! result.equals (""))	{
			// "Unknown" counts as no resolution and yields an empty string.
			if (result.equals ("Unknown"))	{
				result = "";
			}	else	{
				// get resolution in dpi
				int i = result.indexOf ('x');
				if (i > -1)	{
					result = result.substring (0, i);
				}
				i = result.indexOf ("dpi");
				if (i > -1)	{
					result = result.substring (0, i);
				}
				result = "-" + result;
			}
			// if (result.equals ("Unknown")) else
		}
		// if (! result.equals (""))

		Trace.methodOut (methodTrace, SN);
		Trace.traceln (methodTrace, "result", result);

		return result;
	}	// getResolutionDPI
}
