/*
 * Turns pstoalf-style arguments into a PostScript parameter dictionary and runs an external
 * RipWrapper process once for each input file. Arguments come from stdin, one per line, and are
 * unescaped before GNU Getopt parses them. Short options and the named long options in the option
 * table write keys into the shared static dictionary. readCfg and the fixed defaults are applied
 * first, so the options can override them. For each remaining file name, execPSFile adds the
 * settings from the file's jtp file and the input path, runs the RIP, may run a shell
 * post-processing command, and renames single-page info files.
 */
package de.ralvimex.tools;

import de.ralvimex.classic.acs.ACColorSemantic;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.io.IOUtility;
import de.ralvimex.std.lang.ACString;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.std.ps.PSReal;
import de.ralvimex.std.ps.PSString;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * PSRipWrapper.java
 *
 *
 * Emulation eines pstoalf-aufrufes basierend auf den neuen interfaces
 *
 * Die Argumente werden zeilenweise von stdin gelesen: options filenames
 *
 * -s options:
 *     m : Input is separated, blend detection off
 *     a : Antialising
 *     t : Output LW File only
 *     b : Output CT File only
 *     u : Black overprinting
 *     e : PS Fonterrors visible
 *     q : Turn Bitmap filtering off
 *     r : Round Pagesize
 *     v : Toggle Blenddetection
 *     W : LW white becomes transparent
 *     d : RipWrapper debug output
 *
 */
public class PSRipWrapper {

    private static String rcsID = "$Id: PSRipWrapper.java,v 1.43 2017-09-08 12:23:27 builder Exp $";

    /**
     * Epsilon that goes in as SpecialBlendEpsilon while blend detection is on. readCfg can replace
     * this object, and it then also updates the BlendDetect table entry, which captured the old
     * object when the class was loaded.
     */
    private static PSInt blendEpsilon = new PSInt(8);

    /**
     * Each entry becomes a long option whose Getopt code is its array index plus 256, so main can
     * index back into this array with the returned code. Entries built without a PostScript key
     * only print a "not supported" message when used.
     */
    private static OptTableEntry[] ot = {
        new OptTableEntry("JobName", "STRING"),
        new OptTableEntry("JobBaseName", "STRING"),
        new OptTableEntry("OpaqueBlack", "BOOL"),
        new OptTableEntry("TranspColor", "BOOL"),
        new OptTableEntry("WhiteColor", "BOOL"),
        new OptTableEntry("TextMode", "BOOL"),
        new OptTableEntry("BildMode", "BOOL"),
        new OptTableEntry("BlendDetect", "BOOL", new PSName("SpecialBlendEpsilon"), blendEpsilon, new PSInt(0)),
        new OptTableEntry("Antialiasing", "BOOL", new PSName("Antialiasing")),
        new OptTableEntry("QuickScale", "BOOL"),
        new OptTableEntry("RoundPageSz", "BOOL", new PSName("RoundPageSz")),
        new OptTableEntry("FontReplaceError", "BOOL", new PSName("FontReplaceError")),
        new OptTableEntry("BBoxSetPage", "BOOL"),
        new OptTableEntry("OverprintBlack", "BOOL", new PSName("OverprintBlack")),
        new OptTableEntry("TrickOverprintBlack", "BOOL"),
        new OptTableEntry("PSimageDebug", "BOOL"),
        new OptTableEntry("CommentProc", "BOOL"),
        new OptTableEntry("WhiteTransp", "BOOL", new PSName("LWWhiteBecomesTransparent")),
        new OptTableEntry("Level2", "BOOL"),
        new OptTableEntry("ClipFlatness", "BOOL"),
        new OptTableEntry("sepNamingScheme", "STRING"),
        new OptTableEntry("FontSet", "STRING"),
        new OptTableEntry("imageSmoothRadius", "INT"),
        new OptTableEntry("tFactor", "REAL", new PSName("TFactor")),
        new OptTableEntry("ProcSets", "STRING"),
        new OptTableEntry("TestSuite", "BOOL"),
        new OptTableEntry("VMSIZE", "INT"),
        new OptTableEntry("GVMSIZE", "INT"),
        new OptTableEntry("UseArtComColorimage", "BOOL"),
        new OptTableEntry("ShiftInY", "BOOL", new PSName("ShiftInY")),
        new OptTableEntry("ArtComBlackGeneration", "BOOL"),
        new OptTableEntry("AutoSepNaming", "BOOL"),
        new OptTableEntry("TransparentBackground", "BOOL"),
        new OptTableEntry("SebaldCTLW", "BOOL"),
        new OptTableEntry("LowResImageError", "BOOL", new PSName("LowResImageError")),
        new OptTableEntry("OutputBasePath", "STRING", new PSName("OutputPathCT")),
        new OptTableEntry("FillUpOffsetPlates", "BOOL", new PSName("FillUpOffsetPlates")),
        new OptTableEntry("BlendEpsilon", "INT", new PSName("SpecialBlendEpsilon")),
        new OptTableEntry("LowResThreshold", "INT", new PSName("LowResThreshold")),
        new OptTableEntry("UseARPDF2PS", "BOOL"),
        new OptTableEntry("MiniLineWidth", "REAL", new PSName("MiniLineWidthValue")),
        new OptTableEntry("BlendDebug", "BOOL"),
        new OptTableEntry("BlendsDontCareForDiffs", "BOOL"),
        new OptTableEntry("ArrayLength0InGlobalVM", "BOOL")
    };

    /**
     * Built once in main and changed again by execPSFile for every input file. Keys set for one
     * file, such as the DHQ settings from a jtp file, stay in place for the files after it.
     */
    private static PSDict parameter;

