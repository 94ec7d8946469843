/*
 * Lets the user switch the GUI language with three grouped radio buttons for German, English and
 * French. The constructor builds the button panel and preselects German; the shared listener maps
 * the action command to a locale, hands it to MessageCatalogue.setAllLocales and then lays out and
 * repaints this panel. The preselection is fixed and not read from the config or profile.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.MessageCatalogue;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Diese Klasse erlaubt das Umschalten der Sprache der GUI
 */

class PanelLanguage extends PSPanel
{

    /**
     * Static locales shared by all instances and passed to MessageCatalogue.setAllLocales.
     */
    private static Locale GERMAN = new Locale("de", "DE");
    private static Locale ENGLISH = new Locale("en", "EN");
    private static Locale FRANCE = new Locale("fr", "FR");
    
    private JRadioButton butGerman_m;
    private JRadioButton butEnglish_m;
    private JRadioButton butFrance_m;

    public PanelLanguage(PSMediator mediator)
    {
        super(mediator);

        // Must run before the German button is preselected, because createButtonPanel is what
        // creates the button fields.
        JPanel panel = createButtonPanel();
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        add(panel, BorderLayout.CENTER);

        // setSelected does not fire an ActionEvent, so this marks the button without changing the
        // catalogue locale.
        butGerman_m.setSelected(true);
    }


    private JPanel createButtonPanel()
    {
      // Despite its field-like name this is a local; the one instance serves all three buttons.
      ButtonListener listenerButton_m = new ButtonListener();

      butGerman_m = new JRadioButton(getMessage("German"));
      butGerman_m.setActionCommand("german");
      butGerman_m.addActionListener(listenerButton_m);
      butGerman_m.setAlignmentX(CENTER_ALIGNMENT);

      butEnglish_m = new JRadioButton(getMessage("English"));
      butEnglish_m.setActionCommand("english");
      butEnglish_m.addActionListener(listenerButton_m);
      butEnglish_m.setAlignmentX(CENTER_ALIGNMENT);

      butFrance_m = new JRadioButton(getMessage("France"));
      butFrance_m.setActionCommand("france");
      butFrance_m.addActionListener(listenerButton_m);
      butFrance_m.setAlignmentX(CENTER_ALIGNMENT);

      ButtonGroup group = new ButtonGroup();

      group.add(butGerman_m);
      group.add(butEnglish_m);
      group.add(butFrance_m);

      // Zero rows and one column stack the buttons vertically, one per row, with 3 pixels between
      // rows.
      JPanel panel = new JPanel(new GridLayout(0, 1, 0, 3));

      panel.add(butGerman_m);
      panel.add(butEnglish_m);
      panel.add(butFrance_m);

      return panel;
    }

    class ButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            String cmd = e.getActionCommand();
            // English is used when the command matches none of the prefixes.
            Locale locale = ENGLISH;

            if(cmd.startsWith("german"))
            {
              locale = GERMAN;
            }
            else if(cmd.startsWith("english"))
            {
              locale = ENGLISH;
            }
            else if (cmd.startsWith("france"))
            {
              locale = FRANCE;
            }

            System.out.println("HIER "+locale);
            MessageCatalogue.setAllLocales(locale);

            // Only this panel is laid out again and repainted after the locale change.
            PanelLanguage.this.revalidate();
            PanelLanguage.this.repaint();
        }
    }
}
