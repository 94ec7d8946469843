package de.ralvimex.std.util;

/**
 * This class calculates weight values for Hermite curves.
 */
public class Hermite {
    // Values to interpolated for rendering points of the Hermite segment:
    //
    // C(u) = [u^3 u^2 u 1] * [ 2 -2  1  1] * [p1]
    //        [-3  3 -2 -1]   [p2]
    //        [ 0  0  1  0]   [r1]
    //        [ 1  0  0  0]   [r2]
    //
    // The last vector is the (x/y) values of the points of the current Hermite
    // segment. The first two entries are the endpoints, the last two are
    // the associated slope vectors which describe how the endpoints go in and
    // out of the curve.
    //
    // The first vector is the current U-value which is incremented based on the
    // nSegs values.
    //
    // The second matrix is a set of four polynomials which are precalculated
    // by the hermite function. For each step you will multiply the polynomial
    // values times the x/y coordinates to calculate where that point is on the
    // curve.

    /** weight values for the first point of the hermite curve */
    private double h0[];

    /** weight values for the second point of the hermite curve */
    private double h1[];

    /** weight values for the first slope */
    private double h2[];

    /** weight values for the second slope */
    private double h3[];

    /**
     * Calculates weight values for the four values for
     * points and slopes to weight the points on the curve
     * between the edge points.
     *
     * @param nSegs Number of segments between the edge points.
     */
    public Hermite(int nSegs) {
        // The arrays have one entry per segment. For nSegs = 0 they are empty and the loop never
        // runs.
        h0 = new double[nSegs];
        h1 = new double[nSegs];
        h2 = new double[nSegs];
        h3 = new double[nSegs];

        /* Calculate the delta u value based on the number of segments */
        double du = 1.0 / nSegs;

        /* Reset the u value to 0 */
        double u = 0.0;

        /* Precalculate the four Hermite multipliers */
        for(int i = 0; i < nSegs; i++) {
            // u is advanced before use, so the entries are for u = du .. 1 and u = 0 is left out.
            // For nSegs = 4 that is 0.25, 0.5, 0.75, 1.0. Repeated addition may miss 1.0 slightly.
            u    += du;
            double u2 = u*u;  // u^2
            double u3 = u2*u; // u^3
            // Example for u = 0.5: h0 = 0.5, h1 = 0.5, h2 = 0.125, h3 = -0.125. At u = 1 the
            // weights are 0, 1, 0, 0, so the curve ends on the second point.
            h0[i] =  2*u3 - 3*u2 + 1;
            h1[i] = -2*u3 + 3*u2;
            h2[i] =    u3 - 2*u2 + u;
            h3[i] =    u3 - u2;
        }
    }

    /** returns weight values for the first point of the hermite curve */
    public double[] getH0() {
        // The getters return the arrays themselves. A change made by a caller alters this object.
        return h0;
    }

    /** returns the weight values for the second point of the hermite curve */
    public double[] getH1() {
        return h1;
    }

    /** returns the weight values for the first slope */
    public double[] getH2() {
        return h2;
    }

    /** returns the weight values for the second slope */
    public double[] getH3() {
        return h3;
    }
}
