package de.ralvimex.rip;

import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Propeller extends JPanel {
   
   private static final long serialVersionUID = 1L;

   // The shape is drawn in the area from x=0 to x=600 and y=0 to y=600.
   // This is the center of the shape.
   static final double offsetX = 300;
   static final double offsetY = 300;
   
   // E is half of the width and height of our rectangle which makes form our square.
   static final double E = 150;
   
   // This determines how far the curves of the cross/propeller bulge out.
   static final double radius = 96;
  
   /**
    * This program deals with calculating values for a four leaf clover shape.
    */   
   public static void main(String args[]) {
      if ((args.length == 1) && args[0].equals("-gui")) {
         Propeller t = new Propeller();
         t.showGUI();
      } else if (args.length==2) {
         // The parameters are to coordinates. Use them to calculate the value.
         double x = Double.parseDouble(args[0]);
         double y = Double.parseDouble(args[1]);
         double r = getValue(x,y);
         // The descriptive line goes to stderr so that stdout carries only the bare number.
         System.err.println("Value for ("+x+","+y+") is "+r);
         System.out.println(r);
      } else if ((args.length == 1) && args[0].equals("-pipe")) {
         // Read from stdin. Expect a pair of coordinates on each line. 
         // Write the result on stdout.
         BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
         while(true) {    
            try {
               String line = br.readLine();
               if (line == null) break;
               line = line.trim();
               // Only the first space separates the pair, and lines without a space are skipped.
               // token2 keeps its leading space, which Double.parseDouble ignores.
               int index = line.indexOf(' ');
               if (index < 0) continue;
               String token1 = line.substring(0,index).trim();
               String token2 = line.substring(index);               
               double x = Double.parseDouble(token1);
               double y = Double.parseDouble(token2);
               double r = getValue(x,y);
               System.out.println(r);
               // Flushing each result lets the caller read one answer per line it sent.
               System.out.flush();               
            } catch (IOException ioe) {
               System.err.println("Can't read any more data from stdin. Pipe broken?");
               break;
            }
         }         
      } else {
         System.err.println("This program calculates the values for creating a propeller shaped");
         System.err.println("raster dot, which was invented by the Acme Raster AG.");
         System.err.println("The idea is to let the Modula 2 procedure SHlfGen.PropellerSpot()");
         System.err.println("call this program to request the values for raster cell coordinates.");
         System.err.println("The raster cell coordinates are in the range [-1 ... 1].");
         System.err.println("The returned value is in the range [0 ... 1].");
         System.err.println("The returned value specifies the lowest color value at which the");
         System.err.println("pixel at the specified coordinates should be set.");
         System.err.println();
         System.err.println("Usage:");
         System.err.println("startJava de.ralvimex.rip.Propeller [-gui] | [-pipe] | | [<x> <y>]");
         System.err.println("-gui    Open a window and display the implemented shape.");
         System.err.println("        This is meant for testing only.");
         System.err.println("-pipe   Read line by line from stdin, expecting a pair of coordinates.");
         System.err.println("        on each line. Write the result for each pair to stdout.");
         System.err.println("        This is the way the Modula 2 software should use this program.");
         System.err.println("<x> <y> Calculate the value for these coordinates and return the result");
         System.err.println("        on stdout.");
         System.err.println("        This is meant for testing only.");         
      }
   }

   /**
    * 300 + 2*150 = 600, so the window covers the whole 0..600 drawing area.
    */
   static final int frameWidth  = (int) Math.round(offsetX+2*E);
   static final int frameHeight = (int) Math.round(offsetY+2*E);

   /**
    * Built once; getValue tests every point against it and paintComponent draws it.
    */
   static final GeneralPath propeller = createPath();
   
   private void showGUI() {
      JFrame frame = new JFrame();
      frame.setTitle("AcmeP Raster");
      frame.setSize(frameWidth, frameHeight);
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            // Closing the window ends the whole program.
            System.exit(0);
         }
      });
      Container contentPane = frame.getContentPane();
      contentPane.add(this);
      frame.setVisible(true);
   }
   
   /**
    * The returned double is in the range [0 ... 1].
    * The returned value specifices the lowest color value at which the pixel at the specified coordinates should be set.
    * @param x Coordinate x.
    * @param y Coordinate y.
    * @return Lowest color value at which the pixel at the specified coordinates should be set.
    */
   public static double getValue(double x,double y) {
      // The path's y axis points down, as in Java 2D. Negating y maps positive cell y to the upper
      // half of the shape. All quadrant tests below use the negated y.
      y = -y;
      // The function is defined to work with x and y in the range of [-1 .. 1].
      if ((x > 1) || (x < -1) || (y > 1) || (y < -1)) return 1;
      
      // Bisection over the scale r = i/512. i starts at 256 (r = 0.5) and moves by 128, 64, ... 1,
      // so nine scales are tested and i stays within 1..511. r is never 0, and r = 1 is never
      // tested, so 1 is returned only when no tested scale contained the point. The result has a
      // resolution of 1/512.
      int steps = 512;
      int step  = steps / 2;
      int i = step;
      
      double lowest = 1;
               
      do {
         // Dividing the cell coordinate by r shrinks the shape by r. At r = 1 the cell [-1,1] maps
         // onto the square 150..450; at r = 0.5 it maps onto 0..600. Example: x = 0.2, r = 0.5
         // gives 300+150*0.4 = 360.
         double r = (double) i / (double) steps;  
         
         double xcenter = offsetX+E*x/r;
         double ycenter = offsetY+E*y/r;
         boolean contained = propeller.contains(xcenter,ycenter);
         
         // Bulges of a neighbouring cell's shape reach into this cell. The cell is 2 units wide,
         // so x-2 describes the point as seen from the neighbour centred at x = +2. Each quadrant
         // tests exactly one neighbour: two quadrants a horizontal one, the other two a vertical
         // one. On an axis (x or y exactly 0) only the centre shape counts.
         if (!contained && (x>0) && (y<0)) {
            double xleft  = offsetX+E*(x-2)/r;
            double yleft  = offsetY+E*y/r;      
            contained = propeller.contains(xleft,yleft);                        
         }
         if (!contained && (x<0) && (y>0)) {
            double xright = offsetX+E*(x+2)/r;
            double yright = offsetY+E*y/r;               
            contained = propeller.contains(xright,yright);              
         }
                  
         if (!contained && (x<0) && (y<0)) {
            double xabove = offsetX+E*x/r;
            double yabove = offsetY+E*(y+2)/r;            
            contained = propeller.contains(xabove,yabove);            
         }
         
         if (!contained && (x>0) && (y>0)) {
            double xbelow = offsetX+E*x/r;
            double ybelow = offsetY+E*(y-2)/r;                 
            contained = propeller.contains(xbelow,ybelow);      
         }
         
         step /= 2;
         
         // The search assumes containment only grows with r: if contained, try a smaller r,
         // otherwise a larger one. lowest keeps the smallest r that contained the point.
         if (contained) { // lowest = min(lowest,r)
            if (lowest>r) lowest = r;
            i -= step;
         } else {
            i += step;
         }
      } while (step > 0);
      
      return lowest;
   }

   /**
    * Eight quadratic curves run through the four corners and the side midpoints of the square
    * 150..450. Each control point sits sqrt(96*96-75*75) = sqrt(3591), about 59.9, off a side at
    * its quarter point (75 = E/2). It lies inside on one half and outside on the other, so each
    * side becomes an S of two opposite bulges of about 30 units. These are point mirrors of each
    * other, so the area stays 300 x 300. radius must be at least 75, or the square root is NaN.
    */
   public static GeneralPath createPath() {
      GeneralPath gp = new GeneralPath();   
      gp.moveTo(offsetX+E,offsetY-E);
      gp.quadTo        (offsetX+E-Math.sqrt(radius*radius -75*75),offsetY-75, offsetX+E,offsetY+0  );
      gp.quadTo        (offsetX+E+Math.sqrt(radius*radius -75*75),offsetY+75, offsetX+E,offsetY+E  );
      gp.quadTo        (offsetX+75,offsetY+E-Math.sqrt(radius*radius -75*75), offsetX+0,offsetY+E  );
      gp.quadTo        (offsetX-75,offsetY+E+Math.sqrt(radius*radius -75*75), offsetX-E,offsetY+E  );
      gp.quadTo        (offsetX-E+Math.sqrt(radius*radius -75*75),offsetY+75, offsetX-E,offsetY+0  );
      gp.quadTo        (offsetX-E-Math.sqrt(radius*radius -75*75),offsetY-75, offsetX-E,offsetY-E  );
      gp.quadTo        (offsetX-75,offsetY-E+Math.sqrt(radius*radius -75*75), offsetX+0,offsetY-E  );
      gp.quadTo        (offsetX+75,offsetY-E-Math.sqrt(radius*radius -75*75), offsetX+E,offsetY-E  );
      gp.closePath();    
      return gp;
   }

   public void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;
      g2.draw(propeller);

      // Paint the square that is actually the target of the mapping.
      // It spans from (150,150) to (450,450).
      
      
      g.drawString("("+(offsetX-E)+","+(offsetY-E)+")",(int) (offsetX-E-40),(int) (offsetY-E-10)); 
      g.drawString("("+(offsetX+E)+","+(offsetY+E)+")",(int) (offsetX+E-40),(int) (offsetY+E+20));            
      
      // Width 1, CAP_BUTT (0), JOIN_BEVEL (2), miter limit 1, dashes of 3 on and 3 off. The stroke
      // is set after the shape is drawn, so only the square and the axes are dashed.
      Stroke stroke = new BasicStroke(1,0,2,1,new float[] { 3,3 } ,0);
      g2.setStroke(stroke);

      GeneralPath gp = new GeneralPath();
      gp.moveTo(offsetX-E,offsetY-E);
      gp.lineTo(offsetX-E,offsetY+E);
      gp.lineTo(offsetX+E,offsetY+E);
      gp.lineTo(offsetX+E,offsetY-E);
      gp.lineTo(offsetX-E,offsetY-E);
      
      // The two axes through the centre (300,300).
      gp.moveTo(offsetX-E,offsetY);
      gp.lineTo(offsetX+E,offsetY);
      gp.moveTo(offsetX,offsetY+E);
      gp.lineTo(offsetX,offsetY-E);
      
      g2.draw(gp);

   }   
}
