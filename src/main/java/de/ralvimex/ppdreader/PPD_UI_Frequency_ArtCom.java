/*
 * Adds a synthetic Boolean UI named FrequencyArtCom@ArtCom@ whose two options each emit a
 * PostScript def of ACuseArtComSetScreen. initMapObject builds the options, a default of True and
 * CloseUI, merges a DocumentSetup order dependency at 1733 into the PPD tree, and passes the
 * finished OpenUI object to the Boolean base. When the PPD has ColorSepScreenFreq, the keyword
 * PPD_UI_Frequency needs to build its lpi UI, it also registers a constraint pairing option False
 * with the Frequency@ArtCom@lpi option @ArtCom@Empty Option.
 */
package de.ralvimex.ppdreader;

import java.util.TreeMap;

import de.ralvimex.ppd.PPDException;
import de.ralvimex.ppd.PPDMap;
import de.ralvimex.ppd.PPDMapObject;
import de.ralvimex.ppd.PPDMapOrderDependencyMultipleObject;
import de.ralvimex.ppd.PPDMapOrderDependencyObject;
import de.ralvimex.ppd.PPDMapTripleOptionInvocationMultipleObject;
import de.ralvimex.ppd.PPDMapTripleOptionInvocationObject;
import de.ralvimex.ppd.PPDMapTupleKeywordObject;
import de.ralvimex.ppd.PPDMapTupleOptionObject;
import de.ralvimex.ppd.PPDMapUiConstraintsMultipleObject;
import de.ralvimex.ppd.PPDMapUiConstraintsObject;
import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.lang.DoubleComparator;

/**
 * ArtCom screen frequency
 */
