/*
 * Builds the parameter panels for one profile and checks their value changes against each other.
 * The constructor files each panel in a table keyed by its rip parameter's name. Panels report
 * edits through changeState and ask checkValueChange before accepting a new value. The checks
 * cross-test halftone, orientation, mirror and resolution values read from the profile's parameter
 * dictionary: rotation compensation is tried on a copy of the halftone model, and the user is
 * asked by dialog when the output resolution does not suit the screen. A flag kept across calls
 * remembers that the user once accepted a resolution mismatch.
 */
package de.ralvimex.artripx;

import de.ralvimex.artripx.panel.ARXPanel;
import de.ralvimex.artripx.panel.PanelFontSets;
import de.ralvimex.artripx.panel.PanelHandleRGB;
import de.ralvimex.artripx.panel.PanelInterpolateAllImages;
import de.ralvimex.artripx.panel.PanelLowResThreshold;
import de.ralvimex.artripx.panel.PanelOrientation;
import de.ralvimex.artripx.panel.PanelOutputCompressionCT;
import de.ralvimex.artripx.panel.PanelOutputSeparationColorNames;
import de.ralvimex.artripx.panel.PanelPDFVersionAllowed;
import de.ralvimex.artripx.panel.PanelPlugIns;
import de.ralvimex.artripx.panel.PanelProcessColorModel;
import de.ralvimex.artripx.panel.PanelResolution;
import de.ralvimex.rip.RipParameter;
import de.ralvimex.rip.RipParameterDict;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneProfilesModel;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
 * Diese Klasse ist der zentrale Mediator. Ihr Job ist es, die Parameter-Panels
 * anzulegen, sie zu organisieren und Wertaenderungen zu pruefen.
 */
public class ARXMediator {
    /**
     * Panels keyed by parameter name; changeState looks panels up by exactly the names addPanel
     * used as keys.
     */
    Hashtable panels;
    private ArtRipXProfile artRipXProfile;


    /**
     * Set once the user confirms a resolution mismatch; from then on neither the HalftoneDict
     * branch nor the HWResolution branch checks resolution again for the life of this mediator.
     */
    private boolean resolutionMismatchOkay = false;

    /**
     * Initialisiert diese Klasse und beim Aufruf werden alle XPanels angelegt.
     *
     * @param artRipXProfile
     */
    public ARXMediator(ArtRipXProfile artRipXProfile) {
        this.artRipXProfile = artRipXProfile;
        // Must come after the profile is stored, because getRipParameterDict reads the dictionary
        // from it.
        this.panels = new ComponentsDictionary(this, this.getRipParameterDict());
        // Each panel gets this mediator so it can call changeState and checkValueChange on it.
        this.addPanel(new PanelResolution(this));
        this.addPanel(new PanelOrientation(this));
        this.addPanel(new PanelOutputCompressionCT(this));
        this.addPanel(new PanelPDFVersionAllowed(this));
        this.addPanel(new PanelFontSets(this));
        this.addPanel(new PanelHandleRGB(this));
        this.addPanel(new PanelLowResThreshold(this));
        this.addPanel(new PanelProcessColorModel(this));
        this.addPanel(new PanelInterpolateAllImages(this));
        this.addPanel(new PanelOutputSeparationColorNames(this));
        this.addPanel(new PanelPlugIns(this));
    }

    public RipParameterDict getRipParameterDict() {
        // Fetched from the profile on every call, so callers see whatever dictionary the profile
        // holds now.
        return this.artRipXProfile.getRipParameterDict();
    }

    public void addPanel(final ARXPanel panel) {
        // The key is the parameter key's name, so a panel for LowResThreshold is stored under
        // "LowResThreshold", the name changeState later fetches.
        this.panels.put(panel.getRipParameter().getKey().getName(), panel);
    }

    /**
     * After LowResImageError was changed, the LowResThreshold panel is
     * enabled only if LowResImageError is true.
     *
     * @param panel - the panel that has changes, called by the Panel itself
     */
    public void changeState(final ARXPanel panel) {
        final RipParameter jawsParameter = panel.getRipParameter();
        final String parameterName = jawsParameter.getKey().getName();

        // Only this one dependency is handled; a change to any other parameter leaves every panel
        // as it is.
        if (parameterName.equals("LowResImageError")) {
            final ARXPanel target = (ARXPanel)this.panels.get("LowResThreshold");
            // Any value other than PSBool.TRUE disables the threshold panel.
            target.setEnabled(jawsParameter.getValue().equals(PSBool.TRUE));
        }
    }

