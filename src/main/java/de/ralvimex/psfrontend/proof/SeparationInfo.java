/*
 * Shows one separation's details: it keeps the separation dictionary wrapper as its info object
 * and, on each request, builds a new InfoPane listing the separation name.
 */
package de.ralvimex.psfrontend.proof;

import de.ralvimex.std.ps.ACSeparationDictWrap;

import java.awt.Component;

public class SeparationInfo
   extends Info
{

   private static String rcsID =
      "$Id: SeparationInfo.java,v 1.2 2001-04-17 10:42:39 jdoe Exp $";

   public SeparationInfo(ACSeparationDictWrap dict)
   {
      super(dict);
   }

   @Override
   public Component getComponent()
   {
      InfoPane panel = new InfoPane();
      ACSeparationDictWrap dict = (ACSeparationDictWrap) getInfoObject();

      panel.addEntry(I18N.getMessage("SeparationInfo.SepName"),
         dict.getSepName());

      return panel;
   }

}
