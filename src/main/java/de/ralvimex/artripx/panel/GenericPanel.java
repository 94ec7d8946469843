package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.rip.RipParameter;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.ps.PSObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Observable;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *  Generic panel which represent a single parameter in a JTextField.<br>
 *  The parameter may not have any unit, you may write your own parameter panel
 *  instead.
 */
public class GenericPanel
    extends ARXPanel
    implements ActionListener {

    /**
     *  The UI field.
     */
    private JTextField field;

    /**
     *  Constructor of class GenericPanel.
     * @param  pTopLevelPanel  mediator which coordinate all ui for that way.
     * @param  pJawsParameter   parameter which is represented by this panel.
     */
    public GenericPanel(final ARXMediator pTopLevelPanel,
            final RipParameter pJawsParameter) {
        super(pTopLevelPanel, pJawsParameter);
        String labelText = getLabel();
        // Long labels keep their first and last 30 characters. For example, a 75-character label
        // becomes 30 + "..." + 30 = 63 characters.
        if (labelText.length() > 60) {
            labelText = labelText.substring(0, 30) + "..."
                         + labelText.substring(labelText.length() - 30);
        }

        final JLabel label = new JLabel(labelText + ": ");
        final PSObject value = pJawsParameter.getValue();
        field = new JTextField(value != null ? value.toString() : "",
            10);
        // Leaving the field commits the text through the same path as pressing Enter, so an edit
        // is not lost when the user tabs away.
        field.addFocusListener(new FocusListener() {
            public void focusGained(final FocusEvent e) {
            }

            public void focusLost(final FocusEvent e) {
                actionPerformed(new ActionEvent(field, 0,
                    ""));
            }
        });
        field.addActionListener(this);
        // The tooltip carries the full label, even when the visible label is shortened.
        field.setToolTipText(getLabel());

        setLayout(new BorderLayout());

        add(label, BorderLayout.WEST);
        add(field, BorderLayout.CENTER);
    }

    /**
     *  Updates the UI without special treatments.
     * @param  o     object containing the data structure
     * @param  arg   initiator of the update method call
     */
    public void update(final Observable o, final Object arg) {
        final PSObject value = ripParameter.getValue();
        // The widget is refreshed before super.update hands the change to the mediator.
        field.setText(value.toString());
        super.update(o, arg);
    }

    /**
     *  Is called if the user have entered some data into the text field.
     * @param  e  an event
     */
    public void actionPerformed(final ActionEvent e) {
        try {
            // The text is parsed as a PostScript object using the ISO-8859-1 encoding.
            final PSObject newValue = RipParameter.parseString(field.getText(),
                "ISO-8859-1");
            if (mediator.checkValueChange(this, newValue)) {
                ripParameter.setValue(newValue);
            } else {
                // On a mediator veto, the field is reset to the value the parameter still holds.
                field.setText(ripParameter.getValue().toString());
            }
        } catch (Throwable ex) {
            ErrorManager.showError("Invalid Value " + ex.getMessage(),
                ErrorManager.FATAL_EXIT, ex);
        }
    }
}
