/*
 * Holds a fixed-size set of on/off signals in a BitSet, with synchronized get and set so the flags
 * can be shared across threads. Signals can be built empty, copied, or parsed from a hex string,
 * and written back out as hex, as signal names, or combined with xor. Out-of-range bit numbers are
 * ignored on write and read as false.
 */
package de.ralvimex.lasercontrol;

import java.util.BitSet;

public class Signals {
    private BitSet signals = null;

    public Signals(int bits) {
        signals = new BitSet(bits);
    }

    public Signals(Signals s) {
        signals = (BitSet)s.signals.clone();
    }

    /**
     * Each pair of hex digits is one byte, with the lowest bit of the byte first. For example,
     * "0180" sets bit 0 (0x01 in byte 0) and bit 15 (0x80 in byte 1). A trailing odd digit is
     * dropped.
     */
    public Signals(String hex) throws NumberFormatException {
        int count = hex.length() / 2; // two hex digits are one byte
        signals = new BitSet(count * 8);
        for(int i = 0; i < count; i++) {
            String h = hex.substring(i*2, i*2+2);
            int byteValue = Integer.parseInt(h, 16);
            for(int bit = 0; bit < 8; bit++) {
                boolean flag = (byteValue & (1 << bit)) != 0;
                signals.set(8 * i + bit, flag);
            }
        }
    }

    public synchronized boolean getSignal(int bit) {
        // The bound is BitSet.size(), the allocated capacity, which can exceed the bit count
        // requested in the constructor.
        if(bit >= 0 && bit < signals.size()) {
            return signals.get(bit);
        }
        return false;
    }

    public synchronized void setSignal(int bit, boolean on) {
        if(bit >= 0 && bit < signals.size()) {
            signals.set(bit, on);
        }
    }

    public synchronized boolean equals(Signals s) {
        return signals.equals(s.signals);
    }

    /**
     * Set bits are written as names looked up in InSignals or OutSignals, depending on the runtime
     * class.
     */
    public String toString() {
        boolean first = true;
        String str = "{";
        for(int bit = 0; bit < signals.size(); bit++) {
            if(getSignal(bit)) {
                if(first) {
                    first = false;
                } else {
                    str += ", ";
                }
                if(this instanceof InSignals) {
                    str += InSignals.getSignalName(bit);
                } else if(this instanceof OutSignals) {
                    str += OutSignals.getSignalName(bit);
                }
            }
        }
        str += "}";
        return str;
    }

    public synchronized String toHexString() {
        // Output length follows the BitSet capacity, not the requested bit count; a capacity of 64
        // bits gives 16 hex digits.
        int bytes = (signals.size() + 7) / 8;
        StringBuilder sb = new StringBuilder(2 * bytes);
        for(int i = 0; i < bytes; i++) {
            int byteValue = 0;
            for(int bit = 0; bit < 8; bit++) {
                byteValue += signals.get(8*i + bit) ? 1 << bit : 0;
            }
            sb.append(String.format("%02X", byteValue & 0xff));
        }
        return sb.toString();
    }

    public void xor(Signals sig) {
        signals.xor(sig.signals);
    }

}
