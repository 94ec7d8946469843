/*
 * Package-private interface for types that hand out a Swing JComponent through getComponent.
 */
package de.ralvimex.ppdreader;

import javax.swing.JComponent;

interface PPD_UI_GetComponent {
   JComponent getComponent();
}
