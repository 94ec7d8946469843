package de.ralvimex.ppdreader;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import de.ralvimex.ppd.PPD;
import de.ralvimex.ppd.PPDMapMultipleObject;
import de.ralvimex.ppd.PPDMapTripleOptionInvocationObject;
import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.ppd.PPD_InvocationValueInterface;
import de.ralvimex.ppd.PPD_OptionKeywordInterface;
import de.ralvimex.ppd.PPD_StringValueInterface;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;

import javax.swing.JComboBox;

/**
 * Class PPD_UI_PageSize is the GUI class to handle <i>PageSize</i>
 * keywords. It adds a &quot;Size Follows&quot; item whose invocation
 * chooses the page size from the document size in PostScript.
 * 
 */
class PPD_UI_PageSize extends PPD_UI_PickOne
{
  private final static String rcsID =
    "$Id: PPD_UI_PageSize.java,v 1.11 2015-09-11 09:59:22 user2 Exp $";
  
  private final static boolean classTrace = true;

  /**
   * Label value of the added item. getInvocation checks for it to build size-following PostScript
   * instead of using a fixed invocation.
   */
  private static final String 
    VALUE_SIZE_FOLLOWS = "@ArtCom@SiZeFollows";

  /**
   * Names looked up in ACDocumentInfoDict by the generated PostScript; they hold the document's
   * size.
   */
  private static final String
    PS_BRUTTOWIDTH = "bruttowidth";

  private static final String
    PS_BRUTTOHEIGHT = "bruttoheight";

/**
 * PPD_UI_PageSize.
 * Constructor. Call the super constructor.
 */ 
  PPD_UI_PageSize ()
  {
    super ();
  }

/**
 * PPD_UI_PageSize.
 * Constructor. Initializes the menu from the given object.
 * @param mediator the Mediator
 * @param uiObject a PPDMapUiObject
 */
  PPD_UI_PageSize (
      PPD_ReaderMediator mediator,
      PPDMapUiObject uiObject)
  {
    initMapUiObject (mediator, uiObject);
  }

/**
 * Adds the &quot;Size Follows&quot; entry to the page sizes and
 * initializes the menu and its items in the super class.
 * @param mediator Our mediator instance
 * @param uiObject The object containing the keyword/value pairs for this
 *   menu and its items
 */
  void initMapUiObject (
      PPD_ReaderMediator mediator,
      PPDMapUiObject uiObject)
  {
    final boolean methodTrace = true;
    
    Trace.methodIn (classTrace||methodTrace, getClass ().getName () + "init");
    PPDMapTripleOptionInvocationObject 
      size = null;
      
    // get PageSize
    PPDMapMultipleObject
      pageSizes = (PPDMapMultipleObject) uiObject.options.get ("PageSize");
    Trace.traceln (classTrace||methodTrace, "pageSizes", pageSizes);
    
    // get first entry - it could be any
    size = (PPDMapTripleOptionInvocationObject)pageSizes.options.get
      (pageSizes.options.keySet ().iterator ().next ());
    Trace.traceln (classTrace||methodTrace, "size", size);

    // make an entry &quot;@ArtCom@SiZeFollows&quot;
    PPDMapTripleOptionInvocationObject sizeFollows =
      (PPDMapTripleOptionInvocationObject) size.copy();
    sizeFollows.optionKeyword.value = VALUE_SIZE_FOLLOWS;
    sizeFollows.optionKeyword.translation =
      mediator.getPPD_Parameter ().getMessageText (
      "PageSize." + VALUE_SIZE_FOLLOWS);
    // Left empty because getInvocation builds the code when it is asked for.
    sizeFollows.invocationValue = "";
    pageSizes.options.put (VALUE_SIZE_FOLLOWS, sizeFollows);

    // The entry must be in pageSizes before the super class builds the menu from it, or the item
    // does not appear.
    super.initMapUiObject (mediator, uiObject);
    Trace.methodOut (classTrace||methodTrace, getClass ().getName () + "init");
  }
  
  private class DoublePair
  {
    double
      width,
      height;

    DoublePair (double width, double height)
    {
      this.width = width;
      this.height = height;
    }

    public String toString ()
    {
      return "{" + String.valueOf (width) + ", " +
        String.valueOf (height) + "}";
    }
  }

