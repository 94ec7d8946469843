package de.ralvimex.std.util;

/**
 * Distance units are sequently used. This file gives a
 * convinent mapping to switch between the different
 * distance units.
 */
public class DistanceUnit {

    /**
     * Millimeter normalized with it's value to 1.
     * All conversions are done against millimeter.
     */
    public static final DistanceUnit MM = new DistanceUnit("mm", 1);
    /**
     * Centimeter normalized with it's value to 10.
     */
    public static final DistanceUnit CM = new DistanceUnit("cm", 10);
    /**
     * Meter normalized with it's value to 1000.
     */
    public static final DistanceUnit M = new DistanceUnit("m", 1000);
    /**
     * Inch normalized with it's value to 25,4.
     */
    public static final DistanceUnit INCH = new DistanceUnit("inch", 25.4);
    /**
     * PS-Point normalized with it's value to 0,3527
     */
    public static final DistanceUnit POINT = new DistanceUnit("point", 0.35277777777777775);
    
    /**
     * Micrometer normalized with it's value to 0,001
     */
    public static final DistanceUnit MICROMETER = new DistanceUnit("micrometer", 0.001);
    /**
     * All known units of this unit.
     */
    public static final DistanceUnit[] knownUnits = {MM, CM, M, INCH, POINT, MICROMETER};
    /**
     * Internal name of the DistanceUnit.
     */
    private String name;
    /**
     * Internal value of the DistanceUnit.
     */
    private double mm;

    /**
     * Creates a new DistanceUnit object.
     * @param name name of the DistanceUnit.
     * @param mm value of the DistanceUnit.
     */
    private DistanceUnit(String name, double mm) {
        // The constructor is private, so the constants below are the only instances and may be
        // compared with ==.
        this.name = name;
        this.mm = mm;
    }

    /**
     * Provides the name of the unit.
     * @return name of the unit.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Provides the name of the unit.
     * @return name of the unit.
     */
    public String toString() {
        return name;
    }

    /**
     * Provides the value of the unit, normalized against
     * mm.
     * @return the value of the unit, normalized against mm.
     */
    public double getMm() {
        return mm;
    }

    /**
     * Converts the provided value of this unit to MM.
     * @param value the value to convert.
     * @return the converted value.
     */
    public double toMM(double value) {
        // Example: INCH.toMM(2) gives 50.8, and POINT.toMM(72) gives about 25.4, one inch.
        return value * mm;
    }

    /**
     * Converts the provided value of MM to this unit.
     * @param value the value to convert.
     * @return the converted value.
     */
    public double fromMM(double value) {
        // Example: INCH.fromMM(25.4) gives 1, and CM.fromMM(5) gives 0.5.
        return value / mm;
    }

    /**
     * Maps the provided String nativly to a DistanceUnit object.
     * @param meassure String to convert.
     * @return the known instance of the equivalent DistanceUnit.
     */
    public static DistanceUnit fromString(String meassure) {
        // The order of knownUnits matters: "12mm" also ends with "m", so MM must be tested before
        // M. Unmatched text yields null, and a null argument throws NullPointerException.
        for (int i = 0; i < knownUnits.length; i++) {
            if (meassure.endsWith(knownUnits[i].getName())) {
                return knownUnits[i];
            }
        }
        return null;
    }

    /**
     * Maps the provided String to a DistanceUnit object.
     * @param unitString String to convert.
     * @return the known instance of the equivalent DistanceUnit.
     * @throws NumberFormatException if the provided String couldn't be mapped 
     */
    public static DistanceUnit valueOf(String unitString) throws NumberFormatException {
        for (int i = 0; i < knownUnits.length; i++) {
            // Exact, case-sensitive match on the bare unit name, unlike the suffix test in
            // fromString.
            if (unitString.equals(knownUnits[i].getName())) {
                return knownUnits[i];
            }
        }
        throw new NumberFormatException("Unit could not be identified" + unitString);
    }
}
