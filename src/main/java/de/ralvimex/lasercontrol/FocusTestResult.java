package de.ralvimex.lasercontrol;

import de.ralvimex.std.ArtCom;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

/**
 * Result of focus test cuts.
 * The FocusTestResult provides the means to calculate the correct position of
 * the test cuts for order verification.
 * It is not an error, if the save and or the load of the FocusTestResult
 * will fail.
 */
public class FocusTestResult {
	// offset, relative to current position, to move before doing
	// the ROVER cut of the top/bottom edge samples
	private double focusOffset;

	// cylinder radius (diameter) in mm
	private double cylinderRadius;

	/**
	 * Values are stored as given, with no range checks.
	 */
	public FocusTestResult(double focusOffset,
			double cylinderRadius) {
		this.focusOffset = focusOffset;
		this.cylinderRadius = cylinderRadius;
	}

	/**
	 * Writes two "key=value" lines to a temporary file, then renames it over the previous file, so
	 * the old file is only replaced by a fully written one.
	 */
	public void save() throws Exception {
		File f = new File(ArtCom.getCustomPath(), "LaserControl.focustest");
		File tmp = new File(ArtCom.getCustomPath(), "LaserControl.focustest.tmp");

		// write new file
		FileWriter fw = new FileWriter(tmp);
		BufferedWriter bw = new BufferedWriter(fw);

		bw.write("FocusOffset=" + focusOffset); bw.newLine();
		bw.write("CylinderRadius=" + cylinderRadius);
		bw.close();

		// overwrite old file
		tmp.renameTo(f);
	}

    /**
     * Returns null when either key is missing. Falls back to ZYLINDER.CFG only when the new file
     * does not exist at all. Lines without '=' and unknown keys are ignored, and a repeated key
     * keeps its last value. A non-numeric value throws NumberFormatException.
     */
    static FocusTestResult load()
        throws Exception {
        FocusTestResult result = null;
        Double focusOffset = null;
        Double cylinderRadius = null;

        File f = new File(ArtCom.getCustomPath(), "LaserControl.focustest");
        if (!f.exists()) {
            return loadOldVersion();
        }
        InputStreamReader isr = new InputStreamReader(new FileInputStream(f));
        BufferedReader br = new BufferedReader(isr);
        while (br.ready()) {
            String line = br.readLine();

            int separatorIndex = line.indexOf('=');
            if (separatorIndex > -1) {
                String key = line.substring(0, separatorIndex).trim();
                String value = line.substring(separatorIndex+1).trim();

                if (key.equals("FocusOffset"))
                    focusOffset = Double.parseDouble(value);
                else if (key.equals("CylinderRadius"))
                    cylinderRadius = Double.parseDouble(value);
            }
        }
        br.close();

        if (focusOffset != null && cylinderRadius != null)
          result = new FocusTestResult(focusOffset, cylinderRadius);
        return result;
    }

    /**
     * Older format: the first space-separated token of line 1 is the focus offset, and that of
     * line 2 is the cylinder radius; further lines are ignored. E.g. "1.5 x" and "80.0" give
     * offset 1.5 and radius 80.0. Returns null if the file has fewer than two lines.
     */
    static FocusTestResult loadOldVersion()
        throws Exception {
        FocusTestResult result = null;
        Double focusOffset = null;
        Double cylinderRadius = null;

        File f = new File(ArtCom.getCustomPath(), "ZYLINDER.CFG");
        if (!f.exists())
            return null;
        InputStreamReader isr = new InputStreamReader(new FileInputStream(f));
        BufferedReader br = new BufferedReader(isr);

        for (int lineNumber = 0; br.ready() && lineNumber < 2; lineNumber++) {
            String [] line = br.readLine().trim().split(" ");

            if (lineNumber == 0) {
                focusOffset = Double.parseDouble(line[0].trim());
            } else if (lineNumber == 1) {
                cylinderRadius = Double.parseDouble(line[0].trim());
            }
        }
        br.close();

        if (focusOffset != null && cylinderRadius != null)
          result = new FocusTestResult(focusOffset, cylinderRadius);
        return result;
    }

    public double getFocusOffset() { return focusOffset; }

    public double getCylinderRadius() { return cylinderRadius; }
}
