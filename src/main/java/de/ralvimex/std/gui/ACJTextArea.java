/*
 * Extends JTextArea with helpers that append a newline after text, or prefix text with the current
 * time from DateTime, either in its default form or formatted by a given DateFormat.
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.DateTime;

import java.text.DateFormat;

import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * Extends a text-area for some additional methods
 */
public class ACJTextArea extends JTextArea
{
    public ACJTextArea()
    { super(); }


    public ACJTextArea(String text)
    { super(text); }


    public ACJTextArea(int rows, int columns)
    { super(rows, columns); }


    public ACJTextArea(String text, int rows, int columns)
    { super(text, rows, columns); }


    public ACJTextArea(Document doc)
    { super(doc); }


    public ACJTextArea(Document doc, String text, int rows, int columns)
    { super(doc, text, rows, columns); }


    public void appendNewLine()
    { append("\n"); }


    public void appendLn(String text)
    {
        append(text);
        appendNewLine();
    }


    /**
     * Appends "time: text" with no trailing newline, so successive calls stay on one line unless
     * an Ln variant is used.
     */
    public void appendWithTimeStamp(String text)
    { append(DateTime.getTime() + ": " + text); }


    public void appendWithTimeStampLn(String text)
    {
        appendWithTimeStamp(text);
        appendNewLine();
    }


    public void appendWithTimeStamp(DateFormat df, String text)
    { append(DateTime.getTime(df) + ": " + text); }


    public void appendWithTimeStampLn(DateFormat df, String text)
    {
        appendWithTimeStamp(df, text);
        appendNewLine();
    }
}
