package de.ralvimex.std.pdf.logger;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.image.PDFImage;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.interpreter.CTMFilterGraphics;
import de.ralvimex.std.pdf.interpreter.PageImposeFilter;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFEncoding;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFGenFormXObject;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.PatternPaintType;
import de.ralvimex.std.pdf.objects.PatternTilingType;
import de.ralvimex.std.pdf.objects.TilingPatternDict;
import de.ralvimex.std.pdf.scaleimages.ScaleImages;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.pdf.utilities.PaperFormat;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;
import de.ralvimex.tools.ExecCmd;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.StringTokenizer;

/**
 * This class enables to write simple log files during PDF processing.
 * PDFException will be thrown if any PDF object can not be written.
 */
public class PDFLogger implements IACConstants {
    private static final DistanceUnit POINT = DistanceUnit.POINT;

    /**
     * Should GhostScript be used for thumbnail generation?
     * Otherwise RipWrapper will be used.
     */
    private boolean useGhostscripForThumbnails = false;

    /**
     * Are thumbnails to be written or not?
     */
    private boolean writeThumbnails = false;

    /**
     * Are thumbnails needed of the title page only?
     */
    private boolean onlyTitlePageThumbnails = false;

    /**
     * The state of a PDFLogger will be saved in the info dictionary of the
     * PDF document. The state will be used to find out where the next
     * entry should be written.
     */
    private static final ArtComPDFName KEY_State = new ArtComPDFName("PDFLoggerState");

    /* ******************** some constants ********************** */
    private static final int THUMBNAIL_WITDH = 125; // in points

    /**
     * Font to use for the log message.
     */
    private PDFFont font;

    /**
     * Font size to use for the log message.
     */
    private Distance fontSize = new Distance(12, POINT);

    /**
     * Restored from the info dictionary when an existing log is reopened.
     */
    private int currentPageNumber; // 1-based like in Acrobat

    private Distance leftBorder = new Distance(2.5, DistanceUnit.CM);

    private Distance rightBorder = new Distance(2.5, DistanceUnit.CM);

    private Distance topBorder = new Distance(2.0, DistanceUnit.CM);

    private Distance bottomBorder = new Distance(2.0, DistanceUnit.CM);

    /* ******************** private variables ********************** */
    /**
     * The pdf to write to.
     */
    private PDF pdf;

    /**
     * The page to write to.
     */
    private PDFPage currentPage;

    /**
     * x-position on the current page.
     */
    private Distance xPosition;

    /**
     * y-position on the current page.
     */
    private Distance yPosition;

    /**
     * ContentStream to write to.
     */
    private ContentGenerator contentStream;

    /**
     * Name of original PDF file (needed to produce thumbnails).
     */
    private String dsnOriginalPdf;

    /**
     * The last text written through addTextLineWORepeats. It is set to null once a repeat run has
     * been summarised.
     */
    private String lastLine = "";

    /**
     * Number of suppressed copies of lastLine since it was last written.
     */
    private int lineRepeatCount = 0;

    /* ******************** constructors ********************** */
    /**
     * Constructor for log file.
     *
     * @param logFile
     * @throws PDFException
     */
    public PDFLogger(File logFile) throws PDFException {
        initializeLogger(logFile);
    }

    /**
     * Constructor for log file.
     *
     * @param logFile
     * @param dsnOriginal
     * @param writeThumbnailsEnabled
     * @throws PDFException
     */
    public PDFLogger(File logFile, String dsnOriginal, boolean writeThumbnailsEnabled) throws PDFException {
        initializeLogger(logFile);
        dsnOriginalPdf = dsnOriginal;
        writeThumbnails = writeThumbnailsEnabled;
    }

    /**
     * Constructor for log file.
     *
     * @param logFile
     * @param dsnOriginal
     * @param writeThumbnailsEnabled
     * @param useGhostscript thumbnails are made with GhostScript instead of RipWrapper
     * @throws PDFException
     */
    public PDFLogger(File logFile, String dsnOriginal, boolean writeThumbnailsEnabled, boolean useGhostscript) throws PDFException {
        this(logFile, dsnOriginal, writeThumbnailsEnabled);
        useGhostscripForThumbnails = useGhostscript;
    }

    public boolean getOnlyTitlePageThumbnails() {
        return onlyTitlePageThumbnails;
    }

