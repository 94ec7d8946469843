/*
 * Keeps a pair of discrete transfer functions, a measured curve and a corrected curve, where one
 * is normally rebuilt from the other with invertAndResample, and an int names the master side the
 * other was derived from. The model observes both curves. When either one notifies, update
 * replaces the other curve with a fresh inversion and moves the master to the side that changed.
 * The setters swap in one curve, rebuild the partner and move the observer registration onto the
 * new objects. The pair can be loaded from and stored in a PostScript dictionary, and can be
 * concatenated with another model.
 */
package de.ralvimex.dotgain;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.util.DiscreteTransferFunction;

import java.util.Observable;
import java.util.Observer;

/**
 * Model for a curve changer pair.
 * One side is always the real curve, the other is the inverted.
 *
 */
public class CurveModel implements Observer {

    /**
     * Which curve is the master ?
     */
    public final static int MEASURED = 0;
    /**
     * Master values. getFromPostScript accepts any int, and equals and hashCode treat every value
     * other than MEASURED like CORRECTED.
     */
    public final static int CORRECTED = 1;

    private DiscreteTransferFunction measured;
    private DiscreteTransferFunction corrected;
    /**
     * Holds MEASURED or CORRECTED. Any other value makes concatAndInvert throw.
     */
    private int master;

    /**
     * Dictionary keys shared by getFromPostScript and toPostScript, so what one writes the other
     * reads back.
     */
    private static final PSName KEY_Function = new PSName("Function");
    private static final PSName KEY_Corrected = new PSName("Corrected");
    private static final PSName KEY_Master = new PSName("Master");

    /**
     * Both curves start empty and neither is derived from the other. The master is stored exactly
     * as given.
     */
    public CurveModel(int aMaster) {
        measured = new DiscreteTransferFunction();
        corrected = new DiscreteTransferFunction();
        master = aMaster;
        // Once registered, any change to either curve calls update, which rebuilds the partner
        // curve.
        measured.addObserver(this);
        corrected.addObserver(this);
    }

    /**
     * Stores and observes the passed objects themselves, so later changes the caller makes to them
     * reach update. Nothing checks that the two curves are inverses of each other.
     */
    public CurveModel(DiscreteTransferFunction aMeasured, DiscreteTransferFunction aCorrected, int aMaster) {
        measured = aMeasured;
        corrected = aCorrected;
        master = aMaster;
        measured.addObserver(this);
        corrected.addObserver(this);
    }

    /**
     * Return a copy.
     */
    public CurveModel getCopy() {
        // The new model registers on the new DiscreteTransferFunction objects built from this
        // model's curves, so edits to the copy never trigger this model's update.
        return new CurveModel(
            new DiscreteTransferFunction(measured),
            new DiscreteTransferFunction(corrected),
            master);
    }

    /**
     * Returns the observed object itself, so changing it through this reference rebuilds the
     * measured curve and makes CORRECTED the master.
     */
    public DiscreteTransferFunction getCorrected() {
        return corrected;
    }

    public int getMaster() {
        return master;
    }

    public DiscreteTransferFunction getMeasured() {
        return measured;
    }

    public void setCorrectedCurve(DiscreteTransferFunction aCorrected) {
        // deleteObservers removes every observer of the outgoing curve, not only this model.
        corrected.deleteObservers();
        corrected = aCorrected;
        corrected.addObserver(this);
        measured.deleteObservers();
        // invertAndResample yields a new object, so the registration has to move to it before it
        // can trigger update.
        measured = corrected.invertAndResample();
        measured.addObserver(this);
        master = CORRECTED;
    }

    /**
     * @param aMeasured Set the measured Curve and relay.
     */
    public void setTransferFunction(DiscreteTransferFunction aMeasured) {
        // Mirror of setCorrectedCurve: the measured curve becomes master and the corrected curve
        // is rebuilt from it.
        measured.deleteObservers();
        measured = aMeasured;
        measured.addObserver(this);
        corrected.deleteObservers();
        corrected = measured.invertAndResample();
        corrected.addObserver(this);
        master = MEASURED;
    }

    /**
     * Recompute the other curve when one of the curves has changed.
     */
    public void update(Observable o, Object arg) {
        // Any notifier other than the current measured curve is handled as a change to the
        // corrected curve.
        if (o == measured) {
            // Detaching first stops the discarded curve from calling back later. Assigning the
            // field notifies nobody, so no update loop starts.
            corrected.deleteObserver(this);
            corrected = measured.invertAndResample();
            corrected.addObserver(this);
            master = MEASURED;
        } else {
            measured.deleteObserver(this);
            measured = corrected.invertAndResample();
            measured.addObserver(this);
            master = CORRECTED;
        }
    }

