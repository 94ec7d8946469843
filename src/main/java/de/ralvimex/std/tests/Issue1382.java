/*
 * Loads the halftone profile models found in the current directory and prints each model's name
 * and short form. For every model it calls compensateRotation at four angles, with both flag
 * values, each time on a copy. A runtime failure in any call is printed to standard error and the
 * loops go on; an IO or parse failure while loading ends the run through ErrorManager.
 */
package de.ralvimex.std.tests;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneProfilesModel;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

/**
 * Tests for issue 1382.
 *
 */
public class Issue1382 {

  /**
   * main method to test
   *
   */
  public static void main(String[] args) {

    try {

      HalftoneProfilesModel halftoneProfilesModel = HalftoneProfilesModel
          .getInstance(new File("."));

      for (int i = 0; i < halftoneProfilesModel.size(); i++) {
        HalftoneModelType5 modelType5 = halftoneProfilesModel.getModel(i);
        System.out.println(modelType5.getModelName());
        System.out.println(modelType5.toShortString());

        // o takes the values 0, 90, 180 and 270; 360 is excluded by the strict bound.
        for (int o = 0; o < 360; o += 90) {
          try {
            // Each call works on the result of getCopy rather than on modelType5 itself.
            modelType5.getCopy().compensateRotation(o, true);
          } catch (RuntimeException r) {
            System.err.println(r.getMessage());
          }

          try {
            modelType5.getCopy().compensateRotation(o, false);
          } catch (RuntimeException r) {
            System.err.println(r.getMessage());
          }
        }
      }

    } catch (IOException ioe) {
      ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, ioe);

    } catch (ParseException pe) {
      ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, pe);

    }

  }

}
