/*
 * Formats each log record as one line: date and time to milliseconds, padded level, thread name in
 * brackets, message, and the thrown exception's toString if any.
 */
package de.ralvimex.lasercontrol;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes each log record on one line: date and time, level, thread, message and, if any, the
 * exception.
 */
public class SingleLineFormatter extends Formatter
{
    /**
     * SimpleDateFormat is not thread-safe, which is why format is synchronized.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public synchronized String format(LogRecord record)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(dateFormat.format(new Date(record.getMillis())));
        // Left-justifies the level in 7 characters so messages line up: "INFO" becomes "INFO   ",
        // while "WARNING" fills it exactly.
        sb.append(' ').append(String.format("%-7s", record.getLevel().getName()));
        // Name of the thread that calls format, not taken from the record.
        sb.append(" [").append(Thread.currentThread().getName()).append("] ");
        sb.append(formatMessage(record).replace('\n', ' '));
        if (record.getThrown() != null)
            sb.append(" - ").append(record.getThrown());
        sb.append('\n');
        return sb.toString();
    }
}