    /**
     * A null value means no post-processing runs after the RIP; -P sets it.
     */
    private static String postProcTmpl = null;
    /**
     * Holds "AllInCT", "LWonly" or "CTonly". It picks the info file extensions (aif/alf, acs/ACl)
     * that execPSFile and postProcess look for.
     */
    private static String outputMode = "AllInCT";

    /**
     * Set by the d letter of -s; execPSFile then passes debug level 2 instead of 0.
     */
    private static boolean jwdebug = false;

    /**
     * Taken from the OrderSeparations cfg entry. When false, postProcess starts the shell with a
     * fixed environment that contains NOREORDER=true.
     */
    private static boolean orderSeparations = true;

    /**
     * Path of the plugin cfg file under the custom path, worked out once when the class is loaded.
     */
    private static final String CFG_PLUGIN =  Filename.combinePath ( new String[] { ArtCom.getCustomPath (), "artscript_plugins", "cfg.ps" } );

    /**
     * Reads the arguments from stdin, builds the parameter dictionary in three steps (cfg file,
     * fixed defaults, options in command order), then works out PageSize and OutputSeparated and
     * runs every non-option argument as a PostScript file. Later options overwrite keys set by
     * earlier ones.
     */
    public static void main(String[] args) {

           /*
            * Liste der uebersetzten Optionen:
            *
            * -s <[atbueqrvmW9d]>
            * -S <scheme>
            * -a
            * -d <DPI>
            * -l <DPI>
            * -h <mm>
            * -b <mm>
            * -g factor
            * -X shiftx shifty       (in mm)
            * -T factor
            * -p "command"
            *
            * additional:
            * -P "postProcessingCmd"
            * -K, -k Orientation
            *
            *
            * Standard-Optionen, die ignoriert werden:
            *
            * c
            *
            * Standard-Optionen, die nicht unterstuetzt werden (Warnung):
            *
            * B
            * D
            * F
            * O
            * R
            * e
            * r
            * t
            *
            */

        String[] stdinargs = readStdInArgs();

        // readCfg returns false if the cfg file is missing or a line can't be parsed. That result
        // is ignored, and whatever was read before the failure stays in the dictionary.
        parameter = new PSDict();
        readCfg ( CFG_PLUGIN, parameter );

        // These defaults come before option parsing, so -s, -S and the long options can overwrite
        // them.
        parameter.put ( new PSName ( "SeparationFallBack" ), new PSName ( "Composite" ) );
        parameter.put ( new PSName ( "OutputFileNameWithoutSeparator" ),  PSBool.TRUE );
        parameter.put ( new PSName ( "WriteACSFilesEvenIfDefault" ), PSBool.TRUE );
        parameter.put ( new PSName ( "ACSSuffixMatchOutputFormat" ), PSBool.FALSE );
        parameter.put ( new PSName ( "ForceALF4Channel" ), PSBool.TRUE );
        parameter.put ( new PSName ( "FontReplaceError" ), PSBool.FALSE );
        parameter.put ( new PSName ( "InterpolateAllImages" ), PSBool.TRUE );

        Double breite = null;
        Double hoehe = null;
        boolean b_und_h_explizit = false; // ob hoehe und breite explizit gesetzt wurden
        // Tracks the current blend detection state so that the v letter toggles it relative to
        // what the m letter chose.
        boolean blenddetect = true;
        boolean postProcessing = false;
        boolean inputSeparated = false;

        // Long-Options (new Switches)

        LongOpt[] longopts = new LongOpt[ot.length];

        // Codes from 256 up can't clash with single-character options, which is how the loop below
        // tells long options from short ones.
        for (int i = 0; i < ot.length; i++) {
            longopts[i] = new LongOpt(ot[i].getOptName(), LongOpt.REQUIRED_ARGUMENT, null, i + 256);
        }

        // Standard-Optionen

        Getopt g = new Getopt("psrip", stdinargs, "aB:b:cd:D:e:F:g:h:Kkl:O:P:p:R:rT:tS:s:X:?", longopts);

        int c;

        while ((c = g.getopt()) != -1) {

            // Codes below 256 are short options. Letters in the Getopt option string that have no
            // case here are accepted and silently ignored.
            if (c < 256) {    // Standard Option
                switch (c) {
                    case 'B':
                        // B, F, D, O, r, R and t are only reported on stderr; their arguments are
                        // dropped.
                        System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        break;
                    case 'F':
                        System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        break;
                    case 'D':
                        System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        break;
                    // -K and -k differ only in the Orientation value they store (1 or 3).
                    case 'K':
                        parameter.put(new PSName("Orientation"), new PSInt(1));
                        break;
                    case 'k':
                        parameter.put(new PSName("Orientation"), new PSInt(3));
                        break;
                    case 'O':
                        System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        break;
                    // The template is only stored here; postProcess fills in its %S and %s
                    // placeholders after the RIP has finished.
                    case 'P':
                        postProcessing = true;
                        postProcTmpl = g.getOptarg();
                        break;
                    case 'r':
                        System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        break;
                    case 'R':
                        System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        break;
                    case 't':
                        System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        break;
                    // The value must be an integer: "2" gives PSInt 2, while "1.5" throws
                    // NumberFormatException and only prints a warning.
                    case 'T':
                        try {
                            parameter.put(new PSName("TFactor"), new PSInt(Integer.valueOf(g.getOptarg())));
                        } catch (NumberFormatException nfe) {
                            System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        }
                        break;
                    // "auto" leaves the separation order alone. Otherwise a scheme such as "CMYK"
                    // becomes the array [Cyan Magenta Yellow Black] and the plate colour is
                    // ignored.
                    case 'S':
                        if (!g.getOptarg().equals("auto")) {
                            parameter.put(new PSName("FallBackSeparationOrder"), translateSepNamingScheme(g.getOptarg()));
                            parameter.put(new PSName("IgnorePlateColor"), PSBool.TRUE);
                        }
                        break;
                    // -X takes two values. The first is the Getopt argument, and the second is the
                    // next stdin argument, read directly and skipped by moving optind forward.
                    // That following argument must exist. Values in mm become points: 10 mm gives
                    // 10/25.4*72 ≈ 28.35.
                    case 'X':
                        PSArray PageOffset = new PSArray(2);
                        try {
                            double shiftX = (new Double(g.getOptarg())).doubleValue();
                            double shiftY = (new Double(stdinargs[g.getOptind()])).doubleValue();
                            g.setOptind(g.getOptind() + 1);
                            PageOffset.put(0, new PSReal( (shiftX/25.4)* 72.0 ));
                            PageOffset.put(1, new PSReal(  (shiftY/25.4) * 72.0 ));
                            parameter.put(new PSName("PageOffset"), PageOffset);
                        } catch (NumberFormatException nfe) {
                            System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        }
                        break;
                    // Plain -a switches to LW-only alf output, while the a letter inside -s turns
                    // on antialiasing.
                    case 'a':
                        parameter.put(new PSName("CTLWMode"), new PSName("LWonly"));
                        parameter.put(new PSName("OutputFormatLW"), new PSString("alf"));
                        break;
                    // -d and -l are handled the same way. "300x600" gives HWResolution [762.0
                    // 1524.0], and a single "300" gives [762.0 762.0], because every value is
                    // multiplied by 2.54.
                    case 'd':
                    case 'l':

                        // Aufloesung x und y, entweder getrennt (<x>x<y>) oder nur einmal angegeben

                        try {
                            PSArray HWResolution = new PSArray(2);
                            StringTokenizer st = new StringTokenizer(g.getOptarg(), "x");
                            String resx = st.nextToken();
                            if (st.hasMoreTokens()) {
                                String resy = st.nextToken();
                                // x- und y-Aufloesung getrennt angegeben
                                HWResolution.put(0, new PSReal(((new Double(resx)).doubleValue()) * 2.54));
                                HWResolution.put(1, new PSReal(((new Double(resy)).doubleValue()) * 2.54));
                            } else {
                                // x- und y-Aufloesung nur einmal angegeben
                                HWResolution.put(0, new PSReal(((new Double(resx)).doubleValue()) * 2.54));
                                HWResolution.put(1, new PSReal(((new Double(resx)).doubleValue()) * 2.54));
                            }
                            parameter.put(new PSName("HWResolution"), HWResolution);
                        } catch (NumberFormatException nfe) {
                            System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        }
                        break;
                    // Width and height are only stored here. PageSize is built after the loop, and
                    // only if both were given.
                    case 'b':
                        try {
                            breite = new Double(g.getOptarg());
                            b_und_h_explizit = true;
                        } catch (NumberFormatException nfe) {
                            System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        }
                        break;
                    case 'h':
                        try {
                            hoehe = new Double(g.getOptarg());
                            b_und_h_explizit = true;
                        } catch (NumberFormatException nfe) {
                            System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        }
                        break;
                    // Any number is accepted; "4" is stored as PSReal 4.0.
                    case 'g':
                        try {
                            parameter.put(new PSName("AntialiasingValue"), new PSReal(new Double(g.getOptarg()) ));
                        } catch (NumberFormatException nfe) {
                            System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        }
                        break;
                    // Turns %-placeholders into shell expressions for the RIP's output command.
                    // For example, "out_%b_%d.ppm" becomes
                    // "out_$InputFileBaseName$$_$PageNumber$$.ppm". For PageNumber 3, %e evaluates
                    // to 2*(3-1)+2 = 6 and %o to 7. replacePercent is case-sensitive, so the
                    // lowercase and uppercase letters never match each other.
                    case 'p':
                        String pipecmd = g.getOptarg();
                        pipecmd = replacePercent ( pipecmd, 'b', "$InputFileBaseName$$" );

                        pipecmd = replacePercent ( pipecmd, 'd', "$PageNumber$$" );
                        pipecmd = replacePercent ( pipecmd, 'e', "`echo \"2*($PageNumber - 1)+2\"| bc`" );
                        pipecmd = replacePercent ( pipecmd, 'o', "`echo \"2*($PageNumber - 1)+3\"| bc`" );

                        pipecmd = replacePercent ( pipecmd, 'S', "$CurrentSepAbbr$$" );
                        pipecmd = replacePercent ( pipecmd, 'D', "$LogicalPageNumber$$" );
                        pipecmd = replacePercent ( pipecmd, 'E', "`echo \"2*($LogicalPageNumber - 1)+2\"| bc`" );
                        pipecmd = replacePercent ( pipecmd, 'O', "`echo \"2*($LogicalPageNumber - 1)+3\"| bc`" );

                        // The same command and ppm format apply to both CT and LW output.
                        parameter.put(new PSName("OutputCommandCT"), new PSString(pipecmd));
                        parameter.put(new PSName("OutputCommandLW"), new PSString(pipecmd));
                        parameter.put(new PSName("OutputFormatCT"), new PSString("ppm")); // ppm
                        parameter.put(new PSName("OutputFormatLW"), new PSString("ppm")); // ppm
                        break;
                    // -e also drops the argument after its own value, by moving optind forward
                    // once more.
                    case 'e':

                        // Achtung !!!
                        // ignoriert zusaetzlich das naechste Argument

                        System.err.println("Unsupported Option: -" + new Character((char)c) + " " + g.getOptarg());
                        // Without this skip, the extra argument would later be run as a PostScript
                        // file name.
                        g.setOptind(g.getOptind() + 1);
                        break;

                    // Each letter is tested on its own with indexOf, so the letters' order within
                    // the string doesn't matter. The checks themselves run in a fixed order. For
                    // example, "-s mv": m sets epsilon 0, then v toggles detection back on and
                    // restores blendEpsilon. "-s v" alone ends with epsilon 0.
                    case 's':

                        // Special Option

                        checkSpecialOption(g.getOptarg());
                        if (g.getOptarg().indexOf("a") != -1) {
                            parameter.put(new PSName("Antialiasing"), PSBool.TRUE);
                        }
                        // Without m, this else branch always turns blend detection back on, even
                        // if an earlier -s had turned it off.
                        if (g.getOptarg().indexOf("m") != -1) {
                            parameter.put(new PSName("SeparationFallBack"), new PSName("Separated"));
                            inputSeparated = true;
                            parameter.put(new PSName("SpecialBlendEpsilon"), new PSInt(0));
                            blenddetect = false;
                        } else {
                            parameter.put(new PSName("SpecialBlendEpsilon"), blendEpsilon);
                            blenddetect = true;
                        }
                        if (g.getOptarg().indexOf("t") != -1) {
                            parameter.put(new PSName("CTLWMode"), new PSName("LWonly"));
                            outputMode = "LWonly";
                        }
                        // b is tested after t, so "-s tb" ends in CTonly mode.
                        if (g.getOptarg().indexOf("b") != -1) {
                            parameter.put(new PSName("CTLWMode"), new PSName("CTonly"));
                            outputMode = "CTonly";
                        }
                        if (g.getOptarg().indexOf("u") != -1) {
                            parameter.put(new PSName("OverprintBlack"), PSBool.TRUE);
                        }
                        if (g.getOptarg().indexOf("e") != -1) {
                            parameter.put(new PSName("FontReplaceError"), PSBool.TRUE);
                        }
                        if (g.getOptarg().indexOf("q") != -1) {
                            parameter.put(new PSName("InterpolateAllImages"), PSBool.FALSE);
                        }
                        if (g.getOptarg().indexOf("r") != -1) {
                            parameter.put(new PSName("RoundPageSz"), PSBool.TRUE);
                        }
                        if (g.getOptarg().indexOf("v") != -1) {
                            blenddetect = !blenddetect;
                            if (blenddetect == true) {
                                parameter.put(new PSName("SpecialBlendEpsilon"), blendEpsilon);
                            } else {
                                parameter.put(new PSName("SpecialBlendEpsilon"), new PSInt(0));
                            }
                        }
                        if (g.getOptarg().indexOf("W") != -1) {
                            parameter.put(new PSName("LWWhiteBecomesTransparent"), PSBool.TRUE);
                        }
                        // Sets a fixed ppm output command and a resolution of 50.8 on both axes. A
                        // -d or -l that comes later on the command line overwrites this
                        // resolution.
                        if (g.getOptarg().indexOf("9") != -1) {

                            // TODO
                            // Get The correct parameters from Konfigfile

                            parameter.put(new PSName("OutputFormatCT"), new PSString("ppm")); // ppm
                            parameter.put(new PSName("OutputCommandCT"), new PSString("ICopy -sq -.\\<key\\> pipe.dev window.dev > /dev/null 2>&1"));
                            PSArray HWResolution = new PSArray(2);
                            HWResolution.put( 0, new PSReal ( 50.8 ) );
                            HWResolution.put( 1, new PSReal ( 50.8 ) );
                            parameter.put( new PSName ( "HWResolution" ), HWResolution );
                        }
                        if ( g.getOptarg().indexOf("d") != -1 ) {

                            // turns Debug messages from RipWrapper on
                            jwdebug = true;
                        }

                        break;
                    // GNU Getopt returns '?' for an unknown option or a missing required argument.
                    // The remaining arguments are printed and the program exits with status 1,
                    // before any file is run.
                    case '?':
                        System.err.println("Some options were not set correctly.");
                        System.err.println("This is a program bug and you should");
                        System.err.println("report this error to support@rip-tools.example");
                        System.err.println("in any case.");
                        for (int i = g.getOptind(); i < stdinargs.length; i++) {
                            System.err.println(stdinargs[i]);
                        }
                        System.exit(1);

                    // rest silently ignored
                }
            } else {        // Zusaetzliche Optionen
                // The long option's code minus 256 is its index in the table.
                ot[c - 256].putParameter(parameter, g.getOptarg());        // PSRip-interne Optionen einsetzen
            }
        }


        // Nachbehandlungen

        if ( b_und_h_explizit && breite != null && hoehe != null ) {
            // breite und hoehe in mm, Umrechnung in Punkte

            PSArray PageSize = new PSArray ( 2 );
            // Example: -b 210 -h 297 gives PageSize [595.28 841.89] in points.
            PageSize.put( 0, new PSReal ( (breite.doubleValue() / 25.4) * 72.0 ) );
            PageSize.put( 1, new PSReal ( (hoehe.doubleValue() / 25.4) * 72.0 ) );
            parameter.put( new PSName ( "PageSize" ), PageSize );
        } else if ( b_und_h_explizit ) {
            // If only one of -b and -h is given, this warning is printed and no PageSize is set.
            System.err.println( "-b and -h must be given at the same time" );
        }


        // Set only when the m letter of -s was seen.
        if ( inputSeparated )
            parameter.put ( new PSName ( "OutputSeparated" ), PSBool.TRUE );

        // Restliche Argumente als PS-File Namen interpretieren und ausfuehren

        for (int i = g.getOptind(); i < stdinargs.length; i++) {
            // Every argument after the options is run as a file. execPSFile exits the program on
            // failure, so the files after a failing one are never run.
            execPSFile(stdinargs[i]);
        }

        System.exit(0);
    }


