package de.ralvimex.std.gui;

import java.util.StringTokenizer;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.PrintStreamDisplayDevice;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.util.ApplicationThreadManager;
import de.ralvimex.std.util.XMLUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  The Launch Pad class provides a launch point for java applications.
 *  This is a very simple html display using the JEditorPane.
 * 
 *  The display is initialized setting up 
 *  - a width and height for the view
 *  - a title for the application window
 *  - a window icon
 *  - an html File Url to display.
 *  - the button dir  with image files and button coordinates
 * 
 * <p/>Links with the protocols acexec and acjava are opened in a separate
 * thread. A link whose thread is still running is not started a second time.
 * The link acjava://exit terminates the application.
 */
public class LaunchPad implements IACConstants{

  /**
   * Attribute names read from each button element in Buttons.xml.
   */
  public static final String COORDS = "coords";
  public static final String HREF = "href";

  public int getHeight() {
    return height;
  }
  public void setHeight(int height) {
    this.height = height;
  }
  public String getHtmlFileURL() {
    return htmlFileURL;
  }
  public void setHtmlFileURL(String htmlFileURL) {
    this.htmlFileURL = htmlFileURL;
  }
  public int getWidth() {
    return width;
  }
  public void setWidth(int width) {
    this.width = width;
  }
  public String getWindowIcon() {
    return windowIcon;
  }
  public void setWindowIcon(String windowIcon) {
    this.windowIcon = windowIcon;
  }
  public String getWindowTitle() {
    return windowTitle;
  }
  public void setWindowTitle(String windowTitle) {
    this.windowTitle = windowTitle;
  }
  public String getButtonDir() {
    return buttonDir;
  }
  public void setButtonDir(String buttonDir) {
    this.buttonDir = buttonDir;
  }
  
  /**
   * Defaults apply unless option parsing in main calls the matching setters; doIt reads these
   * values once, so they must be set before it runs.
   */
  private int width = 640;
  private int height = 400;
  private String htmlFileURL;
  private String windowTitle = "Example Corp Applications";
  private String windowIcon  = ArtCom.getImageURL("artcomt.gif").toString();
  /**
   * Empty means no buttons; otherwise it is a URL prefix to which Buttons.xml and each icon name
   * are appended directly, so it needs its trailing separator.
   */
  private String buttonDir ="";
  
  /**
   * True while the pointer is over a link; a click only records its position while this holds.
   */
  private boolean onLink = false;
  
  /**
   * Ring colour and click point shared between the listeners and the paint override; paint clears
   * mousePosition after drawing one ring.
   */
  private Color color;
  private Point mousePosition;
  /**
   * Maps a link URL string to the last thread started for it; AsyncExec reads and writes it.
   */
  private Hashtable threads = new Hashtable();
  private Thread applicationThread;
  /**
   * Null when buttonDir is empty, which turns off button painting and hover tracking and lets the
   * click ring be drawn instead.
   */
  private Button[] buttons;

  
  
  
  
 public class Button {
    
    ImageIcon on, off;
    Rectangle rect;
    String href;
    
    boolean active = false;
    
    public Button(Element element) {
      String coords = element.getAttribute(COORDS);
      
      /** read the coords in an array */
      StringTokenizer st = new StringTokenizer(coords, ",");
      // Expects four comma-separated integers x1,y1,x2,y2, so "10,20,110,60" gives x 10, y 20,
      // width 100 and height 40.
      int i=0; int[] cs = new int[4];
      while(st.hasMoreTokens()) cs[i++] = Integer.parseInt(st.nextToken());
      rect = new Rectangle(cs[0],cs[1],cs[2]-cs[0],cs[3]-cs[1]);
      
      href = element.getAttribute(HREF);
			try {
				String onName = element.getAttribute("on");
				// Icon names are appended to the outer instance's buttonDir; a malformed URL ends
				// the application through FATAL_EXIT.
				on = new ImageIcon(new URL(buttonDir + onName));
				String offName = element.getAttribute("off");
				off = new ImageIcon(new URL(buttonDir + offName));
			} catch (MalformedURLException e) {
				ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);			}
    }
    
    public boolean isInside(Point p) {
      return rect.contains(p);
    }

    public String toString() {
      return href;
    }
    public boolean isActive() {
      return active;
    }
    public void setActive(boolean active) {
      this.active = active;
    }
		public void paint(Graphics2D g2d ) {
      // Draws the on icon while hovered and the off icon otherwise, shifted 3 pixels right and
      // down and scaled to the rectangle.
      if(active)
        g2d.drawImage(on.getImage(),rect.x + 3,rect.y + 3, rect.width, rect.height, on.getImageObserver());
      else
        g2d.drawImage(off.getImage(),rect.x + 3,rect.y + 3, rect.width, rect.height, off.getImageObserver());
    }
  }
  

