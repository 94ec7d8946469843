/*
 * Shows an undecorated window centred on the screen, holding a logo image or, if the image
 * resource is absent, a text label. A one-shot Swing timer closes the window. showSplashAndExit
 * returns as soon as the window is visible; the timer later hides and disposes it on the event
 * thread.
 */
package de.ralvimex.colorlogic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * A window with the ProfileTagger logo in the middle of the screen that closes itself after the
 * given time. The caller goes on at once.
 */
public class SplashScreen extends JWindow {

   private final int duration;

   /**
    * @param duration how long the splash stays, in milliseconds
    */
   public SplashScreen(int duration) {
      this.duration = duration;
   }

   /**
    * Shows the splash and hides and disposes it when the time has passed.
    */
   public void showSplashAndExit() {
      JLabel label;
      // Resolved relative to this class's package; null when the image is not on the class path.
      URL url = getClass().getResource("Logo_AC_ProfileTagger_small.png");
      if (url != null) {
         label = new JLabel(new ImageIcon(url));
      } else {
         label = new JLabel("ProfileTagger", JLabel.CENTER);
      }
      label.setBorder(BorderFactory.createLineBorder(Color.GRAY));
      getContentPane().add(label, BorderLayout.CENTER);
      // pack comes first so the window size is known when centring; the null argument centres on
      // the screen.
      pack();
      setLocationRelativeTo(null);
      setVisible(true);
      // The Swing Timer runs its action on the event dispatch thread after duration milliseconds.
      Timer timer = new Timer(duration, new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setVisible(false);
            dispose();
         }
      });
      // Without this the timer would fire again every duration milliseconds.
      timer.setRepeats(false);
      timer.start();
   }
}
