package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
*  Shows in the panel following informations:
*  The copyright, the artcom, the shark and the titel of the program.
**/
class PanelAbout extends PSPanel {

   /**
    *  Start constructor of PanelAbout.
    *  @param  mediator  mediator object
    */
   public PanelAbout(PSMediator mediator) {
      super(mediator);

      // copyright text
      String text = "\u00A9 COPYRIGHT " + ArtCom.getVendorName() 
                                         + " GmbH 1999-2010";
      String applicationName = "PSFrontend";

      if (getConfig().isSecondEdition()) {
         applicationName = "PSFrontend - Second Edition";
      }

      String version = "";
      // Without a vendor release the version stays empty and the label reads "de  []".
      if (ArtCom.getVendorRelease() != null) {
          version = ArtCom.getVendorRelease() + " - " 
                    + ArtCom.getPackageVersion();
      }

      // label
      JLabel labArtCom = new JLabel(ArtCom.getVendorImageIcon());
      // Always the ordinary shark, with no seasonal variant here.
      JLabel labShark = new JLabel(ArtCom.getImageIcon("Jaws.gif"));

      // south panel with application name, copyright and version
      JPanel p = new JPanel();
      // One column with any number of rows; GridLayout makes every cell the same size, so the
      // rigid areas take a full row height, not 12 pixels.
      p.setLayout(new GridLayout(0, 1));
      p.setBorder(BorderFactory.createEmptyBorder(30, 0, 0, 0));
      
      p.add(new JLabel(applicationName));
      p.add(Box.createRigidArea(new Dimension(0, 12)));
      p.add(new JLabel(text));
      p.add(Box.createRigidArea(new Dimension(0, 12)));
      p.add(new JLabel("de " + " [" + version + "]"));

      JPanel panel = new JPanel(new BorderLayout());
      panel.add(labShark, BorderLayout.WEST);
      // Added without a constraint, so BorderLayout puts it in CENTER.
      panel.add(Box.createRigidArea(new Dimension(50,0)));
      panel.add(labArtCom, BorderLayout.EAST);

      // add
      setLayout(new BorderLayout());
      add(panel, BorderLayout.CENTER);
      add(p, BorderLayout.SOUTH);
    }
}