    public void setOnlyTitlePageThumbnails(boolean onlyTitlePageThumbnails) {
        this.onlyTitlePageThumbnails = onlyTitlePageThumbnails;
    }

    private void initializeLogger(File logFile) throws PDFException {
        if (logFile.exists()) {
            //reopening PDF and restoring current logging state from info dict
            pdf = new PDF(logFile.toString());
            PDFDictionary state = TypeCheck.asPDFDictionary(pdf.getInfoDictionary().get(KEY_State));
            try {
                // With Object.class as the stop class, every getter/setter pair of this class is
                // restored, including currentPageNumber, the positions, borders and font.
                // contentStream is still null here, so setFont and setFontSize only assign fields.
                BeanDictionaryUtility.initBeanFromDict(this, state, Object.class);
            } catch (IllegalAccessException e) {
                ErrorManager.showError("IllegalAccessException unexpected", ErrorManager.FATAL_EXIT, e); // not expected
            } catch (IntrospectionException e) {
                ErrorManager.showError("IntrospectionException unexpected", ErrorManager.FATAL_EXIT, e); // not expected
            } catch (InvocationTargetException e) {
                ErrorManager.showError("InvocationTargetException unexpected", ErrorManager.FATAL_EXIT, e); // not expected
            }
            // Relies on currentPageNumber having just been restored; the log continues on the page
            // that was current when the state was saved.
            if (currentPageNumber > pdf.getPageCount()) {
                pdf.appendPage(new PDFPage());
            }
            newPage(pdf.getPage(currentPageNumber));
            contentStream = currentPage.getForegroundGraphics(pdf);
            contentStream.setFont(fontSize.getValue(POINT), font);
        } else {
            //creating a new PDF from template
            pdf = new PDF();
            // Later work uses the returned PDF, which is the one tied to the log file.
            pdf = pdf.writeCopyToFile(logFile.toString());

            //font stuff
            font = new PDFStandardFont(PDFStandardFontName.Courier);
            // The encoding is why only ISO-Latin-1 text can be logged.
            PDFEncoding encodingObj = PDFPredefinedEncoding.createEncoding(new PDFName("ISOLatin1Encoding"));
            ((PDFStandardFont) font).setEncoding(encodingObj);

            //creating initial page
            String fileTemplate = new StringBuffer().append(ArtCom.getBitslibPath()).append(IACConstants.FSEP).append("examples").append(IACConstants.FSEP).append("pdf").append(IACConstants.FSEP).append("PDFPreflight_Template.pdf").toString();
            PDF template = new PDF(fileTemplate);
            PDFPage page1 = template.getPage(1);
            PDFPage page2 = null;
            try { //create a clone of the page as the template may be closed before the page in the result pdf
                page2 = (PDFPage) page1.clone();
            } catch (CloneNotSupportedException e) {
                ErrorManager.showError("cannot clone the first page of PDFPreflight_Template.pdf", ErrorManager.FATAL_EXIT, e);
            }
            // Page 1 of the fresh document is replaced by the copy of the template page.
            pdf.deletePage(1);
            pdf.appendPage(page2);
            newPage(pdf.getPage(1));

            currentPageNumber = 1; //1-based like in Acrobat
            xPosition = leftBorder;
            yPosition = new Distance(currentPage.getCropBox().getHeight() - topBorder.getValue(POINT), POINT);
        }
    }

    /**
     * Make the given page the current page and open a fresh content stream on it.
     *
     * @param page
     * @throws PDFException
     */
    private void newPage(PDFPage page) throws PDFException {
        currentPage = page;
        // Every page the logger writes to is forced to A4.
        currentPage.setMediaBox(PaperFormat.DINA4);
        contentStream = currentPage.getForegroundGraphics(pdf);
        // Each fresh content stream starts without a font, so the font must be set again on every
        // new stream.
        contentStream.setFont(fontSize.getValue(POINT), font);
    }

    /**
     * The current stream is closed first. An empty page is reused instead of appending a blank
     * one. Either way the pen returns to the top-left inside the borders.
     */
    public void newPage() throws PDFException {
        contentStream.close();
        if (currentPage.getContentSequence().size() == 0) {
            newPage(currentPage);
        } else {
            //create a new Page and append it to the pdf
            PDFPage newPage = new PDFPage();
            pdf.appendPage(newPage);

            newPage(newPage);
            // The page number follows each appended page so a reopened log resumes on it.
            currentPageNumber++;
        }
        xPosition = leftBorder;
        // The pen starts at the top-left inside the borders. For example, a 842 pt high crop
        // box with a 2 cm top border (56.7 pt) gives y of about 785.3.
        yPosition = new Distance(currentPage.getCropBox().getHeight() - topBorder.getValue(POINT), POINT);
    }

