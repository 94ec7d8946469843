/*
 * Copies the currently selected profile under a name the user enters, then adds the copy to the
 * selection model's collection and selects it. Nothing happens if no profile is selected, or if
 * the dialog is cancelled or left empty. Duplicate or illegal names show a warning and stop the
 * action. Failures while copying are reported through the error manager without ending the
 * program.
 */
package de.ralvimex.dotgain;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.JLFGR;
import de.ralvimex.std.io.ACFile;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Action for copying of selected profiles to a profile model.
 */
public class CopyAction extends BaseAction
{
  public CopyAction(ProfileSelectionModel model)
  {
    super(model, getMessage("Copy"), JLFGR.getToolbarImageIcon("general", "Copy", 16));
  }

  public String toString()
  {
    return "CopyAction";
  }

  public void actionPerformed(ActionEvent event)
  {
    // Null when nothing is selected, in which case the action does nothing.
    ProfileModel item = model.getSelectedModel();

    if (item != null)
    {
      // The cast requires the selected model to be an AbstractProfileModel. Its class title and
      // toString text fill the prompt, so the standard profile appears under its localized title
      // rather than its file name.
      String type = ((AbstractProfileModel)item).getClassTitle();
      String profileName = JOptionPane.showInputDialog(null,
                                                       getMessage("EnterCopyName",
                                                                  new String[]{type, item.toString()}),
                                                       getMessage("Copy"),
                                                       JOptionPane.QUESTION_MESSAGE);

      if (profileName != null && profileName.length() != 0)
      {
        // Duplicates are checked before file name legality, so a name that fails both checks
        // reports only the duplicate.
        if(model.getModels().containsName(profileName))
        {
          JOptionPane.showMessageDialog(null,
                                        getMessage("ProfileExists",
                                                   new String[]{type, profileName}),
                                        getMessage("Copy"),
                                        JOptionPane.WARNING_MESSAGE);
          return;
        }

        if(!ACFile.isFilenameLegal(profileName))
        {
          JOptionPane.showMessageDialog(null,
                                        getMessage("NameIllegal",
                                                   new String[]{profileName}),
                                        getMessage("Add"),
                                        JOptionPane.WARNING_MESSAGE);
          return;
        }

        try
        {
          // The copy is created in the same directory as the selected profile.
          ProfileModel newModel = item.copy(item.getDir(),
                                            profileName);
          model.getModels().addModel(newModel);
          model.setSelectedModel(newModel);
        }
        catch (Throwable t)
        {
          // Catching Throwable confines any error from copying, adding or selecting to this error
          // dialog.
          ErrorManager.showError(getMessage("NewProfileFailed"),
                                 ErrorManager.FATAL_NOEXIT,
                                 t);
        }
      }
    }
  }
}
