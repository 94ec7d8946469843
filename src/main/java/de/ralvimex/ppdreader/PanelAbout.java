package de.ralvimex.ppdreader;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.debug.Trace;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel about
 **/
class PanelAbout extends JPanel
{
	static private final String	rcsID = "$Id: PanelAbout.java,v 1.19 2007-02-26 18:30:57 user3 Exp $";

	/**
	 * Kept private so the panel cannot be built without a mediator, which supplies the title text.
	 */
	private PanelAbout()
	{}

	PanelAbout (PPD_ReaderMediator mediator) {
		Trace.methodIn ("de.ralvimex.ppdreader.PanelAbout");
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(30, 0, 0, 0));
		add (Box.createVerticalGlue());
		
		JLabel labArtCom = new JLabel((ArtCom.getVendorImageIcon()));
		labArtCom.setAlignmentX(Component.CENTER_ALIGNMENT);
		add(labArtCom);
		
		JLabel version = new JLabel(mediator.getPPD_Parameter().getMessageText("PPD_Reader.Title") + " - Version " + "v2.04.2");
	    version.setAlignmentX(Component.CENTER_ALIGNMENT);
	    add(version);
	    add(Box.createRigidArea(new Dimension(0,10)));
	    JLabel copyright = new JLabel("\u00a9 Copyright "+ArtCom.getVendorName()+" GmbH 1999-2004");
	    copyright.setAlignmentX(Component.CENTER_ALIGNMENT);
	    add(copyright);
	    add (Box.createVerticalGlue());
	    Trace.methodOut  ("de.ralvimex.ppdreader.PanelAbout");
	}
}
