package de.ralvimex.ppdreader;

import java.util.Iterator;
import java.util.TreeSet;

import de.ralvimex.ppd.PPDMapMultipleObject;
import de.ralvimex.ppd.PPDMapObject;
import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.ppd.PPDString;
import de.ralvimex.ppd.PPD_OptionKeywordInterface;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Klasse die zum Auswählen eines PickAny-UI gedacht ist.
 * Es handel sich hierbei um <em>Liste</em>.
 * 
 */
class PPD_UI_PickAny
    extends PPD_UI
{
    private static final String rcsID = "$Id: PPD_UI_PickAny.java,v 1.6 2003-07-31 09:23:00 dev Exp $";
    private static final boolean classTrace = true;

    
    /**
     * Der Standard-Konstruktor.
     */
    PPD_UI_PickAny()    {}
    
    
    /**
     * Der Konstruktor welcher die UI aus dem PPD erstellt.
     * 
     * @param uiObject Das UI aus dem PPD.
     */
    PPD_UI_PickAny( PPD_ReaderMediator aMediator, PPDMapUiObject uiObject )
    {
        initMapUiObject( aMediator, uiObject );
    }
    
    /**
     * Initialisiert die UI mittels des UI-Objekts aus dem PPD.
     * 
     * @param uiObject Das Objekt aus dem PPD welches dieses UI beinhaltet.
     */
    void initMapUiObject( PPD_ReaderMediator aMediator, PPDMapUiObject uiObject )
    {
        boolean methodTrace = true;
    
        Trace.methodIn( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.PPD_UI_PickAny" );
        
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
        // Only the first key starting with "Default" in the iteration order of ui.options counts,
        // because the loop stops once one is found. If no such key exists, no option is
        // preselected.
        Iterator it = ui.options.keySet().iterator();
        Trace.traceln( classTrace && methodTrace, "ui.options.keySet()", ui.options.keySet() );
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
                // A multi-valued default uses the entry under the smallest key in natural order,
                // so keys "B" and "A" pick "A". If that option map is empty, first() throws
                // NoSuchElementException.
                Object defaultKey = ( new TreeSet( om.options.keySet() ) ).first();
				defaultObject = (PPDMapObject)om.options.get( defaultKey );
            }
            else
            {
                defaultObject = o;
            }
        }
        Trace.traceln( classTrace && methodTrace, "defaultObject", defaultObject );
        
        //Den Namen des UI's definieren und die Liste rendern
        JPanel uiPanel = new JPanel();
        uiPanel.setLayout( new BoxLayout( uiPanel, BoxLayout.X_AXIS ) );
        // The label gets a trailing colon unless the translation already ends in ":" or "?". So
        // "Duplex" shows as "Duplex:" and "Duplex?" stays as it is. The translation must not be
        // null, since endsWith is called on it.
        JLabel uiLabel = new JLabel( ui.optionKeyword.translation, SwingConstants.RIGHT );
        //Es wird ein Doppelpunkt ergänzt wenn nicht schon einer vorhanden ist
        if (    !ui.optionKeyword.translation.endsWith( ":" ) 
             && !ui.optionKeyword.translation.endsWith( "?" ) )
        {
            uiLabel.setText( uiLabel.getText() + ":" );
        }
        uiPanel.add( uiLabel );
        
        // Die Liste und die jeweiligen Optionen darin definieren
        PPDMapMultipleObject om = (PPDMapMultipleObject)ui.options.get( uiName );
        // The option list must be stored under the UI's own keyword and must be a
        // PPDMapMultipleObject; otherwise the cast or the access to om.options below fails.
        Trace.traceln( classTrace && methodTrace, "om", om );
        DefaultListModel dm = new DefaultListModel();
        JList list = new JList( dm );
        selectionComponent = list;
        //Beim Befüllen nur Einfachauswahl, danach Mehrfachauswahl
        list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // While filling, single selection means each setSelectedValue call replaces the previous
        // one, so at most one matching default ends up selected. Marking the selection as
        // adjusting lets listeners that check getValueIsAdjusting ignore these intermediate
        // changes until the flag is cleared after the loop.
        list.setValueIsAdjusting( true );
        
        //Alle Optionen der Liste hinzufügen
        it = om.options.keySet().iterator();
        while( it.hasNext() )
        {
            o = (PPDMapObject)om.options.get( it.next() );
            Trace.traceln( classTrace && methodTrace, "o", o );

            // Every option must implement PPD_OptionKeywordInterface; any other entry stops the
            // build with a ClassCastException.
            PPDString keyword = ((PPD_OptionKeywordInterface)o).getOptionKeyword();
            // The list model holds translation strings, not UI elements. Every later lookup from a
            // list entry therefore goes through componentTranslationMap.
            dm.addElement( keyword.translation );
            Trace.traceln( classTrace && methodTrace, "keyword.translation", keyword.translation );
            
            //Alle jeweiligen Eigenschaften eines Elements setzen
            uiEl = new PPD_Element.UIElement( keyword, o, list );
            componentValueMap.put( uiEl.label.value, uiEl );
            // Two options with the same translation share one entry in the translation map, with
            // the later one kept, while the list still shows both strings.
            componentTranslationMap.put( uiEl.label.translation, uiEl );

            //Default Wert selektieren
            if (    (    defaultObject != null ) 
                 && ( keyword.value.equals( ((PPD_OptionKeywordInterface)defaultObject).getOptionKeyword().value ) ) )
            {
                // "@Default" is only an alias for an element already stored under its value.
                // setItemEnabledValue and reset skip this key so that the element is not handled
                // twice.
                componentValueMap.put( "@Default", uiEl );
                // The entry is selected by its translation because that is what the model
                // contains; passing true scrolls it into view.
                list.setSelectedValue( uiEl.label.translation, true );
            }
        }
        // Users can pick several options only once filling is done.
        list.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        list.setValueIsAdjusting( false );
        JScrollPane scrollPane = new JScrollPane( list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        Trace.traceln( classTrace && methodTrace, "uiLabel.getPreferredSize()", uiLabel.getPreferredSize() );
        // The height fits about three label rows; a 16-pixel label gives 16 * 3 + 5 = 53 pixels.
        scrollPane.setPreferredSize( new Dimension( list.getPreferredSize() .width, uiLabel.getPreferredSize() .height * 3  + 5 ) );
        uiPanel.add( scrollPane );
        
        // component is set before the default is selected through the base class. If no option
        // matched the default, there is no "@Default" entry at all.
        component = uiPanel;
        
        //Selektiert auch den Default Wert
        setSelectedValue( "@Default" );
        
        Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.PPD_UI_PickAny" );
    }

    /**
     * @see de.ralvimex.ppdreader.PPD_UI#getInvocation()
     */
    public String getInvocation()
    {
        boolean methodTrace = true;
        Trace.methodIn( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.getInvocation" );
        
        String result = "";
        
        JList list = (JList)selectionComponent;
        Trace.traceln( classTrace && methodTrace, "list", list );
        
        StringBuffer st = new StringBuffer( 256 );
        // The selected values come back in list order as translation strings. Their invocation
        // values are joined with no separator, so "X" and "Y" give "XY", and an empty selection
        // yields "".
        Object[] os = list.getSelectedValues();
        Trace.traceln( classTrace && methodTrace, "os", os );
        for ( int i = 0; i < os.length; i++ )
        {
            PPD_Element.UIElement el = (PPD_Element.UIElement)componentTranslationMap.get( os[ i ] );
            Trace.traceln( classTrace && methodTrace, "el", el );
            st.append( el.invocationInterface.getInvocationValue() );
        }
        result = st.toString();
        Trace.traceln( classTrace && methodTrace, "result", result );
        
        Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.getInvocation" );
        return result;
    }

    /**
     * Setzt keine Selektion, sondern wertet nur die aktuell selektierten
     * Elemente der Liste aus.
     * 
     * @param item Der zu setzende Wert.
     * @see de.ralvimex.ppdreader.PPD_UI#setSelectedTranslated(java.lang.String)
     */
    void setSelectedTranslated( String item )
    {
        boolean methodTrace = true;
        Trace.methodIn( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.setSelectedTranslated" );
        Trace.traceln( classTrace && methodTrace, "item", item );
        
        JList list = (JList)selectionComponent;
        Trace.traceln( classTrace && methodTrace, "list", list );
        StringBuffer st = new StringBuffer( 256 );
        Object[] os = list.getSelectedValues();
        Trace.traceln( classTrace && methodTrace, "os", os );
        for ( int i = 0; i < os.length; i++ )
        {
            PPD_Element.UIElement el = (PPD_Element.UIElement)componentTranslationMap.get( os[ i ] );
            Trace.traceln( classTrace && methodTrace, "el", el );
            st.append( el.invocationInterface.getInvocationValue() );
        }
        
        Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.setSelectedTranslated" );
    }

    /**
     * Diese Methode liefer als Ergebnis ein Objekt zurück welches alle selektierten
     * übersetzten Werte beinhaltet. Ist nichts selektiert, wird das Element
     * <code>False</code> bzw. <code>None</code> geliefert, falls vorhanden.
     * 
     * @return Objekt mit den selektierten übersetzten Werten
     * @see de.ralvimex.ppdreader.PPD_UI#getSelectedTranslated()
     */
    Object[] getSelectedTranslated()
    {
        boolean methodTrace = true;
        Trace.methodIn( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.getSelectedTranslated" );
        
        Object[] result = null;
        result = ((JList)selectionComponent).getSelectedValues();
        
        // With nothing selected, the element stored under "False" is reported, or else the one
        // under "None". If neither exists, the empty array is returned.
        if ( result.length == 0 )
        {
            String item = "None";
            if ( componentValueMap.containsKey( "False" ) )
            {
                item = "False";
            }
            PPD_Element.UIElement el = (PPD_Element.UIElement)componentValueMap.get( item );
            if ( el != null )
            {
                result = new Object[] { el.label.translation };
            }
        }
        Trace.traceln( classTrace && methodTrace, "result", result );
        Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.getSelectedTranslated" );
        return result;
    }
    
    /**
     * Hiermit wird der Zeige-Status eines Elements der Liste gesetzt.
     * Über die Variable <code>isEmptyEnabled</code> wird bestimmt ob das Element
     * <code>None</code> nur angezeigt wird, wenn die anderen Elemente <i>nicht</i> gezeigt werden.
     * 
     * @param item Der zu setzende Wert
     * @param isEnabled Wert <code>true</code> wenn gesetzt, sonst <code>false</code>
     */
    void setItemEnabledValue( final String item, final boolean isEnabled )
    {
        boolean methodTrace = true;
        Trace.methodIn( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.setItemEnabledValue" );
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
            // The empty-option marker switches whole groups of entries instead of a single list
            // entry.
            if ( item.equals( "@ArtCom@Empty Option" ) )
            {
                //Wenn der Status sich ändert, dann müssen die Elemente (auch immer wieder rekursiv)
                //ein oder ausgeblendet werden. Dabei er muss aber beachtes werden, ob die
                //Elemente None bzw. False für alle anderen ausgeblendet werden müssen 
                if ( isEnabled == isEmptyEnabled )
                {
                    // This acts only when the request changes the state, because isEmptyEnabled
                    // holds the opposite of the last applied request. Disabling the marker hides
                    // all regular entries and shows None and False. Enabling it shows the regular
                    // entries again and leaves None and False as they are.
                    isEmptyEnabled = !isEnabled;
                    Iterator it = componentValueMap.keySet().iterator();
                    while( it.hasNext() )
                    {
                        String key = (String)it.next();
                        Trace.traceln( classTrace && methodTrace, "key", key );
                        if ( key.equals( "@Default" ) )
                        {
                            continue;
                        }
                        if ( !key.equals( "None" ) && !key.equals( "False" ) )
                        {
                            // The recursive calls only add or remove list entries and set element
                            // flags. componentValueMap itself is not modified, so iterating its
                            // key set stays valid.
                            setItemEnabledValue( key, isEnabled );
                        }
                        else if ( !isEnabled )
                        {
                           setItemEnabledValue( key, !isEnabled );
                        }
                    }
                }
            }
            else
            {
                PPD_Element.UIElement el = (PPD_Element.UIElement)componentValueMap.get( item );
                Trace.traceln( classTrace && methodTrace, "el", el );
                if ( el == null )
                {
                    // An item unknown to componentValueMap reports an error and changes nothing.
                    ErrorManager.showError(
                        mediator.getPPD_Parameter()
                            .getMessageText( "PanelInput.FehlerInPPD" )
                        + " "
                        + mediator.getPPD_Parameter()
                            .getMessageText( "PPD_UI.DependencyNotFound", new Object[]{ item } ), ErrorManager.WARNING );  
                    Trace.traceln( classTrace && methodTrace, "Error: el is NULL!" );
                }
                else
                {
                    Trace.traceln( classTrace && methodTrace, "el.isEnabled", el.isEnabled );
                    //Es wird nur bei einer Änderung des Status eine Aktion ausgeführt 
                    if ( isEnabled != el.isEnabled )
                    {
                        // Acting only on a real change keeps each translation in the model at most
                        // once through this path. A re-shown entry is appended at the end, so
                        // after hiding and showing, the list order differs from the initial one.
                        JList list = (JList)selectionComponent;
                        Trace.traceln( classTrace && methodTrace, "list", list );
                        DefaultListModel dm = (DefaultListModel)list.getModel();
                        if ( isEnabled )
                        {
                            dm.addElement( el.label.translation );
                        }
                        else
                        {
                            dm.removeElement( el.label.translation );
                        }
                        el.isEnabled = isEnabled;
                    }
                }  
            }
        }
        else
        {
            Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.setItemEnabledValue" );
            return;
        }
        Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.setItemEnabledValue" );
    }

    /**
     * Diese Methode Resettet alle Elemente der Liste auf den Default-Wert.
     * 
     * @see de.ralvimex.ppdreader.PPD_UI#reset()
     */
    void reset()
    {
        boolean methodTrace = true;
        Trace.methodIn( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.reset" );
        
        // The UI is disabled during the rebuild, and its previous enabled state is restored
        // afterwards.
        boolean oldState = isEnabled();
        setEnabled( false );
        // With the flag cleared, the next request to disable the empty-option marker takes effect.
        isEmptyEnabled = false;

        //Es werden alle Elemente der Liste entfernt und alle
        //bis auf den @Default-Eintrag wieder hinzugefügt
        JList list = (JList)selectionComponent;
        DefaultListModel dm = (DefaultListModel)list.getModel();
        dm.removeAllElements();
        
        // All entries are re-added in the key order of componentValueMap and marked enabled, so
        // hidden entries return. This order can differ from the order in which the options were
        // first added.
        Iterator it = componentValueMap.keySet().iterator();
        while ( it.hasNext() )
        {
            String key = (String)it.next();
            if ( !key.equals( "@Default" ) )
            {
                PPD_Element.UIElement uiEl = (PPD_Element.UIElement)componentValueMap.get( key );
                dm.addElement( uiEl.label.translation );
                uiEl.isEnabled = true;
            }
        }
        
        setSelectedValue( "@Default" );
        setEnabled( oldState );
        
        Trace.methodOut( classTrace && methodTrace, "de.ralvimex.ppdreader.PPD_UI_PickAny.reset" );
    }
}
