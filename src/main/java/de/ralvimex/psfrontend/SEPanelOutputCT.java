/*
 * CT output options panel with its own border and its inner panel's border removed, used in
 * gravure mode where it sits directly inside the titled output box.
 */
package de.ralvimex.psfrontend;

import javax.swing.JPanel;

class SEPanelOutputCT extends PanelOutputCT
{
   public SEPanelOutputCT( PSMediator mediator )
   {
      super( mediator );
      setBorder( null );
   }

   protected JPanel getPanel()
   {
      JPanel panel = super.getPanel();
      panel.setBorder( null );
      return panel;
   }

}