    /**
     * Uses the measured curves of both models whatever their masters are.
     */
    public DiscreteTransferFunction concat(CurveModel other) {
        return measured.concat(other.measured);
    }

    /**
     * Concatenate with a other curve and invert the resulting curve.
     * curve1.concatAndInvert(curve2) will give the curve which can be
     * used to fix curve2 to look like curve1.
     */
    public DiscreteTransferFunction concatAndInvert(CurveModel other) {
        // Each branch combines the master curves of the two models. When a side's master is
        // CORRECTED, its stored corrected curve replaces an inversion of its measured curve.
        if (master == MEASURED && other.master == MEASURED) {
            return measured.concat(other.measured).invert();
        } else if (master == MEASURED && other.master == CORRECTED) {
            return other.corrected.concat(measured.invert());
        } else if (master == CORRECTED && other.master == MEASURED) {
            return other.measured.invert().concat(corrected);
        } else if (master == CORRECTED && other.master == CORRECTED) {
            return other.corrected.concat(corrected);
        } else {
            // Reached only when either master is outside MEASURED and CORRECTED, which
            // getFromPostScript or the constructors allow.
            throw new RuntimeException("unexpected else");
        }
    }

    /**
     * Function is required. Corrected is optional and derived from Function when absent. Master is
     * optional and falls back to defaultMaster. The number read is not checked to be MEASURED or
     * CORRECTED.
     */
    public static CurveModel getFromPostScript(
        PSDict dict,
        String aContext,
        int defaultMaster) {
        PSObject p;
        DiscreteTransferFunction measured;
        DiscreteTransferFunction corrected;
        int theMaster = defaultMaster;

        p = dict.get(KEY_Function);
        // Anything that is not a PSArray, null included, is rejected with a catalogue message
        // naming the context and the expected type.
        if (!(p instanceof PSArray)) {
            throw new IllegalArgumentException(
                getMessage(
                    "TypeError",
                    new String[] { aContext, "PSArray" }));
        }
        measured = DiscreteTransferFunction.getFromPostScript((PSArray) p);
        if (dict.containsKey(KEY_Corrected)) {
            p = dict.get(KEY_Corrected);
            if (!(p instanceof PSArray)) {
                throw new IllegalArgumentException(
                    getMessage(
                        "TypeError",
                        new String[] { aContext, "PSArray" }));
            }
            corrected = DiscreteTransferFunction.getFromPostScript((PSArray) p);
        } else {
            // Without a stored Corrected entry, the corrected curve is rebuilt by inverting the
            // measured one.
            corrected = measured.invertAndResample();
        }
        if (dict.containsKey(KEY_Master)) {
            p = dict.get(KEY_Master);
            if (!(p instanceof PSNumber)) {
                throw new IllegalArgumentException(
                    getMessage(
                        "TypeError",
                        new String[] { aContext, "PSNumber" }));
            }
            theMaster = ((PSNumber) p).intValue();
        }
        return new CurveModel(measured, corrected, theMaster);
    }

    /** Convert to a PSDict */
    public void toPostScript(PSDict dict) {
        // Writes both curves and the master, so getFromPostScript reads both back directly and
        // does not have to invert one.
        dict.put(KEY_Function, measured.toPostScript());
        dict.put(KEY_Corrected, corrected.toPostScript());
        dict.put(KEY_Master, new PSInt(master));
    }

    /**
     * Compares only the same-side curve chosen by this model's master. The other model's master is
     * not compared.
     */
    public boolean equals(Object o) {
        if (o instanceof CurveModel) {
            CurveModel other = (CurveModel) o;
            if (this == other) {
                return true;
            }
            if (master == MEASURED) {
                return measured.equals(other.measured);
            } else {
                return corrected.equals(other.corrected);
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Picks the curve by master the same way equals does.
        if (master == MEASURED) {
            return measured.hashCode();
        } else {
            return corrected.hashCode();
        }
    }

    /**
     * Message keys are looked up with the prefix "ProfileModel.".
     */
    private static final MessageCatalogue msgCat_m =
        new MessageCatalogue("de.ralvimex.dotgain", "DotGain");

    protected static String getMessage(String key) {
        return msgCat_m.getMessage("ProfileModel." + key);
    }
    protected static String getMessage(String key, Object[] arg) {
        return msgCat_m.getMessage("ProfileModel." + key, arg);
    }

}