/** 
 *  Appends the package de.ralvimex.std.net to the packages searched
 *  for URL protocol handlers.
 */

static {
  // Runs once when the class loads, before any acexec or acjava URL is built, so their handlers
  // are found. Entries are "|"-separated and existing ones are kept: "a" becomes
  // "a|de.ralvimex.std.net".
  String oldVal = System.getProperty("java.protocol.handler.pkgs");
  if (oldVal == null)  oldVal = "";
  if (oldVal.length() == 0 || oldVal.endsWith("|")) oldVal += "de.ralvimex.std.net";
  else oldVal += "|de.ralvimex.std.net";
  System.setProperty("java.protocol.handler.pkgs", oldVal);
}

  private void readButtons() throws MalformedURLException { 
  
    if(buttonDir.length()!=0) {
      Document buttonDocument = XMLUtils.readDocument(new URL(buttonDir + "Buttons.xml"));
      Element element = buttonDocument.getDocumentElement();
      // Only direct button children of the root element count, kept in document order, which is
      // also the paint order.
      Vector buttonElements  = XMLUtils.getDirectElementsByTagName(element,"button");
      buttons = new Button[buttonElements.size()];
      for(int i = 0 ; i < buttonElements.size(); i++) {
        Element button = (Element)buttonElements.elementAt(i);
        buttons[i]= new Button(button);
      }
    }
  }
  
