package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.rip.RipParameter;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 *  Class which help to organize/unify the communication of all PS Frontend
 *  related UIs.<br>
 *  The algorithm is that an Observer updates the UI, if the corresponding
 *  parameter is changed.
 */
public abstract class ARXPanel
    extends JPanel
    implements Observer {
    /**
     *  PsFrontend mediator.
     */
    ARXMediator mediator;

    /**
     *  The PsFrontend catalog.
     */
    private static MessageCatalogue psFrontendMessages = new MessageCatalogue(
        "de.ralvimex.psfrontend");

    /**
     *  The ArtRipX catalog.
     */
    private static MessageCatalogue artRipXMessages = new MessageCatalogue(
        "de.ralvimex.artripx");

    /**
     *  Names of RIPs and their parameter as ids for a key lookup.
     */
    protected static Properties msgKeys;

    /**
     *  Parameter which is represented by this UI.
     */
    protected RipParameter ripParameter;

    /**
     *  Static initializer.
     */
    static {
        // If the resource is missing or unreadable, the error is reported and msgKeys stays empty
        // or partly filled. getLabel then falls back to the raw parameter name, so panels can
        // still be built.
        try {
            msgKeys = new Properties();
            final InputStream defaultProps =
                  ARXPanel.class.getResourceAsStream("msgKeys.properties");
            // Properties.load throws on a null stream, so a missing resource ends up in the catch
            // block below.
            msgKeys.load(defaultProps);
        } catch (Exception e) {
            ErrorManager.showError("ArtRipX failed:" + e.getMessage(),
                 ErrorManager.FATAL_EXIT, e);

        }
    }


    /**
     *  Constructor of class ARXPanel.
     *
     * @param  pMediator       Mediator which manage the state.
     * @param  pJawsParameter  Parameter which is represented by the UI.
     */
    public ARXPanel(final ARXMediator pMediator,
            final RipParameter pJawsParameter) {
        mediator = pMediator;
        setLayout(new FlowLayout(FlowLayout.LEFT));
        setJawsParameter(pJawsParameter);
    }

    /**
     *  Sets parameter to observe and to represent by this UI.
     *
     * @param  pJawsParameter  Parameter which is represented by the UI.
     */
    private void setJawsParameter(final RipParameter pJawsParameter) {
        ripParameter = pJawsParameter;
        // The panel observes its own parameter from here on. This is the only parameter whose
        // notifications reach changeState.
        ripParameter.addObserver(this);
    }

    /**
     *  Returns parameter which is represented by this UI.
     *
     * @return    Parameter which is represented by this UI.
     */
    public RipParameter getRipParameter() {
        return ripParameter;
    }

    /**
     *  Updates the UI without special treatments.
     *
     * @param  o    Object containing the data structure.
     * @param  arg  Initiator of the update method call.
     */
    public void update(final Observable o, final Object arg) {
        // Notifications from any other Observable are ignored. Subclasses refresh their widgets
        // first and then call this to inform the mediator.
        if (o == ripParameter) {
            changeState();
        }
    }

    /**
     *  Is called if some objects are changed. <br>
     * 	Ask the mediator if a view needs an update.
     */
    public void changeState() {
        mediator.changeState(this);
    }

    /**
     *  Returns label of the parameter, may be customized (getted from
     *  properties).
     * @return label of the parameter
     */
    protected String getLabel() {
        // The parameter key name serves both as the lookup id in msgKeys and as the fallback
        // label.
        final String parameterAsString = ripParameter.getKey().getName();
        String label;
        // The msgKeys entry holds a catalogue key, not the label text itself, so it goes through
        // getMessage.
        if (msgKeys.containsKey(parameterAsString)) {
            label = getMessage(msgKeys.getProperty(parameterAsString));
        } else {
            label = parameterAsString;
        }

        return label;
    }

    /**
     *  Returns a message using the PsFrontend catalogs.
     * @param  key identifies the message.
     * @return the message
     */
    public static String getMessage(final String key) {

        // The PsFrontend catalogue is searched first. The sentinel default tells "not found" apart
        // from a real text, and only then is the ArtRipX catalogue asked.
        String message = psFrontendMessages.getMessage(key, "##NotFound");

        if (message.equals("##NotFound")) {
            message = artRipXMessages.getMessage(key);
        }

        return message;
    }

    /**
     *  Returns a message using the PsFrontend catalogs.
     * @param  key   identifies the message.
     * @param  args  fills holes in message.
     * @return the message
     */
    public static String getMessage(final String key, final Object[] args) {
        // Here "not found" is recognised by the PsFrontend catalogue returning the key unchanged.
        String message = psFrontendMessages.getMessage(key, args);
        if (message.equals(key)) {
            message = artRipXMessages.getMessage(key, args);
        }
        return message;
    }

    /**
     *  Enables or disables all tree components.
     * @param  enabled  specifies if enabled or not
     */
    public void setEnabled(final boolean enabled) {
        // Children are switched first and the panel itself last. Subclasses that override
        // setEnabled run after both steps.
        containerEnabler(this, enabled);
        super.setEnabled(enabled);
    }

    /**
     *  Enables or disables all container components.
     * @param  tree   container
     * @param  enabled  specifies if enabled or not
     */
    private static void containerEnabler(final Container tree,
            final boolean enabled) {
        Component c[] = tree.getComponents();
        for (int i = 0; i < c.length; i++) {
            // Every JComponent is also a Container, so both branches apply to it. The whole nested
            // tree is reached, not only direct children.
            if (c[i] instanceof JComponent) {
                ((JComponent) c[i]).setEnabled(enabled);
            }
            if (c[i] instanceof Container) {
                containerEnabler((Container) c[i], enabled);
            }
        }
    }

}
