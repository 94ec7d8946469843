package de.ralvimex.std.util;

import de.ralvimex.std.ps.PSArray;

/**
 * interface that has to be implemented by classes that can be used
 * as transfer functions.
 */
public interface TransferFunction {

    /**
     * get the value of the function a given x.
     */
    public double getValue(double x);

    /**
     * convert the transfer function into postscript.
     */
    public PSArray toPostScript();
};
