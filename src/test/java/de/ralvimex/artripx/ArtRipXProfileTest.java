/*
 * Builds a profile in the hybrid form, with PDF halftones for both screens and no models, and
 * embeds it into a new PDF's catalog. It then checks that the hybrid parameters dictionary holds
 * an AM and an FM screen entry.
 */
package de.ralvimex.artripx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.rip.RipParameterDict;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.commandlineapps.PDFCatalogApp;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.ps.HalftoneModelType5;
import org.junit.jupiter.api.Test;

/** An ArtRipX profile goes into a PDF's catalog, from where the RIP takes it. */
class ArtRipXProfileTest {

  @Test
  void aHybridProfileReadFromAPDFIsEmbeddedAgain() throws Exception {
    // the form getEmbededProfile gives: the screens as PDF halftones, no models
    ArtRipXProfile profile = new ArtRipXProfile(new RipParameterDict(), true,
        new HalftoneModelType5().convertToPDF(), new HalftoneModelType5().convertToPDF());
    PDFCatalog catalog = new PDF().getCatalog();
    profile.embedProfile(catalog);
    // The cast assumes the entry is a PDFDictionary; if it were missing, the check below would
    // throw a NullPointerException instead of failing an assertion.
    PDFDictionary hybrid = (PDFDictionary) catalog.get(PDFCatalogApp.HybridParametersName);
    assertTrue(hybrid.get(PDFCatalogApp.AMScreenName) != null && hybrid.get(PDFCatalogApp.FMScreenName) != null);
  }
}
