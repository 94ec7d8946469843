/*
 * Asks the user for a new profile name in a dialog and rejects names that already exist in the
 * selection model's collection or are not legal file names, showing a warning. Otherwise the
 * collection creates a model under that name, adds it, and the new model becomes the selection.
 * Any failure during creation is reported through the error manager without ending the program.
 */
package de.ralvimex.dotgain;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.JLFGR;
import de.ralvimex.std.io.ACFile;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Action for adding new profiles to a profile model.
 */
public class AddAction extends BaseAction
{
  public AddAction(ProfileSelectionModel model)
  {
    super(model, getMessage("Add"), JLFGR.getToolbarImageIcon("general", "Add", 16));
  }

  public String toString()
  {
    return "AddAction";
  }

  public void actionPerformed(ActionEvent event)
  {
    // Returns null when the dialog is cancelled, or an empty string when it is confirmed without
    // input.
    String profileName = JOptionPane.showInputDialog(null,
                                                     getMessage("EnterNewName"),
                                                     getMessage("Add"),
                                                     JOptionPane.QUESTION_MESSAGE);
    // Cancelled and empty input both end the action silently.
    if (profileName != null && profileName.length() != 0)
    {
      if(model.getModels().containsName(profileName))
      {
        // The standard model's class title names the profile type in the warning, so the
        // collection must hold a standard model that is an AbstractProfileModel.
        String type = ((AbstractProfileModel)model.getModels().getStandardModel()).getClassTitle();
        JOptionPane.showMessageDialog(null,
                                      getMessage("ProfileExists",
                                                 new String[]{type, profileName}),
                                      getMessage("Add"),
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
        // The model is added to the collection before it is selected, so the selection refers to a
        // model the collection already holds.
        ProfileModel newModel = model.getModels().getNewModel(profileName);
        model.getModels().addModel(newModel);
        model.setSelectedModel(newModel);
      }
      catch (Throwable t)
      {
        // Catching Throwable confines any error from creating, adding or selecting to this error
        // dialog.
        ErrorManager.showError(getMessage("NewProfileFailed"),
                               ErrorManager.FATAL_NOEXIT,
                               t);
      }

    }
  }
}
