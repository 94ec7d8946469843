/*
 * Creates a mediator over a default profile and sets its InterpolateValue parameter to a value
 * between slider steps. It checks that the stored value stays exactly as given.
 */
package de.ralvimex.artripx.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.artripx.ArtRipXProfile;
import de.ralvimex.rip.RipParameter;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSReal;
import org.junit.jupiter.api.Test;

/** The ArtRipX panels show the profile's values and store what the user changes. */
class PanelInterpolateValueTest {

  @Test
  void aValueTheSliderCannotShowIsKept() throws Exception {
    ARXMediator mediator = new ARXMediator(new ArtRipXProfile());
    RipParameter interpolate = mediator.getRipParameterDict().getParameter("InterpolateValue");
    // the panels follow the new value; the slider moves in hundredths
    interpolate.setValue(new PSReal(0.456));
    assertEquals(0.456, ((PSNumber) interpolate.getValue()).doubleValue(), 1e-9);
  }
}