    /**
     * Prepares the dictionary for one file, runs RipWrapper with the dictionary as a single -ps
     * argument, waits for it, then does post-processing and the renaming of single-page info
     * files. Each failure ends the whole program with status 1.
     */
    private static void execPSFile(String fileName) {

        // infoFile and baseName cut at the last dot, so a name without one is rejected here before
        // they run.
        if (fileName.lastIndexOf(".")==-1 ) {
            System.err.println("Filename must contain a . (dot): (" + fileName + ")");
            System.exit(1);
        }

        File psfile = new File(fileName);
        // Making the path absolute means getParent is not null for a bare name such as "job.ps".
        psfile = new File(psfile.getAbsolutePath());

        // The jtp settings must be in the dictionary before it is printed and passed to the child
        // process below.
        setDHQOptions(psfile);

        parameter.put( new PSName ( "InputPath" ), new PSString ( psfile.getParent() ));
        parameter.put( new PSName ( "InputFile" ), new PSString ( psfile.getName() ));

        System.out.println ( parameter.toString () );

        try {

            // The whole dictionary is passed as one argument in its toString form.
            String [] jwargs = new String[5];

            jwargs[0] = "RipWrapper";
            jwargs[1] = "-debug";
            if ( jwdebug )
                jwargs[2] = "2";
            else
                jwargs[2] = "0";
            jwargs[3] = "-ps";
            jwargs[4] = parameter.toString();


            Process p = Runtime.getRuntime().exec ( jwargs );

            // Copies the child's stderr and stdout in separate threads, so the child doesn't block
            // on a full pipe. Both threads are joined before waitFor.
            Thread t1 = ExecCmd.pipe ( p.getErrorStream(), System.err );
            Thread t2 = ExecCmd.pipe ( p.getInputStream(), System.out );

            try {
                t1.join();
                t2.join();
                p.waitFor();
            } catch (InterruptedException inte) {
                System.err.println( inte );
            }
            // exitValue is read after waitFor. If waitFor was interrupted and the process hasn't
            // ended, exitValue throws IllegalThreadStateException.
            if ( p.exitValue() != 0) {
                System.err.println( "PSRipWrapper: Error during RIP " + p.exitValue() );
                System.exit ( 1 );
            }

            if ( postProcTmpl != null )
                postProcess ( psfile, postProcTmpl );

            // If the RIP wrote only page 1, the page-numbered info file loses its page number. For
            // example, for /data/job.ps, <cwd>/job1.aif becomes <cwd>/job.aif. Multi-page output
            // keeps its numbered names.
            if ( outputMode.equals ( "CTonly" ) || outputMode.equals ( "AllInCT" )) {
                File page1 = infoFileForPage ( psfile, 1, "aif" );
                File page2 = infoFileForPage ( psfile, 2, "aif" );
                if ( page1.exists() && !page2.exists() ) {
                    // If File.renameTo returns false, ACFile.renameTo is tried as a second
                    // attempt.
                    boolean rename = page1.renameTo ( infoFile ( psfile, "aif" ) );
                    if (!rename)
                        ACFile.renameTo(page1, infoFile ( psfile, "aif" ) );
                }
            } else {
                File page1 = infoFileForPage ( psfile, 1, "alf" );
                File page2 = infoFileForPage ( psfile, 2, "alf" );
                if ( page1.exists() && !page2.exists() ) {
                    boolean rename = page1.renameTo ( infoFile ( psfile, "alf" ) );
                    if (!rename)
                        ACFile.renameTo(page1, infoFile ( psfile, "alf" ) );
                }
            }

        } catch (IOException ioe) {
            System.err.println("Error while calling RipWrapper:");
            System.err.println(ioe);
            System.exit(1);
        }
    }




