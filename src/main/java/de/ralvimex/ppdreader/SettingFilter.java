package de.ralvimex.ppdreader;

import de.ralvimex.std.io.DirectoryFilenameFilter;

import java.io.File;

/**
 *	Dateinamenfilter, der optional die Standard-Einstellung ausblendet.
 */

class SettingFilter extends DirectoryFilenameFilter
{
	private static String rcsID = "$Id: SettingFilter.java,v 1.5 2000-01-20 14:11:05 dev3 Exp $";

	private final boolean showStandardSetting;
	private final String standardSetting;

	/**
	 *	Standard-Konstruktor.
	 *
	 */
	public SettingFilter ()
	{
		standardSetting = "";
		showStandardSetting = true;
	}

	/**
	 * Oeffentlicher Konstruktor fuer den Namen der Standard-Einstellung und
	 * das Flag, ob die Standard-Einstellung angezeigt werden darf.
	 *
	 */
	public SettingFilter (String standardSetting, boolean showStandardSetting)
	{
		this.standardSetting = standardSetting;
		this.showStandardSetting = showStandardSetting;
	}

	/**
	 * Akzeptiert, was der Filter der Oberklasse akzeptiert; ist das Flag
	 * <code>showStandardSetting</code> nicht gesetzt, wird die
	 * Standard-Einstellung ausgeschlossen.
	 *
	 * @param	dir Vaterdirectory.
	 * @param	name Name des aktuell zu untersuchenden Dateinamens.
	 * @return	<tt>true</tt>, wenn <tt>name</tt> in <tt>dir</tt> akzeptiert wird. */
	public boolean accept (File dir, String name)
	{
		boolean result = false;

		new File (dir, name);

		result = super.accept (dir, name);

		// Only an exact, case-sensitive match with the standard setting is hidden. Everything else
		// keeps the superclass result.
		if (!showStandardSetting)
			result = result & !name.equals (standardSetting);

		return result;
	}

}
