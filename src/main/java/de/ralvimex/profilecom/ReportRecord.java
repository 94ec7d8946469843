/*
 * Holds one row of a report and returns its cells as strings. The first constructor makes a
 * per-file row: FIRST or MIDDLE, taking its area from the input file. The second makes a LAST
 * totals row from a given material, area and waste, with no file or plate name. Each getter
 * chooses its content by recordNumber and returns an empty string where that kind of row has no
 * value. Areas are divided by 1,000,000 and formatted through round.
 */
package de.ralvimex.profilecom;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ReportRecord {

	public static final int FIRST_RECORD = 1;
	public static final int MIDDLE_RECORD = 2;
	public static final int LAST_RECORD = 3;
	public static final int ROUND_DECIMALS_LONG = 8;
	
	private static final int ROUND_DECIMALS_MIN = 1;
	private static final int ROUND_DECIMALS_SHORT = 2;
	private static final String CHAR_EMPTY_STRING = "";
	/**
	 * Returned by getListAsString for a null or empty list.
	 */
	private static final String KEINE_ANGABE = "KA       ";
	
	private String outputPlateName;
	private RectanglePackerMaterial material;
	private RectanglePackerFile inputTif;
	private double area;
	private double waste;
	private int recordNumber;
	
	
	
	public ReportRecord(String outputPlateName, RectanglePackerMaterial material, RectanglePackerFile inputTif, double waste,
			int recordNumber) {
		this.outputPlateName = outputPlateName;
		this.material = material;
		this.inputTif = inputTif;
		area = inputTif.getArea();
		this.waste = waste;
		this.recordNumber = recordNumber;
	}

	
	
	public ReportRecord(RectanglePackerMaterial material, double area, double waste) {
		this.material = material;
		this.area = area;
		this.waste = waste;
		// The LAST row leaves inputTif and outputPlateName null; the getters that read them return
		// an empty string for LAST.
		recordNumber = LAST_RECORD;
	}


	public String getJob_id() {
		return recordNumber == FIRST_RECORD || recordNumber == MIDDLE_RECORD ? inputTif.getJob_id() : CHAR_EMPTY_STRING;
	}

	public String getRuling() {
		return recordNumber == FIRST_RECORD || recordNumber == MIDDLE_RECORD ? getListAsString(inputTif.getRuling()) : CHAR_EMPTY_STRING;
	}

	
	public String getAngle() {
		return recordNumber == FIRST_RECORD || recordNumber == MIDDLE_RECORD ? getListAsString(inputTif.getAngle()) : CHAR_EMPTY_STRING;
	}

	
	/**
	 * Rounds each Double to one decimal and strips the brackets from the List text, so [45.0,
	 * 15.25] becomes "45.0, 15.3". Every element must be a Double.
	 */
	private String getListAsString(List in) {
		if(in == null || in.size() == 0) 
			return KEINE_ANGABE;
		
		List out = new ArrayList();
		ListIterator li = in.listIterator();
		while(li.hasNext()) {
			Double d = (Double) li.next();
			out.add(round(d.doubleValue(), ROUND_DECIMALS_MIN));
		}

		String s = out.toString();
		s = s.substring(1);
		s = s.substring(0, s.length()-1);
		
		return s;
	}
	
	
	public String getOutputPlateName() {
		// Only the FIRST row of a group shows the plate name, and MIDDLE rows stay blank.
		return recordNumber == FIRST_RECORD ? outputPlateName : CHAR_EMPTY_STRING;
	}

	
	public String getInputFileName() throws IOException {
		return recordNumber != LAST_RECORD ? inputTif.getFileName() : CHAR_EMPTY_STRING;
	}
	
	
	public String getOutputPlateSizeInMeters() {
		return recordNumber == LAST_RECORD ? round(material.getArea() / 1000000.0d, ROUND_DECIMALS_LONG) : CHAR_EMPTY_STRING;
	}

	
	public String getInputFileSizeInMM() {
		return  recordNumber != LAST_RECORD ? round(inputTif.getWidthReal(), ROUND_DECIMALS_SHORT) + "x" + round(inputTif.getHeightReal(), ROUND_DECIMALS_SHORT) : CHAR_EMPTY_STRING;
	}

	
	public String getInputFileSizeInMeters() {
		// Not guarded by recordNumber, so it works on both kinds of row. An area of 2,500,000
		// gives "2.50000000".
		return round(area / 1000000.0d, ROUND_DECIMALS_LONG);
	}

	
	public String getWasteInMeters() {
		return round(waste / 1000000.0d, ROUND_DECIMALS_LONG);
	}

	
	public String getNeedInMeters() {
		return round((area + waste) / 1000000.0d, ROUND_DECIMALS_LONG);
	}
	
	
	public String getNeedInPerCent() {
		// Area 300 plus waste 100 against a material area of 1000 gives "40.00". A material area
		// of zero gives Infinity or NaN, which BigDecimal rejects with NumberFormatException.
		return round((area + waste) / material.getArea() * 100.0, ROUND_DECIMALS_SHORT);
	}

	
	public String getNeedInDecimal() {
		return round((area + waste) / material.getArea(), ROUND_DECIMALS_SHORT);
	}

	
	
	/**
	 * Goes through Double.toString so the decimal text is rounded half up, with trailing zeros
	 * kept to the scale: round(12.345, 2) gives "12.35" and round(3, 2) gives "3.00".
	 */
	public static String round(double f, int decimalPlace) {
		BigDecimal bd = new BigDecimal( Double.toString(f) );
	    bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP );
	    return bd.toString();
	}
	
}
