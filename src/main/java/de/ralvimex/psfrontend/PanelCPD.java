/*
 * Builds a panel with two editable combo boxes, one for the cost center and one for the execution
 * id. Cost centers are the basenames of files with the arp extension in the CPD report directory,
 * plus DEFAULT_COSTCENTER when no such file has that name. Execution ids come from the report
 * configuration file: fillVectors reads a quoted label and a number from ADDON_VALUE lines into
 * two parallel vectors and picks the ADDON_DEFAULTVALUE entry as the initial selection. The inner
 * listener maps typed labels to ids, clamps unknown numbers to the range seen, and writes both
 * boxes into the profile.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.io.Filename;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dateien mit arp-Endung im CPD-Report-Verzeichnis werden als CostCenter angeboten.
 * Die Ausführungs-Ids werden mit Bezeichner aus der Report-Konfigurationsdatei gelesen.
 */

class PanelCPD extends PSPanel
{
    private static final String COMMENT_LINE         = "#";
    private static final String QUOTE                = "\"";
    private static final String ARTCOM               = "ARTCOM";
    private static final String ADDON_DESCRIPTION     = "ADDON_DESCRIPTION";
    private static final String ADDON_DEFAULTVALUE   = "ADDON_DEFAULTVALUE";
    private static final String ADDON_VALUE          = "ADDON_VALUE";
    private static final String JAWS                 = "JAWS";
    private static final String DEFAULT_COSTCENTER   = "xxxxxxxxxxxxxxxx";
    private static final String REPORTFILE_EXT       = "arp";

    private JComboBox                cboxCost_m, cboxExecId_m;
    /**
     * Parallel lists: the label at position i names the execution id at position i, and the combo
     * box shows the labels.
     */
    private Vector                   vecExecIdName_m = new Vector();
    private Vector                   vecExecId_m     = new Vector();
    /**
     * Range of the numeric ids read; it starts inverted so the first parsed id sets both bounds.
     */
    private int                      minId_m         = Integer.MAX_VALUE;
    private int                      maxId_m         = Integer.MIN_VALUE;

    public PanelCPD(PSMediator mediator)
    {
        super(mediator);

        JPanel panel = createPanel();

        getProfile().captureProductionData(true);

        String fn = getConfig().getReportCfgFilename();
        String path = getConfig().getCPDReportFileDirectory();
        // Runs after createPanel, which creates the combo boxes that these calls fill.
        lookUpReportDirectory(path, cboxCost_m);
        // -1 means the file could not be read, an ADDON_VALUE line lacked its label or number, or
        // no id was found.
        int idx = fillVectors(fn, vecExecIdName_m, vecExecId_m);
        if (idx != -1) {
          cboxExecId_m.setModel(new DefaultComboBoxModel(vecExecIdName_m));
          cboxExecId_m.setSelectedIndex(idx);
        } else {
          // With the range collapsed to 1, checkRange turns any typed number into 1.
          maxId_m = minId_m = 1;
          JOptionPane.showMessageDialog(getFrame(), getMessage("ReportFileCorrupt"));
        }
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(panel);
    }

