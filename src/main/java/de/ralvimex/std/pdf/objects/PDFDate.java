package de.ralvimex.std.pdf.objects;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.xmlgraphics.util.DateFormatUtil;

/**
 * This class can parse and convert PDF date strings to java Date instances
 */
public class PDFDate extends PDFString {

    private static final String DATE_PREFIX = "D:";

    /**
     * create a date from an string
     *
     * @param d the string date
     */
    public PDFDate(String d) {
        super(d);
    }

    /**
     * create a date from an string object
     *
     * @param d the string date
     */
    public PDFDate(PDFString d) {
        super(d);
    }

    /**
     * create a date object with the current date and time
     */
    public PDFDate() {
        // Uses DateFormatUtil in the default time zone, not createCurrentDate.
        super(DateFormatUtil.formatPDFDate(new Date(), TimeZone.getDefault()));
    }

    /**
     * static method to generate the date string
     *
     * @return the new date string
     */
    private static String createCurrentDate() {
        // Builds "D:YYYYMMDDHHmm" in local time, without seconds or an offset. Each field below 10
        // gets a leading zero.
        Calendar today = Calendar.getInstance();
        String date = DATE_PREFIX;

        date += today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        // Calendar.MONTH is 0-based, so the padding test and the output use month + 1.
        if ((month + 1) < 10) {
            date += "0";
        }
        date += (month + 1);
        int day = today.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            date += "0";
        }
        date += day;
        int hour = today.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            date += "0";
        }
        date += hour;
        int minute = today.get(Calendar.MINUTE);
        if (minute < 10) {
            date += "0";
        }
        date += minute;

        return date;
    }

    /**
     * test if an pdftring object is a date instance
     *
     * @param object the object to ctest
     * @return true if it is a valid date
     */
    public static boolean isInstance(PDFObject object) {
        if (object instanceof PDFString) {
            PDFString string = (PDFString) object;
            // A string counts as a date only if getDate can parse it fully, i.e. returns non-null.
            PDFDate date = new PDFDate(string);
            if (date.getDate() != null)
                return (true);
        }
        return (false);
    }

    /**
     * create a date object from a pdf string object
     *
     * @param object the objet to cast
     * @return the date object
     */
    public static PDFDate getInstance(PDFObject object) {
        // There is no check here. A non-string argument throws ClassCastException.
        return new PDFDate((PDFString) object);
    }

    /**
     * Date is formatted like so:
     * (D:) YYYY ([01]\d) ([0-3]\d) ([0-2]\d) ( [0-5]\d) ( [0-5]\d)
     * ( OPT:(Z)
     * | OPT:(+|-) ([0-2]\d) (') ([0-5]\d)
     * )
     */
    public Date getDate() {
        String value = getString();

        int startIndex = 0;
        if (value.startsWith(DATE_PREFIX)) {
            startIndex += DATE_PREFIX.length();
        }

        Calendar calendar = Calendar.getInstance();

        try {
            // At least one character must follow the four-digit year. A bare "D:YYYY" returns
            // null.
            if (value.length() <= startIndex + 4)
                return null;
            String yearS = value.substring(startIndex, startIndex + 4);
            calendar.set(Calendar.YEAR, Integer.parseInt(yearS));

            startIndex += 4;

            // Array consits of length, field, (0-based) default
            int[][] indices = {
                    {2, Calendar.MONTH, 0},
                    {2, Calendar.DATE, 1},
                    {2, Calendar.HOUR_OF_DAY, 0},
                    {2, Calendar.MINUTE, 0},
                    {2, Calendar.SECOND, 0}
            };

            // Set defaults
            for (int i = 0; i < indices.length; i++) {
                // Calendar.getInstance holds the current time. Resetting every field keeps the
                // clock from leaking into fields the string omits.
                int[] js = indices[i];
                calendar.set(js[1], js[2]);
            }

            // Fields are read two digits at a time, in order, until the string ends or all five
            // are set.
            for (int i = 0; startIndex < value.length() && i < indices.length; startIndex += indices[i][0], i++) {
                String fieldS = value.substring(startIndex, startIndex + indices[i][0]);
                int fieldAsInt = Integer.parseInt(fieldS);
                // PDF months are 1-based, Calendar months 0-based: "03" becomes 2.
                if (indices[i][1] == Calendar.MONTH)
                    fieldAsInt--;
                calendar.set(indices[i][1], fieldAsInt);
            }

            // Any text after the fields must be a zone: "Z", or a sign with HH'mm. Any other
            // character returns null.
            if (startIndex < value.length()) {
                String signS = value.substring(startIndex, startIndex + 1);
                startIndex++;
                if (signS.equals("Z")) {
                    TimeZone timeZone = TimeZone.getTimeZone("GMT+00:00");
                    calendar.setTimeZone(timeZone);
                } else if (signS.equals("+") || signS.equals("-")) {
                    // Requires five characters after the sign, e.g. "05'30" (a trailing apostrophe
                    // may follow), which yields the zone id "GMT+05:30".
                    if (value.length() < startIndex + 5)
                        return null;
                    String offSetHourS = value.substring(startIndex, startIndex + 2);
                    // Skips the two hour digits and the apostrophe.
                    startIndex += 3;
                    String offSetMinutesS = value.substring(startIndex, startIndex + 2);
                    // TimeZone.getTimeZone returns GMT for an id it cannot parse, so bad offset
                    // digits silently give UTC.
                    TimeZone timeZone = TimeZone.getTimeZone("GMT" + signS + offSetHourS + ":" + offSetMinutesS);
                    calendar.setTimeZone(timeZone);
                } else
                    return null;
            }
            return calendar.getTime();
        } catch (NumberFormatException | IndexOutOfBoundsException nfe) {
            return null;
        }
    }
}