    /**
     * For each page in order, writes a sepnames file holding the separation order read from that
     * page's acs (or ACl) file. It then fills the template's %S and %s placeholders and runs the
     * result with sh -c, exiting on failure.
     */
    private static void postProcess ( File inputFile, String cmdTemplate ) {

        // Informationen sammeln

        // acs Dateien finden

        File acsfile;

        // Pages are read from 1 upward until the first one without an acs file, so a missing page
        // ends the loop.
        int PageNumber = 1;

        // In LWonly mode the page files have the ACl extension and are renamed to acs inside the
        // loop.
        if ( outputMode.equals ( "LWonly" ) )
            acsfile = infoFileForPage(inputFile, PageNumber, "ACl" );
        else
            acsfile = infoFileForPage(inputFile, PageNumber, "acs" );

        while (acsfile.exists()) {
            try {
                ACColorSemantic acs = new ACColorSemantic(acsfile.toString());

                File sepnames = infoFileForPage(inputFile, PageNumber, "sepnames");

                // Example: page 2 of job.ps writes the order string to <cwd>/job2.sepnames.
                FileWriter fr = new FileWriter( sepnames );
                fr.write( acs.getSepOrderString() );
                fr.close();

                if ( outputMode.equals ( "LWonly" ) ) {
                    File acsfile2 = infoFileForPage(inputFile, PageNumber, "acs" );
                    // acsfile has the wrong name !!!

                    boolean rename = acsfile.renameTo ( acsfile2 );
                    if (!rename)
                        ACFile.renameTo(acsfile, acsfile2);
                }

            } catch (IOException ioe) {
                System.err.println( "Can't create file" + infoFileForPage(inputFile, PageNumber, "sepnames").toString());
            }
            PageNumber++;

            if ( outputMode.equals ( "LWonly" ) )
                acsfile = infoFileForPage(inputFile, PageNumber, "ACl" );
            else
                acsfile = infoFileForPage(inputFile, PageNumber, "acs" );
        }

        String sepScheme;
        try {
            ACColorSemantic acs;
            // Reads the acs file without a page number. If it can't be read, %S falls back to
            // "CMYK".
            acs = new ACColorSemantic(infoFile(inputFile, "acs").toString());
            sepScheme = acs.getSepOrderString();
        } catch ( IOException ioe ) {
            sepScheme = "CMYK";    // TODO Standard von der RipWrapper-Configuration ableiten
        }

        cmdTemplate = replacePercent( cmdTemplate, 'S', sepScheme );

        // The base name is passed through ACString.escapeChars with the listed shell-special
        // characters and a backslash before it goes into the sh -c command.
        cmdTemplate = replacePercent( cmdTemplate, 's', ACString.escapeChars ( baseName(inputFile), " \t `!#$&|\\;'\"(){}[]<>*?", "\\" ));

        System.out.println ( cmdTemplate );

        try {
            // sh -c lets the template use pipes, redirections and the other shell features it
            // contains.
            String [] args = new String[3];
            args[0] = "sh";
            args[1] = "-c";
            args[2] = cmdTemplate;

            Process p;

            // When orderSeparations is true, the child inherits this process's environment.
            // Otherwise only the six variables below are set, because exec with envp replaces the
            // whole environment.
            if ( orderSeparations )
                p = Runtime.getRuntime().exec ( args );
            else {
                String [] envp = new String[6];

                String bitslib = ArtCom.getBitslibPath();
                String bitsdat = ArtCom.getBitsdatPath();
                String tmp = ArtCom.getTempDirPath();


                envp[0] = "NOREORDER=true";
                envp[1] = "PATH=" + bitslib + "/bin:/bin:/usr/bin:/usr/local/bin:" + bitslib + "/postscript/level2";
                envp[2] = "BITSENV=" + bitslib + "env";
                envp[3] = "BITSDAT=" + bitsdat;
                envp[4] = "ARTSC=" + bitslib + "/postscript";
                envp[5] = "TMP=" + tmp;

                p = Runtime.getRuntime().exec ( args, envp );
            }

            Thread t1 = ExecCmd.pipe ( p.getErrorStream(), System.err );
            Thread t2 = ExecCmd.pipe ( p.getInputStream(), System.out );

            try {
                t1.join();
                t2.join();
                p.waitFor();
            } catch (InterruptedException inte) {
                System.err.println( inte );
            }

            // A non-zero exit prints the command and ends the program, so no later input files are
            // run.
            if ( p.exitValue() != 0) {
                System.err.println( "PSRipWrapper: Fehler beim Aufruf der Nachverarbeitung " + p.exitValue() );
                System.err.println( cmdTemplate );
                System.exit(1);
            }

        } catch ( IOException ioe ) {
            // This IOException goes to stdout, not stderr.
            System.out.println( ioe );
            System.exit(1);
        }
    }

