/*
 * Turns a text preflight report into a PDF with a header, or puts such a header page in front of
 * an existing PDF report. Both public methods create a PDFLogger on a temp file and call
 * logHeaderTemplate. That writes the date, time, rule file name, input file name and directory,
 * and checks that the input PDF opens and is not encrypted. A title page is then added through a
 * ProblemsContainer. formatTxtReport goes on to read the text report as titles and body lines;
 * addHeaderToPdfReport copies the header's first page in front of the PDF in txt.
 */
package de.ralvimex.tools;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.commandlineapps.PDFPreflight;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.rules.ProblemsContainer;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p>Formatiert den Report eines Callas-Preflights als PDF.</p>
 *
 * Nach einer Zeile mit Trennzeichen (=====) steht ein Titel.
 * Eine Zeile mit 'Ende des Report', 'End of Report' oder
 * 'Fin del informe' bedeutet das Ende.
 *
 */
public class FormatCallasPreflight
{
    private final static String END_OF_REPORT_DE = "Ende des Report";
    private final static String END_OF_REPORT_EN = "End of Report";
    private final static String END_OF_REPORT_ES = "Fin del informe";

    private final static String SEPARATOR = "=====";

    /**
     * pdf is the path of the checked PDF, kfp the rule file whose name is printed and stored in
     * the info entry, txt the report that is read or extended.
     */
    private String pdf;
    private String kfp;
    private File txt;

    private MessageCatalogue msgCat;


    /**
     * Konstruktor uebernimmt Name der Files und merkt sich diese.
     *
     * @param  pdf PDF
     * @param  kfp KFP
     * @param  txt TXT
     *
     */
    public FormatCallasPreflight(
        String pdf,
        String kfp,
        File txt
    )
    {
        this.pdf = pdf;
        this.kfp = kfp;
        this.txt = txt;

        // A PDFPreflight is created only to reach its message catalogue; getMessage prefixes keys
        // with "PDFPreflight.".
        PDFPreflight p = new PDFPreflight();
        msgCat = MessageCatalogue.msgCatForObject(p);
    }


    /**
     * Erzeugt eine Titelseite und fuegt sie vor den PDF-Report ein.
     *
     * @return  File PDF-Ausgabefile.
     *
     * @exception IOException fehlgeschlagene I/O-Operationen.
     * @exception PDFException allgemeine PDF-Exceptions.
     *
     */
    public File addHeaderToPdfReport()
        throws IOException, PDFException
    {
        File output = ArtCom.getTempFile(".pdf",this.pdf,false);

        PDFLogger logger = new PDFLogger(output,this.pdf,true);

        logger.setOnlyTitlePageThumbnails(true);

        // Report-Header loggen mit Daten ...
        logHeaderTemplate(logger,this.pdf);

        ProblemsContainer container = new ProblemsContainer();

        // Titlepage des ProblemPDFs erzeugen.
        container.writeToLoggerThumbnail(logger,1);

        logger.save();

        // The header is saved first and reopened, because its page 1 is inserted as page 1 of the
        // report PDF read from txt. The combined document is written to a second temp file, and
        // that file is returned.
        PDF headerPDF = new PDF(output.getCanonicalPath());

        PDF pdfPDF = new PDF(txt.getCanonicalPath());

        PDFPage p = headerPDF.getPage(1);

        pdfPDF.insertPage(1,p,true);

        File pdfOutput = ArtCom.getTempFile(".pdf",this.pdf,false);

        pdfPDF.writeCopyToFile(pdfOutput);

        return pdfOutput;
    }


    /**
     * Formatiert den Text-Report in einen PDF.
     *
     * @return  File Ausgabefile.
     *
     * @exception IOException fehlgeschlagene I/O-Operationen.
     * @exception PDFException allgemeine PDF-Exceptions.
     *
     */
    public File formatTxtReport()
        throws IOException, PDFException
    {
        File output = ArtCom.getTempFile(".pdf",this.pdf,false);

        PDFLogger logger = new PDFLogger(output,this.pdf,true,true);

        logger.setOnlyTitlePageThumbnails(true);

        // Report-Header loggen mit Daten ...
        logHeaderTemplate(logger,this.pdf);

        ProblemsContainer container = new ProblemsContainer();

        // Titlepage des ProblemPDFs erzeugen.
        container.writeToLoggerThumbnail(logger,1);

        InputStreamReader isr =
            new InputStreamReader(new FileInputStream(txt),"UTF-8");
        BufferedReader br = new BufferedReader(isr);

        // c counts lines taken from right after a separator. Odd counts mark titles and even
        // counts body sections: ===== / Title / ===== / Text gives c=1 for Title and c=2 for Text
        // and every line after it. Lines before the first separator are dropped while c is 0.
        int c = 0;

        while (br.ready())
        {
            String line = br.readLine();

            if (line == null)
            {
                continue;
            }

            // A separator is consumed together with the line after it, which replaces it and
            // raises c. An empty line or end of input after the separator gives one empty output
            // line without counting, and a separator directly after a separator is skipped.
            if (line.startsWith(SEPARATOR) && line.endsWith(SEPARATOR))
            {
                //steht der Titel eventuell in der nächsten Zeile?
                String line2 = br.readLine();

                if ((line2 == null) || line2.equals(""))
                {
                    logger.addTextLine("");
                    continue;
                }
                if (line2.startsWith(SEPARATOR) && line2.endsWith(SEPARATOR))
                {
                    continue;
                }
                c++;
                line = line2;
            }

            // Ende des Reports erreicht?
            if (((line.toLowerCase()).indexOf(END_OF_REPORT_DE.toLowerCase()) >= 0 ) ||
                ((line.toLowerCase()).indexOf(END_OF_REPORT_EN.toLowerCase()) >= 0 ) ||
                ((line.toLowerCase()).indexOf(END_OF_REPORT_ES.toLowerCase()) >= 0 ))
            {
                break;
            }
            if (c == 0)
            {
                continue;
            }
            if (c%2 == 0)
            {
                logger.addTextLine(line);
                continue;
            }
            // bei ungeradem Zaehler als Titel ausgeben
            logger.addTextLine("");

            // After an empty line, the title is written with the container's title formatting.
            container.writeToLoggerTitle(logger,line);

        }

        br.close();

        logger.save();

        return output;
    }


