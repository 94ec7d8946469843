/*
 * Collects matched content objects during a rule run and afterwards writes them as the content of
 * page one of a new PDF file. exec gathers the objects into a sequence stored in the run's
 * Variables under the export file name. On the first object it also stores this action under that
 * name plus EndHook. endRuleSetHook later reads the same key and writes the file; if exec never
 * ran, no file is written.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.EndRuleSetHook;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/**
 * This class is exporting content objects to a file
 */
public class ExportContentAction extends Action implements IACConstants, EndRuleSetHook
{
    /**
     * The file name doubles as the Variables key, so actions with the same file name add to one
     * shared sequence.
     */
    String exportFileName = ArtCom.getTempDirPath() + FSEP + "PDFRulerExport.pdf";

    /**
     * @see EndRuleSetHook#endRuleSetHook(Variables)
     */
    public void endRuleSetHook(Variables vars) throws Exception
    {
        PDF exportPDF = new PDF();
        // Changing exportFileName between exec and this hook would look up a different key and
        // write nothing.
        ContentObjectSequence objects = (ContentObjectSequence)vars.value(exportFileName);
        if (objects != null)
        {
            // All collected objects go onto a single page, in the order exec added them.
            exportPDF.getPage(1).setContentSequence(objects);
            exportPDF.writeToFile(exportFileName);
        }
    }
    /**
     * @see de.ralvimex.std.rules.Action#exec(de.ralvimex.std.rules.Subject)
     */
    public void exec(Subject subject) throws Exception
    {
        ContentObject cobject = (ContentObject)subject;
        Variables vars = fetchVariables();
        ContentObjectSequence objects = (ContentObjectSequence)vars.value(exportFileName);
        // Only the first object for a file name creates the sequence and stores the hook entry; a
        // later action with the same name reuses both.
        if (objects == null)
        {
            objects = new ContentObjectSequence();
            vars.putTemp(exportFileName, objects);
            vars.putTemp(exportFileName+"EndHook", this);
        }
        objects.add(cobject);
    }
    /**
     * Returns the exportFileName.
     * @return String
     */
    public String getExportFileName()
    {
        return this.exportFileName;
    }
    
    /**
     * Sets the exportFileName.
     * @param exportFileName The exportFileName to set
     */
    public void setExportFileName(String exportFileName)
    {
        this.exportFileName = exportFileName;
    }

    /**
     * @see de.ralvimex.std.rules.Action#subjectType()
     */
    public Class subjectType()
    {
        return contentObjectClass != null ? contentObjectClass : (contentObjectClass = loadClass("de.ralvimex.std.pdf.content.objects.ContentObject"));
    }
    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return getMessage("displayName",
            new String[] { this.getExportFileName() });
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class contentObjectClass;
}
