package de.ralvimex.psfrontend;

import de.ralvimex.std.util.ACProperties;

import java.io.IOException;

/**
*  This class holds the absolute workflow values of a profile. 
*
*/
class PSProfileWorkflow extends PSProfile {
   private static final String rcsID
        = "$Id: PSProfileWorkflow.java,v 1.12 2010-12-07 16:16:30 dev Exp $";

   /**
    * The first load takes every value from the file; later loads keep the workflow values.
    */
   private boolean firstLoad_m = true;
   
   /**
    * PSConfig that is used by this class.
    */
   private PSConfig config_m;


   /**
    *  Constructor with the profile path and name of the config.
    *
    *@param  config  configuration of the application
    */
   public PSProfileWorkflow(PSConfig config) {
      // Path and name are joined directly, so the profile path must end with a separator.
      super(config.getProfilePath() + config.getProfileName());
      config_m = config;
   }


   /**
    *  Copy Constructor.
    *
    *@param  prof  PSProfile
    */
   public PSProfileWorkflow(PSProfile prof) {
      super(prof);
      if (prof instanceof PSProfileWorkflow) {
         config_m = ((PSProfileWorkflow) prof).config_m;
      }
   }
   
   @Override
   public void load(String path) throws IOException {
      if (firstLoad_m) {
         firstLoad_m = false;
         super.load(path);
      } else {
         // keep the workflow values of the current profile
         PSProfile prof = new PSProfile(this);

         super.load(path);

         // Restored after the load; setCTLW here also re-syncs the output paths in config_m.
         setCTLW(prof.getCTLW());
         setOutputPathCTFollowsIn(prof.isOutputPathCTFollowsIn());
         setOutputPathLWFollowsIn(prof.isOutputPathLWFollowsIn());
         setOutputPathLWFollowsCT(prof.isOutputPathLWFollowsCT());

         setWorkflowName(prof.getWorkflowName());
         setWorkflowDir(prof.getWorkflowDir());
         setWorkflowCreated(prof.getWorkflowCreated());
         setWorkflowLastModified(prof.getWorkflowLastModified());
      }
   }


   /**
   *  Copies the given profile.
   *
   *@param  prof  PSProfile
   */
   @Override
   public void copy(PSProfile prof) {
      super.copy(prof);
   }


   /**
    * Same as the superclass.
    */
   @Override 
   public boolean equals(Object o) {
      return super.equals(o);
   }
   
   /**
    * Same as the superclass.
    */
   @Override
   public int hashCode() {
      return super.hashCode();
   }
	   
   @Override
   public void setCTLW(int type) {
      super.setCTLW(type);
      if (config_m == null) {
         return;
      }

      // one output path follows the other, depending on the mode
      if (getCTLW() == ONLY_LW 
            || getCTLW() == ONLY_LW_BMP 
            || getCTLW() == ONLY_LWWITHIMAGE) {
         config_m.setOutputPathCT(config_m.getOutputPathLW());
      } else if (getCTLW() == ONLY_CT
                 || getCTLW() == ALL_IN_CT
                 || getCTLW() == ALL_IN_CT_AHF) {
         config_m.setOutputPathLW(config_m.getOutputPathCT());
      }
   }
   

   /**
    * Set the current profile from a file.
    *
    * @param props properties of this profile
    */
   @Override
   public void setProperties(ACProperties props) {
      super.setProperties(props);
   }

   /**
    * Return the current profile as a ACProperties object.
    */
   @Override
   public ACProperties getProperties() {
      return super.getProperties();
   }
}