    /**
     * Only warns. Each character of options found in the list gets its own warning, repeated
     * characters included, and nothing is removed from the options.
     */
    public static void checkSpecialOption(String options) {

        // Liste der Optionen, die RipWrapper nicht unterstuetzt.
        // Fuer diese wird nur eine Warnung ausgegeben.

        String unknownSpecialOptions = "BCFokUcw21piy";

        for (int i = 0; i < options.length(); i++) {
            if (unknownSpecialOptions.indexOf(options.charAt(i)) != -1) {
                System.err.println("Warning: This Option is not supported by RipWrapper: -s" + options.charAt(i));
                System.err.println("         This is no error, but a reminder that you should use the RipWrapper-Frontend for best results.");
            }
        }
    }


    // Utility-Funktionen

    public static String baseName( File file ) {

        // Cuts at the last dot: "a.b.ps" gives "a.b". The name must contain a dot, otherwise
        // substring throws.
        String filename = file.getName();
        return filename.substring(0, filename.lastIndexOf("."));
    }

    /**
     * The file goes in the current working directory, not the input file's directory:
     * "/data/job.ps" with "aif" gives <cwd>/job.aif. A name with no dot ends the program.
     */
    public static File infoFile(File inputFile, String extension) {

        String filename = inputFile.getName();
        String curDir = System.getProperty ( "user.dir" );

        if (filename.lastIndexOf(".")==-1 ) {
            System.err.println ( "Filename must contain a . (dot)" );
            System.exit (1);
        }

        filename = filename.substring(0, filename.lastIndexOf(".")) + "." + extension;
        return new File( curDir, filename);
    }