public void doIt() {
  try {
    ApplicationThreadManager.start();

    // set look and feel
    ACSwingUtilities.useArtComLookAndFeel();
    // Kept so both exit paths can pass the thread that ran doIt to ApplicationThreadManager.exit.
    applicationThread = Thread.currentThread();
    
    final JFrame frame = new JFrame();
    ApplicationThreadManager.registerWindow(frame);
    
    readButtons();
    
    final JEditorPane html = new JEditorPane() {
      public void paint(Graphics g) {
        
        Graphics2D g2d = (Graphics2D)g;
        // Buttons are drawn after the page so they sit on top of it.
        super.paint(g);
        if(buttons!=null)
        for(int i = 0; i < buttons.length; i++)
        {
          Button button = buttons[i];
          button.paint(g2d);
        }
        
        else if(mousePosition!=null) {
          // Without buttons, a recorded click draws six rings with radius 10 to 35 in steps of 5,
          // each brighter than the last; clearing the position afterwards makes the next paint
          // drop them.
          Color c = color;
          for(int i = 10; i< 40; i+=5) {
            g2d.setColor(c);
            g2d.drawOval(mousePosition.x -i, mousePosition.y -i, 2*i, 2*i);
            c = c.brighter();
          };
          mousePosition = null;
        }
      }
    };


    URL htmlURL = new URL(htmlFileURL);
    
    html.setEditable(false);
    html.addHyperlinkListener(
      new HyperlinkListener() {
          public void hyperlinkUpdate (HyperlinkEvent ev) {
            if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            	// Sets the ring colour before repainting; the ring also needs the point recorded
            	// by mouseClicked.
            	color = Color.RED;
            	html.repaint();
            	URL url = ev.getURL();
            	if(url == null) return;
						
						/** the exit link terminates the application */
            if(url.toString().equals("acjava://exit")) {
            	
            	ApplicationThreadManager.exit(applicationThread , 0);
							return;
            
						}
						
						String protocol = url.getProtocol();
						// Only the two acexec and acjava protocols start threads; anything else,
						// including http, gets an ignorable warning.
						if("acexec".equals(protocol) || "acjava".equals(protocol))
              new AsyncExec(url);
              else
              ErrorManager.showError( "unknown Protocol", ErrorManager.IGNORABLEWARNING);
            }
            if (ev.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            	html.setCursor(new Cursor(Cursor.HAND_CURSOR));
            	onLink = true;
							html.repaint();
            }
            if (ev.getEventType() == HyperlinkEvent.EventType.EXITED) {
              html.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
              onLink = false;
							html.repaint();
            }
					}
        } 
      );


    html.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) { 
				if(onLink) mousePosition = e.getPoint(); 
      }
    });
		
		// Hover tracking exists only when buttons do; each move recomputes every button's active
		// state and repaints.
		if(buttons!=null)
		html.addMouseMotionListener(new MouseMotionAdapter() { 
		 	public void mouseMoved(MouseEvent e) {
				Point p = e.getPoint();
				for(int i = 0; i < buttons.length; i++) {
					buttons[i].setActive(buttons[i].isInside(p));
				}
				html.repaint();
        }});




    html.setPage(htmlURL);
  
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        ApplicationThreadManager.exit(applicationThread , 0);
      }

    });
        
    
    frame.setTitle(windowTitle);
    frame.setIconImage(new ImageIcon(new URL(windowIcon)).getImage());
    
    frame.getContentPane().add(html);
    frame.pack();
    Insets insets = frame.getInsets();
    // pack makes the frame displayable so its insets are known, and adding them makes the content
    // area exactly width by height: with insets of 30 on top and 4 elsewhere, 640 by 400 becomes
    // 648 by 434.
    frame.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
    frame.setResizable(false);
   
    ACSwingUtilities.center(frame);
       
    // start the demons in the background
    Thread startDemonThread = new Thread() {
      // Runs on its own thread so the window appears without waiting; a failure is thrown there,
      // outside the catch in doIt.
      public void run() {
        if(!ArtCom.startDemons())
          throw new RuntimeException("can not start demons");
      }
    };
    startDemonThread.start();

    frame.setVisible(true);
  } catch (Exception e) {
    // Any exception before the frame is shown, for example from a malformed htmlFileURL or
    // windowIcon, ends the application.
    ErrorManager.showError( "unhandled exception", 
                           ErrorManager.FATAL_EXIT, e);
  }
}

  /**
   * Parses the bean properties from the command line and shows the launch pad.
   *
   * @param args the command-line arguments
   */
  public static void main(String[] args) {
    PDFAppErrorDisplayDevice.initErrorManager(args, "LaunchPad");
    ErrorManager.addErrorDisplayDevice(new PrintStreamDisplayDevice());
    LaunchPad instance = new LaunchPad();
    
    // Fills the bean properties from args before doIt reads them.
    BeanCLParser.parseOptions(instance,args);
    try {
      instance.doIt();
    } catch (Throwable t) {
      ErrorManager.showError("LaunchPad failed:" + t.getMessage(), 
                             ErrorManager.FATAL_EXIT, t);
      ApplicationThreadManager.exit(1);
    }

    // the window stays until it is closed or its exit link is followed
  }
  
 /**
  * Runs one link on its own thread; the constructor does all the starting, so creating an instance
  * is the whole call.
  */
 public class AsyncExec implements Runnable{

  private URL url;

  public AsyncExec(URL url) {
    this.url = url;
    
    // Threads are stored under their name, which is url.toString(), so this finds the last one
    // started for the same link.
    Thread thread = (Thread)threads.get(url.toString());
    String process = url.getPath();
    // For paths not starting with /start, the stored thread only counts if ps shows a line
    // containing the path; otherwise a new thread starts even if the old one is alive.
    if(!process.startsWith("/start") && !isProcessRunning(process))
    thread = null;
    
    if(thread !=null && thread.isAlive()) {
      JOptionPane.showMessageDialog(null,"Running: " + url);
      return;
    }
    else {
      thread =  new Thread(this, url.toString());
      // Replaces any earlier entry for the same link.
      threads.put(thread.getName(), thread);
      thread.start();
    }
  }

  public void run() {
    try {

      // Opening the stream is what runs the link, through the handler package added in the static
      // block; failure is only an ignorable warning.
      url.openStream();
    } catch (IOException e) {
      ErrorManager.showError("\""  +  e.getMessage() + "\" program execution failed", 
                             ErrorManager.IGNORABLEWARNING, e);
    }
  }


  private boolean isProcessRunning(String process) {
    // Plain substring match against every ps aux line, so a short path can match unrelated
    // processes; any exception, including a missing ps command, yields false.
    String command = "ps aux";
    try {
      Process p = Runtime.getRuntime().exec(command);
      BufferedReader input =  new BufferedReader(new InputStreamReader(p.getInputStream()));
      BufferedReader err =  new BufferedReader(new InputStreamReader(p.getErrorStream()));
      String line;
      while ((line = input.readLine()) != null) {
        if(line.indexOf(process) != -1) {
          input.close();
          err.close();
          return true;
        }
      }
      // Standard error is echoed only after standard output was read to the end without a match.
      while ((line = err.readLine()) != null) {
        System.err.println(line);
      }
      input.close();
      err.close();
    } catch (Exception err) {
      err.printStackTrace();
    }
    return false;
  }
}


    
}
