/*
 * Builds a synthetic PickOne UI named Frequency@ArtCom@lpi from the PPD's ColorSepScreenFreq
 * entries, and later turns the chosen lpi into PostScript halftone settings. initMapObject caches
 * the ColorSepScreenFreq, ColorSepScreenAngle and ColorSepScreenProc maps, splits each
 * ColorSepScreenFreq key of the form color.lpi[.resolution] into colorKeys and into a
 * per-resolution lpi table, offers every distinct lpi as an option, merges a DocumentSetup order
 * dependency into the PPD tree, and adds UI constraints that forbid lpi values a resolution does
 * not list. getInvocation reads that cached state together with the selected resolution and lpi to
 * write one Frequency/Angle/Proc dictionary per color, followed by code that applies the screen
 * for the current separation or a color screen. initMapObject must therefore run before
 * getInvocation, because it fills colorKeys and the three cached maps.
 */
package de.ralvimex.ppdreader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import de.ralvimex.ppd.PPD;
import de.ralvimex.ppd.PPDException;
import de.ralvimex.ppd.PPDMap;
import de.ralvimex.ppd.PPDMapMultipleObject;
import de.ralvimex.ppd.PPDMapObject;
import de.ralvimex.ppd.PPDMapOrderDependencyMultipleObject;
import de.ralvimex.ppd.PPDMapOrderDependencyObject;
import de.ralvimex.ppd.PPDMapTripleOptionInvocationMultipleObject;
import de.ralvimex.ppd.PPDMapTripleOptionInvocationObject;
import de.ralvimex.ppd.PPDMapTupleKeywordObject;
import de.ralvimex.ppd.PPDMapUiConstraintsMultipleObject;
import de.ralvimex.ppd.PPDMapUiConstraintsObject;
import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.ppd.PPD_InvocationValueInterface;
import de.ralvimex.ppd.PPD_OptionKeywordInterface;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.lang.DoubleComparator;
import de.ralvimex.std.lang.LongComparator;
import de.ralvimex.std.lang.StringComparator;

import java.util.StringTokenizer;

/**
 * frequency and color
 */