    /**
     * This Method checks whether the new value fits the current halftone,
     * orientation, mirror and resolution settings.
     *
     * @param panel the Panel which is related to the new and the old value.
     * @param newValue - The value which comes from the caller.
     * @return true if the new value fits, false otherwise.
     */
    public boolean checkValueChange(final ARXPanel panel, final PSObject newValue) {
        final RipParameter jawsParameter = panel.getRipParameter();
        final String parameterName = jawsParameter.getKey().getName();
        final RipParameterDict jawsParameterDict = this.getRipParameterDict();

        // Each branch pairs the incoming value with the other two settings as stored now, so the
        // combination is tested as it would be after the change.
        if (parameterName.equals("Orientation")) {
            final HalftoneParameter htParameter = (HalftoneParameter)jawsParameterDict.getParameter("HalftoneDict");
            final HalftoneModelType5 model = htParameter.getValueAsHalftoneModel();
            final PSBool mirrorPrint = jawsParameterDict.getValue_MirrorPrint();
            return this.checkCompensation(model, (PSNumber)newValue, mirrorPrint);
        } else if (parameterName.equals("MirrorPrint")) {
            final HalftoneParameter htParameter = (HalftoneParameter)jawsParameterDict.getParameter("HalftoneDict");
            final HalftoneModelType5 model = htParameter.getValueAsHalftoneModel();
            final PSNumber orientation = jawsParameterDict.getValue_Orientation();
            return this.checkCompensation(model, orientation, (PSBool)newValue);
        } else if (parameterName.equals("HalftoneDict")) {
            final HalftoneParameter htParameter = (HalftoneParameter)jawsParameterDict.getParameter("HalftoneDict");
            final HalftoneProfilesModel halftoneProfilesModel = htParameter.getHalftoneProfilesModel();
            final PSString aliasValue = (PSString)newValue;
            // The new value is an alias string naming a halftone profile, so the model is looked
            // up by that name rather than taken from the stored parameter.
            final HalftoneModelType5 model = halftoneProfilesModel.getModel(aliasValue.getString());

            final PSNumber orientation = jawsParameterDict.getValue_Orientation();
            final PSBool mirrorPrint = jawsParameterDict.getValue_MirrorPrint();

            // Rotation is checked first, so an impossible mirror and orientation combination is
            // rejected before any resolution question is asked.
            if (!this.checkCompensation(model, orientation, mirrorPrint)) return false;

            // do not check output resolution if user said it was ok
            if (!this.resolutionMismatchOkay) {
                // Eventuell vorhandene Aufloesung pruefen.
                final RipParameter hwResolutionParameter = jawsParameterDict.getParameter("HWResolution");
                final PSObject hwResolution = hwResolutionParameter.getValue();
                // Only the first element of the HWResolution array is used, taken as dots per
                // inch; for example [2400 2400] is tested as 2400 per inch.
                final PSObject firstElement = ((PSArray)hwResolution).get(0);
                final Resolution resolution = new Resolution(((PSNumber)firstElement).doubleValue(), DistanceUnit.INCH);

                final String checkResult = model.checkOutputResolution(resolution);
                // An empty result means the model accepts the resolution; otherwise the returned
                // text is appended to the localized warning.
                if (checkResult.length() != 0) {
                    if (JOptionPane.showConfirmDialog(null, ARXPanel.getMessage(
                        "ARXMediator.ResolutionMismatch")
                        + "\n" + checkResult, ARXPanel.getMessage("ARXMediator.ResolutionMismatchTitle"),
                        JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                        // Only an explicit No vetoes the change; closing the dialog returns
                        // CLOSED_OPTION, which falls through and counts as accepting.
                        return false;
                    }
                    this.resolutionMismatchOkay = true;
                }
            }
        }
        // Not chained to the branches above, but the names differ, so at most one resolution check
        // runs per call; here the new resolution is tested against the stored halftone model.
        if (parameterName.equals("HWResolution") && !this.resolutionMismatchOkay) {
            // Eventuell vorhandene Aufloesung pruefen.
            final HalftoneParameter htParameter = (HalftoneParameter)jawsParameterDict.getParameter("HalftoneDict");
            HalftoneModelType5 modelType5;

            modelType5 = htParameter.getValueAsHalftoneModel();

            final PSObject firstElement = ((PSArray)newValue).get(0);
            final Resolution resolution = new Resolution(((PSNumber)firstElement).doubleValue(), DistanceUnit.INCH);

            final String checkResult = modelType5.checkOutputResolution(resolution);
            if (checkResult.length() != 0) {
                if (JOptionPane.showConfirmDialog(null, ARXPanel.getMessage(
                    "ARXMediator.ResolutionMismatch")
                    + "\n" + checkResult, ARXPanel.getMessage("ARXMediator.ResolutionMismatchTitle"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    return false;
                }
                this.resolutionMismatchOkay = true;
            }
        }


        // Any parameter other than these four passes without a check.
        return true;
    }

    private boolean checkCompensation(final HalftoneModelType5 model, final PSNumber orientation,
        final PSBool mirror) {
        int angle;
        // Orientation codes 0 to 3 map to quarter turns, so 2 becomes 180 degrees; any other code
        // throws, and the exception leaves checkValueChange unhandled.
        switch (orientation.intValue()) {
            case 0:
                angle = 0;
                break;
            case 1:
                angle = 90;
                break;
            case 2:
                angle = 180;
                break;
            case 3:
                angle = 270;
                break;
            default:
                throw new RuntimeException("Unknown Orientation");
        }

        // Compensation runs on a copy so the check does not alter the stored model; stopObserving
        // is called on the copy on success and on failure alike.
        final HalftoneModelType5 copy = model.getCopy();
        try {
            copy.compensateRotation(angle, mirror.booleanValue());
            copy.stopObserving();
            return true;
        } catch (final java.lang.IllegalArgumentException e) {
            // compensateRotation signals a missing screen with IllegalArgumentException; its
            // message is shown and the value is rejected.
            JOptionPane.showMessageDialog(null, "No screen for this combination of mirror and orientation: \n"
                + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            copy.stopObserving();
            return false;
        }
    }

    /**
     * Returns the live table itself, not a copy.
     */
    public Hashtable getComponents() {
        return this.panels;
    }
}
