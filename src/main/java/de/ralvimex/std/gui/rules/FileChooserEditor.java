/*
 * Edits a path as a string. A text field copies every edit into the value with setValue. A button
 * opens a file chooser that shows directories and ".icc" files, and an approved choice is written
 * to both the field and the value. The chooser starts in a folder taken from the current value
 * only when that value is a File.
 */
package de.ralvimex.std.gui.rules;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

public class FileChooserEditor extends PropertyEditorSupport implements ActionListener {

	/**
	 * Resolved from the classpath root; if the resource is missing, the button has no icon and a
	 * message goes to standard error.
	 */
	private static final String ICON_OPEN_DIR = "/de/ralvimex/images/open18.gif";

	public Component getCustomEditor()
	{
		final JPanel panel = new JPanel();
		final JTextField text = new JTextField();
		text.setColumns(30);
		// The field is filled before the document listener is attached, so this first text is not
		// echoed back into setValue.
		text.setText(getAsText());
		text.getDocument().addDocumentListener(new DocumentListener() {
		
			public void removeUpdate(DocumentEvent e)
			{
				// Each insert, removal or attribute change stores the field text as a String, so
				// after any typing the value is a String and not a File.
				setValue(text.getText());
			}
		
			public void insertUpdate(DocumentEvent e)
			{
				setValue(text.getText());
			}
		
			public void changedUpdate(DocumentEvent e)
			{
				setValue(text.getText());
			}
		});
		ImageIcon openDirIcon = createImageIcon(ICON_OPEN_DIR);
		final JButton button = new JButton(openDirIcon);
		// The size cap is applied only when the icon loaded, since a null icon has no dimensions.
		if (openDirIcon != null) {
			button.setMaximumSize(new Dimension(openDirIcon.getIconWidth(),
					openDirIcon.getIconHeight()));
		}
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				String dflt = null;
				
                Object value = getValue();
                // A String value, which is what typing leaves, fails this test, so dflt stays null
                // and the chooser opens in its default directory.
                if (value instanceof File)
                {
                    File file = (File) value;
                    if (file.isDirectory())
                    {
                        dflt = file.getPath();
                    }
                    else
                    {
                        // For a plain file the chooser starts in the file's parent folder, e.g.
                        // "/a/b/p.icc" gives "/a/b". A missing or non-directory parent leaves the
                        // default.
                        file = file.getParentFile();
                        if (file != null && file.isDirectory())
                        {
                            dflt = file.getPath();
                        }
                    }
                }
                JFileChooser fileChooser;
                if (dflt == null)
                {
                    fileChooser = new JFileChooser();
                }
                else
                {
                    fileChooser = new JFileChooser(dflt);
                }
                FileFilter filter = new FileFilter()
                {
                    public boolean accept(File f)
                    {
                        // The match ignores letter case, so "Profile.ICC" is shown. Directories
                        // are accepted so the user can move through folders.
                        return f.isDirectory() || f.getName().toLowerCase().endsWith(
                                ".icc");
                    }

                    public String getDescription()
                    {
                        return "icc profiles"; //$NON-NLS-1$
                    }
                };
                fileChooser.setFileFilter(filter);
				// The panel is the parent of the modal dialog, and "Ok" is the text of the approve
				// button.
				int option = fileChooser.showDialog(panel, "Ok"); //$NON-NLS-1$
				if (option == JFileChooser.APPROVE_OPTION) {
					text.setText(fileChooser.getSelectedFile()
							.getAbsolutePath());
					// setText has already stored the path through the document listener; this
					// stores the same text again.
					setValue(text.getText());
				}
				
			}
		});
		panel.add(text);
		panel.add(button);
		return panel;
	}

	/**
	 * Does nothing; the button uses its own anonymous listener.
	 */
	public void actionPerformed(ActionEvent e)
	{
	}
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#supportsCustomEditor()
	 */
	public boolean supportsCustomEditor()
	{
		return true;
	}

    /** Returns an ImageIcon, or null if the path was invalid. */
    private ImageIcon createImageIcon(String path) {
        // Returns null when no resource exists at the path, which the next branch handles.
        URL imgURL = FileChooserEditor.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("image not found");
            return null;
        }
    }

}
