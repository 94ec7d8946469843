/*
 * Abstract base for PPD elements that expose a Swing component: subclasses fill the shared
 * component field, which stays null until then and is returned by getComponent. initMapObject
 * forwards only PPDMapUiObject instances to initMapUiObject and throws ClassCastException for any
 * other map object.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.ppd.PPDMapObject;
import de.ralvimex.ppd.PPDMapUiObject;

import javax.swing.JComponent;

abstract class PPD_UI extends PPD_Element implements PPD_UI_GetComponent {

    private static final String rcsID = "$Id: PPD_UI.java,v 1.38 2000-07-12 16:17:00 usr2 Exp $";

    protected JComponent component = null;


    /**
     * Returns a JComponent.
     *
     */
    public JComponent getComponent() {
        return component;
    }


    /**
     * Initialize PPD-Object from PPDMapObject-Object.
     *
     */
    void initMapObject(PPD_ReaderMediator mediator, PPDMapObject mapObject) {
        if (mapObject instanceof PPDMapUiObject) {
            initMapUiObject(mediator, (PPDMapUiObject) mapObject);
        } else {
            throw new ClassCastException("PPDMapUiObject expected, only " +
                                         "PPDMapObject found");
        }
    }
}