    /**
     * Loggt den Header mit den vorhandenen Daten.
     *
     * @param  logger PDFLogger.
     * @param  file Pfad der PDF-Datei.
     * @throws PDFException
     *
     */
    private void logHeaderTemplate(PDFLogger logger,
                                   String file)
        throws PDFException
    {
        // Header text uses Helvetica with ISO Latin 1 encoding, at 10 pt for the date line and 12
        // pt for the names below.
        PDFStandardFont font =
            new PDFStandardFont(PDFStandardFontName.Helvetica);

        font.setEncoding(PDFPredefinedEncoding.createEncoding(PDFName.ISOLATIN1ENCODING));
        logger.setFont(font);

        logger.setFontSize(new Distance(10.0,DistanceUnit.POINT));

        // The date part uses the JVM default time zone; only the time part, with its zone
        // abbreviation, is fixed to Europe/Berlin.
        String date =
            new SimpleDateFormat("dd.MM.yyyy").format(new Date());

        DateFormat dfm = new SimpleDateFormat("HH:mm:ss z");
        dfm.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));

        String time = dfm.format(new Date());

        String datetime = date+" "+time;

        Distance x = new Distance(365.0,DistanceUnit.POINT);
        Distance y = new Distance(793.0,DistanceUnit.POINT);

        logger.addText(datetime,x,y);

        logger.setFontSize(new Distance(12.0,DistanceUnit.POINT));

        // Name der KFP-Datei, bei Ueberlaenge gekuerzt
        x = new Distance(100.0,DistanceUnit.POINT);
        y = new Distance(758.0,DistanceUnit.POINT);

        File f = new File(kfp);

        String name = f.getName();

        // Names over 50 chars keep their first and last 23 chars around "[...]", which gives 51
        // chars; a 60-char name becomes 23 + 5 + 23.
        if (name.length() > 50)
        {
            String s1 = name.substring(0,23);
            String s2 = name.substring(name.length() - 23);

            name = s1 + "[...]" + s2;
        }

        logger.addText(name,x,y);

        // Name der PDF-Datei, ohne den Teil ab "_#"
        File inputFile = new File(file);

        String dsn = inputFile.getName();

        // Everything from "_#" up to the last four chars is cut, and those four are kept as the
        // extension: "job_#12.pdf" becomes "job.pdf".
        if (dsn.length() > 7)
        {
            int i = dsn.indexOf("_#");
            if (i > -1)
            {
                String suff = dsn.substring(dsn.length() - 4);
                dsn = dsn.substring(0,i).concat(suff);
            }
        }

        if (dsn.length() > 50)
        {
            String s1 = dsn.substring(0,23);
            String s2=dsn.substring(dsn.length() - 23);

            dsn = s1 + "[...]" + s2;
        }

        x = new Distance(100.0,DistanceUnit.POINT);
        y = new Distance(732.0,DistanceUnit.POINT);

        logger.addText(dsn,x,y);

        // Verzeichnis der PDF-Datei
        String dir = (new File(inputFile.getAbsolutePath())).getParent();

        // Directories over 70 chars keep 33 chars at each end around "[...]", 71 chars in total.
        if (dir.length() > 70)
        {
            String s1 = dir.substring(0,33);
            String s2 = dir.substring(dir.length() - 33);

            dir = s1 + "[...]" + s2;
        }

        y = new Distance(702.0,DistanceUnit.POINT);

        logger.addText(dir,x,y);

        logger.newLines(11);

        // PDF oeffnen und auf Verschluesselung pruefen
        PDF pdf = null;

        // If opening fails or the file is encrypted, a message line is written into the log and
        // saved before the exception is thrown, so the saved log holds the reason.
        try
        {
            pdf = new PDF(file);
        }
        catch(PDFException pdfe)
        {
            logger.addTextLine(getMessage("CanNotOpenPDF") + " " +
                               pdfe.getLocalizedMessage());
            logger.save();
            throw pdfe;
        }

        if (pdf.isEncrypted())
        {
            logger.addTextLine(getMessage("CanNotPreflightEncrypted"));
            logger.save();
            throw new PDFException("can not preflight encrypted file");
        }

        // Stores the rule file path in the document info under RuleSelection.
        logger.enterIntoInfoEntry(new ArtComPDFName("RuleSelection"),
                                  new PDFString(kfp));
    }


    /**
     * Looks up the message with the prefix added; "CanNotOpenPDF" is read as
     * "PDFPreflight.CanNotOpenPDF".
     */
    public String getMessage(String key)
        throws RuntimeException
    {
	return(msgCat.getMessage("PDFPreflight." + key));
    }
}
