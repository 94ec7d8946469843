/*
 * Declares one method through which a caller passes a ProfileModel to an implementer for editing.
 */
package de.ralvimex.artripx.curvemanager;

import de.ralvimex.dotgain.ProfileModel;

public interface ProfileModelEditor
{
  void selectModel( ProfileModel profileModelToEdit);
  
}
