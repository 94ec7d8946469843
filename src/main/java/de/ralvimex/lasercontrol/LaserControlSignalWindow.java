/*
 * Builds a Swing panel of lamp indicators for the laser controller's input and output signals, on
 * top of the text-output window of LaserControlWindow. The constructor picks fonts by screen
 * height, then creates one OneSignal per displayed signal in a fixed order and stores them in
 * allSignals. getLaserControlSignalWindowContent later places each lamp into an input or output
 * grid by its column and row. Callers change a lamp through setSignal, and subclasses receive
 * clicks on input lamps by overriding oneSignalButtonEvent. The icons and the cached screen height
 * are static and shared by every window.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.configuration.SignalConfiguration;
import de.ralvimex.std.ArtCom;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public abstract class LaserControlSignalWindow extends LaserControlWindow
{
    /**
     * Screens under 1080 pixels tall get lamps at 70 percent size. This runs during class
     * initialisation, so it is the first call that fills the cached screen height.
     */
    private static final float iconScalingFactor = verticalScreenSize() < 1080 ? 0.7f: 1;
    protected final static ImageIcon iconRedOn    = ArtCom.getImageIconScaled("redLampOn.gif"   , iconScalingFactor);
    protected final static ImageIcon iconRedOff   = ArtCom.getImageIconScaled("redLampOff.gif"  , iconScalingFactor);
    protected final static ImageIcon iconGreenOn  = ArtCom.getImageIconScaled("greenLampOn.gif" , iconScalingFactor);
    protected final static ImageIcon iconGreenOff = ArtCom.getImageIconScaled("greenLampOff.gif", iconScalingFactor);
    protected final static ImageIcon iconYellowOn = ArtCom.getImageIconScaled("yellowLampOn.gif", iconScalingFactor);
    protected final static ImageIcon iconYellowOff= ArtCom.getImageIconScaled("yellowLampOff.gif", iconScalingFactor);

    /**
     * Colour codes accepted by getIcon and stored in OneSignal.iconColor; any other value yields
     * no icon.
     */
    protected final static int GREEN  = 0;
    protected final static int RED    = 1;
    protected final static int YELLOW = 2;

    /**
     * Picks the on or off image for a colour code, e.g. getIcon(RED, true) returns iconRedOn and
     * getIcon(RED, false) returns iconRedOff; unknown codes return null.
     */
    static ImageIcon getIcon(int iconColor, boolean flag) { switch (iconColor) {
        case GREEN:  return flag ? iconGreenOn:iconGreenOff;
        case RED:    return flag ? iconRedOn:iconRedOff;
        case YELLOW: return flag ? iconYellowOn:iconYellowOff;
        default:     return null; }}

    /**
     * One lamp plus its caption. As an inner class it reads the enclosing window's myFontPlain and
     * calls its oneSignalButtonEvent, so the window's fonts must be set before any instance is
     * built.
     */
    public class OneSignal extends JPanel
    {
        /**
         * Grid column and row inside the input or output panel; inputs and outputs reuse the same
         * coordinates because they go into separate panels.
         */
        public int            x;
        public int            y;
        /**
         * Chooses whether the name and pin come from InSignals or OutSignals, and which panel the
         * lamp joins.
         */
        public boolean        inSignal;
        public int            signalNumber;
        public int            iconColor;
        public JComponent     icon;
        public JLabel         text;
        /**
         * State the lamp currently shows; it starts false to match the off icon set in the
         * constructor.
         */
        public boolean        flag;

        public OneSignal(int x, int y, boolean inSignal, int sNumber, int iconColor, boolean useButton, boolean showPlugPin) {
            this.x = x;
            this.y = y;
            this.inSignal = inSignal;
            this.signalNumber = sNumber;
            this.iconColor = iconColor;

            setLayout(new BorderLayout());
            // Only input signals can become buttons; output lamps are always plain labels.
            if (inSignal && useButton) {
                JButton button = new JButton(getIcon(iconColor, false));
                // Negative margins pull the button edge in toward the lamp image.
                button.setMargin(new Insets(-3, -3, -3, -3));
                button.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Reads the fields at click time, so the handler receives the state the
                        // lamp shows now, not the state when the button was built.
                        oneSignalButtonEvent(signalNumber, flag);
                    }
                });
                icon = button;
            }
            else
                icon = new JLabel(getIcon(iconColor, false));
            // The lamp takes the west edge and the caption fills the rest of the panel.
            add(icon, BorderLayout.WEST);
            String signalName;
            String signalPin;

            if (inSignal)
            {
                signalName = InSignals.getSignalName(signalNumber);

                signalPin  = InSignals.getAddiDataPin(signalNumber, true);
            }
            else
            {
                signalName = OutSignals.getSignalName(signalNumber);

                signalPin  = OutSignals.getAddiDataPin(signalNumber);
            }

            // With plug pins shown, the caption reads as the signal name followed by the pin in
            // parentheses.
            if (showPlugPin)
                text = new JLabel(String.format("%s (%s)", signalName, signalPin));
            else
                text = new JLabel(signalName);

            text.setFont(myFontPlain);
            add(text, BorderLayout.CENTER);
        }

        /**
         * Swaps the icon only when the state changes, so repeated calls with the same value do
         * nothing. The icon's runtime type decides the cast, matching how the constructor built
         * it.
         */
        public void setSignal(boolean flag) {
            if (flag == this.flag) return;
            if (icon instanceof JButton)
                ((JButton)icon).setIcon(getIcon(iconColor, flag));
            else
                ((JLabel)icon).setIcon(getIcon(iconColor, flag));
            this.flag = flag;
        }
    }

    /**
     * Every lamp of both panels, in creation order; the layout loop reads x, y and inSignal from
     * each entry.
     */
    public Vector<OneSignal> allSignals = new Vector<OneSignal>(128);
    protected Font myFontPlain;
    protected Font myFontBold;


    /**
     * Subclasses pass useButton to make input lamps clickable and showPlugPin to append the pin to
     * each caption.
     */
    protected LaserControlSignalWindow(String title, int rows, boolean useButton, boolean showPlugPin) {
        super(title, rows);

        // Small screens get an 8 point font derived from the text area's font; larger screens keep
        // that font unchanged. The bold variant and the text area both follow this choice.
        if (verticalScreenSize() < 1080)
            myFontPlain = outputArea.getFont().deriveFont(Font.PLAIN, 8);
        else
            myFontPlain = outputArea.getFont();
        myFontBold = myFontPlain.deriveFont(Font.BOLD);
        outputArea.setFont(myFontPlain);


        Configuration config = Configuration.getInstance();

        // Input lamps fill column 0 rows 0 to 18 (plus row 19 when signal 23 is shown), column 1
        // rows 0 to 18, and column 2 rows 0 to 14. Signal numbers are given explicitly, so the
        // on-screen order need not follow the numbering.
        allSignals.add(new OneSignal( 0,  0,  true,  0, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 0,  1,  true,  1, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 0,  2,  true,  2, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 0,  3,  true,  3, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 0,  4,  true,  4, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 0,  5,  true,  5, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 0,  6,  true,  8, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 0,  7,  true,  9, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 0,  8,  true, 10, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 0,  9,  true, 11, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 0, 10,  true, 12, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 0, 11,  true, 13, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 0, 12,  true, 24, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 0, 13,  true, 25, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 0, 14,  true, 26, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 0, 15,  true, 27, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 0, 16,  true, 29, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 0, 17,  true, 28, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 0, 18,  true, 30, GREEN,  useButton, showPlugPin));
        // Input 23 is shown only when its configured logic is not a constant; otherwise column 0
        // ends at row 18.
        if (!SignalConfiguration.isConstant(config.getInputSignalLogic(23)))
            allSignals.add(new OneSignal( 0, 19,  true, 23, RED,    useButton, showPlugPin));

        allSignals.add(new OneSignal( 1,  0,  true, 17, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 1,  1,  true, 16, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 1,  2,  true, 20, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 1,  3,  true, 33, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 1,  4,  true, 34, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 1,  5,  true, 43, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 1,  6,  true, 32, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 1,  7,  true, 44, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 1,  8,  true, 35, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 1,  9,  true, 36, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 1, 10,  true, 37, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 1, 11,  true, 38, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 1, 12,  true, 39, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 1, 13,  true, 40, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 1, 14,  true, 41, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 1, 15,  true, 42, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 1, 16,  true, 45, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 1, 17,  true, 46, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 1, 18,  true, 47, RED  ,  useButton, showPlugPin));

        allSignals.add(new OneSignal( 2,  0,  true, 48, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 2,  1,  true, 49, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 2,  2,  true, 50, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 2,  3,  true, 51, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 2,  4,  true, 52, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 2,  5,  true, 53, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 2,  6,  true, 54, RED,    useButton, showPlugPin));
        allSignals.add(new OneSignal( 2,  7,  true, 55, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 2,  8,  true, 56, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 2,  9,  true, 57, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 2, 10,  true, 58, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 2, 11,  true, 59, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 2, 12,  true, 60, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 2, 13,  true, 61, GREEN,  useButton, showPlugPin));
        allSignals.add(new OneSignal( 2, 14,  true, 62, GREEN,  useButton, showPlugPin));



        // Output lamps never get buttons. Most are green; outputs 40 and 55 are red and output 53
        // is yellow.
        allSignals.add(new OneSignal( 0,  0,  false,  0, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0,  1,  false,  1, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0,  2,  false,  2, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0,  3,  false,  3, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0,  4,  false,  4, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0,  5,  false,  5, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0,  6,  false,  6, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0,  7,  false,  8, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0,  8,  false,  9, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0,  9,  false, 10, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0, 10,  false, 11, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0, 11,  false, 12, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0, 12,  false, 13, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0, 13,  false, 14, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0, 14,  false, 16, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0, 15,  false, 17, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 0, 16,  false, 18, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1,  0,  false, 19, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1,  1,  false, 20, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1,  2,  false, 21, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1,  3,  false, 24, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1,  4,  false, 25, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1,  5,  false, 26, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1,  6,  false, 27, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1,  7,  false, 28, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1,  8,  false, 29, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1,  9,  false, 30, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1, 10,  false, 31, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1, 11,  false, 32, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1, 12,  false, 33, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1, 13,  false, 34, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1, 14,  false, 35, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1, 15,  false, 36, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 1, 16,  false, 37, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2,  0,  false, 38, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2,  1,  false, 39, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2,  2,  false, 40, RED, false, showPlugPin));
        allSignals.add(new OneSignal( 2,  3,  false, 41, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2,  4,  false, 42, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2,  5,  false, 43, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2,  6,  false, 44, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2,  7,  false, 45, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2,  8,  false, 46, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2,  9,  false, 47, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2, 10,  false, 48, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2, 11,  false, 49, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2, 12,  false, 51, GREEN, false, showPlugPin));
        allSignals.add(new OneSignal( 2, 13,  false, 53, YELLOW, false, showPlugPin));
        allSignals.add(new OneSignal( 2, 14,  false, 55, RED, false, showPlugPin));
    }

    /**
     * Builds a new container on each call and adds the stored OneSignal panels to it, which moves
     * them out of any container they were added to before.
     */
    public JComponent getLaserControlSignalWindowContent()
    {
        JPanel signalInPanel = new JPanel();
        JPanel signalOutPanel = new JPanel();

        TitledBorder border = BorderFactory.createTitledBorder("in signals");
        border.setTitleFont(myFontBold);
        signalInPanel.setBorder(border);
        border = BorderFactory.createTitledBorder("out signals");
        border.setTitleFont(myFontBold);
        signalOutPanel.setBorder(border);

        signalInPanel.setLayout(new GridBagLayout());
        signalOutPanel.setLayout(new GridBagLayout());
        signalInPanel.setFont(myFontBold);
        signalOutPanel.setFont(myFontBold);

        // One constraints object is reused for every lamp; GridBagLayout keeps its own copy on
        // each add, so later changes do not affect lamps already placed.
        GridBagConstraints c = new java.awt.GridBagConstraints();
        c.fill    = GridBagConstraints.HORIZONTAL;
        c.ipadx   = 4;
        c.ipady   = 0;
        for (int i = 0; i < allSignals.size(); i++) {
            OneSignal oneSignal = allSignals.get(i);
            c.gridx   = oneSignal.x;
            c.gridy   = oneSignal.y;
            // Column 2 gets no horizontal weight, so extra width is shared only by columns 0 and
            // 1.
            c.weightx = (c.gridx == 2) ? 0: 1;
            if (oneSignal.inSignal)
                signalInPanel.add(oneSignal, c);
            else
                signalOutPanel.add(oneSignal, c);
        }
        JPanel signalPanel = new JPanel();
        signalPanel.setLayout(new BorderLayout());
        // Inputs sit above outputs.
        signalPanel.add(signalInPanel, BorderLayout.NORTH);
        signalPanel.add(signalOutPanel, BorderLayout.SOUTH);

        return signalPanel;
    }

    /**
     * Called when an input button is clicked, with the lamp's signal number and displayed state;
     * does nothing unless a subclass overrides it.
     */
    protected void oneSignalButtonEvent(int signalNumber, boolean flag) {}

    /**
     * Cached screen height in pixels, where zero means not yet measured. It has no initialiser, so
     * the value stored during class initialisation is kept.
     */
    private static int verticalScreenSize;

    /**
     * Queries the toolkit once and reuses the result; a zero or negative height would be queried
     * again on the next call.
     */
    protected static int verticalScreenSize() {
        if (verticalScreenSize <= 0) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            verticalScreenSize = (int)screenSize.getHeight(); }
        return verticalScreenSize; }

    /**
     * Disposes the frame and stops the update timer, leaving both fields set.
     */
    @Override
    public void terminate() {
        if (frame != null)
            frame.dispose();

        if (timer != null)
            timer.stop();
    }
}