    private JPanel createPanel()
    {
        JPanel panText = new JPanel(new GridLayout(0, 1, 0, 3));
        panText.add(new JLabel(getMessage("CostCenter")));
        panText.add(new JLabel(getMessage("Execution")));

        ComboBoxListener listener = new ComboBoxListener();
        cboxCost_m = new JComboBox();
        cboxCost_m.setEditable(true);
        // The stored value is loaded before the listener is attached, so it is not written
        // straight back to the profile.
        cboxCost_m.getEditor().setItem(getProfile().getCPDCostCenter());
        cboxCost_m.addActionListener(listener);

        cboxExecId_m = new JComboBox();
        cboxExecId_m.setEditable(true);
        cboxExecId_m.getEditor().setItem(getProfile().getCPDExecutionId());
        cboxExecId_m.addActionListener(listener);

        JPanel panComboBox = new JPanel(new GridLayout(0, 1, 0, 3));
        panComboBox.add(cboxCost_m);
        panComboBox.add(cboxExecId_m);

        JPanel panel = new JPanel(new BorderLayout(12, 0));
        panel.setBorder(BorderFactory.createCompoundBorder(
                                BorderFactory.createTitledBorder(getMessage("Title")),
                                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        panel.add(panText,    BorderLayout.WEST);
        panel.add(panComboBox, BorderLayout.CENTER);
        return panel;
    }

    public void updateState()
    {
        if (getProfile().captureProductionData()) {
          cboxCost_m.getEditor().setItem(DEFAULT_COSTCENTER);
          // Selecting index 0 in an empty combo box would throw, hence the count check.
          if (cboxExecId_m.getItemCount() > 0) {
              cboxExecId_m.setSelectedIndex(0);
          }
        }
    }

    /**
     * Returns true at the first trimmed line that starts with ARTCOM and contains JAWS anywhere,
     * e.g. ARTCOM=JAWS; a missing or unreadable file yields false.
     */
    public static boolean useCPD(String filename)
    {
        boolean use = false;
        try
        {
            LineNumberReader in = new LineNumberReader(
                new InputStreamReader(
                    new FileInputStream(filename)));
            String line;
            while((line=in.readLine()) != null)
            {
                line = line.trim();
                if (!line.startsWith(COMMENT_LINE)
                    && line.startsWith(ARTCOM)
                    && line.indexOf(JAWS) != -1)
                {
                    use = true;
                    break;
                }
            }
        }
        catch(IOException ioe) {}
        return use;
    }

    private void lookUpReportDirectory(String path, JComboBox cb)
    {
        boolean addDefault = true;
        try {
          File dir = new File(path);
          // list() returns null when the path is not a readable directory, so nothing but the
          // default is added.
          String[] list = dir.list();
          if (list != null)
          {
            for (int i = 0; i < list.length; i++) {
              if (Filename.getExtension(list[i]).equals(REPORTFILE_EXT)) {
                String name = Filename.getBasename(list[i]);
                cb.addItem(name);
                if (name.equals(DEFAULT_COSTCENTER)) addDefault = false;
              }
            }
          }
        } catch (Exception e) { // ignore
        } finally {
          // In finally, so the default entry is added even when listing fails; e.g. files a.arp
          // and b.txt give the items a and DEFAULT_COSTCENTER.
          if (addDefault) cb.addItem(DEFAULT_COSTCENTER);
        }
    }

    /**
     * For the line ADDON_VALUE = "Night run" 7, getValue yields "Night run" 7, getText the label
     * Night run and getNumber the id 7. Returns the index of the default id, or -1.
     */
    private int fillVectors(String filename, Vector vName, Vector vId)
    {
        int idx = 0;
        try
        {
            LineNumberReader in = new LineNumberReader(
                                      new InputStreamReader(
                                          new FileInputStream(filename)));
            String line, value, text, defVal = "0";

            while((line=in.readLine()) != null)
            {
                line = line.trim(); // remove leading and trailing spaces

                if (line.startsWith(COMMENT_LINE)) continue;
                // Each ADDON_DEFAULTVALUE line overwrites defVal, so the last one wins; without
                // one the default id is 0.
                if (line.startsWith(ADDON_DEFAULTVALUE)) {
                  try {
                    defVal = getValue(line);
                    continue;
                  } catch (Exception x) { continue; }
                }
                if (!line.startsWith(ADDON_VALUE)) continue;

                value = getValue(line);
                text = getText(value);
                if (text == null) {
                  idx = -1;
                  break;
                }
                vName.addElement(text);
                text = getNumber(value);
                if (text == null) {
                  idx = -1;
                  break;
                }
                vId.addElement(text);
                calcMinMax(text);
            }
            // With ids 3, 7, 9 and default 7 the result is 1; an unknown default gives -1 from
            // indexOf and so 0.
            if (idx > -1) idx = vId.isEmpty() ? -1 : Math.max(0, vId.indexOf(defVal));
        }
        catch(IOException ioe) { idx = -1; }
        return idx;
    }

    private void calcMinMax(String value)
    {
      try {
        // Ids that are not integers stay in the lists but leave the range unchanged.
        int val = Integer.parseInt(value);
        minId_m = Math.min(minId_m, val);
        maxId_m = Math.max(maxId_m, val);
      } catch (Exception e) {}
    }

    private String getValue(String line)
    {
        int idx = line.indexOf("=");
        // Without an = sign indexOf gives -1 and the whole line is returned.
        return line.substring(idx + 1).trim();
    }

    private String getText(String line)
    {
        // Returns the text between the first two double quotes, or null if there are fewer than
        // two.
        int start = line.indexOf(QUOTE);
        int end = line.indexOf(QUOTE, start + 1);
        if (start > -1 && start < end) {
          return line.substring(start + 1, end);
        }
        return null;
    }

    private String getNumber(String line)
    {
        int i = line.lastIndexOf(QUOTE);
        if (i > -1)
        {
          try {
            // The do-while starts one past the last quote and skips blanks; if the line ends at
            // that quote, charAt throws and null is returned.
            do {i++;} while(Character.isWhitespace(line.charAt(i)));
            return line.substring(i);
          } catch (Exception x) {}
        }
        return null;
    }

    class ComboBoxListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            JComboBox cb = (JComboBox)e.getSource();

            if (cb == cboxExecId_m) {
              String id = (String)cb.getEditor().getItem();
              // A typed label is mapped to its id, a known id is kept, another integer is clamped
              // into the range, and any other text falls back to the profile's stored id.
              int idx = vecExecIdName_m.indexOf(id);
              String name;
              if (idx != -1) name = (String)vecExecId_m.elementAt(idx);
              else if (vecExecId_m.contains(id)) name = id;
              else
              {
                try {
                  Integer.parseInt(id);
                  name = id = checkRange(id);
                } catch (NumberFormatException nfe) {
                  name = getProfile().getCPDExecutionId();
                }
              }
              // The box is set to the id, not the label, and the profile gets the same value.
              cb.getModel().setSelectedItem(name);
              getProfile().setCPDExecutionId(name);
            } else if (cb == cboxCost_m) {
              String name = (String)cb.getEditor().getItem();
              // Cost center text is stored as typed, without checking it against the list.
              getProfile().setCPDCostCenter(name);
            }
        }

        private String checkRange(String id)
        {
          // Example with ids 3 to 9: 1 becomes 3, 15 becomes 9, and 5 stays 5.
          int val = maxId_m;
          try {
              val = Integer.parseInt(id);
              if (val < minId_m) val = minId_m;
              else if (val > maxId_m) val = maxId_m;
          } catch (Exception e) {}
          return ""+val;
        }
    }
}