    /**
     * The page number comes before the extension: "job.ps", 2, "acs" gives <cwd>/job2.acs. Unlike
     * infoFile, this returns null for a name without a dot.
     */
    public static File infoFileForPage(File inputFile, int pageNum, String extension) {
        String filename = inputFile.getName();
        String curDir = System.getProperty ( "user.dir" );

        if (filename.lastIndexOf(".")==-1 ) {
            return null;
        }

        filename = filename.substring(0, filename.lastIndexOf(".")) + pageNum + "." + extension;
        return new File( curDir, filename);
    }

    /**
     * Looks for <cwd>/<base>.jtp. Each line starting with __HWResArray= is parsed as a PostScript
     * object, its reals are scaled by 2.54, and the result is stored. The output is then forced to
     * separated output with the single fallback name "DHQ_Separations_are_all_named_D". If several
     * lines match, the last one wins.
     */
    public static void setDHQOptions ( File psfile ) {

            // TODO ist __HWResArray vermeidbar?
            File jtpFile = infoFile ( psfile, "jtp" );

            if ( jtpFile.exists() ) {
                try {
                    String line;
                    BufferedReader br = new BufferedReader ( new FileReader ( jtpFile ) );
                    while ( (line = br.readLine()) != null ) {
                        if ( line.startsWith ( "__HWResArray=" ) ) {

                            String HWResArray;

                            if ( line.startsWith ( "__HWResArray=\"" ) ) {
                                // The quoted form drops the opening quote and the last two
                                // characters: __HWResArray="[300 600]"; gives [300 600]. The
                                // unquoted form drops only the last character.
                                HWResArray = line.substring ( "__HWResArray=\"".length(), line.length() - 2);
                            } else {
                                HWResArray = line.substring ( "__HWResArray=".length(), line.length() - 1);
                            }

                            ByteArrayInputStream is = new ByteArrayInputStream ( HWResArray.getBytes () );

                            // ISO as default-Encoding ??? - TODO
                            PSParser parser = new PSParser ( is, "ISO8859_1" );

                            try {

                                // A parse error leaves the dictionary unchanged and only prints
                                // the bad text.
                                PSObject dhqarray = parser.parseObject ();
                                // Only reals are scaled: [300.0 600] becomes [762.0 600].
                                dhqarray = convertToDPI ( dhqarray );

                                parameter.put ( new PSName ( "DHQHWResArray" ), dhqarray );

                                PSString s = new PSString ( "DHQ_Separations_are_all_named_D" );
                                PSArray a = new PSArray ( 1 );

                                a.put ( 0, s );
                                parameter.put ( new PSName ( "FallBackSeparationOrder"), a );
                                parameter.put ( new PSName ( "IgnorePlateColor" ), PSBool.TRUE );
                                parameter.put ( new PSName ("OutputSeparated"), PSBool.TRUE );
                                parameter.put ( new PSName ( "SeparationFallBack" ), new PSName("Separated") );
                            } catch ( ParseException pe ) {
                                System.err.println ( "The HWResArray " +  HWResArray + " is not valid PostScript."  );
                                System.err.println ( "Reason: " + pe );
                            }
                        }
                    }
                } catch (IOException ioe) {
                    System.err.println ( "Can't open jtp file" );
                    System.err.println ( "Reason: " + ioe );
                }
            }
    }

