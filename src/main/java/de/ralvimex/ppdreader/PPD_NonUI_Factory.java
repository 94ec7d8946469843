/*
 * Builds PPD_Element objects for PPD keywords that the PPD does not declare as UI groups.
 * createPPD_NonUI walks the parsed PPD's keyword tree and checks each key against two static
 * tables. A key in keywordUiTable gets a clone of a registered prototype element, initialised with
 * the mediator and that keyword's map object. A key in keywordNonUiTable is wrapped in a synthetic
 * PickOne OpenUI object and passed to the mediator's UI factory. Keys in neither table are
 * skipped, and the resulting array follows the iteration order of the tree's key set.
 */
package de.ralvimex.ppdreader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import de.ralvimex.ppd.PPD;
import de.ralvimex.ppd.PPDMap;
import de.ralvimex.ppd.PPDMapObject;
import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.ppd.PPD_Constants;

class PPD_NonUI_Factory implements PPD_Constants {

   private final static String rcsID = "$Id: PPD_NonUI_Factory.java,v 1.3 2000-07-12 16:17:00 dev1 Exp $";
   private final static boolean classTrace = true;

   private static class NonUiElementDescription {

      private final static String rcsID = "$Id: PPD_NonUI_Factory.java,v 1.3 2000-07-12 16:17:00 dev1 Exp $";

      final String keyword;
      final String section;
      final double orderDep;

      NonUiElementDescription(String keyword, String section, double orderDep) {
         this.keyword = keyword;
         this.section = section;
         this.orderDep = orderDep;
      }
   }

   /**
    * Maps a main keyword to a prototype element that is cloned on each use; because this table is
    * checked first, a keyword in both tables is handled through it.
    */
   private final static HashMap keywordUiTable = new HashMap();
   private final static HashMap keywordNonUiTable = new HashMap();

   static {
      keywordUiTable.put("ColorSepScreenFreq", new PPD_UI_Frequency());
      keywordUiTable.put("ColorSepScreenAngle", new PPD_UI_Frequency_ArtCom());
      // ScreenProc is the only keyword sent through the synthetic OpenUI path below.
      keywordNonUiTable.put("ScreenProc", new NonUiElementDescription("ScreenProc", null, -1.0));
   }

   private PPD_ReaderMediator mediator;

   PPD_NonUI_Factory(PPD_ReaderMediator mediator) {
      this.mediator = mediator;
   }

   PPD_Element[] createPPD_NonUI() {
      return createPPD_NonUI(mediator.getPPD());
   }

   PPD_Element[] createPPD_NonUI(PPD ppd) {
      LinkedList elems = new LinkedList();
      PPD_Element elem;
      Iterator it = ppd.PPDTree.keySet().iterator();
      while (it.hasNext()) {
         String key = (String)it.next();
         elem = null;
         if (keywordUiTable.containsKey(key)) {
            // The overload re-checks the map object's own mainKeyword rather than the tree key, so
            // it returns null when the two differ.
            elem = createPPD_NonUI((PPDMapObject)ppd.PPDTree.get(key));
         } else {
            if (keywordNonUiTable.containsKey(key)) elem = createPPD_NonUI(key, ppd.PPDTree);
         }
         if (elem != null) {
            elems.addLast(elem);
         }
      }
      return (PPD_Element[])elems.toArray(new PPD_Element[elems.size()]);
   }

   PPD_Element createPPD_NonUI(PPDMapObject ppdObject) {
      PPD_Element result = null;
      if (keywordUiTable.containsKey(ppdObject.mainKeyword)) {
         result = (PPD_Element)keywordUiTable.get(ppdObject.mainKeyword);
         try {
            // Each call works on a clone, so the prototype in the static table is not bound to a
            // particular mediator or map object.
            result = (PPD_Element)result.clone();
         } catch (CloneNotSupportedException e) {
         }
         result.initMapObject(mediator, ppdObject);
      }
      return result;
   }

   private PPD_Element createPPD_NonUI(String keyword, Map PPDTree) {
      PPD_Element result = null;
      // Returns null when the keyword is absent from the tree.
      if (!PPDTree.containsKey(keyword)) return result;
      PPDMap options = new PPDMap();
      options.put(keyword, PPDTree.get(keyword));
      // For "ScreenProc", "DefaultScreenProc" is copied along when present, so the built group
      // also sees the default entry.
      String defaultKey = "Default" + keyword;
      if (PPDTree.containsKey(defaultKey)) options.put(defaultKey, PPDTree.get(defaultKey));
      // The synthetic object has the form of an OpenUI PickOne entry for the keyword, so the UI
      // factory can build it like a declared UI group.
      PPDMapUiObject ui = new PPDMapUiObject(0, false, "OpenUI", keyword, keyword,
         options, "PickOne", "PickOne", "", 0);
      result = mediator.getPPD_UI_Factory().createPPD_UI(ui);
      return result;
   }
}
