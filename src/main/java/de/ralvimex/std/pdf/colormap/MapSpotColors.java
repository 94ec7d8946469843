/*
 * Command-line tool that maps the spot colors of one or more PDFs through a ColorTable loaded by
 * name. BeanCLParser fills the bean properties from the options and returns the remaining
 * arguments, which are treated as input file names. Setting the color table name builds the
 * ColorTable at once, so the table exists before any file is processed. Each file then goes
 * through doIt to the inherited mapSpotColor. The output name is the output directory plus the
 * input's base name, or null when no directory was given.
 */
package de.ralvimex.std.pdf.colormap;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.ps.TypeCheckException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

public class MapSpotColors extends ApplyColorTable {

    /**
     * Name handed to the ColorTable constructor; kept only so the getter can return it.
     */
    String colorTableDictName = null;
    /**
     * Built by setColorTableDictName; stays null if that option is never set.
     */
    ColorTable colorTable = null;
    /**
     * Empty means no output directory was given, and no output file name is computed.
     */
    String outputDirName = ""; 


    /**
     * Uses whatever table the last setColorTableDictName call built.
     */
    public void doIt(String pdfInputFileName,String pdfOutputFileName) {
        mapSpotColor( pdfInputFileName, colorTable, pdfOutputFileName);
    }


    public static void main(String parms[]) {
        PDFAppErrorDisplayDevice.initErrorManager( parms,
                                                   "MapSpotColors");

        MapSpotColors msc = new MapSpotColors();

        // The parser sets the bean options on msc, including the color table, before any file is
        // read.
        Vector unparsed = BeanCLParser.parseOptionsAndFileNames(msc,parms);
        String output = msc.outputDirName;

        // Ensures the directory ends with a separator so the base name can be appended, e.g. "out"
        // becomes "out/" on Unix.
        if ((output.length() > 0) &&
            (output.charAt(output.length() - 1) != File.separatorChar)) {
            output = output + File.separator;
        }

        String fileName = null;
        String outputfileName = null;

        for (Enumeration en = unparsed.elements();en.hasMoreElements();) {
            fileName= (String)en.nextElement();
            if (output.length() > 0) {
                // Keeps only the part after the last separator: with output "out/", "in/a.pdf"
                // becomes "out/a.pdf", and a bare "a.pdf" becomes "out/a.pdf".
                int i = fileName.lastIndexOf(File.separatorChar);
                if (i == -1) outputfileName = output + fileName;
                else         outputfileName = output + fileName.substring(i+1);
            }

            // With no output directory, outputfileName is still null here.
            msc.doIt(fileName,outputfileName);
        }
    }



    public String getColorTableDictName() {
        return colorTableDictName;
    }

    /**
     * Loads the table immediately; each exception the constructor can throw is reported through
     * ErrorManager with FATAL_EXIT.
     */
    public void setColorTableDictName(String dictName) {
        colorTableDictName = dictName;

        try {
                colorTable = new ColorTable(colorTableDictName);
        } catch (TypeCheckException ex) {
                    ErrorManager.showError(
                "TypeCheckException unexpected", ErrorManager.FATAL_EXIT,ex);
                } catch (FileNotFoundException ex) {
                    ErrorManager.showError(
                "FileNotFoundException unexpected", ErrorManager.FATAL_EXIT,ex);
                } catch (IOException ex) {
                    ErrorManager.showError(
                "IOException unexpected", ErrorManager.FATAL_EXIT,ex);
                } catch (ParseException ex) {
                    ErrorManager.showError(
                "ParseException unexpected", ErrorManager.FATAL_EXIT,ex);
                } catch (PDFInvalidObjectException ex) {
                    ErrorManager.showError(
                "PDFInvalidObjectException unexpected", ErrorManager.FATAL_EXIT,ex);
                }

    }

    public String getOutputDirName() { return outputDirName; }
    public void setOutputDirName(String dirName) {
        outputDirName = dirName;
    }



}
