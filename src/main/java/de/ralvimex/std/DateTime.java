package de.ralvimex.std;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time format, you can define your own format
 * e.g. "E d. MMM yyyy" >> "Thu 5. Oct 2000".
 * If you like to use 24 Hours and 2 digits for day you can 
 * use "HH:mm:ss" >> "14:35:49"
 * 12 Hours and AM/PM take "hh:mm:ss a" >> "02:35:49 PM"
 */
public abstract class DateTime {
	
	// CVS entry	
	private static final String rcsID = "$Id: DateTime.java,v 1.4 2010-12-07 16:37:33 jdoe Exp $";
	/**
	 * Built once at class load with ArtCom.getLocale(), which initializes ArtCom first; later
	 * locale changes do not affect them.
	 */
	private static final DateFormat standardDateFormat = new SimpleDateFormat("E d. MMM yyyy", ArtCom.getLocale());
	private static final DateFormat standardTimeFormat = new SimpleDateFormat("HH:mm:ss", ArtCom.getLocale());
	private static DateFormat dateFormat;
	private static DateFormat timeFormat;
	
	static {
		// Runs after the standard formats above are created, so the defaults are never null.
		resetDateFormat();
		resetTimeFormat();
	}
	public static void setDateFormat(DateFormat df) {
		dateFormat = df;
	}
	public static void setTimeFormat(DateFormat tf) {
		timeFormat = tf;
	}
	
	public static DateFormat getDateFormat() {
		return dateFormat;
	}
	
	public static DateFormat getTimeFormat() {
		return timeFormat;
	}
	/**
	 * Restores the shared locale-based default; setDateFormat replaces it for all callers.
	 */
	public static void resetDateFormat() {
		dateFormat = standardDateFormat;
	}
	public static void resetTimeFormat() {
		timeFormat = standardTimeFormat;
	}
	/**
	 * If the time zone is MET with a raw offset of 12600000 ms,
	 * the raw offset is set to one hour.
	 */
	private static DateFormat fixMET(DateFormat df) {
		// 12600000 ms is 3.5 hours; it is replaced by one hour, 3600000 ms.
		if (df.getTimeZone().getID().equals("MET") && df.getTimeZone().getRawOffset()==12600000) {
			df.getTimeZone().setRawOffset(3600 * 1000);
		}
		return df;
	}
	/**
	 * Return the current date formatted with df
	 */
	public static String getDate(DateFormat df) {
		return fixMET(df).format(new Date());
	}
	/**
	 * Return the current time formatted with tf
	 */
	public static String getTime(DateFormat tf) {
		return fixMET(tf).format(new Date());
	}
	
	/**
	 * Return date using the dateformat
	 */
	public static String getDate() {
		return getDate(dateFormat);
	}
	/**
	 * Return time using the timeformat
	 */
	public static String getTime() {
		return getTime(timeFormat);
	}
}