class PPD_UI_Frequency
    extends PPD_UI_PickOne
{
    private static final String rcsID =
        "$Id: PPD_UI_Frequency.java,v 1.4 2007-02-26 18:30:57 dev Exp $";

    // trace
    private static final boolean classTrace = true;
    /**
     * Proc written for a color when ColorSepScreenProc has no matching key and the mediator's
     * invocation map has no ScreenProc entry.
     */
    private static final String SCREENPROC_DEFAULT =
        "{pop}";
    /**
     * Frequency written for a color when ColorSepScreenFreq has no matching key and the PPD tree
     * has no ScreenFreq keyword.
     */
    private static final String FREQUENCY_DEFAULT =
        "45";
    /**
     * Angle written for a color when ColorSepScreenAngle has no matching key and the PPD tree has
     * no ScreenAngle keyword.
     */
    private static final String ANGLE_DEFAULT =
        "60";

    // PPD object
    private final HashMap colorKeys =
        new HashMap ();
    /**
     * Set by initMapObject from the PPD tree and null when the PPD lacks the keyword;
     * getInvocation checks for null before each lookup. colorKeys, filled in the same method, maps
     * each color token to a map from lpi token to the resolution tokens seen with it.
     */
    private PPDMapMultipleObject colorSepScreenFreq;
    private PPDMapMultipleObject colorSepScreenAngle;
    private PPDMapMultipleObject colorSepScreenProc;

    /**
     * A color name that starts with this prefix loses it in the PostScript dictionary name, so
     * ProcessCyan is written as Cyan, while the ColorSep lookup still uses the full name.
     */
    private static final String PREFIX_PROCESS =
        "Process";
    /**
     * Used both as a literal key (/SepName known) and as an executed name whose value is the
     * current separation name, which is then looked up in AC_PPD_ScrapDict.
     */
    private static final String KEY_SEPNAME =
        "SepName";
    /**
     * The four color dictionaries are loaded in cyan, magenta, yellow, black order, the order in
     * which setcolorscreen takes its four frequency/angle/proc triples; each must exist in
     * AC_PPD_ScrapDict under the prefix-stripped name for that branch to run.
     */
    private static final String KEY_CYAN =
        "Cyan";
    private static final String KEY_MAGENTA =
        "Magenta";
    private static final String KEY_YELLOW =
        "Yellow";
    private static final String KEY_BLACK =
        "Black";
    /**
     * Frequency, Angle and Proc are defined in each color dictionary and loaded back in that
     * order, matching the frequency, angle, procedure operand order of setscreen.
     */
    private static final String KEY_FREQ =
        "Frequency";
    private static final String KEY_ANGLE =
        "Angle";
    private static final String KEY_PROC =
        "Proc";

    // *************************************************************
    // constructors

    PPD_UI_Frequency ()
    {
        super ();

        // Leaves the cached maps null, so until initMapObject runs, getInvocation would use only
        // the ScreenFreq, ScreenAngle and ScreenProc fallbacks or the defaults.
        colorSepScreenProc =
            null;
        colorSepScreenAngle =
            null;
        colorSepScreenFreq =
            null;
    }

    PPD_UI_Frequency (
        final PPD_ReaderMediator pMediator, final PPDMapObject pPPDObject)
    {
        super ();

        // Builds the UI at once from the mediator's PPD; the base constructor runs first, so the
        // fields below are assigned after it.
        initMapObject (pMediator, pPPDObject);
    }

    // *************************************************************
    // methods

    @Override
    void initMapObject (
        final PPD_ReaderMediator pMediator,
        final PPDMapObject pPPDObject)
    {
        // mn and methodTrace only label the Trace output; classTrace switches tracing for every
        // method of the class.
        final String mn =
            getClass ().getName () + ".initMapObject";
        boolean methodTrace =
            classTrace;
        Trace.methodIn (methodTrace, mn);

        final PPD ppd =
            pMediator.getPPD ();
        // The casts require each keyword to be stored as a PPDMapMultipleObject whose option keys
        // are color.lpi[.resolution] strings; a missing keyword yields null.
        colorSepScreenFreq =
            (PPDMapMultipleObject)ppd.PPDTree.get ("ColorSepScreenFreq");
        colorSepScreenAngle =
            (PPDMapMultipleObject)ppd.PPDTree.get ("ColorSepScreenAngle");
        colorSepScreenProc =
            (PPDMapMultipleObject)ppd.PPDTree.get ("ColorSepScreenProc");
        Trace.traceln (methodTrace, "colorSepScreenFreq", colorSepScreenFreq);
        Trace.traceln (methodTrace, "colorSepScreenAngle", colorSepScreenAngle);
        Trace.traceln (methodTrace, "colorSepScreenProc", colorSepScreenProc);
        // With no ColorSepScreenFreq there is no lpi to offer, so no options, order dependency,
        // constraints or UI object are built, and initMapUiObject is not called.
        if (colorSepScreenFreq == null)
        {
            Trace.methodOut (methodTrace, mn);
            return;
        }

        // Distinct lpi numbers in ascending numeric order (LongComparator); these become the
        // option list and the universe from which disallowed values are computed.
        final TreeSet lpis =
            new TreeSet (new LongComparator ());
        // Maps each resolution token, cut off after "dpi", to the sorted set of lpi numbers listed
        // for it.
        final TreeMap resolutions =
            new TreeMap (new StringComparator ());

        Trace.traceln (methodTrace, "colorSepScreenFreq", colorSepScreenFreq);
        Iterator it =
            colorSepScreenFreq.options.keySet ().iterator ();
        while (it.hasNext ())
        {
            // Tokens are split on '.', so key ProcessCyan.60lpi.600dpi gives color ProcessCyan,
            // lpi 60lpi and resolution 600dpi; a key without a second token makes nextToken at the
            // lpi step throw NoSuchElementException.
            final String colorSepKey =
                (String)it.next ();

            // key format: color.lpi[.resolution]
            final StringTokenizer tok =
                new StringTokenizer (colorSepKey, ".");

            final String color =
                tok.nextToken ();

            final Map lpiKeys;
            // Gets or creates the color's lpi map, so several keys for one color share a single
            // entry in colorKeys.
            if (colorKeys.containsKey (color) == true)
            {
                lpiKeys =
                    (HashMap)colorKeys.get (color);
            }
            else {
                lpiKeys =
                    new HashMap ();
                colorKeys.put (color, lpiKeys);
            }

            final String lpi =
                tok.nextToken ();
            // The resolution token is optional; a key without it adds its lpi to lpis but to no
            // resolution set, so it produces no constraint.
            String resolution =
                tok.hasMoreTokens () ? tok.nextToken () : null;

            final Object lpiResolutions;
            // Gets or creates the set of resolution tokens for this color and lpi.
            if (lpiKeys.containsKey (lpi))
            {
                lpiResolutions =
                    (Set)lpiKeys.get (lpi);
            }
            else
            {
                lpiResolutions =
                    new HashSet ();
                lpiKeys.put (lpi, lpiResolutions);
            }

            // The lpi token must start with an integer followed by "lpi": 60lpi gives 60, parsed
            // as a Long, and the TreeSet keeps one copy when several colors share it.
            final String lpisNum =
                lpi.substring (0, lpi.indexOf ("lpi"));
            lpis.add (new Long (lpisNum));
            if (resolution != null)
            {
                ((Set)lpiResolutions).add (resolution);
                // Keeps text up to and including "dpi", so 600dpi stays 600dpi and 600x600dpi
                // stays whole; a token without "dpi" gives indexOf -1, so only its first two
                // characters are kept.
                resolution =
                    resolution.substring (0, resolution.indexOf ("dpi") + 3);

                final Set lpiSet;
                // Gets or creates the resolution's lpi set, sorted like lpis so the set difference
                // below compares Long values.
                if (resolutions.containsKey (resolution))
                {
                    lpiSet =
                        (Set)resolutions.get (resolution);
                }
                else
                {
                    lpiSet =
                        new TreeSet (new LongComparator ());
                    resolutions.put (resolution, lpiSet);
                }
                lpiSet.add (new Long (lpisNum));
            }
        }

        Trace.traceln (methodTrace, "colorKeys", colorKeys);
        Trace.traceln (methodTrace, "lpis", lpis);

        //
        // options
        final PPDMap optionMap =
            new PPDMap ();
        // Each lpi becomes one option whose key, option keyword and translation are its decimal
        // string, such as 60, with an empty invocation, because getInvocation writes the
        // PostScript itself.
        it =
            lpis.iterator ();
        while (it.hasNext ())
        {
            final String lpi =
                ((Long)it.next ()).toString ();

            final PPDMapTripleOptionInvocationObject lpiOption =
                new PPDMapTripleOptionInvocationObject (0,
                                                        false,
                                                        "Frequency@ArtCom@lpi",
                                                        lpi,
                                                        lpi,
                                                        "");

            optionMap.put (lpi, lpiOption);
        }
        Trace.traceln (methodTrace, "optionMap", optionMap);

        // Wraps the per-lpi options as the main keyword's multiple object, keyed in optionMap by
        // the same decimal strings.
        final PPDMapMultipleObject optionMultiple =
            new PPDMapTripleOptionInvocationMultipleObject (0,
                                                            false,
                                                            "Frequency@ArtCom@lpi",
                                                            optionMap);

        final PPDMap options =
            new PPDMap ();
        // options receives the option list, CloseUI and OrderDependency, which together form the
        // content of the OpenUI group built at the end.
        options.put ("Frequency@ArtCom@lpi",
                     optionMultiple);
        Trace.traceln (methodTrace, "options", options);

        final PPDMapTupleKeywordObject closeUI =
            new PPDMapTupleKeywordObject (0, false,
                                          "CloseUI",
                                          "Frequency@ArtCom@lpi");
        // CloseUI names the same main keyword so the group is closed.
        options.put ("CloseUI", closeUI);

        //
        // order dependency
        final PPDMapOrderDependencyObject level2 =
            new PPDMapOrderDependencyObject (0, false,
                                             "OrderDependency",
                                             1723.000000,
                                             "DocumentSetup",
                                             "Frequency@ArtCom@lpi",
                                             "");

        // build level 1 object
        final PPDMapOrderDependencyMultipleObject level1 =
            new PPDMapOrderDependencyMultipleObject (0, false,
                                                     "OrderDependency",
                                                     new TreeMap (new DoubleComparator ()));
        // Order dependency nests as section DocumentSetup, then order value 1723.0, then the
        // entry; the map key must equal the value given to level2.
        level1.options.put (new Double (1723), level2);

        // build level 0 object
        final PPDMapOrderDependencyMultipleObject root =
            new PPDMapOrderDependencyMultipleObject (0, false,
                                                     "OrderDependency",
                                                     new PPDMap ());
        // The root is keyed by section so merge can insert into the PPD tree's OrderDependency
        // table at the matching section.
        root.options.put ("DocumentSetup", level1);

        // put order dependency into option map
        options.put ("OrderDependency", root);

        // merge into PPD tree
        try
        {
            // Merging adds this entry to the PPD's own order dependency table; a PPDException is
            // printed and reported through ErrorManager with FATAL_EXIT.
            root.merge (ppd.PPDTree,
                        ppd.getMediator ());
        }
        catch (final PPDException ex)
        {
            Trace.traceln (methodTrace, "exception", ex);
            ex.printStackTrace ();
            ErrorManager.showError (ex.getMessage (), ErrorManager.FATAL_EXIT);
        }
        Trace.traceln (methodTrace,
                       "(PPDMapMultipleObject)ppd.PPDTree.get (OrderDependency)",
                       (PPDMapMultipleObject)ppd.PPDTree.get ("OrderDependency"));

        // set special UI-Constraints: forbid lpi values not available for a resolution
        if (ppd.PPDTree.containsKey ("Resolution") ||
            ppd.PPDTree.containsKey ("JCLResolution"))
        {
            // When the PPD has both keywords, JCLResolution is the one constrained.
            final String resKeyword =
                ppd.PPDTree.containsKey ("JCLResolution")
                ?
                    "JCLResolution"
                :
                    "Resolution";

            // Constraints nest as resolution keyword, resolution option, constrained keyword,
            // constrained option; this root comes from the mediator without a null check here.
            final PPDMapUiConstraintsMultipleObject rootCons =
                pMediator.getUiConstraints ();

            // Reuses the existing subtree for the resolution keyword so earlier constraints stay;
            // a new subtree is attached only if it ends up non-empty.
            final PPDMapUiConstraintsMultipleObject level1Cons =
                rootCons.options.containsKey (resKeyword)
                    ?
                        (PPDMapUiConstraintsMultipleObject)rootCons.options.get (resKeyword)
                    :
                        new PPDMapUiConstraintsMultipleObject (0, false,
                                                               "UIConstraints",
                                                               new PPDMap ());

            Trace.traceln (methodTrace,
                           "resolutions", resolutions);
            it =
                resolutions.keySet ().iterator ();
            while (it.hasNext ())
            {
                final String key =
                    (String)it.next ();
                Trace.traceln (methodTrace,
                               "key", key);

                // Per-resolution subtree, reused when present, otherwise created and attached only
                // below if it gains entries.
                final PPDMapUiConstraintsMultipleObject level2Cons =
                    level1Cons.options.containsKey (key)
                        ?
                            (PPDMapUiConstraintsMultipleObject)level1Cons.options.get (key)
                        :
                            new PPDMapUiConstraintsMultipleObject (0, false,
                                                                   "UIConstraints",
                                                                   new PPDMap ());

                final Set lpiSet =
                    (Set)resolutions.get (key);
                Trace.traceln (methodTrace,
                               "lpiSet", lpiSet);

                // Disallowed lpis are all lpis minus those listed for this resolution: with lpis
                // {45, 60, 85} and 600dpi listing {60, 85}, only 45 remains, giving the constraint
                // resolution 600dpi forbids Frequency@ArtCom@lpi 45.
                final Set disallowedLpis =
                    new TreeSet (lpis.comparator ());
                Trace.traceln (methodTrace,
                               "disallowedLpis", disallowedLpis);
                Trace.traceln (methodTrace,
                               "lpis", lpis);
                disallowedLpis.addAll (lpis);
                Trace.traceln (methodTrace,
                               "disallowedLpis", disallowedLpis);
                disallowedLpis.removeAll (lpiSet);

                Trace.traceln (methodTrace,
                               "disallowedLpis", disallowedLpis);
                if (disallowedLpis.size () > 0)
                {
                    // Fresh map of forbidden lpi options for this resolution, keyed by the lpi
                    // string.
                    final PPDMapUiConstraintsMultipleObject level3Cons =
                        new PPDMapUiConstraintsMultipleObject (0,
                                                               false,
                                                               "UIConstraints",
                                                               new PPDMap ());

                    final Iterator it2 =
                        disallowedLpis.iterator ();
                    while (it2.hasNext ())
                    {
                        final String key2 =
                            ((Long)it2.next ()).toString ();
                        Trace.traceln (methodTrace,
                                       "key2", key2);

                        // One constraint saying resKeyword option key excludes
                        // Frequency@ArtCom@lpi option key2; key2 matches the option keys built
                        // from lpis.
                        final PPDMapUiConstraintsObject level4Cons =
                            new PPDMapUiConstraintsObject (0,
                                                           false,
                                                           "UIConstraints",
                                                           resKeyword,
                                                           key,
                                                           "Frequency@ArtCom@lpi",
                                                           key2);
                        level3Cons.options.put (key2,
                                                level4Cons);
                    }

                    if (level3Cons.options.isEmpty () == false)
                    {
                        // put replaces any existing Frequency@ArtCom@lpi subtree for this
                        // resolution.
                        level2Cons.options.put ("Frequency@ArtCom@lpi",
                                                level3Cons);
                    }
                }

                // Empty subtrees are never attached, so a resolution that allows every lpi leaves
                // no trace in the constraints.
                if (level2Cons.options.isEmpty () == false)
                {
                    level1Cons.options.put (key,
                                            level2Cons);
                }
            }

            Trace.traceln (methodTrace,
                           "level1Cons", level1Cons);
            // The resolution keyword's subtree is stored only if some resolution gained a
            // constraint.
            if (level1Cons.options.isEmpty () == false)
            {
                rootCons.options.put (resKeyword,
                                      level1Cons);
            }
            Trace.traceln (methodTrace,
                           "mediator.getUiConstraints ()", pMediator.getUiConstraints ());
        }

        // OpenUI object for the main keyword with its translation from the message texts, the
        // options built above and PickOne type; it is handed to the PickOne base by
        // initMapUiObject next.
        ui =
            new PPDMapUiObject (0,
                                false,
                                "OpenUI",
                                "Frequency@ArtCom@lpi",
                                pMediator.getPPD_Parameter ().getMessageText ("Frequency@ArtCom@lpi"),
                                options,
                                "PickOne",
                                "PickOne",
                                "",
                                0);
        Trace.traceln (methodTrace, "ui", ui);

        //
        // details
        super.initMapUiObject (pMediator, ui);

        // fini
        Trace.methodOut (methodTrace,
                         mn);
    }

    // -----------------------------------------------------------------
    // access

    @Override
    public String getInvocation ()
    {
        final String mn =
            getClass ().getName () + ".getInvocation";
        boolean methodTrace =
            classTrace;
        Trace.methodIn (methodTrace, mn);

        // Collects the whole PostScript fragment returned by this method.
        final StringBuffer result =
            new StringBuffer (1024);

        final PPD ppd =
            mediator.getPPD ();

        // Global ScreenAngle and ScreenFreq keywords serve as fallbacks for colors without a
        // ColorSep entry; either may be null.
        final PPD_InvocationValueInterface screenAngle =
            (PPD_InvocationValueInterface)ppd.PPDTree.get ("ScreenAngle");
        final PPD_InvocationValueInterface screenFreq =
            (PPD_InvocationValueInterface)ppd.PPDTree.get ("ScreenFreq");
        Trace.traceln (methodTrace, "screenAngle", screenAngle);
        Trace.traceln (methodTrace, "screenFreq", screenFreq);

        // fetch resolution
        final Map selectedValueMap =
            mediator.getSelectedValueMap ();

        // Resolution comes from the selected Resolution UI, else the selected JCLResolution UI,
        // else DefaultResolution's value; with none of these the method returns an empty string.
        final String resolution;

        if (selectedValueMap.containsKey ("Resolution"))
        {
            // The first element of the selected value is taken as the resolution option keyword.
            final PPD_UI_GetSelectedValue getResolution =
                (PPD_UI_GetSelectedValue)selectedValueMap.get ("Resolution");
            final Object[] selected =
                getResolution.getSelectedValue ();
            resolution =
                (String)selected[0];
        }
        else if (selectedValueMap.containsKey ("JCLResolution"))
            {
                final PPD_UI_GetSelectedValue getResolution =
                    (PPD_UI_GetSelectedValue)selectedValueMap.get ("JCLResolution");
                final Object[] selected =
                    getResolution.getSelectedValue ();
                resolution =
                    (String)selected[0];
            }
            else if (ppd.PPDTree.containsKey ("DefaultResolution"))
            {
                final PPD_OptionKeywordInterface defaultResolution =
                    (PPD_OptionKeywordInterface) ppd.PPDTree.get ("DefaultResolution");

                // The default option keyword is used as written in the PPD.
                resolution = defaultResolution.getOptionKeyword().value;
            }
            else
            {
                // no selected and no default resolution: empty invocation
                return "";
            }


        Trace.traceln (methodTrace, "resolution", resolution);

        // fetch lpi: the selected value of this PickOne UI
        final Object[] selected =
            getSelectedValue ();
        final String lpi =
            (String)selected[0];
        Trace.traceln (methodTrace, "lpi", lpi);

        //
        // document scrap dictionary
        result.append ("ACDocumentInfoDict begin "
                       + LF
                       + "ACDocumentInfoDict"
                       + " /"
                       + "AC_PPD_ScrapDict"
                       + " "
                       );
        // Capacity is the number of colors, since one sub-dictionary per colorKeys entry is put
        // into AC_PPD_ScrapDict; the text around it opens ACDocumentInfoDict and then
        // AC_PPD_ScrapDict, and both are closed by the two end words at the tail.
        result.append (colorKeys.size ());
        result.append (" "
                       + "dict"
                       + " "
                       // insert
                       + "put"
                       + LF
                       + "AC_PPD_ScrapDict"
                       + " "
                       + "begin"
                       + LF
                       );

        // iterate over colorKeys
        Iterator it =
            colorKeys.keySet ().iterator ();
        // colorKeys is a HashMap, so the order of color entries in the output is not fixed.
        while (it.hasNext ())
        {
            String color =
                (String)it.next ();
            // Rebuilds the ColorSep key from its parts: ProcessCyan, lpi 60 and resolution 600dpi
            // give ProcessCyan.60lpi.600dpi, which must match a PPD key exactly or the fallbacks
            // apply.
            String colorSepKey =
                color + "." + lpi + "lpi." + resolution;
            Trace.traceln (methodTrace, "colorSepKey", colorSepKey);
            if (color.startsWith (PREFIX_PROCESS) == true)
            {
                color =
                    color.substring (PREFIX_PROCESS.length ());
            }

            // write entry
            result.append ("AC_PPD_ScrapDict"
                           + " "
                           + "/"
                           );
            // Creates the color's dictionary with room for its three entries, Frequency, Angle and
            // Proc.
            result.append (color);
            result.append (" "
                           + "3"
                           + " "
                           + "dict"
                           + " "
                           // insert
                           + "put"
                           + LF
                           );

            // The name resolves through AC_PPD_ScrapDict, which is on the dictionary stack, so the
            // defs below go into the color's dictionary.
            result.append (color);
            result.append (" "
                           + "begin"
                           + LF
                           );

            // Frequency comes from the matching ColorSepScreenFreq entry, else ScreenFreq's
            // invocation value, else the constant default.
            final String freq;
            if (colorSepScreenFreq != null &&
                colorSepScreenFreq.options.containsKey (colorSepKey))
            {
                Trace.traceln (methodTrace, "colorSepScreenFreq found");
                freq =
                    ((PPD_InvocationValueInterface)colorSepScreenFreq.options.get (colorSepKey)).getInvocationValue ();
            }
            else
            {
                freq =
                    screenFreq != null ? screenFreq.getInvocationValue () : FREQUENCY_DEFAULT;
            }
            Trace.traceln (methodTrace, "freq", freq);
            result.append ("/"
                           + KEY_FREQ
                           + " "
                           + freq
                           + " "
                           + "def"
                           + " "
                           + LF
                           );

            // Angle uses the same three-step fallback, via ColorSepScreenAngle and ScreenAngle.
            final String angle;
            if (colorSepScreenAngle != null &&
                colorSepScreenAngle.options.containsKey (colorSepKey))
            {
                Trace.traceln (methodTrace, "colorSepScreenAngle found");
                angle =
                    ((PPD_InvocationValueInterface)colorSepScreenAngle.options.get (colorSepKey)).getInvocationValue ();
            }
            else
            {
                angle =
                    screenAngle != null ? screenAngle.getInvocationValue () : ANGLE_DEFAULT;
            }
            Trace.traceln (methodTrace, "angle", angle);
            result.append ("/"
                           + KEY_ANGLE
                           + " "
                           + angle
                           + " "
                           + "def"
                           + " "
                           + LF
                           );

            // Proc comes from the matching ColorSepScreenProc entry, else the invocation of the
            // ScreenProc UI registered with the mediator, else the default procedure.
            final String proc;
            if (colorSepScreenProc != null &&
                colorSepScreenProc.options.containsKey (colorSepKey))
            {
                Trace.traceln (methodTrace, "colorSepScreenProc found");
                proc =
                    ((PPD_InvocationValueInterface)colorSepScreenProc.options.get (colorSepKey)).getInvocationValue ();
            }
            else if (mediator.getInvocationMap ().containsKey ("ScreenProc"))
                {
                    final PPD_UI_GetInvocation invoc =
                        (PPD_UI_GetInvocation)mediator.getInvocationMap ().get ("ScreenProc");
                    proc =
                        invoc.getInvocation ();
                }
                else
                {
                    proc =
                        SCREENPROC_DEFAULT;
                }
            Trace.traceln (methodTrace, "proc", proc);
            result.append ("/"
                           + KEY_PROC
                           + " "
                           + proc
                           + " "
                           + "def"
                           + " "
                           + LF
                           );

            // fini entry
            result.append ("end"
                           + LF
                           );
        }

        // select the screen per separation, or set the color screen
        result.append ("ACDocumentInfoDict" + " /"
                       + KEY_SEPNAME
                       + " "
                       + "known"
                       + LF
                       + "{"
                       + LF
                       + "AC_PPD_ScrapDict"
                       + " "
                       + KEY_SEPNAME
                       + " "
                       + "known"
                       + LF
                       + "{"
                       + LF
                       + "AC_PPD_ScrapDict"
                       + " "
                       + KEY_SEPNAME
                       + " "
                       + "get"
                       + " "
                       + "begin"
                       + LF
                       + "/" + KEY_FREQ + " load" + LF
                       + "/" + KEY_ANGLE + " load" + LF
                       + "/" + KEY_PROC +
        " load" + LF
                       + "setscreen" + LF
                       + "end" + LF
                       + "}"
                       + LF
                       + "{"
                       + LF
                       + "CustomColor"
                       + " "
                       + "begin"
                       + LF
                       + "/" + KEY_FREQ + " load" + LF
                       + "/" + KEY_ANGLE + " load" + LF
                       + "/" + KEY_PROC +
        " load" + LF
                       + "setscreen" + LF
                       + "end" + LF
                       + "}"
                       + LF
                       + "ifelse"
                       + LF
                       + "}"
                       + LF
                       // no separation name: set the color screen
                       + "{"
                       + LF
                                 // cyan
                       + KEY_CYAN
                       + " " + "begin"
                       + LF
                       + "/" + KEY_FREQ + " load" + LF
                       + "/" + KEY_ANGLE + " load" + LF
                       + "/" + KEY_PROC +
        " load" + LF
                       + "end" + LF
                                 // magenta
                       + KEY_MAGENTA
                       + " " + "begin"
                       + LF
                       + "/" + KEY_FREQ + " load" + LF
                       + "/" + KEY_ANGLE + " load" + LF
                       + "/" + KEY_PROC +
        " load" + LF
                       + "end" + LF
                                 // yellow
                       + KEY_YELLOW
                       + " " + "begin"
                       + LF
                       + "/" + KEY_FREQ + " load" + LF
                       + "/" + KEY_ANGLE + " load" + LF
                       + "/" + KEY_PROC +
        " load" + LF
                       + "end" + LF
                                 // black
                       + KEY_BLACK
                       + " " + "begin"
                       + LF
                       + "/" + KEY_FREQ + " load" + LF
                       + "/" + KEY_ANGLE + " load" + LF
                       + "/" + KEY_PROC +
        " load" + LF
                       + "end"
                       + LF
                       + "setcolorscreen" + LF
                       + "}"
                       + LF
                       + "ifelse" + LF
                       + "end"
                                 // end active dictionaries
                       + LF + "end"
                       );

        // The tail appended above tests ACDocumentInfoDict for SepName: if AC_PPD_ScrapDict has a
        // dictionary named by the separation, its three values feed setscreen, otherwise the
        // CustomColor dictionary's do; without SepName, the Cyan, Magenta, Yellow and Black
        // triples feed setcolorscreen, and the two final end words close both open dictionaries.
        Trace.traceln (methodTrace, "result", result);

        // fini
        Trace.methodOut (methodTrace,
                         mn);

        // The buffer is returned as a String.
        return result.toString ();
    }
}