    /**
     * add text line. !!! currently only ISO-Latin-1 is supported !!!
     *
     * @param line
     */
    public void addTextLine(String line) throws PDFException {
        // Any pending repeat summary is written before this line so the log keeps its order.
        endRepeat();//make sure we end repeating lines.

        //parse the line into words and move the current position accordingly
        StringTokenizer st = new StringTokenizer(line, " ", true);
        while (st.hasMoreTokens()) {
            String word = st.nextToken();

            // The font width is multiplied by the size in points, so it is taken per unit of font
            // size. The result is the word width in points.
            double widthPoints = font.getWidth(word) * fontSize.getValue(POINT);
            if (widthPoints + xPosition.getValue(POINT) > currentPage.getCropBox().getWidth() - rightBorder.getValue(POINT)) {
                // next line
                newLine();
            }
            // Positioning is done through the CTM with the text origin at 0,0, so each word starts
            // from a clean state between gSave and gRestore.
            contentStream.gSave();
            contentStream.translate(xPosition.getValue(POINT), yPosition.getValue(POINT));
            contentStream.beginText();
            //jetzt prüfen, ob das word evtl. auch für eine Seitenbreite
            //zu breit ist. Falls ja, dann muss es skaliert werden
            double availableWidth = (currentPage.getCropBox().getWidth() - rightBorder.getValue(POINT)) - leftBorder.getValue(POINT);
            // A word wider than the whole text column is squeezed with horizontal scaling in
            // percent. For A4 (595.28 pt) with 2.5 cm borders (70.87 pt each), the column is 453.5
            // pt, so a 600 pt word is drawn at about 75.6 %. The gRestore below drops the scaling
            // again.
            if (widthPoints > availableWidth) {
                contentStream.setHorizontalTextScaling(new PDFReal((100 * availableWidth) / widthPoints));
                widthPoints = availableWidth;
            }
            contentStream.setTextPosition(0, 0);
            contentStream.showText(word);
            contentStream.endText();
            contentStream.gRestore();
            xPosition = new Distance(xPosition.getValue(POINT) + widthPoints, POINT);
        }
        newLine();
    }

    /**
     * add text at the given position.
     *
     * @param text
     * @param x
     * @param y
     */
    public void addText(String text, Distance x, Distance y) throws PDFException {
        // Writes at an absolute position. It neither moves the pen, wraps, checks the page end,
        // nor ends a repeat sequence.
        contentStream.gSave();
        contentStream.translate(x.getValue(POINT), y.getValue(POINT));
        contentStream.beginText();
        contentStream.setTextPosition(0, 0);
        contentStream.showText(text);
        contentStream.endText();
        contentStream.gRestore();
    }

    /**
     * Add a title line.
     * If there is not enough space left on the current page,
     * a new page will be added.
     *
     * @param line
     * @throws PDFException
     */
    public void addTitleLine(String line) throws PDFException {
        // A title is only started if two lines plus 250 pt still fit above the bottom border. For
        // example, at 12 pt and y = 300, the result 300 - 24 - 250 = 26 is below 56.7, so a new
        // page is begun.
        double yAfterTitle = yPosition.getValue(POINT) - getFontSize().getValue(POINT) * 2 - 250; // no new title near the end of a page
        if (yAfterTitle < bottomBorder.getValue(POINT)) {
            newPage();
        }
        addTextLine(line);
    }

    public void addArtComIcon() throws PDFException {
        addPDFIcon(new File(new StringBuffer().append(ArtCom.getBitslibPath()).append(IACConstants.FSEP).append("examples").append(IACConstants.FSEP).append("pdf").append(IACConstants.FSEP).append("ArtCom-Logo.pdf").toString()));
    }

    public void addPDFIcon(File pdfFile) throws PDFException {
        addPDFIcon(pdfFile, 1);
    }

