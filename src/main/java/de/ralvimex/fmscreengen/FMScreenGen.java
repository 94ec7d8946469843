/*
 * Builds frequency-modulated screen halftones. For each separation channel it grows a pixel field,
 * paints the field into a PDF and rasterizes that PDF at a resolution derived from the worm width.
 * It can smooth the raster, then records it as one entry of a single type-5 halftone dictionary,
 * which is written into the result directory at the end. Bean setters hold the configuration, and
 * the DisplacedHexagonPixel accessors forward to static state shared by every field in the run.
 * doIt drives the order: it creates the directories, sets AC_CUSTOMER, seeds random and
 * initializes the halftone, then calls createPDFField, ripPDFField and addColorToHalftone for each
 * channel.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.libartcom.Utilities;
import de.ralvimex.psfrontend.JawsRip;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.image.ICopyRasterImageFileReader;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFACColorSemantic;
import de.ralvimex.std.pdf.ProgressIndicator;
import de.ralvimex.std.pdf.cttopdf.CTImage;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneModelType6;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSReal;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class FMScreenGen {

    private int width = 20;
    private int height = 20;
    private int radius = 5;
    private int startx = 1;
    private int starty = 1;
    /**
     * Passed to FMSField as the pixel kind and also embedded in each channel's PDF file name.
     */
    private String pixeltype = "DisplacedHexagon";
    private boolean alternating = false;
    /**
     * When non-zero, every evolutionFrames-th fill step appends a proximity page; for example 100
     * on a 20x20 field adds pages at steps 0, 100, 200 and 300. Zero disables these pages.
     */
    private int evolutionFrames = 0;
    private String testForm = "FMVerlaufstest.1.atf";
    /**
     * Multiplied with wormWidth in ripPDFField to get the worm width in device pixels.
     */
    private Resolution outputResolution = new Resolution(2400.0, DistanceUnit.INCH);
    /**
     * Also tags the raster, filter and halftone file names, so a change here renames all outputs.
     */
    private Distance wormWidth = new Distance(25.0, DistanceUnit.MICROMETER);
    private boolean antialiasing = false;
    private int channels = 1;
    /**
     * Channel i takes the i-th letter, so channels must not exceed this string's length or
     * substring throws in doIt.
     */
    private String separationLetters = "CMYK0123456789AB";
    private boolean useExistingPDF = false;
    private int screenMax = 255;
    private int screenMin = 1;
    private boolean usePixelOrder = false;
    private String transfer;
    /**
     * Created in doIt with a fixed seed; each channel draws its displacement seed from it and
     * hands it to its field.
     */
    private Random random;
    private boolean smooth;
    /**
     * When true, only the start pixel is set and stripes are painted instead of running the fill
     * steps.
     */
    private boolean debugFractalDisplacement = false;
    /**
     * Defaults to a timestamp taken when the object is built, so each run writes into a new
     * directory unless a name is set.
     */
    private String resultDir = ISO.format(new Date());
    
    /**
     * Each getter/setter pair is a bean property; createPDFField stores all getter values in the
     * PDF info dictionary, and main passes this bean to BeanCLParser with the arguments.
     */
    public void setScreenMin(int screenMin) {
        this.screenMin = screenMin;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStartx(int startx) {
        this.startx = startx;
    }

    public void setStarty(int starty) {
        this.starty = starty;
    }

    public void setPixeltype(String pixeltype) {
        this.pixeltype = pixeltype;
    }

    public void setAlternating(boolean alternating) {
        this.alternating = alternating;
    }

    public void setEvolutionFrames(int evolutionFrames) {
        this.evolutionFrames = evolutionFrames;
    }

    public void setTestForm(String testForm) {
        this.testForm = testForm;
    }

    public void setOutputResolution(Resolution outputResolution) {
        this.outputResolution = outputResolution;
    }

    public void setWormWidth(Distance wormWidth) {
        this.wormWidth = wormWidth;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setSeparationLetters(String separationLetters) {
        this.separationLetters = separationLetters;
    }

    public void setUseExistingPDF(boolean useExistingPDF) {
        this.useExistingPDF = useExistingPDF;
    }

    public void setScreenMax(int screenMax) {
        this.screenMax = screenMax;
    }

    public void setUsePixelOrder(boolean usePixelOrder) {
        this.usePixelOrder = usePixelOrder;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }
    
    public void setDebugFractalDisplacement(boolean debugFractalDisplacement) {
        this.debugFractalDisplacement = debugFractalDisplacement;
    }

    public void setResultDir(String resultDir) {
        this.resultDir = resultDir;
    }

    public int getScreenMin() {
        return screenMin;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRadius() {
        return radius;
    }

    public int getStartx() {
        return startx;
    }

    public int getStarty() {
        return starty;
    }

    public String getPixeltype() {
        return pixeltype;
    }

    public boolean getAlternating() {
        return alternating;
    }

    public int getEvolutionFrames() {
        return evolutionFrames;
    }

    public String getTestForm() {
        return testForm;
    }

    public Resolution getOutputResolution() {
        return outputResolution;
    }

    public Distance getWormWidth() {
        return wormWidth;
    }

    public boolean getAntialiasing() {
        return antialiasing;
    }

    public int getChannels() {
        return channels;
    }

    public String getSeparationLetters() {
        return separationLetters;
    }

    public boolean getUseExistingPDF() {
        return useExistingPDF;
    }

    public int getScreenMax() {
        return screenMax;
    }

    public boolean getUsePixelOrder() {
        return usePixelOrder;
    }

    public String getTransfer() {
        return transfer;
    }

    public boolean getSmooth() {
        return smooth;
    }

    public boolean getDebugFractalDisplacement() {
        return debugFractalDisplacement;
    }

    public String getResultDir() {
        return resultDir;
    }
    
    //Methods for DisplacedHexagonPixel
    public void setFracFac(double fracFac) {
        DisplacedHexagonPixel.setFracFac(fracFac);
    }
    
    public void setFracMaxShift(double fracMaxShift) {
        DisplacedHexagonPixel.setFracMaxShift(fracMaxShift);
    }
    
    public void setDisplacementRandomSeed(int displacementRandomSeed) {
        DisplacedHexagonPixel.setDisplacementRandomSeed(displacementRandomSeed);
    }
    
    public void setSquareDistance(boolean squareDistance) {
        DisplacedHexagonPixel.setSquareDistance(squareDistance);
    }
    
    public void setRoundEdges(boolean roundEdges) {
        DisplacedHexagonPixel.setRoundEdges(roundEdges);
    }
    
    public void setPGMDisplacement(String pgmDisplacement) {
        DisplacedHexagonPixel.setPGMDisplacement(pgmDisplacement);
    }
    
    public double getFracFac() {
        return DisplacedHexagonPixel.getFracFac();
    }
    
    public double getFracMaxShift() {
        return DisplacedHexagonPixel.getFracMaxShift();
    } 
    
    public int getDisplacementRandomSeed() {
        return DisplacedHexagonPixel.getDisplacementRandomSeed();
    } 
    
    public boolean getSquareDistance() {
        return DisplacedHexagonPixel.getSquareDistance();
    } 
    
    public boolean getRoundEdges() {
        return DisplacedHexagonPixel.getRoundEdges();
    }
    
    public String getPGMDisplacement() {
        return DisplacedHexagonPixel.getPGMDisplacement();
    } 
    
    /**
     * Produces a compact, sortable timestamp with milliseconds, used as the default result
     * directory name.
     */
    private static final SimpleDateFormat ISO = new SimpleDateFormat("yyyyMMdd'T'HHmmssSSS");
    private static final String SEP = System.getProperty("file.separator");
    /**
     * One type-5 dictionary that collects a type-6 entry per channel; initHalftone creates it,
     * addColorToHalftone fills it and saveHalftone writes it.
     */
    private HalftoneModelType5 halftone;
    /**
     * The field of the channel built last; correctSmoothing paints it again onto the smoothed
     * raster.
     */
    private FMSField fmsField;

    /**
     * Replaces any previous halftone with one whose dictionary holds only HalftoneType 5.
     */
    private void initHalftone()
    {
        PSDict dict = new PSDict();
        dict.put(new PSName("HalftoneType"), new PSInt(5));
        this.halftone = new HalftoneModelType5(dict);
    }

    /**
     * Letters C, M, Y and K map to the process colorant names. Any other letter, such as "0", goes
     * under Default, so several such channels are all added under that same key.
     */
    private void addColorToHalftone(String sepLetter, String imageName)
        throws Exception
    {
        HalftoneModelType6 ht6 = new HalftoneModelType6(new File("/customer/psfrontend"), imageName);
        if (sepLetter.equals("C"))
        {
            this.halftone.add("Cyan", ht6);
        } else
        if (sepLetter.equals("M"))
        {
            this.halftone.add("Magenta", ht6);
        } else
        if (sepLetter.equals("Y"))
        {
            this.halftone.add("Yellow", ht6);
        } else
        if (sepLetter.equals("K"))
        {
            this.halftone.add("Black", ht6);
        } else
        {
            this.halftone.add("Default", ht6);
        }
    }

    /**
     * Copy protection is switched on before serialization so it is part of the written dictionary,
     * which goes out as one line.
     */
    private void saveHalftone(String fileName)
        throws IOException
    {
        FileWriter fw = new FileWriter(fileName);
        this.halftone.setCopyProtectionForFMScreens(true);
        fw.write(this.halftone.getAsDict(false).toString() + "\n");
        fw.close();
    }

    /**
     * Builds the field, sets the start pixel, runs one setNext per cell while the progress
     * indicator tracks the count, paints the result and writes the PDF to outputName.
     */
    private void createPDFField(String outputName)
    {
        // The static pixel state is reset to this field's size before a field of the same size is
        // built.
        DisplacedHexagonPixel.init(width, height);
        // Each channel draws the next value from the shared generator, so channels get different
        // displacement and the whole run repeats exactly under the fixed seed.
        DisplacedHexagonPixel.setDisplacementRandomSeed(random.nextInt());

        this.fmsField = new FMSField(width, height, pixeltype, random);
        this.fmsField.setRadius(radius);
        this.fmsField.setAlternating(alternating);
        this.fmsField.setScreenMax(screenMax);
        this.fmsField.setScreenMin(screenMin);
        this.fmsField.setUsePixelOrder(usePixelOrder);

        this.fmsField.testConsistency();
        // Only the upper bounds are checked here, after testConsistency has already run.
        if (startx >= width || starty >= height)
        {
            throw new RuntimeException("startx and starty must be valid");
        }
        try
        {
            fmsField.setTransfer(transfer);
            fmsField.set(startx, starty);
            PDF pdf = new PDF();
            ProgressIndicator pi = PDF.getProgressIndicator("Calculating");
            PDFPage pdfpage = null;
            
            PDFPage proximityPage;
            ContentGenerator g;
            if (!debugFractalDisplacement) {
                pi.setMinimumValue(0);
                // One step per cell; a 20x20 field gives 400 steps.
                pi.setMaximumValue(fmsField.getWidth() * fmsField.getHeight());
                for (int i = 0; i < fmsField.getWidth() * fmsField.getHeight(); i++)
                {
                    fmsField.setNext();
                    pi.setValue(i);
                    // The evolutionFrames != 0 test comes first and short-circuits, so the modulo
                    // never divides by zero.
                    if (evolutionFrames != 0 && i % evolutionFrames == 0)
                    {
                        proximityPage = new PDFPage();
                        pdf.appendPage(proximityPage);
                        g = proximityPage.getForegroundGraphics(pdf);
                        ProgressIndicator pip = PDF.getProgressIndicator("Paint Proximity");
                        fmsField.paintProximity(g, pip);
                        g.close();
                        proximityPage.setMediaBox(fmsField.getSize());
                    }
                }
                pdfpage = pdf.getPage(1);
                g = pdfpage.getForegroundGraphics(pdf);
                ProgressIndicator pip = PDF.getProgressIndicator("Painting");
                fmsField.paint(g, pip);
                g.close();
            } else {
                // The debug path skips the fill loop, so only the pixel set at startx/starty has
                // been placed.
                pdfpage = pdf.getPage(1);
                g = pdfpage.getForegroundGraphics(pdf);
                ProgressIndicator pip = PDF.getProgressIndicator("Paint Stripes");
                fmsField.paintStripes(g, pip);
                g.close();
            }
            pdfpage.setMediaBox(fmsField.getSize());
            PDFInfoDictionary infoDict = pdf.getInfoDictionary();
            // Every bean getter value, including the static displacement settings, goes under
            // "Parameter" so the PDF records the settings of its run.
            infoDict.put(new ArtComPDFName("Parameter"), BeanDictionaryUtility.createDictFromBean(this, Object.class));
            pdf.writeToFile(outputName);
        }
        catch (Exception exception)
        {
            // The stack trace is printed here because the rethrown RuntimeException carries only
            // the message, not the cause.
            exception.printStackTrace();
            throw new RuntimeException(exception.getMessage());
        }
    }

    /**
     * Rasterizes the PDF to 8-bit raster output in resultDir and optionally smooths it. It renames
     * the raster to carry the worm width, writes a one-line filter file that points at the raster,
     * and returns that filter file's name.
     */
    private String ripPDFField(String pdfFileName)
    {
        try
        {
            String atfFileName = Filename.requireSuffix(pdfFileName, "1.atf");
            File atfFile = new File(atfFileName);
            // A raster left from an earlier run is deleted so the later rename and smoothing work
            // on this run's output.
            if (atfFile.exists())
            {
                atfFile.delete();
            }
            JawsRip rip = new JawsRip(System.getProperty("user.dir"));
            rip.overrideParameter("PDFExactPageSize", PSBool.TRUE);
            rip.overrideParameter("OutputFormatCT", new PSString("atf"));
            rip.overrideParameter("OutputPathCT", new PSString("." + SEP + resultDir));
            rip.overrideParameter("OutputSeparated", PSBool.FALSE);
            rip.overrideParameter("OutputBits", new PSInt(8));
            rip.overrideParameter("SeparationFallBack", new PSName("Separated"));
            PSArray resolution = new PSArray();
            // Example: 2400 dpi times 25 µm (25/25400 in, about 0.000984 in) gives about 2.362
            // device pixels per worm.
            double wormWidthPixel = outputResolution.getValue(DistanceUnit.INCH) * wormWidth.getValue(DistanceUnit.INCH);
            Distance hexagonWidth = new Distance(0.866025, DistanceUnit.POINT); // Breite des Hexagons in pixel eines "idealen" Hexagons
            // Divides the worm width in pixels by the hexagon width in inches, so one hexagon of
            // the field spans one worm width. With the defaults, 0.866025 pt is about 0.012028 in,
            // and 2.362 / 0.012028 gives about 196.4 dpi.
            double dpiResolution = wormWidthPixel / hexagonWidth.getValue(DistanceUnit.INCH);
            System.err.println("dpiResolution = " + dpiResolution);
            resolution.put(new PSReal(dpiResolution));
            resolution.put(new PSReal(dpiResolution));
            rip.overrideParameter("HWResolution", resolution);
            rip.overrideParameter("Antialiasing", PSBool.getConstant(antialiasing));

            rip.ripFile(pdfFileName);
            // The raster is smoothed in place, and correctSmoothing paints the field over it into
            // a new PDF. That PDF replaces the channel PDF under the same name, and the second
            // ripFile rasterizes the corrected version.
            if (smooth)
            {
                FilterIt filter = new FilterIt();
                filter.setFilterName("Smooth");
                filter.setFilterParams("radius=2 factor=30");
                filter.setInput(atfFile.getCanonicalPath());
                filter.doIt();
                File result = correctSmoothing(atfFile.getCanonicalPath());
                boolean rename = result.renameTo(new File(pdfFileName));
                // If File.renameTo reports failure, ACFile.renameTo is tried instead.
                if (!rename) {
                	ACFile.renameTo(result, new File(pdfFileName));
                }
                rip.ripFile(pdfFileName);
            }
            // The first five characters of the Distance text are used as a file name tag; doIt
            // rebuilds the same name, so both places must stay in sync.
            String wormWidthStr = wormWidth.toString().substring(0, 5);
            String atfFileNameNew = Filename.requireSuffix(pdfFileName, wormWidthStr + "1.atf");
            boolean rename = atfFile.renameTo(new File(atfFileNameNew));
            if (!rename) {
            	ACFile.renameTo(atfFile, new File(atfFileNameNew));
            }
            
            double wormWidthMy = wormWidth.getValue(DistanceUnit.MICROMETER);
            // The micrometre value comes from a double, so 25 µm makes the name end in
            // "25.0my.flt".
            String fltFileName = Filename.requireSuffix(pdfFileName, wormWidthMy + "my.flt");
            FileWriter fltFile = new FileWriter(fltFileName);
            fltFile.write("RasterF raster=" + atfFileNameNew + "\n");
            fltFile.close();
            return fltFileName;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw new RuntimeException(exception.getMessage());
        }
    }

    /**
     * Reads the smoothed raster as an image, draws it over the full page, paints the field on top
     * and writes the result to correctedPDF.pdf in resultDir. That file is overwritten for each
     * channel, and the caller renames it away.
     */
    private File correctSmoothing(String atfFileName)
        throws Exception
    {
        PDF correctedPDF = new PDF();
        PDFPage page = correctedPDF.getPage(1);
        ContentGenerator g = page.getForegroundGraphics(correctedPDF);
        ICopyRasterImageFileReader icopy = new ICopyRasterImageFileReader(atfFileName);
        CTImage atf = new CTImage(icopy, "Flate", 75, new PDFACColorSemantic(1), false, PDF.getProgressIndicator("reading smoothed image"));
        double widthPoints = atf.getImageWidth().getValue(DistanceUnit.POINT);
        double heightPoints = atf.getImageHeight().getValue(DistanceUnit.POINT);
        g.gSave();
        // A PDF image fills the unit square, so scaling by the size in points makes it cover the
        // page; gSave and gRestore keep that scale from affecting the field painted next.
        g.scale(widthPoints, heightPoints);
        g.setXObject(atf);
        g.gRestore();
        fmsField.paintOnSmoothImage(g, PDF.getProgressIndicator("Paint on Smooth Image"));
        g.close();
        page.setMediaBox(new PDFRectangle(0.0, 0.0, widthPoints, heightPoints));
        File result = new File(resultDir + SEP + "correctedPDF.pdf");
        correctedPDF.writeToFile(result.getCanonicalPath());
        return result;
    }

    /**
     * Runs the whole generation: one PDF, one raster and one halftone entry per channel, then the
     * halftone file.
     */
    public void doIt()
        throws Exception
    {
        // Each level is created separately because mkdir does not create parents; results are
        // ignored, so an existing directory is reused.
        new File(resultDir).mkdir();
        new File(resultDir + SEP + "customer").mkdir();
        new File(resultDir + SEP + "customer" + SEP + "psfrontend").mkdir();
        new File(resultDir + SEP + "customer" + SEP + "psfrontend" + SEP + "halftone").mkdir();
        // Points AC_CUSTOMER at the customer tree inside resultDir before any ripping or halftone
        // work.
        Utilities.setenv("AC_CUSTOMER", resultDir + SEP + "customer");
        
        // The fixed seed makes identical parameters give identical screens.
        random = new Random(421237L);

        initHalftone();
        for (int i = 0; i < channels; i++)
        {
            String channelName = separationLetters.substring(i, i + 1);
            String pdfFileName = resultDir + SEP + "fm" + width + "x" + height + pixeltype + "R" + radius + "." + channelName + ".pdf";
            // With useExistingPDF the PDF must already exist under this name in resultDir, and
            // fmsField is not built.
            if (!useExistingPDF)
            {
                createPDFField(pdfFileName);
            }
            ripPDFField(pdfFileName);
            String wormWidthStr = wormWidth.toString().substring(0, 5);
            String atfFileName = Filename.requireSuffix(pdfFileName, wormWidthStr + "1.atf");
            addColorToHalftone(channelName, atfFileName);
        }
        // The halftone file is named FM_ followed by the full text of wormWidth.
        saveHalftone(resultDir + SEP + "customer" + SEP + "psfrontend" + SEP + "halftone" + SEP + "FM_" + wormWidth);
    }

    /**
     * The process exits with status 0 even when doIt throws, after printing the stack trace.
     */
    public static void main(String[] args)
    {
        FMScreenGen instance = new FMScreenGen();
        BeanCLParser.parseOptions(instance, args);
        try
        {
            instance.doIt();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.exit(0);
    }
}