    /**
     * Replaces every "%c" with the replacement and searches again from the start after each one:
     * ("a%bz%b", 'b', "X") gives "aXzX". The replacement must not itself contain "%c", or the loop
     * never ends.
     */
    public static String replacePercent ( String in, char c, String replacement ) {
        int ppos = in.indexOf( "%" + c );
        while ( ppos != -1 ) {
            if ((ppos + 2) < in.length() )
                in = in.substring( 0, ppos ) + replacement + in.substring( ppos + 2 );
            else
                in = in.substring( 0, ppos ) + replacement;
            ppos = in.indexOf( "%" + c );
        }
        return in;
    }


    /**
     * Links one long option name to the type of its argument and, if there is one, the PostScript
     * key and the values stored for true and false.
     */
    private static class OptTableEntry {

        String optName_m;
        String type_m;
        PSName option_m;
        PSObject boolvalue_true;       // Ersetze dieses Objekt in der Parameter-Liste, falls eingesetzt wird TRUE
        /**
         * Stored when a BOOL option's argument is anything other than TRUE or true.
         */
        PSObject boolvalue_false;

        /**
         * Entries built this way have no key, so putParameter only prints a "not supported"
         * message for them.
         */
        OptTableEntry(String optName, String type) {
            optName_m = optName;
            type_m = type;
            option_m = null;
            boolvalue_true = null;
            boolvalue_false = null;
        }

        /**
         * A BOOL entry with a key stores PSBool.TRUE and PSBool.FALSE by default.
         */
        OptTableEntry(String optName, String type, PSName keyname) {
            this(optName, type);
            option_m = keyname;
            if (type.equals("BOOL")) {
                boolvalue_true = PSBool.TRUE;
                boolvalue_false = PSBool.FALSE;
            }
        }

        /**
         * Used by BlendDetect, where true stores the blend epsilon and false stores 0.
         */
        OptTableEntry(String optName, String type, PSName keyname, PSObject trueval, PSObject falseval) {
            this(optName, type, keyname);
            boolvalue_true = trueval;
            boolvalue_false = falseval;
        }

        public String getOptName() {
            return optName_m;
        }

        public void setOptName(String v) {
            optName_m = v;
        }

        public String getType() {
            return type_m;
        }

        public void setType(String v) {
            type_m = v;
        }

        /**
         * BOOL accepts only "TRUE" or "true" as true, so "yes" stores the false value. INT and
         * REAL parse errors print a message to stdout. A STRING argument is wrapped as it is.
         */
        public void putParameter(PSDict parameter, String optarg) {
            if (option_m != null) {
                if (type_m.equals("BOOL")) {
                    if (optarg.equals("TRUE") || optarg.equals("true")) {
                        parameter.put(option_m, boolvalue_true);
                    } else {
                        parameter.put(option_m, boolvalue_false);
                    }
                } else if (type_m.equals("STRING")) {
                    parameter.put(option_m, new PSString(optarg));
                } else if (type_m.equals("INT")) {
                    try {
                        parameter.put(option_m, new PSInt(Integer.valueOf(optarg)));
                    } catch (NumberFormatException nfe) {
                        System.out.println("This option is not supported by RipWrapper: " + optName_m + "=" + optarg);
                    }
                } else if (type_m.equals("REAL")) {
                    try {
                        parameter.put(option_m, new PSReal( new Double(optarg)));
                    } catch (NumberFormatException nfe) {
                        System.out.println("This option is not supported by RipWrapper: " + optName_m + "=" + optarg);
                    }
                }
            } else {
                System.out.println("This option is not supported by RipWrapper: " + optName_m + "=" + optarg);
            }
        }
    }

