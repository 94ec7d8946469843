package de.ralvimex.ppdreader;

import java.util.Iterator;
import java.util.TreeSet;

import de.ralvimex.ppd.PPDMapMultipleObject;
import de.ralvimex.ppd.PPDMapObject;
import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.ppd.PPDString;
import de.ralvimex.ppd.PPD_OptionKeywordInterface;
import de.ralvimex.std.debug.Trace;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Klasse die zum selektieren eines PickNone-UI gedacht ist.
 * 
 */
class PPD_UI_PickNone
    extends PPD_UI
{
    private static final String rcsID = "$Id: PPD_UI_PickNone.java,v 1.5 2000-07-12 16:17:00 dev Exp $";
    private static final boolean classTrace = true;


    /**
     * Der Standard-Konstruktor.
     */
    PPD_UI_PickNone()    {}
    
    
    /**
     * Der Konstruktor welcher die UI aus dem PPD erstellt.
     * 
     * @param uiObject Das UI aus dem PPD.
     */
    PPD_UI_PickNone( PPD_ReaderMediator aMediator, PPDMapUiObject uiObject )
    {
        initMapUiObject( aMediator, uiObject );
    }
    
    /**
     * Initialisiert die UI mittels des UI-Objekts aus dem PPD.
     * 
     * @param aMediator	Das PPD-Reader Mediator
     * @param uiObject Das Objekt aus dem PPD welches dieses UI beinhaltet.
     */
    void initMapUiObject( PPD_ReaderMediator aMediator, PPDMapUiObject uiObject )
    {
        boolean methodTrace = true;
        
        Trace.methodIn( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.PPD_UI_PickNone" );
        mediator = aMediator;
        ui = uiObject;
        PPD_Element.UIElement uiEl = null;
        String uiName = ui.optionKeyword.value;
        Trace.traceln( classTrace && methodTrace, "uiName", uiName );
        
        PPDMapObject o = null;
        PPDMapObject defaultObject = null;
        
        //Hier wird gesucht ob ein Default Keyword in diesem UI definiert ist
        Trace.traceln( classTrace && methodTrace, "ui", ui );
        Trace.traceln( classTrace && methodTrace, "ui.option.value", ui.option.value );
        Iterator it = ui.options.keySet().iterator();
        Trace.traceln( classTrace && methodTrace, "ui.options.keySet()", ui.options.keySet() );
        // Only the first key starting with "Default" in the iteration order of ui.options is used;
        // the loop stops once one is found.
        while( it.hasNext() && o == null )
        {
            String key = (String)it.next();
            if ( key.startsWith( "Default" ) )
            {
                Trace.traceln( classTrace && methodTrace, "key", key );
                o = (PPDMapObject)ui.options.get( key );
            }
        }
        if ( o == null )
        {
            defaultObject = null;
        }
        else
        {
            if ( o instanceof PPDMapMultipleObject )
            {
                PPDMapMultipleObject om = (PPDMapMultipleObject)o;
                // A multi-valued default takes the entry under its smallest key in natural order.
                // If that map is empty, first() throws NoSuchElementException.
                Object defaultKey = ( new TreeSet( om.options.keySet() ) ).first();
				defaultObject = (PPDMapObject)om.options.get( defaultKey );
            }
            else
            {
                defaultObject = o;
            }
        }
        Trace.traceln( classTrace && methodTrace, "defaultObject", defaultObject );
        
        //Den Namen des UI's definieren
        JPanel uiPanel = new JPanel();
        uiPanel.setLayout( new BoxLayout( uiPanel, BoxLayout.X_AXIS ) );
        // As in the other UIs, a colon is appended unless the translation already ends in ":" or
        // "?", so the translation must not be null.
        JLabel uiLabel = new JLabel( ui.optionKeyword.translation, SwingConstants.RIGHT );
        //Es wird ein Doppelpunkt ergänzt wenn nicht schon einer vorhanden ist
        if (    !ui.optionKeyword.translation.endsWith( ":" ) 
             && !ui.optionKeyword.translation.endsWith( "?" ) )
        {
            uiLabel.setText( uiLabel.getText() + ":" );
        }
        uiPanel.add( uiLabel );
        
        // Die erste Option als Label darstellen
        PPDMapMultipleObject om = (PPDMapMultipleObject)ui.options.get( uiName );
        Trace.traceln( classTrace && methodTrace, "om", om );
        // Only the option under the smallest key is shown, as a fixed label; the other options are
        // neither shown nor registered. The option list must exist under the UI's own keyword, and
        // if it is empty, first() throws NoSuchElementException.
        Object defaultKey = ( new TreeSet( om.options.keySet() ) ).first();
        o = (PPDMapObject)om.options.get( defaultKey );
        PPDString keyword = ((PPD_OptionKeywordInterface)o).getOptionKeyword();
        JLabel oneLabel = new JLabel( keyword.translation, SwingConstants.LEFT );
        // The label serves as the selection component because this UI offers nothing to choose.
        selectionComponent = oneLabel;
        uiPanel.add( oneLabel );
        //Alle jeweiligen Eigenschaften eines Elements setzen
        uiEl = new PPD_Element.UIElement( keyword, o, oneLabel );
        componentValueMap.put( uiEl.label.value, uiEl );
        componentTranslationMap.put( uiEl.label.translation, uiEl );
        // The single element is registered under its value, its translation and "@Default". The
        // translation map therefore holds exactly one key, which firstKey() returns.
        componentValueMap.put( "@Default", uiEl );
        
        component = uiPanel;
        
        //Selektiert auch den Default Wert
        setSelectedValue( "@Default" );
        
        Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.PPD_UI_PickNone" );
    }

    /**
     * @see de.ralvimex.ppdreader.PPD_UI#getInvocation()
     */
    public String getInvocation()
    {
        boolean methodTrace = true;
        Trace.methodIn( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.getInvocation" );
        String r = "";
        
        // This relies on the single entry that initMapUiObject registers. After only the default
        // constructor, the map has no entry to read.
        PPD_Element.UIElement el = (PPD_Element.UIElement)componentTranslationMap.get( componentTranslationMap.firstKey() );
        r = el.invocationInterface.getInvocationValue();            
        
        Trace.traceln( classTrace && methodTrace, "r", r );
        Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.getInvocation" );
        return r;
    }

    /**
     * Diese Methode wird überschrieben, da aufgrund der Eigenschaften dieses UI's 
     * keine Aktion vorgenommen werden muss.
     * 
     * @see de.ralvimex.ppdreader.PPD_UI#setSelectedTranslated(java.lang.String)
     */
    void setSelectedTranslated( String item )
    {
        boolean methodTrace = true;
        Trace.methodIn( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.setSelectedTranslated" );
        Trace.traceln( classTrace && methodTrace, "item", item );
        
        Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.setSelectedTranslated" );
    }
    
    /**
     * Diese Methode liefer als Ergebnis ein Objekt zurück welches den
     * übersetzten Wert des einzigen Elements beinhaltet.
     * 
     * @return Objekt mit dem übersetzten Wert
     * @see de.ralvimex.ppdreader.PPD_UI#getSelectedTranslated()
     */
    Object[] getSelectedTranslated()
    {
        boolean methodTrace = true;
        Trace.methodIn( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.getSelectedTranslated" );
        
        Object[] result = null;
        // This always reports the one translation, whatever was passed to setSelectedTranslated.
        result = new Object[] { componentTranslationMap.firstKey() };
        Trace.traceln( classTrace && methodTrace, "result", result );
        
        Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.getSelectedTranslated" );
        return result;
    }
    
    /**
     * Hiermit wird der Zeige-Status eines Elements gesetzt.
     * Über die Variable <code>isEmptyEnabled</code> wird bestimmt ob das Element
     * <code>None</code> nur angezeigt wird, wenn die anderen Elemente <i>nicht</i> gezeigt werden.
     * 
     * @param item Der zu setzende Wert
     * @param isEnabled Wert <code>true</code> wenn gesetzt, sonst <code>false</code>
     */
    void setItemEnabledValue( final String item, final boolean isEnabled )
    {
        boolean methodTrace = true;

    
        Trace.methodIn( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.setItemEnabledValue" );
        Trace.traceln( classTrace && methodTrace, "item", item );
        Trace.traceln( classTrace && methodTrace, "isEnabled", isEnabled );
        Trace.traceln( classTrace && methodTrace, "isEmptyEnabled", isEmptyEnabled );
        Trace.traceln( classTrace && methodTrace, "enabled", enabled );
        
        PPD_Element.UI_Dependency dep = (PPD_Element.UI_Dependency)dependencies.get( item );
        Trace.traceln( classTrace && methodTrace, "dep", dep );
        if ( dep != null )
        {
            Trace.traceln( "dep.isEnabled()", dep.isEnabled() );
        }
        // Nothing happens while this UI is disabled, or when a dependency is registered for the
        // item and its state differs from the requested one.
        if ( enabled && ( dep == null || dep.isEnabled() == isEnabled  )  )
        {
            // Only the empty-option marker has an effect here, and only when it changes state;
            // isEmptyEnabled then flips to the opposite of the request.
            if ( item.equals( "@ArtCom@Empty Option" ) && isEnabled == isEmptyEnabled )
            {
                //Wenn der Status sich ändert, dann müssen die Elemente (auch immer wieder rekursiv)
                //ein oder ausgeblendet werden. Dabei er muss aber beachtes werden, ob die
                //Elemente None bzw. False für alle anderen ausgeblendet werden müssen 
                isEmptyEnabled = !isEnabled;
                // The recursive calls for None, False and the regular keys pass only through the
                // checks above and change nothing, because this UI has no list entries to add or
                // remove. The only lasting effect is the new isEmptyEnabled value.
                Iterator it = componentValueMap.keySet().iterator();
                while( it.hasNext() )
                {
                    String key = (String)it.next();
                    Trace.traceln( classTrace && methodTrace, "key", key );
                    if ( key.equals( "@Default" ) )
                    {
                        continue;
                    }
                    else if ( key.equals( "None" ) || key.equals( "False" ) )
                    {
                        if ( !isEnabled )
                        {
                            setItemEnabledValue( key, !isEnabled );
                        }
                    }
                    else
                    {
                        //Hier wird wieder selbst die Methode aufgerufen
                        setItemEnabledValue( key, isEnabled );
                    }
                }
            }
        }
        else
        {
            Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.setItemEnabledValue" );
            return;
        }
        Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.setItemEnabledValue" );
    }
    
    /**
     * Diese Methode Resettet das Element auf den Default-Wert.
     * 
     * @see de.ralvimex.ppdreader.PPD_UI#reset()
     */
    void reset()
    {
        boolean methodTrace = true;
        Trace.methodIn( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.reset" );
        
        PPD_Element.UIElement uiEl = null;
        Iterator it = null;
        
        boolean oldState = isEnabled();
        // The UI is disabled while resetting, and its previous enabled state is restored
        // afterwards.
        setEnabled( false );
        // With the flag cleared, the next request to disable the marker takes effect. There is no
        // list to rebuild; only the default selection is applied again.
        isEmptyEnabled = false;
        setSelectedValue( "@Default" );
        setEnabled( oldState );
        
        Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickNone.reset" );
    }
}