    public void addPDFIcon(File pdfFile, int pageNumber) throws PDFException {
        endRepeat(); // cannot be repeated
        PDF icon = new PDF(pdfFile.getAbsolutePath());
        PDFPage page = icon.getPage(pageNumber);

        PDFRectangle bbox = page.getCropBox();
        // The icon is scaled so its height equals the font size. For example, a 100 x 50 pt crop
        // box at 12 pt gives 0.24 and a width of 24 pt.
        double sfact = fontSize.getValue(POINT) / bbox.getHeight();
        double width = bbox.getWidth() * sfact;
        if (width + xPosition.getValue(POINT) > currentPage.getCropBox().getWidth() - rightBorder.getValue(POINT)) {
            newLine();
        }
        //jetzt prüfen, ob das Bild evtl. auch für eine Seitenbreite
        // zu breit ist. Falls ja, dann muss es skaliert werden
        double availableWidth = (currentPage.getCropBox().getWidth() - rightBorder.getValue(POINT)) - leftBorder.getValue(POINT);
        if (width > availableWidth) {
            sfact = availableWidth / width;
            width = bbox.getWidth() * sfact;
        }

        // The transforms apply to the icon in reverse order. The crop box's lower-left corner is
        // moved to the origin, scaled, and then placed at the pen, so the icon's bottom sits on
        // the current baseline.
        PageImposeFilter impose = new PageImposeFilter(new CTMFilterGraphics(contentStream, currentPage.getResources()), currentPage.getResources());
        impose.gSave();
        impose.translate(xPosition.getValue(POINT), yPosition.getValue(POINT));
        impose.scale(sfact, sfact);
        impose.translate(-bbox.getLowerLeftX().getDouble(), -bbox.getLowerLeftY().getDouble());

        impose.imposePage(icon, page);
        impose.gRestore();

        // Only x advances, so text added afterwards continues on the same line as the icon.
        xPosition = new Distance(xPosition.getValue(POINT) + width, POINT);
    }

    /**
     * @param contentObject
     * @param ctm
     */
    public void addContentObject(ContentObject contentObject, CTM ctm, PDFResources pageResources) throws PDFException {
        ContentObjectSequence objectSequence = new ContentObjectSequence(pageResources);
        // Only XObjects are downsampled, to 72 pixels per inch, before embedding; other content
        // objects are added unchanged.
        if (contentObject instanceof XObject) {
            //scale down the images according to a Resolution
            Resolution res = new Resolution(72, DistanceUnit.INCH);
            ScaleImages scaleImages = new ScaleImages(res, false, false, 75);
            scaleImages.processXObject((XObject) contentObject, ctm, pageResources);
        }
        objectSequence.add(contentObject);
        addContentSequence(objectSequence);
    }

    /**
     * @param objectSequence
     */
    public void addContentSequence(ContentObjectSequence objectSequence) throws PDFException {
        endRepeat(); // cannot be repeated
        // Each content display area is three lines of the current font size high.
        double heightInPoint = fontSize.getValue(POINT) * 3;
        if (yPosition.getValue(POINT) - heightInPoint < bottomBorder.getValue(POINT)) {
            newPage();
        }
        double widthInPoint = currentPage.getMediaBox().getWidth() - rightBorder.getValue(POINT) - xPosition.getValue(POINT);
        PDFRectangle bbox = objectSequence.getBBox();
        // A missing or zero-sized bbox cannot be scaled, so nothing is drawn and the pen stays
        // put. The page break above may already have happened.
        if (bbox == null || bbox.getHeight() == 0 || bbox.getWidth() == 0) { // no BBox?
            // cannot be scaled without BBox so just skip
            return;
        }
        // One uniform factor keeps the aspect ratio and fits both limits. For example, a 200 x 100
        // bbox in a 453.5 x 36 pt area gives sx 2.27 and sy 0.36, so 0.36 is used.
        double sx = widthInPoint / bbox.getWidth();
        double sy = heightInPoint / bbox.getHeight();
        double scaleFact = Math.min(sx, sy);

        //create a new XObject from the content sequence
        PDFGenFormXObject xObject = new PDFGenFormXObject(bbox);
        xObject.getPDFGraphics().close();
        xObject.setContentSequence(objectSequence, new FlatGState());

        //scale and translate the form XObject centered
        contentStream.gSave();
        // The area is centred horizontally in the space left of the right border, with its bottom
        // three lines below the pen. The last translate moves the bbox's bottom-centre to that
        // point.
        contentStream.translate(xPosition.getValue(POINT) + widthInPoint / 2., yPosition.getValue(POINT) - heightInPoint);
        contentStream.scale(scaleFact, scaleFact);
        contentStream.translate(-bbox.getLowerLeftX().getDouble() - bbox.getWidth() / 2., -bbox.getLowerLeftY().getDouble());
        //draw a nice border around the display area
        contentStream.setlinewidth(1 / scaleFact); //line with: 1 point
        contentStream.rectangle(bbox);
        contentStream.stroke();
        // The inner save keeps the checkerboard fill colour from reaching the XObject drawn
        // afterwards under the same CTM.
        contentStream.gSave();

        //set a pattern as background to see that it is empty
        contentStream.setColoredTilingPatternForFilling(TransparentBackground.getInstance());
        contentStream.rectangle(bbox);
        contentStream.fill();
        contentStream.gRestore();
        contentStream.setXObject(xObject);
        contentStream.gRestore();

        // Moves below the area plus one line of gap and returns to the left border.
        yPosition = new Distance(yPosition.getValue(POINT) - heightInPoint - fontSize.getValue(POINT), POINT);
        xPosition = leftBorder;
    }

