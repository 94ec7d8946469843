/*
 * Rips input files with the in-process APPE renderer and, when the output format is "atf", writes
 * a companion ".1.ACk" colour list for each ripped PDF. ripFilesHybrid prepares one shared
 * parameter dictionary, with halftone copies reordered to the PDF's spot colour order and an
 * output name taken from the input file. It then hands each file to ripFilesDirect or ripFiles,
 * and both of these call prepareFileToRip and then run APPE. The ACk text is built from the PDF's
 * CMYK and Lab colour dictionaries by getStringACk, with numbers formatted by formatNumberForACk
 * and round. Every rip method returns the last non-zero per-file exit code, or 0 if all files
 * succeeded.
 */
package de.ralvimex.artripx;

import de.ralvimex.rip.APPE;
import de.ralvimex.rip.APPEException;
import de.ralvimex.rip.RipParameterDict;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSNull;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * <code>ArtripxUtils--implementation</code> - the code specific to ripping with APPE is implemented
 * here.
 * 
 */
public class ArtRipXUtilsAPPE extends ArtRipXUtils {
  /**
   * Rips each file in turn with the same parameterDict, which prepareFileToRip updates for the
   * current file before a fresh APPE is built from it. Any exception turns that file's code into
   * -1 without stopping the loop, and the ACk file is still written in that case when the output
   * is atf. With per-file codes 0, -1, 3 the result is 3, since a later non-zero code overwrites
   * an earlier one.
   */
  @Override
  protected int ripFiles(File[] files, String[] jobNames, RipParameterDict parameterDict) {
    int finalExitCode = 0;
    for (int i = 0; i < files.length; i++) {
      int exitCode = 0;
      prepareFileToRip(files[i], parameterDict);
      APPE appe = new APPE(parameterDict, 0);
      try {
        exitCode = appe.run(true);
      } catch (APPEException e) {
        ErrorManager.showError("Error while ripping the input file.", ErrorManager.ERROR, e);
        exitCode = -1;
      } catch (Exception e) {
        ErrorManager.showError("Error while processing the input file.", ErrorManager.ERROR, e);
        exitCode = -1;
      }

      if (isATF_output(parameterDict)) {
        generateFileACk(parameterDict);
      }

      if (exitCode != 0) finalExitCode = exitCode;
    }
    return finalExitCode;
  }

  @Override
  public int ripFilesHybrid(ArtRipXProfile profile, File[] files, boolean direct) {
    int finalExitCode = 0;
    HalftoneModelType5 amHalftone = null;
    HalftoneModelType5 fmHalftone = null;

    // Built once and reused for every file, so values set inside the loop (halftones, output name)
    // carry over until the next file overwrites them.
    RipParameterDict parameterDict = getRipParameterDict(profile.getRipParameterDict(), true, profile.isSelfContained());

    for (int i = 0; i < files.length; i++) {
      int exitCode = 0;
      PDFDictionary spotColorOrder = null;

      try {
        PDF pdf = new PDF(files[i].getPath());
        // Self-contained profiles skip this block and keep whatever halftones the parameter
        // dictionary already holds.
        if (!profile.isSelfContained()) {
          spotColorOrder = getSpotColorOrderFromPDF(pdf);

          // read halftones
          PSDict amScreen = profile.getScreenHalftoneModel().getAsDict(false);
          PSDict fmScreen = profile.getHybridHalftoneModel().getAsDict(false);

          // make sure we don't damage the original objects, create copies for adaption
          PSDict amScreenCopy = (PSDict) amScreen.deepCopy();
          PSDict fmScreenCopy = (PSDict) fmScreen.deepCopy();

          // apply the spot color order if there is one
          if (spotColorOrder != null) {
            // Both copies get the same reordering, so the linework and contone screens stay
            // matched to the PDF's separations.
            applySpotColorOrderToHalftoneDict(amScreenCopy, spotColorOrder);
            applySpotColorOrderToHalftoneDict(fmScreenCopy, spotColorOrder);
          }

          // save halftones back to RipDict
          amHalftone = profile.getScreenHalftoneModel();
          fmHalftone = profile.getHybridHalftoneModel();
          parameterDict.setValue_HalftoneDict(amScreenCopy);
          parameterDict.setValue_HalftoneDictCT(fmScreenCopy);
        }

        // set the outputFileName
        parameterDict.setValue_OutputFileNameCT(new PSString(Filename.getWithoutSuffix(files[i].getName())));

        // By this point the output is named after the input file without its suffix ("job.pdf"
        // gives "job"). Each call gets a one-element array, so a failure is reported and counted
        // per file.
        if (direct) {
          exitCode = ripFilesDirect(new File[] { files[i] }, parameterDict);
        }
        else {
          exitCode = ripFiles(new File[] { files[i] }, new String[] { "ArtRipX Hybrid: " + files[i].getName() }, parameterDict);
        }
      } catch (Exception e) {
        ErrorManager.showError("Error ripping files with hybrid screen", ErrorManager.FATAL_EXIT, e);
        exitCode = -1;
      }

      if (exitCode != 0) finalExitCode = exitCode;
    }
    return finalExitCode;
  }