  /**
   * Orders by width, then height. Keys are equal only when both values match, so two sizes with
   * the same width stay apart. Identical dimensions replace the earlier format in the map.
   */
  private class WidthHeightDoublePair extends DoublePair
    implements java.lang.Comparable
  {
    WidthHeightDoublePair (double width, double height)
    {
      super (width, height);
    }

    public int compareTo (Object o)
    {
      WidthHeightDoublePair
        wh = (WidthHeightDoublePair) o;

      // width equal first, then height
      if (wh.width == width && wh.height == height)
        return 0;

      if (wh.width < width || 
          (wh.width == width && wh.height < height))
        return 1;
      
      return -1;
    }

  }
  /**
   * Same as WidthHeightDoublePair, but height is compared first.
   */
  private class HeightWidthDoublePair extends DoublePair
    implements java.lang.Comparable
  {
    HeightWidthDoublePair (double width, double height)
    {
      super (width, height);
    }

    public int compareTo (Object o)
    {
      HeightWidthDoublePair
        wh = (HeightWidthDoublePair) o;

      // height equal first, then width
      if (wh.height == height && wh.width == width)
        return 0;

      if (wh.height < height || 
          (wh.height == height && wh.width < width))
        return 1;
      
      return -1;
    }

  }

/**
 * Overrides method PPD_UI.getInvocation ().
 * Returns the invocation of the selected item when not the &quot;Size Follows&quot;
 * item was selected. If so, look for <i>CustomPageSize</i> parameters to
 * build the invocation.
 * With these parameters it is possible to use PostScript variables to 
 * replay the document size.
 * If there are no such parameters, search for &apos;PaperDimension&apos;
 * entries which match the &apos;PageSize&apos; keywords. Write these out
 * as dict entries, sort them for width/height first and for
 * height/width second. With the sorted keys set up PostScript loops
 * to find the smallest target PageSize that fits the document.
 *
 * @return the invocation, or an empty string on error
 */
  public String getInvocation ()
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace||methodTrace, getClass ().getName() + ".getInvocation");

    String result = "";
    JComboBox
      combo = (JComboBox) selectionComponent;
    Trace.traceln (classTrace||methodTrace, "combo", combo);

    String
      translation = (String) combo.getSelectedItem(),
      s;
    PPD_Element.UIElement
      el = (PPD_Element.UIElement) componentTranslationMap.get (translation);
    if (el == null)
    {
      // Falls back to the default element when the shown text has no translation entry.
      el = (PPD_Element.UIElement) componentValueMap.get ("@Default");
    }
    Trace.traceln (classTrace||methodTrace, "el", el);
    if (el != null)
    {
      if (!el.label.value.equals (VALUE_SIZE_FOLLOWS))
        result = el.invocationInterface.getInvocationValue ();
      else
      {
        // look for CustomPageSize entry
        PPD
          ppd = mediator.getPPD ();
        java.util.StringTokenizer
          tok;
          
        if (ppd.PPDTree.containsKey ("CustomPageSize"))
        {
          // 1.- get parameter of custom page size
          PPDMapMultipleObject
            params =
            (PPDMapMultipleObject) ppd.PPDTree.get ("ParamCustomPageSize");
          // Slots for the five CustomPageSize operands. Each parameter goes to the slot given by
          // its order number, the first token of its value, counted from 1. A number above 5
          // throws ArrayIndexOutOfBoundsException.
          String[]
            paramsInvocation = new String[5];
          Iterator
            it = params.options.keySet ().iterator ();
          while (it.hasNext ())
          {
            Object
              key = it.next ();
            Trace.traceln (classTrace||methodTrace, "key", key);
            PPD_StringValueInterface
              stringValueInt =
              (PPD_StringValueInterface) params.options.get (key);
            Trace.traceln (classTrace||methodTrace, 
                           "stringValueInt.getStringValue ().value", 
                           stringValueInt.getStringValue ().value);
            tok = new java.util.StringTokenizer
              (stringValueInt.getStringValue ().value);
            int order = Integer.parseInt (tok.nextToken ());
            PPD_OptionKeywordInterface
              optionInt = (PPD_OptionKeywordInterface)
              params.options.get (key);
            Trace.traceln (classTrace||methodTrace, 
                           "optionInt.getOptionKeyword ().value", 
                           optionInt.getOptionKeyword ().value);
            // Width and Height take the document's size; every other operand is pushed as 0.
            s = "0" + LF; 
            if (optionInt.getOptionKeyword ().value.equals ("Width"))
              s = "ACDocumentInfoDict " + PS_BRUTTOWIDTH + " get" + LF; 
            else if (optionInt.getOptionKeyword ().value.equals ("Height"))
              s = "ACDocumentInfoDict " + PS_BRUTTOHEIGHT + " get" + LF; 
            // Add to invocation
            paramsInvocation [order-1] = s;
          }
          // write invocation
          StringBuffer
            st = new StringBuffer (1024);
          for (int i = 0; i < paramsInvocation.length; i++)
            st.append (paramsInvocation[i]);
          PPD_InvocationValueInterface
            customPageSize =
            (PPD_InvocationValueInterface) ppd.PPDTree.get ("CustomPageSize");
          // The operands are pushed in order, then the CustomPageSize code consumes them.
          st.append (customPageSize.getInvocationValue ());
          result = st.toString ();
        }
        else
        {
          // We have no CustomPageSize parameters, so look for 
          // PaperDimension entries which match the PageSize keywords
          // to write out a list of dict entries, sorted for 
          // width/height first and for height/width second.
          // With these we build PostScript loops to find the smallest
          // target PageSize that fits the document.
          PPDMapMultipleObject
            pageSizes = (PPDMapMultipleObject) ppd.PPDTree.get ("PageSize"),
            dimens = (PPDMapMultipleObject) ppd.PPDTree.get ("PaperDimension");
          if (dimens == null)
          {
            
            ErrorManager.showError (
              mediator.getPPD_Parameter ().getMessageText (
                "PageSize." + VALUE_SIZE_FOLLOWS + ".noDimensions"), ErrorManager.WARNING);
            return "";
          }
          StringBuffer 
            st = new StringBuffer (8192);
          // Opens the document info dict so bruttowidth and bruttoheight resolve, and stores a
          // scratch dict in it. The two ends at the close pop both dicts.
          st.append ("ACDocumentInfoDict begin " + LF +
            "ACDocumentInfoDict" + " /" + "AC_PPD_ScrapDict" + " ");
          // One entry per page size, plus room for the three ACTarget variables.
          st.append (pageSizes.options.size () + 10);
          st.append (" dict put" + LF + " " + "AC_PPD_ScrapDict" +
            " begin" + LF);
            
          // put width/height sort subdict in
          TreeMap
            widthHeight = new TreeMap (), 
            heightWidth = new TreeMap ();
          Iterator it = dimens.options.keySet ().iterator ();
          while (it.hasNext ())
          {
            Object key = it.next ();
            Trace.traceln (classTrace||methodTrace, "key", key);
            // Only dimensions with a matching PageSize option are used, since each format needs
            // that option's invocation.
            if (!pageSizes.options.containsKey (key))
              continue;
            // get dimension
            PPD_OptionKeywordInterface
              dimenOption =
              (PPD_OptionKeywordInterface) dimens.options.get (key);
            String
              value = dimenOption.getOptionKeyword (). value;
            Trace.traceln (classTrace||methodTrace, "value", value);
              
            PPD_InvocationValueInterface
              dimenInvocation =
              (PPD_InvocationValueInterface) dimens.options.get (key);
            String 
              invocation = dimenInvocation.getInvocationValue ();
            Trace.traceln (classTrace||methodTrace, "invocation", invocation);
            tok = new java.util.StringTokenizer (invocation);
              
            // width and height are the two first numbers
            if (tok.countTokens () < 2)
            {
              ErrorManager.showError (
                mediator.getPPD_Parameter ().getMessageText (
                "PageSize." + VALUE_SIZE_FOLLOWS + ".missingWidthHeight"), ErrorManager.FATAL_EXIT);
              return "";
            }
              
            double
              width = Double.parseDouble (tok.nextToken ());
            Trace.traceln (classTrace||methodTrace, "width", width);
            double
              height = Double.parseDouble (tok.nextToken ());
            Trace.traceln (classTrace||methodTrace, "height", height);

            // build subdict for each paper size
            PPD_InvocationValueInterface
              sizeInvocation =
              (PPD_InvocationValueInterface) pageSizes.options.get (key);
            invocation = sizeInvocation.getInvocationValue ();
            Trace.traceln (classTrace||methodTrace, "invocation", invocation);
            // write invocation
            String
              format = "ACFormat" + value;
            // Each format is a 4-entry dict stored in AC_PPD_ScrapDict. Its /Format entry resolves
            // to the dict itself, so the loops can store it as the target.
            st.append (" AC_PPD_ScrapDict /" + format + " 4 dict put" + LF +
              " " + format + " begin" + LF);
            st.append ("  /Width ");
            st.append (String.valueOf (width));
            st.append (" def" + LF + "  /Height ");
            st.append (String.valueOf (height));
            st.append (" def" + LF + "  /Format ");
            st.append (format);
            st.append (" def" + LF + "  /Invocation {");
            st.append (invocation);
            st.append ("} def" + LF + 
              "  end" + LF);
            // save for further use
            widthHeight.put (new WidthHeightDoublePair(width,height), format);
            heightWidth.put (new HeightWidthDoublePair(width,height), format);
          }
          Trace.traceln (classTrace||methodTrace, "widthHeight", widthHeight);
          Trace.traceln (classTrace||methodTrace, "heightWidth", heightWidth);
          
          // check if widthHeight keySets contain elements
          if (widthHeight.isEmpty () || heightWidth.isEmpty ())
          {
            ErrorManager.showError (
              mediator.getPPD_Parameter ().getMessageText (
                "PageSize." + VALUE_SIZE_FOLLOWS + ".noDimensions"), ErrorManager.WARNING);
            return "";
          }

          // create text methode for all keys
          st.append (" /ACTargetfound false def" + LF +
            " /ACTargetWidthFormat () def" + LF +
            " /ACTargetHeightFormat () def" + LF);
          // Tries the formats in ascending width order, leaving out the largest. The first format
          // whose Width and Height both hold the document wins. Inside the loop the format dict is
          // current, so results are put into AC_PPD_ScrapDict explicitly instead of using def.
          if (widthHeight.size () > 1)
          {
            st.append (" [");
            SortedMap smap = widthHeight.headMap (widthHeight.lastKey ());
            it = smap.entrySet ().iterator ();
            while (it.hasNext ())
            {
              st.append (((Map.Entry) it.next ()).getValue ());
              st.append (" ");
            }
            st.append ("] {" + LF + "  begin" + LF + "   " +
              PS_BRUTTOWIDTH + " Width le" + LF + "   " +
              PS_BRUTTOHEIGHT + " Height le and" + LF + "    {" + LF +
              "    " + "AC_PPD_ScrapDict" + " /ACTargetfound true put" + LF +
              "    " + "AC_PPD_ScrapDict" + " /ACTargetWidthFormat Format put" + LF +
              "    exit" + LF + "    } if" + LF + "  end" + LF +
              " } forall" + LF);
          }
          // If no smaller format fits, this falls back to the largest format by width.
          st.append (" ACTargetfound not" + LF + "  {" + LF +
            "  /ACTargetWidthFormat ");
          st.append (heightWidth.get (heightWidth.lastKey ()));
          st.append (" /Format get def" + LF + "  } if" + LF +
            " /ACTargetfound false def" + LF);
          // Same search in ascending height order; ACTargetfound was reset to false just before.
          if  (heightWidth.size () > 1)
          {
            st.append (" [");
            SortedMap smap = heightWidth.headMap (heightWidth.lastKey ());
            it = smap.entrySet ().iterator ();
            while (it.hasNext ())
            {
              st.append (((Map.Entry) it.next ()).getValue ());
              st.append (" ");
            }
            st.append ("] {" + LF + "  begin" + LF + "   " + PS_BRUTTOWIDTH +
              " Width le" + LF + "   " + PS_BRUTTOHEIGHT +
              " Height le and" + LF + "    {" + LF +
              "    " + "AC_PPD_ScrapDict" + " /ACTargetfound true put" + LF +
              "    " + "AC_PPD_ScrapDict" + " /ACTargetHeightFormat Format put" + LF +
              "    exit" + LF + "    } if" + LF + "  end" + LF +
              " } forall" + LF);
          }

          st.append (" ACTargetfound not" + LF + "  {" + LF +
            "  /ACTargetHeightFormat ");
          st.append (heightWidth.get (heightWidth.lastKey ()));
          // Uses the target with the smaller area; on a tie, the width-ordered target wins.
          // Example: a 600 x 900 document with formats 595 x 842, 612 x 1008 and 842 x 1191. Both
          // passes skip 595 x 842 and pick 612 x 1008.
          st.append (" /Format get def" + LF + "  } if" + LF + 
            " ACTargetHeightFormat /Width get ACTargetHeightFormat /Height " + 
            "get mul" + LF +
            " ACTargetWidthFormat  /Width get ACTargetWidthFormat  /Height " + 
            "get mul" + LF + " lt" + LF +
            "  {ACTargetHeightFormat /Invocation get exec}" + LF + 
            "  {ACTargetWidthFormat  /Invocation get exec}" + LF + " ifelse" + LF +
            " end" + LF + "end" + LF);
          // get result out of st
          result = st.toString ();
        }
      }
    }
    // return the result
    Trace.traceln (classTrace||methodTrace, "result", result);
    Trace.methodOut (classTrace||methodTrace, getClass ().getName() + ".getInvocation");
    return result;
  }
}