    /**
     * Consecutive identical lines are counted instead of written. lastLine changes only here and
     * in endRepeat, so lines written through addTextLine directly do not affect the comparison.
     */
    public void addTextLineWORepeats(String line) throws PDFException {
        if (!line.equals(lastLine)) {
            endRepeat();
            addTextLine(line);
            lastLine = line;
        } else {
            ++lineRepeatCount;
        }
    }

    /**
     * @throws PDFException
     */
    private void endRepeat() throws PDFException {
        // The count is cleared before anything is written because addTextLine calls endRepeat
        // again; with the count still set, that call would write the summary a second time and
        // recurse.
        int count = lineRepeatCount;
        lineRepeatCount = 0;
        if (count != 0) { // we had lines repeating
            // A count of 1 means a single duplicate was swallowed, and it produces no summary
            // line. Only two or more suppressed copies are reported, e.g. three extra copies give
            // "Last line repeated 3 times".
            if (count > 1) { // we didn't add this line the first time
                addTextLine(new StringBuffer().append("Last line repeated ").append(count).append(" times").toString());
            }
            // Clearing lastLine makes the next line, even one identical to the repeated text, get
            // printed instead of being counted against a sequence that has already been
            // summarised.
            lastLine = null; // no more repeats without content
        }
    }

    /**
     * Next line. If the current line exceeds the bottom limit
     * a new page will be created.
     *
     * @throws PDFException
     */
    public void newLine() throws PDFException {
        xPosition = leftBorder;
        // Lines are spaced by exactly the font size. Falling below the bottom border starts a new
        // page.
        yPosition = new Distance(yPosition.getValue(POINT) - fontSize.getValue(POINT), POINT);
        if (yPosition.getValue(POINT) < bottomBorder.getValue(POINT)) {
            newPage();
        }
    }

    /**
     * @param count number of empty lines.
     * @throws PDFException
     */
    public void newLines(int count) throws PDFException {
        // Zero or a negative count adds no lines.
        for (int i = 0; i < count; i++) {
            newLine();
        }
    }