  /**
   * Same loop as ripFiles, but it runs APPE with false and builds a fuller error text: the
   * exception's toString after a colon and line break, or a plain full stop if that text is empty.
   * On failure the APPE instance also keeps a copy of its input in the temporary directory before
   * the file is counted as -1.
   */
  @Override
  protected int ripFilesDirect(File[] files, RipParameterDict parameterDict) {
    int finalExitCode = 0;

    for (int i = 0; i < files.length; i++) {
      int exitCode = 0;
      prepareFileToRip(files[i], parameterDict);

      APPE appe = new APPE(parameterDict, 0);
      try {
        exitCode = appe.run(false);
      } catch (Exception e) {
        ACStringBuilder sb = new ACStringBuilder(120);
        if (e instanceof APPEException)
          sb.append("Error while ripping the input file");
        else
          sb.append("Error while processing the input file");

        String message = e.toString();
        if (message != null && message.length() > 0) {
          sb.append(":\n");
          sb.append(message);
        }
        else
          sb.append('.');

        ErrorManager.showError(sb.toString(), ErrorManager.ERROR, e);
        appe.saveCopyOfInputInTemporaryDirectory();
        exitCode = -1;
      }

      if (isATF_output(parameterDict)) {
        generateFileACk(parameterDict);
      }

      if (exitCode != 0) finalExitCode = exitCode;
    }
    return finalExitCode;
  }

  // Builds the ACk colour list: header, the four process colours, one line per spot colour,
  // then '?' lines up to 16 entries.
  private static String getStringACk(PDFDictionary colorsDict, PDFDictionary colorsLab, List colorsList) {
    final char SPACE = ' ';
    final char LINE_FEED = '\n';
    ACStringBuilder sb = new ACStringBuilder();

    // Header choice, checked in order: more than 12 spot colours gives "#ACS 4", otherwise any Lab
    // entry gives "#ACS 3", otherwise "#ACS 0".
    if(!colorsList.isEmpty() && colorsList.size() > 12) {
      sb.append("#ACS 4");
    }
    else if(colorsLab.size() > 0) {
      sb.append("#ACS 3");
    }
    else {
      sb.append("#ACS 0");
    }

    sb.append(LINE_FEED);
    sb.append(",Cyan");
    sb.append(LINE_FEED);
    sb.append(",Magenta");
    sb.append(LINE_FEED);
    sb.append(",Yellow");
    sb.append(LINE_FEED);
    sb.append(",Black");
    sb.append(LINE_FEED);
    PDFName key;    
    
    if(!colorsList.isEmpty()) {
      // Each spot line reads "c m y k" scaled to percent. If the colour has a Lab entry, "L" and
      // the three Lab values follow with no space before the "L", and the line ends with a comma
      // and the colour name. The key comes from colorsList, which is taken from colorsDict, so its
      // CMYK array is looked up in that same dictionary.
      for (int i = 0; i < colorsList.size(); i++) {
        key = new PDFName((String) colorsList.get(i));
        PDFArray valueCMYK = (PDFArray) colorsDict.get(key);
        PDFNumber c = (PDFNumber) valueCMYK.get(0);
        PDFNumber m = (PDFNumber) valueCMYK.get(1);
        PDFNumber y = (PDFNumber) valueCMYK.get(2);
        PDFNumber k = (PDFNumber) valueCMYK.get(3);
        PDFArray valueLab = (PDFArray) colorsLab.get(key);
        sb.append(formatNumberForACk(c));
        sb.append(SPACE);
        sb.append(formatNumberForACk(m));
        sb.append(SPACE);
        sb.append(formatNumberForACk(y));
        sb.append(SPACE);
        sb.append(formatNumberForACk(k));

        if (valueLab != null) {
          PDFNumber L = (PDFNumber) valueLab.get(0);
          PDFNumber a = (PDFNumber) valueLab.get(1);
          PDFNumber b = (PDFNumber) valueLab.get(2);
          sb.append('L');
          // Cuts off rather than rounds after three decimals: 52.34567 becomes 52345 and then
          // 52.345, and -12.3456 becomes -12.345 because the int cast drops toward zero.
          sb.append((int) (L.getDouble() * 1000) / 1000.0);
          sb.append(SPACE);
          sb.append((int) (a.getDouble() * 1000) / 1000.0);
          sb.append(SPACE);
          sb.append((int) (b.getDouble() * 1000) / 1000.0);
        }

        sb.append(',');
        sb.append(key.getString());
        sb.append(LINE_FEED);
      }
    }
    // Pads the list so the four process lines, the spot lines and the '?' lines total 16: with 3
    // spot colours, indices 7 to 15 add nine '?' lines. More than 12 spot colours add none, so the
    // list then runs past 16 lines.
    for (int i = 4 + colorsList.size(); i < 16; i++) {
      sb.append('?');
      sb.append(LINE_FEED);
    }
        
    return sb.toString();
  }

