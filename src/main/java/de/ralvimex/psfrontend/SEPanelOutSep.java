package de.ralvimex.psfrontend;

/**
 * Container of the PanelComboBox for the combo box Output Separation
 */

class SEPanelOutSep   extends PanelComboBox
{
   private static final String rcsID = "$Id: SEPanelOutSep.java,v 1.2 2004-12-01 14:20:44 dev Exp $";

   private static final String FULL = "FULL";
   private static final String SEP  = "SEP";
   private static final String GRAY = "GRAY";

/**
 * The constructor
 */
public SEPanelOutSep( PSMediator mediator )
{
   super( mediator );

   setChooseableOptions( new Object[][]{
                        { FULL, getMessage("FullColor")  },
                        { SEP,  getMessage("Separated")  },
                        { GRAY, getMessage("Gray")        }
                  } );
}

/**
 * Updates the Combobox by the conditional Profile Options
 */
public void updateState()
{
   super.updateState();
}

/*
 * Returns the Combobox option String which corresponds to the Profileoption
 */
protected Object getOption()
{
   // Output 1000 maps to FULL and 2000 to SEP. Any other value shows as GRAY.
   if ( getProfile().getOutputInto() == PSProfile.OUTPUTINTO_FULLCOLOR )
      return FULL;
   else if ( getProfile().getOutputInto() == PSProfile.OUTPUTINTO_SEPARATED )
      return SEP;
   else
      return GRAY;
}

/*
 * Sets the Profileoption by the corresponding Combobox Option String
 */
protected void setOption( Object option )
{
   // The option must be one of the String keys. Anything other than FULL or SEP writes 3000.
   String item = (String)option;
   if ( item.equals( FULL ) )
      getProfile().setOutputInto( PSProfile.OUTPUTINTO_FULLCOLOR );
   else if ( item.equals( SEP )  )
      getProfile().setOutputInto( PSProfile.OUTPUTINTO_SEPARATED );
   else
      getProfile().setOutputInto( PSProfile.OUTPUTINTO_GRAY );
}

}
