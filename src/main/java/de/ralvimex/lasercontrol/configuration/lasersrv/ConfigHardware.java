/*
 * Classifies a hardware entry made of a code string and a flag string from the legacy
 * configuration. Each query compares the pair against fixed constants: a Beckhoff type, an ISA bus
 * pair, a PCI vendor/device pair, or a set of known hardware codes and prefixes. isNotSet combines
 * the three bus/type checks.
 */
package de.ralvimex.lasercontrol.configuration.lasersrv;

public class ConfigHardware {
	
	//
	// Constants
	
	private static final String[] HARDWARES_PREFIXES = {"1", "T", "J"};
	private static final String HARDWARE_338H = "338H";
	private static final String HARDWARE_FLAG = "TRUE";
	private static final String BECKHOFF_TYPE = "750";
	private static final String BECKHOFF_FLAG = "TRUE";
	private static final String ISA_BUS_FIRST = "TRUE";
	private static final String ISA_BUS_SECOND = "TRUE";
	private static final String PCI_BUS_VENDOR = "1564";
	private static final String PCI_BUS_DEVICE = "3120";
	
	
	//
	// Datenelemente
	
	private String code;
	private String flag;
	
	
	//
	// Konstruktor(en)
	
	public ConfigHardware (String code, String flag) {
		// Both strings must be non-null, because every query method calls methods on them.
		this.code = code;
		this.flag = flag;		
	}
	
	
	//
	// Methoden
	
	public boolean isBeckhoff() {
		// The code must match "750" exactly, while the flag is compared case-insensitively, so
		// "true" also matches.
		if (code.equals(BECKHOFF_TYPE) && flag.toUpperCase().equals(BECKHOFF_FLAG)) {
			return true;
		}
		
		return false;
	}
	
	
	public boolean isIsaBus() {
		// Both strings are uppercased before comparing, so "true"/"True" counts as an ISA bus.
		if (code.toUpperCase().equals(ISA_BUS_FIRST) && flag.toUpperCase().equals(ISA_BUS_SECOND)) {
			return true;
		}
		
		return false;
	}
	
	
	public boolean isPciBus() {
		// Vendor and device are compared exactly as digit strings, with no case folding.
		if (code.equals(PCI_BUS_VENDOR) && flag.equals(PCI_BUS_DEVICE)) {
			return true;
		}
		
		return false;
	}
	
	
	public boolean isHardware() {
		// An empty code is rejected first; this also keeps the substring(0, 1) below from failing
		// on an empty string.
		if (code.length() == 0) return false;
		// Unknown codes are still accepted if their first character is one of the prefixes,
		// compared case-sensitively: "T100" passes, "t100" and "X1" fail.
		if (code.equals(HARDWARE_338H) || code.equals(BECKHOFF_TYPE) || code.toUpperCase().equals(HARDWARE_FLAG)) {
			// ok, known hardware code
			return true;
		} else {
			boolean foundPrefix = false;
			
			for (int i = 0; i < HARDWARES_PREFIXES.length; i++) {
				if (code.substring(0, 1).equals(HARDWARES_PREFIXES[i])) {
					foundPrefix = true;
					break;
				}
			}
			
			if (!foundPrefix) return false;
		}
		
		return true;
	}
	
	public boolean isNotSet() {
		// isHardware is not consulted, so a code such as "338H" with any flag still counts as not
		// set.
		if (!isBeckhoff() && !isIsaBus() && !isPciBus()) return true;
		return false;
	}
}