  /**
   * Scales a 0..1 value to percent. A whole result is printed without decimals (0.25 gives "25");
   * anything else goes through round with four places, so 12.3456789 prints as "12.3457".
   */
  private static String formatNumberForACk(PDFNumber n) {
    String s = "";
    if(n.getDouble() * 100 % 1 == 0)
      s = String.valueOf(Math.round(n.getDouble() * 100));
    else
      s = round(n.getDouble() * 100, 4);

    return s;
  }

  private static String round(double f, int decimalPlace) {
    // Going through Double.toString keeps the decimal digits Java prints for the double rather
    // than its exact binary expansion, so half-up rounding acts on the visible digits.
    BigDecimal bd = new BigDecimal(Double.toString(f));
    bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
    return bd.toString();
  }

  /**
   * True only when the contone output format is exactly the lower-case string "atf"; a null
   * dictionary or a missing format gives false.
   */
  protected static boolean isATF_output(RipParameterDict parameterDict) {
    if(parameterDict == null)
      return false;

    PSString outputFormat = parameterDict.getValue_OutputFormatCT();
    if(outputFormat != null && outputFormat.getString().equals("atf")) {
      return true;
    }

    return false;
  }

  protected static String getInputFileName(RipParameterDict parameterDict) {
    String inputPath = parameterDict.getValue_InputPath().getString();
    String inputFile = parameterDict.getValue_InputFile().getString();
    return inputPath + IACConstants.FSEP + inputFile;
  }

  /**
   * Returns the contone output path plus separator, the output file name, or both joined. With no
   * path and a PSNull name the result is null.
   */
  protected static String getOutputFileName(RipParameterDict parameterDict) {
    String s = null;
  
    PSString outputPathCT = parameterDict.getValue_OutputPathCT();
    if(outputPathCT != null) s = outputPathCT.getString() + IACConstants.FSEP;
  
    PSObject outputFileNameCT = parameterDict.getValue_OutputFileNameCT();
    if(!(outputFileNameCT instanceof PSNull)) s = (s == null ? "" : s) + ((PSString) outputFileNameCT).getString();
  
    return s;
  }

  protected static void generateFileACk(RipParameterDict parameterDict) {
    String inputFile = ArtRipXUtilsAPPE.getInputFileName(parameterDict);
    String outputFile = ArtRipXUtilsAPPE.getOutputFileName(parameterDict);
    // The fixed ".1.ACk" suffix is appended to the output base name, e.g. "out/job" gives
    // "out/job.1.ACk".
    outputFile += ".1.ACk";
    writeFileACk(inputFile, outputFile);
  }

  /**
   * Opens the PDF again by name. If it cannot be parsed, the error is reported and the method
   * returns without writing anything.
   */
  public static void writeFileACk(String inputFilenamePdf, String outputFilenameAck) {
    PDF pdf;
    try {
      pdf = new PDF(inputFilenamePdf);
    } catch (PDFException e) {
      ErrorManager.showError("Error when opening input file '" + inputFilenamePdf + "'.", ErrorManager.ERROR, e);
      return;
    }
    PDFDictionary colorsDict = APPE.getColorsFromPDFunsorted(pdf);
    PDFDictionary colorsLab = APPE.getColorsFromPDFLab(pdf);
    List colorsList = APPE.getSpotColorsFromDictionary(colorsDict);

    String data = getStringACk(colorsDict, colorsLab, colorsList);
    writeFile(outputFilenameAck, data);
  }

  /**
   * Overwrites any existing file and encodes the text with the platform default charset. When the
   * file cannot be opened or written, it reports to standard error instead of throwing.
   */
  private static void writeFile(String filename, String data) {
    try {
      FileOutputStream fos = new FileOutputStream(filename);

      fos.write(data.getBytes());
      fos.close();
    } catch (FileNotFoundException e1) {
      System.err.println(e1.getStackTrace());
    } catch (IOException e2) {
      System.err.println(e2.getStackTrace());
    }
  }
}
