/*
 * Formats each log record as one line of time of day, level name and message. The thrown
 * exception's toString is appended after " - " when present.
 */
package de.ralvimex.lasercontrol;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes each record of an engraving log on one line: time, level and message.
 */
public class EngravingLogFormatter extends Formatter
{
    /**
     * SimpleDateFormat is not thread-safe, which is why format is synchronized.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    @Override
    public synchronized String format(LogRecord record)
    {
        // Line breaks in the message become spaces so each record stays on one line; message
        // "a\nb" at INFO gives "12:00:01.250 INFO: a b".
        String line = timeFormat.format(new Date(record.getMillis())) + ' '
                + record.getLevel().getName() + ": "
                + formatMessage(record).replace('\n', ' ');
        if (record.getThrown() != null)
            line += " - " + record.getThrown();
        return line + '\n';
    }
}
