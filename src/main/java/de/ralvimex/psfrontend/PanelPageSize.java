/*
 * Builds the page-size settings panel and keeps its widgets in step with the profile returned by
 * getProfile(). Three checkbox groups (size, move and cut) each enable a row of millimetre fields,
 * a round checkbox stands alone, and a use-file-values checkbox disables the whole
 * image-and-groups area. CheckBoxListener writes each checkbox state to the profile. The shared
 * TextFieldFocusListener writes a field's value when it loses focus and then calls updateState,
 * which reloads every widget from the profile. The create methods must run before updateState,
 * because it reads the fields they assign.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACPanel;
import de.ralvimex.std.gui.DoubleTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

class PanelPageSize
	extends PSPanel
{
	private static final String rcsID = "$Id: PanelPageSize.java,v 1.12 2010-12-07 16:16:31 jdoe Exp $";

	private JCheckBox cbUseFileValue_m;
	private JCheckBox cbWH_m;
	private JCheckBox cbMove_m;
	private JCheckBox cbCut_m;
	private JCheckBox cbRound_m;
	private DoubleTextField fieldWidth_m;
	private DoubleTextField fieldHeight_m;
	private DoubleTextField fieldRight_m;
	private DoubleTextField fieldUp_m;
	private DoubleTextField fieldCut_m;
	/**
	 * One instance is shared by all five number fields; focusLost tells them apart by reference.
	 */
	private TextFieldFocusListener listenerFocus_m = new TextFieldFocusListener();
	/**
	 * The three row panels are kept so the use-file-values handler can re-enable each row from its
	 * own checkbox.
	 */
	private ACPanel textWH_m;
	private ACPanel textMove_m;
	private ACPanel textCut_m;

	public PanelPageSize(PSMediator mediator)
	{
		super(mediator);

		//boxes with images and images
		ACPanel p1 = new ACPanel(new GridLayout(0, 1));
		// p1 stacks the size, move and cut groups in a single column beside the coordinate image.
		p1.add(createPanelWH());
		p1.add(createPanelMove());
		p1.add(createPanelCut());

		ACPanel p2 = new ACPanel();
		p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));

		p2.add(new JLabel(ArtCom.getImageIcon("psCoords.gif")));
		p2.add(Box.createRigidArea(new Dimension(24, 0)));
		p2.add(p1);

		//Text and Image
		cbRound_m = new JCheckBox(getMessage("Round"));
		cbRound_m.setActionCommand("boxRound");
		// The round box gets no panel, since its branch in CheckBoxListener never touches panel_m.
		cbRound_m.addItemListener(new CheckBoxListener(null));

		cbUseFileValue_m = new JCheckBox(getMessage("UseFileValues"));
		cbUseFileValue_m.setActionCommand("useFileValue");
		// p2 is handed to this listener so that selecting the box disables the image and all three
		// groups in one call.
		cbUseFileValue_m.addItemListener(new CheckBoxListener(p2));

		ACPanel p3 = new ACPanel(new GridLayout(0, 1));
		p3.add(cbRound_m);
		p3.add(cbUseFileValue_m);

		//compose panels
		setLayout(new BorderLayout());
		add(p3, BorderLayout.NORTH);
		add(p2, BorderLayout.CENTER);

		// Widgets start unchecked with their rows disabled. JCheckBox.setSelected fires an
		// ItemEvent only on a real change, so a profile with size on switches cbWH_m to true, its
		// listener enables textWH_m and writes true back to the profile.
		updateState();
	}

	private ACPanel createRoundPageSize()
	{
		ACPanel p = new ACPanel(new BorderLayout());
		cbRound_m = new JCheckBox(getMessage("Round"));
		cbRound_m.setActionCommand("boxRound");
		cbRound_m.addItemListener(new CheckBoxListener(null));
		p.add(cbRound_m, BorderLayout.WEST);
		return p;
	}

	private ACPanel createPanelWH()
	{
		fieldWidth_m = new DoubleTextField(0.0D, 6);
		fieldWidth_m.setActionCommand("width");
		fieldWidth_m.addFocusListener(listenerFocus_m);
		ACPanel panelW = new ACPanel();
		panelW.add(new JLabel(ArtCom.getImageIcon("widthtiny.jpg")));
		panelW.add(fieldWidth_m);
		panelW.add(new JLabel("mm"));

		fieldHeight_m = new DoubleTextField(0.0D, 6);
		fieldHeight_m.setActionCommand("height");
		fieldHeight_m.addFocusListener(listenerFocus_m);
		ACPanel panelH = new ACPanel();
		panelH.add(new JLabel(ArtCom.getImageIcon("heighttiny.jpg")));
		panelH.add(fieldHeight_m);
		panelH.add(new JLabel("mm"));

		ACPanel textWH = new ACPanel();
		textWH.setLayout(new GridLayout(1, 0));
		textWH.add(panelW);
		textWH.add(panelH);

		ACPanel panelWH = new ACPanel();
		panelWH.setLayout(new GridLayout(0, 1));
		cbWH_m = new JCheckBox(getMessage("Size"));
		cbWH_m.setActionCommand("boxWH");
		cbWH_m.setSelected(false);
		// The row starts disabled to match the unchecked box; updateState later enables it through
		// the listener if the profile says so.
		ACPanel.setEnabled(textWH, false);
		textWH_m = textWH;
		cbWH_m.addItemListener(new CheckBoxListener(textWH));
		panelWH.add(cbWH_m);
		panelWH.add(textWH);

		return panelWH;
	}

	private ACPanel createPanelMove()
	{
		fieldRight_m = new DoubleTextField(0.0D, 6);
		fieldRight_m.setActionCommand("moveright");
		fieldRight_m.addFocusListener(listenerFocus_m);
		ACPanel panelR = new ACPanel();
		panelR.add(new JLabel(ArtCom.getImageIcon("shrightiny.jpg")));
		panelR.add(fieldRight_m);
		panelR.add(new JLabel("mm"));

		fieldUp_m = new DoubleTextField(0.0D, 6);
		fieldUp_m.setActionCommand("moveup");
		fieldUp_m.addFocusListener(listenerFocus_m);
		ACPanel panelU = new ACPanel();
		panelU.add(new JLabel(ArtCom.getImageIcon("shuptiny.jpg")));
		panelU.add(fieldUp_m);
		panelU.add(new JLabel("mm"));

		ACPanel textMove = new ACPanel();
		textMove.setLayout(new GridLayout(1, 0));
		textMove.add(panelR);
		textMove.add(panelU);

		ACPanel panelMove = new ACPanel();
		panelMove.setLayout(new GridLayout(0, 1));
		cbMove_m = new JCheckBox(getMessage("Move"));
		cbMove_m.setActionCommand("boxMove");
		cbMove_m.setSelected(false);
		ACPanel.setEnabled(textMove, false);
		textMove_m = textMove;
		cbMove_m.addItemListener(new CheckBoxListener(textMove));

		panelMove.add(cbMove_m);
		panelMove.add(textMove);

		return panelMove;
	}

	private ACPanel createPanelCut()
	{
		fieldCut_m = new DoubleTextField(0.0D, 6);
		fieldCut_m.setActionCommand("cut");
		fieldCut_m.addFocusListener(listenerFocus_m);

		ACPanel panel = new ACPanel();
		panel.add(new JLabel(ArtCom.getImageIcon("dblpsteh.jpg")));
		panel.add(fieldCut_m);
		panel.add(new JLabel("mm"));

		ACPanel panelCut = new ACPanel();
		panelCut.setLayout(new GridLayout(0, 1));
		cbCut_m = new JCheckBox(getMessage("Cut"));
		cbCut_m.setActionCommand("boxCut");
		cbCut_m.setSelected(false);
		ACPanel.setEnabled(panel, false);
		textCut_m = panel;
		cbCut_m.addItemListener(new CheckBoxListener(panel));

		panelCut.add(cbCut_m);
		panelCut.add(panel);
		return panelCut;
	}

	/**
	 * cbUseFileValue_m is set after the group boxes, so if it turns on, its listener disables p2
	 * after the group boxes have enabled their rows.
	 */
	@Override
	public void updateState()
	{
		cbWH_m.setSelected(getProfile().isPageSizeWHSelected());
		cbMove_m.setSelected(getProfile().isPageSizeMoveSelected());
		cbCut_m.setSelected(getProfile().isPageSizeCutSelected());
		cbRound_m.setSelected(getProfile().isPageSizeRoundSelected());
		cbUseFileValue_m.setSelected(getProfile().isPageSizeUseFileValues());
		// Values are loaded regardless of checkbox state, so disabled rows still show the
		// profile's numbers.
		fieldWidth_m.setValue(getProfile().getPageSizeWidth());
		fieldHeight_m.setValue(getProfile().getPageSizeHeight());
		fieldRight_m.setValue(getProfile().getPageSizeMoveRight());
		fieldUp_m.setValue(getProfile().getPageSizeMoveUp());
		fieldCut_m.setValue(getProfile().getPageSizeCut());
	}

	/**
	 * Dispatches on the source checkbox's action command, so one class serves all five boxes, each
	 * instance holding only the panel its box controls.
	 */
	class CheckBoxListener
		implements ItemListener
	{
		private ACPanel panel_m;

		public CheckBoxListener(ACPanel panel)
		{
			panel_m = panel;
		}

		// JCheckBox changed
		public void itemStateChanged(ItemEvent e)
		{
			Object source = e.getItemSelectable();
			JCheckBox box = (JCheckBox) source;
			String cmd = box.getActionCommand();
			// select is true for SELECTED and false for DESELECTED; ItemListener sends no other
			// state for a checkbox.
			boolean select = e.getStateChange() == ItemEvent.SELECTED;

			if (cmd.equals("useFileValue"))
			{
				getProfile().setPageSizeUseFileValues(select);
				// Selecting file values disables panel_m (p2), and clearing it enables p2 again.
				ACPanel.setEnabled(panel_m, !select);
				// setSelected fires no event when a box keeps its state, so after p2 is re-enabled
				// each row's enabled state is reapplied from its checkbox explicitly.
				if (!select)
				{
					cbWH_m.setSelected(getProfile().isPageSizeWHSelected());
					cbMove_m.setSelected(getProfile().isPageSizeMoveSelected());
					cbCut_m.setSelected(getProfile().isPageSizeCutSelected());
					ACPanel.setEnabled(textWH_m, cbWH_m.isSelected());
					ACPanel.setEnabled(textMove_m, cbMove_m.isSelected());
					ACPanel.setEnabled(textCut_m, cbCut_m.isSelected());
				}
				return;
			}
			if (cmd.equals("boxWH"))
			{
				getProfile().setPageSizeWHSelected(select);
				ACPanel.setEnabled(panel_m, select);
				return;
			}
			if (cmd.equals("boxMove"))
			{
				getProfile().setPageSizeMoveSelected(select);
				ACPanel.setEnabled(panel_m, select);
				return;
			}
			if (cmd.equals("boxCut"))
			{
				getProfile().setPageSizeCutSelected(select);
				ACPanel.setEnabled(panel_m, select);
				return;
			}
			if (cmd.equals("boxRound"))
			{
				getProfile().setPageSizeRoundSelected(select);
				return;
			} else
			{
				// Reached for any action command other than the five assigned in this class.
				ErrorManager.showFatalI18NError("UnexpectedElse");
				return;
			}
		}
	}

	// Focus Listener for textfields
	public class TextFieldFocusListener
		implements FocusListener
	{
		public TextFieldFocusListener()
		{
			// empty
		}

		public void focusLost(FocusEvent e)
		{

			// The cast holds because this listener is added only to DoubleTextField instances.
			DoubleTextField tf = (DoubleTextField) e.getSource();

			if (tf == fieldWidth_m)
			{
				getProfile().setPageSizeWidth(fieldWidth_m.getValue());
			} else if (tf == fieldHeight_m)
			{
				getProfile().setPageSizeHeight(fieldHeight_m.getValue());
			} else if (tf == fieldRight_m)
			{
				getProfile().setPageSizeMoveRight(fieldRight_m.getValue());
			} else if (tf == fieldUp_m)
			{
				getProfile().setPageSizeMoveUp(fieldUp_m.getValue());
			} else if (tf == fieldCut_m)
			{
				getProfile().setPageSizeCut(fieldCut_m.getValue());
			} else
			{
				ErrorManager.showFatalI18NError("UnexpectedElse");
			}
			// Reloading after every edit shows what the profile stored, and re-fires checkbox
			// listeners only where a state differs.
			updateState();
		}

		/**
		 * Gaining focus changes nothing; values are committed only when focus leaves a field.
		 */
		public void focusGained(FocusEvent e)
		{
			return;
		}

	}
}