    /**
     * Each stdin line is one argument, so spaces inside a line stay in that argument. A read error
     * prints the exception, and the lines read before it are kept.
     */
    public static String [] readStdInArgs() {

        Vector v = new Vector ();

        try {
            String line;
            while ( ( line = IOUtility.readLine ( System.in, ArtCom.getFileEncoding () )) != null ) {
                v.addElement ( unescapeArg ( line ) );
            }
        } catch ( IOException ioe ) {
            System.err.println(ioe);
        }
        String [] args = new String [ v.size () ];
        v.copyInto ( args );

        return args;
    }

    /**
     * A backslash pair becomes one backslash, and \n becomes a newline. Any other escape drops
     * both characters, so a\tb gives ab. A line must not end in a single backslash, because charAt
     * would then throw.
     */
    public static String unescapeArg ( String arg ) {
        String result = new String ();
        while ( arg.indexOf( '\\' ) != -1 ) {
            result += arg.substring( 0, arg.indexOf( '\\' ) );
            if ( arg.charAt( arg.indexOf( '\\' ) + 1 ) == '\\' )
                result += '\\';
            else if ( arg.charAt( arg.indexOf( '\\' ) + 1 ) == 'n' )
                result += '\n';
            arg = arg.substring( arg.indexOf( '\\' ) + 2 );
        }
        result += arg;
        return result;
    }

    /**
     * Example: "CMYKO" gives [Cyan Magenta Yellow Black (Spotcolor O)], with one entry per
     * character of the scheme.
     */
    private static PSObject translateSepNamingScheme ( String scheme ) {

        // K, C, M, Y und D werden in Separationsnamen uebersetzt,
        // alle anderen Zeichen werden zu Spotcolor-Namen

        PSArray pa;

        String sepname;

        pa = new PSArray(scheme.length());

        for (int i = 0; i < scheme.length(); i++) {
            if (scheme.charAt(i) == 'K') {
                sepname = "Black";
            } else if (scheme.charAt(i) == 'C') {
                sepname = "Cyan";
            } else if (scheme.charAt(i) == 'M') {
                sepname = "Magenta";
            } else if (scheme.charAt(i) == 'Y') {
                sepname = "Yellow";
            } else if (scheme.charAt(i) == 'D') {
                sepname = "DHQ_Separations_are_all_named_D";
            } else {
                sepname = "Spotcolor " + scheme.charAt(i);
            }
            pa.put(i, new PSString(sepname));
        }

        return pa;
    }

    /**
     * Changes arrays in place, recursing into nested arrays. Each PSReal becomes a new PSReal
     * times 2.54, and any other object comes back unchanged.
     */
    private static PSObject convertToDPI(PSObject o) {

        PSArray pa;

        if (o instanceof PSArray) {
            pa = (PSArray) o;
            for (int i = 0; i < pa.length(); i++) {
                pa.put(i, convertToDPI(pa.get(i)));
            }
            return pa;
        } else if (o instanceof PSReal) {
            return new PSReal(((PSReal) o).doubleValue() * 2.54);
        }

        return o;
    }

    /**
     * Reads lines of the form %--Name=value and handles four names; all other lines are skipped.
     * Any exception ends the read and returns false, and the entries read before it stay in dict.
     */
    private static boolean readCfg ( String filename, PSDict dict ) {
        try {
            LineNumberReader in = new LineNumberReader ( new InputStreamReader ( new FileInputStream ( filename )));
            String line;
            while (( line = in.readLine() ) != null ) {
                if ( line.startsWith ( "%--" ) ) {
                    String name = line.substring ( 3 );
                    int index = name.indexOf('=');
                    if ( index != -1 ) {
                        String val = name.substring( index+1 );
                        name = name.substring( 0, index );
                        if ( name.equals ( "LowResThreshold" ) ) {
                            double dpi = Double.parseDouble (val);
                            dict.put(new PSName("LowResThreshold"), new PSReal(dpi));
                        } else if ( name.equals ( "BlendEpsilon" ) ) {
                            double v = Double.parseDouble(val);
                            // The value is truncated to an int: 4.7 gives PSInt 4. The BlendDetect
                            // entry must be patched because it still holds the object created when
                            // the class was loaded.
                            PSRipWrapper.blendEpsilon = new PSInt((int)v);
                            for (int i = 0; i < ot.length; i++) {
                                if (ot[i].getOptName().equals("BlendDetect")) {
                                    ot[i].boolvalue_true = PSRipWrapper.blendEpsilon;
                                }
                            }
                            dict.put(new PSName("SpecialBlendEpsilon"), PSRipWrapper.blendEpsilon );
                        } else if ( name.equals ( "DitherBlends" ) ) {
                            // Only the exact text TRUE counts as true; "true" stores false.
                            if ( val.equals ( "TRUE" ) ) {
                                dict.put(new PSName("DitherBlends"), PSBool.TRUE);
                            } else {
                                dict.put(new PSName("DitherBlends"), PSBool.FALSE);
                            }
                        } else if ( name.equals ( "OrderSeparations" ) ) {
                            if ( val.equals ( "TRUE" ) ) {
                                dict.put(new PSName("OrderSeparations"), PSBool.TRUE);
                                orderSeparations = true;
                            } else {
                                dict.put(new PSName("OrderSeparations"), PSBool.FALSE);
                                orderSeparations = false;
                            }
                        }
                    }
                }
            }
        } catch ( Exception e ) {
            return false;
        }
        return true;
    }
}