    public void logBean(Object bean, Class end) throws PDFException {
        endRepeat();
        try {
            // Properties of end and its superclasses are left out.
            BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass(), end);
            PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
            for (int i = 0; i < descriptors.length; i++) {
                // A write-only property has no read method. That failure, like any other here, is
                // rethrown as a PDFException.
                Object value = descriptors[i].getReadMethod().invoke(bean);
                addTextLine(new StringBuffer().append(descriptors[i].getDisplayName()).append(": ").append(String.valueOf(value)).toString());
            }
        } catch (Exception e) {
            PDFException ex = new PDFException("Can not read object properties");
            ex.addOriginalException(e);
            throw ex;
        }
    }

    public void save() throws PDFException {
        // Pending repeats are flushed while the stream is still open. An empty last page is
        // removed before saving.
        endRepeat();
        contentStream.close();
        boolean emptyPageDeleted = false;
        if (currentPage.getContentSequence().size() == 0) {
            pdf.deletePage(pdf.getPageCount());
            emptyPageDeleted = true;
        }
        //save current state of the logger in the info dictionary
        try {
            // Stores every getter/setter pair of the logger so the constructor can restore
            // position, page, borders and font from the info dictionary.
            pdf.getInfoDictionary().put(KEY_State, BeanDictionaryUtility.createDictFromBean(this, Object.class));
        } catch (PDFException e) {
            ErrorManager.showError("PDFException unexpected", ErrorManager.FATAL_EXIT, e); // must not occur
        } catch (IllegalAccessException e) {
            ErrorManager.showError("IllegalAccessException unexpected", ErrorManager.FATAL_EXIT, e); // must not occur
        } catch (IntrospectionException e) {
            ErrorManager.showError("IntrospectionException unexpected", ErrorManager.FATAL_EXIT, e); // must not occur
        } catch (InvocationTargetException e) {
            ErrorManager.showError("InvocationTargetException unexpected", ErrorManager.FATAL_EXIT, e); // must not occur
        }
        pdf.update();
        if (emptyPageDeleted) {
            PDFPage page = new PDFPage();
            pdf.appendPage(page);
            currentPage = page;
        }
        // Reopens a content stream so logging can go on after saving.
        newPage(currentPage); //reset the page's contentStream.
    }

    public void enterIntoInfoEntry(PDFName key, PDFObject value) throws PDFException {
        PDFInfoDictionary infoDict = pdf.getInfoDictionary();
        infoDict.put(key, value);
    }

    /**
     * @return Returns the bottomBorder.
     */
    public Distance getBottomBorder() {
        return bottomBorder;
    }

    /**
     * @return Returns the leftBorder.
     */
    public Distance getLeftBorder() {
        return leftBorder;
    }

    /**
     * @return Returns the rightBorder.
     */
    public Distance getRightBorder() {
        return rightBorder;
    }

    /**
     * @return Returns the topBorder.
     */
    public Distance getTopBorder() {
        return topBorder;
    }

    /**
     * @param distance The bottomBorder to set.
     */
    public void setBottomBorder(Distance distance) {
        bottomBorder = distance;
    }

    /**
     * @param distance The leftBorder to set.
     */
    public void setLeftBorder(Distance distance) {
        leftBorder = distance;
    }

    /**
     * @param distance The rightBorder to set.
     */
    public void setRightBorder(Distance distance) {
        rightBorder = distance;
    }

    /**
     * @param distance The topBorder to set.
     */
    public void setTopBorder(Distance distance) {
        topBorder = distance;
    }

    /* ************************** getters and setters *************************** */
    public PDFFont getFont() {
        return font;
    }

    /**
     * @return Returns the fontSize.
     */
    public Distance getFontSize() {
        return fontSize;
    }

    /**
     * @return Returns the xPosition.
     */
    public Distance getXPosition() {
        return xPosition;
    }

    /**
     * @return Returns the yPosition.
     */
    public Distance getYPosition() {
        return yPosition;
    }

    /**
     * @param font The font to set.
     */
    public void setFont(PDFFont font) {
        this.font = font;
        try {
            if (contentStream != null && fontSize != null) {
                contentStream.setFont(fontSize.getValue(POINT), font);
            }
        } catch (PDFException e) {
            ErrorManager.showError("PDFException unexpected", ErrorManager.FATAL_EXIT, e); // must not occur
        }
    }

    /**
     * @param distance The fontSize to set.
     */
    public void setFontSize(Distance distance) {
        fontSize = distance;
        try {
            if (contentStream != null && font != null) {
                contentStream.setFont(fontSize.getValue(POINT), font);
            }
        } catch (PDFException e) {
            ErrorManager.showError("PDFException unexpected", ErrorManager.FATAL_EXIT, e); // must not occur
        }
    }

    /**
     * @param distance The xPosition to set.
     */
    public void setXPosition(Distance distance) {
        xPosition = distance;
    }

    /**
     * @param distance The yPosition to set.
     */
    public void setYPosition(Distance distance) {
        yPosition = distance;
    }

    /**
     * @return Returns the currentPageNumber.
     */
    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    /**
     * @param pageNumber The currentPageNumber to set.
     */
    public void setCurrentPageNumber(int pageNumber) {
        currentPageNumber = pageNumber;
    }

    /**
     * set the Producer Key in this pdf's InfoDict
     *
     * @param producer
     * @throws PDFException
     */
    public void setProducer(String producer) throws PDFException {
        pdf.setProducer(producer);
    }

    /**
     * set the Title Key in this pdf's InfoDict
     *
     * @param title
     * @throws PDFException
     */
    public void setTitle(String title) throws PDFException {
        pdf.getInfoDictionary().setTitle(new PDFString(title));
    }

    /**
     * Add some info about current application to THE PDF.
     *
     * @param application
     * @throws PDFException
     */
    public void addApplicationInfo(Object application) throws PDFException {
        BeanDictionaryUtility.addApplicationInfo(pdf, application);
    }

    public void writeToLoggerThumbnail(String dsnImage) throws PDFException {
        if (!writeThumbnails) {
            return;
        }
        PDFImage img = null;
        try {
            img = new PDFImage(dsnImage);
        } catch (IOException e) {
            System.err.println(new StringBuffer().append("PDFPreflight: thumbnail image '").append(dsnImage).append("' could not be loaded").toString());
            return; // no thumbnail available
        }
        if (img != null) {
            // The thumbnail is 125 pt wide and keeps the image's aspect ratio. For example, a 300
            // x 200 image gives a height of 83.3 pt.
            double aspectRatio = img.getHeightPoints() / img.getWidthPoints();
            double imgHeight = THUMBNAIL_WITDH * aspectRatio;
            // The pen is moved down first so the image's bottom sits at the new y. After a page
            // break, the height is subtracted again from the new position.
            yPosition = new Distance(yPosition.getValue(POINT) - imgHeight, POINT);
            if (yPosition.getValue(POINT) < bottomBorder.getValue(POINT)) {
                newPage();
                yPosition = new Distance(yPosition.getValue(POINT) - imgHeight, POINT);
            }
            //add thumbnail image (centered in xDirection)
            double x = (currentPage.getMediaBox().getWidth() - THUMBNAIL_WITDH) / 2.;
            contentStream.gSave();
            contentStream.translate(x, yPosition.getValue(POINT));
            // An image XObject fills the unit square, so scaling by width and height sizes it.
            contentStream.scale(THUMBNAIL_WITDH, imgHeight);
            contentStream.setXObject(img);
            contentStream.gRestore();
            //draw border
            contentStream.gSave();
            contentStream.translate(x, yPosition.getValue(POINT));
            contentStream.setlinewidth(.5);
            contentStream.rectangle(0, 0, THUMBNAIL_WITDH, imgHeight);
            contentStream.stroke();
            contentStream.gRestore();
            // Two line feeds leave a gap below the thumbnail.
            newLine();
            newLine();
        }
    }

    /**
     * Returns the output prefix. Pages are written as the prefix plus the page number plus ".jpg".
     * The result is null if the command cannot be started, is interrupted, or exits non-zero.
     */
    public String generateThumbnails() {
        File tmpFile = ArtCom.getTempFile(".thumbnail", dsnOriginalPdf, false);
        String dsn = tmpFile.getAbsolutePath();
        //using GhostScript:
        ACStringBuilder sb = new ACStringBuilder();
        if (useGhostscripForThumbnails) {
            // Renders at 30 dpi, the same resolution as the RipWrapper branch.
            sb.append("gs -dTextAlphaBits=4 -dGraphicsAlphaBits=4 -dNOPAUSE -dBATCH -sDEVICE=jpeg -r30");
            if (onlyTitlePageThumbnails) {
                sb.append(" -dFirstPage=1 -dLastPage=1");
            }
            sb.append(" -sOutputFile=");
            sb.append(shellQuote(dsn + "%d.jpg"));
            sb.append(" -c \"save pop currentglobal true setglobal false/product where{pop product(Ghostscript)search{pop pop pop revision 600 ge{pop true}if}{pop}ifelse}if{/pdfdict where{pop pdfdict begin/pdfshowpage_setpage[pdfdict/pdfshowpage_setpage get{dup type/nametype eq{dup/OutputFile eq{pop/AntiRotationHack}{dup/MediaBox eq revision 650 ge and{/THB.CropHack{1 index/CropBox pget{2 index exch/MediaBox exch put}if}def/THB.CropHack cvx}if}ifelse}if}forall]cvx def end}if}if setglobal\"");
            sb.append(" -f ");
            sb.append(shellQuote(dsnOriginalPdf));
        }
        else {
            File f = new File(dsnOriginalPdf);
            String inputFile = f.getName();
            String inputPath = f.getParent();
            // A bare file name has no parent, so the current directory is used.
            if (inputPath == null) {
                inputPath = ".";
            }

            // RipWrapper is looked up in the bin directory of the bitslib path.
            sb.append("export PATH=$PATH:");
            sb.append(ArtCom.getBitslibPath());
            sb.append("/bin/;");
            //using RipWrapper - long version
            sb.append("RipWrapper -ps \"<<");
            sb.append(" /InputFile (");
            sb.append(escapeForDoubleQuotes(inputFile));
            sb.append(')');
            sb.append(" /InputPath (");
            sb.append(escapeForDoubleQuotes(inputPath));
            sb.append(')');
            sb.append(" /OutputFormatCT (ppm)");
            sb.append( " /OutputCommandCT (ICopy -x0 -s :q=20 pipe.dev ");
            sb.append(escapeForDoubleQuotes(dsn));
            // The backslash survives the Java literal, so bash sees \$ and passes $PageNumber
            // unexpanded to RipWrapper. RipWrapper then numbers the output files.
            sb.append( "\\$PageNumber.jpg)");
            sb.append(" /HWResolution [30 30] >>\""); // result is a 30 dpi image
        }
        String[] args = new String[3];
        // The command runs through bash -c because it relies on export, ";" and shell quoting.
        args[0] = "bash";
        args[1] = "-c";
        args[2] = sb.toString();
        try { //generate thumbnails (synchronously)
            Process p = Runtime.getRuntime().exec(args);
            // Both output pipes are drained on their own threads before waiting. Otherwise a child
            // that fills a pipe buffer would block and waitFor would never return.
            Thread t1 = ExecCmd.pipe(p.getErrorStream(), System.err); // transfer the error stream into parents stream
            Thread t2 = ExecCmd.pipe(p.getInputStream(), System.out); // transfer the output stream into parents stream
            t1.join();
            t2.join();
            p.waitFor();
            if (p.exitValue() != 0) {
                dsn = null;
            }
        } catch (IOException ioe) {
            System.err.println(new StringBuffer().append("PDFPreflight - error when generating thumbnails: ").append(ioe.getMessage()).toString());
            dsn = null;
        } catch (InterruptedException ie) {
            System.err.println(new StringBuffer().append("PDFPreflight - error when generating thumbnails: ").append(ie.getMessage()).toString());
            dsn = null;
        }
        return dsn;
    }

    /**
     * Quotes a string so bash takes it as a single literal word.
     */
    private static String shellQuote(String s) {
        // Closes the single quote, emits an escaped quote, and reopens it. For example, a'b
        // becomes 'a'\''b'. A null argument becomes the literal word 'null' through
        // String.valueOf.
        return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
    }

    /**
     * Escapes the characters bash interprets inside a double-quoted string.
     */
    private static String escapeForDoubleQuotes(String s) {
        // Backslashes are doubled first so the backslashes added for the other characters are not
        // doubled again. For example, a$b becomes a\$b.
        return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
    }

    /* ************************** inner classes *************************** */
    public static class TransparentBackground extends TilingPatternDict {
        private static TransparentBackground instance;

        private TransparentBackground() {
            super(PatternPaintType.ColoredTilingPattern, PatternTilingType.ConstantSpacing, new PDFRectangle(0., 0., 12., 12.), new PDFInteger(12), new PDFInteger(12), new PDFResources());
            try {
                PDFResources r = getResources();
                ContentGenerator g = new ContentGenerator(this, r, r);
                // After scaling by 6, the unit squares at 0..2 fill the 12-unit cell as four 6 x 6
                // squares, two in 0.8 grey and two in 0.5 grey.
                g.scale(6., 6.);
                g.setFillingGray(r, new PDFReal(.8));
                g.rectangle(0., 0., 1., 1.);
                g.fill();
                g.rectangle(1., 1., 1., 1.);
                g.fill();
                g.setFillingGray(r, new PDFReal(.5));
                g.rectangle(0., 1., 1., 1.);
                g.fill();
                g.rectangle(1., 0., 1., 1.);
                g.fill();
                g.close();
            }
            catch (PDFException pdfe) {
                ErrorManager.showError(new StringBuffer().append("Creation of background pattern failed: ").append(pdfe.getMessage()).toString(), ErrorManager.FATAL_EXIT, pdfe);
            }
        }

        public static TransparentBackground getInstance() {
            if (instance == null) {
                instance = new TransparentBackground();
            }
            return instance;
        }
    }
}