class PPD_UI_Frequency_ArtCom
    extends PPD_UI_Boolean
{
    private static final String rcsID =
        "$Id: PPD_UI_Frequency_ArtCom.java,v 1.5 2007-02-26 18:30:57 dev Exp $";

    // trace
    private static final boolean classTrace = true;

    /**
     * The emitted text is the inverse of the option name; these two constants alone decide what
     * each Boolean choice writes.
     */
    private static final String INVOCATION_TRUE =
        "/ACuseArtComSetScreen false def";
    private static final String INVOCATION_FALSE =
        "/ACuseArtComSetScreen true def";

    // *************************************************************
    // constructors

    PPD_UI_Frequency_ArtCom ()
    {
        super ();
    }

    PPD_UI_Frequency_ArtCom (
        final PPD_ReaderMediator pMediator, final PPDMapObject pPPDObject)
    {
        // The base constructor runs first, then the UI is built at once from the mediator's PPD.
        super ();

        initMapObject (pMediator, pPPDObject);
    }

    // *************************************************************
    // methods

    @Override
    void initMapObject (
        final PPD_ReaderMediator pMediator,
        final PPDMapObject pPPDObject)
    {
        // mn and methodTrace only label the Trace output; classTrace switches tracing for the
        // class.
        final String mn =
            getClass ().getName () + ".initMapObject";
        boolean methodTrace =
            classTrace;
        Trace.methodIn (methodTrace, mn);

        //
        // options
        final PPDMapTripleOptionInvocationObject usePPD =
            new PPDMapTripleOptionInvocationObject (0,
                                                    false,
                                                    "FrequencyArtCom@ArtCom@",
                                                    "True",
                                                    "True",
                                                    INVOCATION_TRUE);

        // Both options use the keyword as their group and the same string as option key and
        // translation.
        final PPDMapTripleOptionInvocationObject useArtCom =
            new PPDMapTripleOptionInvocationObject (0,
                                                    false,
                                                    "FrequencyArtCom@ArtCom@",
                                                    "False",
                                                    "False",
                                                    INVOCATION_FALSE);

        // build triple option
        final PPDMapTripleOptionInvocationMultipleObject useArtComOrPPD =
            new PPDMapTripleOptionInvocationMultipleObject (0, false, "FrequencyArtCom@ArtCom@", new PPDMap ());
        // Under key True sits the object built with INVOCATION_TRUE, which writes
        // ACuseArtComSetScreen false. Under key False sits the one built with INVOCATION_FALSE.
        useArtComOrPPD.options.put ("True", usePPD);
        // The map keys True and False must match the strings that the default object and the
        // constraint below refer to.
        useArtComOrPPD.options.put ("False", useArtCom);

        // default option
        final PPDMapTupleOptionObject defaultObject =
            new PPDMapTupleOptionObject (0, false, "DefaultFrequencyArtCom@ArtCom@", "True", "True");

        // CloseUI names the same keyword so the group is closed.
        final PPDMapTupleKeywordObject closeUI =
            new PPDMapTupleKeywordObject (0, false, "CloseUI", "FrequencyArtCom@ArtCom@");

        //
        // ui object
        final PPDMapUiObject uiObject =
            new PPDMapUiObject (0, false, "OpenUI", "FrequencyArtCom@ArtCom@", pMediator.getPPD_Parameter ().getMessageText ("FrequencyArtCom@ArtCom@"), new PPDMap (), "Boolean", "Boolean", "", 0);
        // The options map carries the option list, default, CloseUI and, added below,
        // OrderDependency, the same group layout the Frequency UI uses.
        uiObject.options.put ("FrequencyArtCom@ArtCom@", useArtComOrPPD);
        // With default True, the default output defines ACuseArtComSetScreen as false.
        uiObject.options.put ("DefaultFrequencyArtCom@ArtCom@", defaultObject);
        uiObject.options.put ("CloseUI", closeUI);

        //
        // order dependency
        final PPDMapOrderDependencyObject level2 =
            new PPDMapOrderDependencyObject (0,
                                             false,
                                             "OrderDependency",
                                             1733.000000,
                                             "DocumentSetup",
                                             "FrequencyArtCom@ArtCom@",
                                             "");

        // build level 1 object
        final PPDMapOrderDependencyMultipleObject level1 =
            new PPDMapOrderDependencyMultipleObject (0,
                                                     false,
                                                     "OrderDependency",
                                                     new TreeMap (new DoubleComparator ()));
        // Order value 1733 is higher than the 1723 used by the Frequency@ArtCom@lpi UI; the key
        // must equal the value given to level2.
        level1.options.put (new Double (1733), level2);

        // build level 0 object
        final PPDMapOrderDependencyMultipleObject root =
            new PPDMapOrderDependencyMultipleObject (0,
                                                     false,
                                                     "OrderDependency",
                                                     new PPDMap ());
        // Keyed by section so merge inserts at DocumentSetup in the PPD tree's order dependency
        // table.
        root.options.put ("DocumentSetup", level1);

        // put order dependency into option map
        uiObject.options.put ("OrderDependency", root);

        // merge into PPD tree
        try
        {
            // A PPDException from the merge is printed and reported through ErrorManager with
            // FATAL_EXIT.
            root.merge (pMediator.getPPD ().PPDTree, pMediator.getPPD ().getMediator ());
        }
        catch (final PPDException ex)
        {
            Trace.traceln (methodTrace, "exception", ex);
            ex.printStackTrace ();
            ErrorManager.showError (ex.getMessage (), ErrorManager.FATAL_EXIT);
        }

        //
        // ui constraints
        if (pMediator.getPPD ().PPDTree.containsKey ("ColorSepScreenFreq"))
        {
            // The constraint says option False of FrequencyArtCom@ArtCom@ excludes @ArtCom@Empty
            // Option of Frequency@ArtCom@lpi; the maps below nest it as option, constrained
            // keyword, constrained option.
            final PPDMapUiConstraintsObject level4Cons =
                new PPDMapUiConstraintsObject (0,
                                               false,
                                               "UIConstraints",
                                               "FrequencyArtCom@ArtCom@",
                                               "False",
                                               "Frequency@ArtCom@lpi",
                                               "@ArtCom@Empty Option");
            final PPDMapUiConstraintsMultipleObject level3Cons =
                new PPDMapUiConstraintsMultipleObject (0,
                                                       false,
                                                       "UIConstraints",
                                                       new PPDMap ());
            level3Cons.options.put ("@ArtCom@Empty Option", level4Cons);

            final PPDMapUiConstraintsMultipleObject level2Cons =
                new PPDMapUiConstraintsMultipleObject (0,
                                                       false,
                                                       "UIConstraints",
                                                       new PPDMap ());
            level2Cons.options.put ("Frequency@ArtCom@lpi", level3Cons);

            final PPDMapUiConstraintsMultipleObject level1Cons =
                new PPDMapUiConstraintsMultipleObject (0,
                                                       false,
                                                       "UIConstraints",
                                                       new PPDMap ());
            level1Cons.options.put ("False", level2Cons);

            // When the mediator has no constraint root yet, one is created and registered so the
            // entry added next is kept.
            PPDMapUiConstraintsMultipleObject rootCons =
                pMediator.getUiConstraints ();
            if (rootCons == null)
            {
                rootCons =
                    new PPDMapUiConstraintsMultipleObject (0,
                                                       false,
                                                       "UIConstraints",
                                                       new PPDMap ());
                                 pMediator.setUiConstraints (rootCons);
            }
            // put replaces any constraints already stored for this keyword.
            rootCons.options.put ("FrequencyArtCom@ArtCom@", level1Cons);
        }

        // The base class receives the completed UI object, including the order dependency just
        // merged.
        super.initMapUiObject (pMediator, uiObject);

        // fini
        Trace.methodOut (methodTrace,
                         mn);
    }
}
