/*
 * Paints editable point curves in the unit square as a Swing UI delegate, and maps mouse positions
 * back to unit values and point indices for editing. Curves sit in a name-keyed table, and
 * addCurve resizes the range of the difference view to fit them. In normal mode y is plotted
 * against x over a colour gradient and a percentage grid. In difference mode the deviation y−x is
 * plotted around a centre line. paint must run before getX, getY or getSelectedIndex, since it
 * sets the size they map through, and createUI hands one static instance to every component.
 */
package de.ralvimex.std.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.CubicCurve2D;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Painter für editierbare Graphen zum Bearbeiten der Farbkurven
 */

public class GraphPainter extends javax.swing.plaf.ComponentUI
{

    /**
     * The single instance returned by createUI, so every component using this UI shares its
     * curves, colours and modes.
     */
    protected static GraphPainter graphPainterUI = new GraphPainter();
    /**
     * Pixel margin on each side; the plot area is the size minus twice this.
     */
    private static final int BORDER = 30;
    private static final int CONTROLPOINT_SIZE = 4;
    /**
     * Half the control square side; hit tests accept the mouse within ±2 pixels of a point,
     * inclusive, so a 5×5 pixel area.
     */
    private static final int CONTROLPOINT_HALF = CONTROLPOINT_SIZE / 2;
    // 25%
    private static final double MAX_DIFF = 0.25;
    /**
     * Number of y grid intervals in the difference view when the range is at its minimum of
     * MAX_DIFF.
     */
    private static final int DIFF_YSTEPS = 10;
    private Color startColor = Color.white;
    private Color endColor = new Color(145, 145, 180);
    /**
     * Maps curve name to Curve; adding under an existing name replaces it, and enumeration order,
     * and thus drawing order, is not fixed.
     */
    private Hashtable curves = new Hashtable();
    private boolean useBlend = true;
    private boolean blendOrientation = true;
    /**
     * Switches painting, hit testing and getY between the plain view and the y−x difference view.
     */
    private boolean diffCurve = false;
    public final static boolean BLEND_HORIZONTAL = true;
    public final static boolean BLEND_VERTICAL = false;
    /**
     * Half-range of deviation shown in the difference view, with the y interval count below; both
     * are set only by addCurve.
     */
    private double max_diff;
    private int diff_ysteps;

    /**
     * Set by paint and null until then, so the mapping methods throw NullPointerException if
     * called first.
     */
    private Dimension size;

    /**
     * Index from the last getSelectedIndex(MouseEvent); getY in difference mode reads the default
     * curve's x at this index.
     */
    private int lastSelectedIndex;

    public void setXY(double[]x, double[]y)
    {
        // Uses the name "default", the only curve the one-argument getSelectedIndex and getY work
        // on.
        addCurve("default",x,y);
    }
    public void addCurve(String Name, double[]x, double[]y)
    {
        addCurve(Name,x,y,Color.BLACK);
    }

    /**
     * The arrays are stored as given and their slopes computed once here. The range then restarts
     * at 0.25 and grows by 0.05, with 2 more y intervals, until it covers the largest |x−y| of all
     * curves: a largest gap of 0.33 gives 0.30 then 0.35 and 14 intervals.
     */
    public void addCurve(String Name, double[]x, double[]y, Color c)
    {
        Curve curve = new Curve(Name,x,y);
        curve.setColor(c);
        this.curves.put(Name,curve);
        // verstärkungen in einem Bereich beobachten
        max_diff = MAX_DIFF;
        diff_ysteps = DIFF_YSTEPS;

        double maxDiffinCurves = this.getMaxDiff();

        while(max_diff < maxDiffinCurves)
        {
          max_diff += 0.05;
          diff_ysteps += 2;

        }
    }

    public void removeAllCurves()
    {
        // Neither removal recomputes max_diff or diff_ysteps; they stay until the next addCurve.
        this.curves.clear();
    }

    public void removeCurve(String Name)
    {
        this.curves.remove(Name);
    }

    public void setBlendOrientation(boolean blendOrientation)
    {
        this.blendOrientation = blendOrientation;
    }

    public boolean getBlendOrientation()
    {
        return blendOrientation;
    }

    public void setUseBlend(boolean useBlend)
    {
        this.useBlend = useBlend;
    }

    public boolean getUseBlend()
    {
        return useBlend;
    }

    private int px(double x)
    {
        // Unit x to pixel: with width 380, x=0.5 gives 0.5·320+30 = 190.
        return (int)(x*(size.width -  2*BORDER))+(BORDER);
    }

    private int py(double y)
    {
        // Inverted because screen y grows downward, so y=1 lands on the top margin.
        return (int)((1-y)*(size.height-2*BORDER))+(BORDER);
    }

    private int pyDiff(double x, double y)
    {
        // minimum und maximum beobachten
        double yVal = 0.5 - (y-x)/(max_diff*2);
        return (int)(yVal * ( size.height - 2 * BORDER))+ ( BORDER);
    }


    public double getX(MouseEvent e)
    {
        // Inverse of px; not clamped, so clicks in the margin give values below 0 or above 1.
        return (e.getX() - BORDER)/(double)(size.width - 2 *BORDER);
    }

    public double getY(MouseEvent e)
    {
      // HERAUSFINDEN ABHÄNGIG VOM LETZTEN X-WERT
        if(!diffCurve) return 1 - (e.getY() - (BORDER))/(double)(size.height  - 2 * BORDER);
        else
        {
            double x = ((Curve)this.curves.get("default")).getX()[lastSelectedIndex];
            double y = 1-(e.getY() - (BORDER))/(double)(size.height  - 2 * BORDER);
            y = (y-0.5) * ((max_diff*2));
            return x + y;
        }
    }

    public int getSelectedIndex(MouseEvent e)
    {
        int selectedIndex =  getSelectedIndex("default", e);
        // Stored even when it is -1.
        this.lastSelectedIndex = selectedIndex;
        return selectedIndex;
    }

    /**
     * Returns the first point whose hit square contains the mouse, testing against py or pyDiff to
     * match the current view; -1 if none hits or the curve name is unknown.
     */
    public int getSelectedIndex(String CurveName, MouseEvent e)
    {
        Curve c = (Curve)this.curves.get(CurveName);
        if(c == null) return -1;
        double[] x = c.getX();
        double y[]  = c.getY();

        if(!diffCurve)
        {
            for(int i = 0; i < x.length; i++)
            {
                if(px(x[i]) - CONTROLPOINT_HALF <= e.getX() && px(x[i]) + CONTROLPOINT_HALF >= e.getX()  &&
                 py(y[i]) - CONTROLPOINT_HALF <= e.getY() && py(y[i]) + CONTROLPOINT_HALF >= e.getY() )
                 {
                      return i;
                 }
            }
        }
        else
        {
            for(int i = 0; i < x.length; i++)
            {
                if(px(x[i]) - CONTROLPOINT_HALF <= e.getX() && px(x[i]) + CONTROLPOINT_HALF >= e.getX()  &&
                 pyDiff(x[i],y[i]) - CONTROLPOINT_HALF <= e.getY() && pyDiff(x[i],y[i]) + CONTROLPOINT_HALF >= e.getY() )
                 {
                      return i;
                 }
            }
        }

        return -1;
    }

    public Dimension getMinimumSize(JComponent c)
    {
        return new Dimension(380, 380);
    }

    public Dimension getPreferredSize(JComponent c)
    {
        return new Dimension(380, 380);
    }

    /**
     * Shrinks the component to a square of its shorter side before storing the size, so px and py
     * scale both axes alike.
     */
    public void paint(java.awt.Graphics g, JComponent _c)
    {
        // immer quadratisch
        int minSize = Math.min(_c.getSize().width,_c.getSize().height);
        _c.setSize(minSize,minSize);

        this.size = _c.getSize();

        int red = this.endColor.getRed() - this.startColor.getRed();
        int green = this.endColor.getGreen() - this.startColor.getGreen();
        int blue = this.endColor.getBlue() - this.startColor.getBlue();

        if(this.useBlend)
        {
            // Vertical blend puts startColor at the top; horizontal blend starts at the right
            // edge, since line i is drawn at width−i.
            if(!this.blendOrientation)
            {
                for( int i = 0; i < size.height; i++)
                {
                    // Integer division with i below the size keeps each channel between its start
                    // and end values, so the colour stays within 0..255.
                    Color color = new Color(this.startColor.getRed() + (red * i/size.height) ,
                                            this.startColor.getGreen() + (green * i/size.height) ,
                                            this.startColor.getBlue() + (blue * i/size.height));
                    g.setColor(color);
                    g.drawLine(0,i,size.width,i);
                }
            }
            else
            {
                for( int i = 0; i < size.width; i++)
                {
                    Color color = new Color(this.startColor.getRed() + (red * i/size.width) ,
                                            this.startColor.getGreen() + (green * i/size.width) ,
                                            this.startColor.getBlue() + (blue * i/size.width));
                    g.setColor(color);
                    g.drawLine(size.width - i,0, size.width - i , size.height );
                }
            }
        }

        int nettowidth = size.width - 2 * BORDER;
        int nettoheight = size.height - 2 * BORDER;

        NumberFormat percentInstance = NumberFormat.getPercentInstance();

        if(!diffCurve)
        {
            g.setColor(Color.black);
            g.drawLine(BORDER,BORDER,BORDER,size.height);
            g.drawLine(0,size.height - BORDER,size.width -BORDER,size.height-BORDER);



            int steps = 10;
            // Ten grid lines per axis, labelled 10% to 90% with the locale percent format; the
            // tenth line lies on the far edge and gets no label.
            for(int i = 1; i <= steps ; i++)
            {
                g.setColor(Color.gray);
                // x-ticks
                int x = BORDER + i * nettowidth/steps;
                g.drawLine(x, BORDER,x,size.height-BORDER);
                // beschriftung
                if(i < steps)
                {
                    g.setColor(Color.black);
                    String percentString = percentInstance.format(i/10d);
                    g.drawString(percentString,x,size.height - 3);
                }
            }

            for(int i = 1; i <= steps ; i++)
            {
                g.setColor(Color.gray);
                // y-ticks
                int y =  BORDER + nettoheight - i * nettoheight/steps;
                g.drawLine(BORDER, y,size.width-BORDER,y);
                // beschriftung
                if(i < steps)
                {
                    g.setColor(Color.black);
                    String percentString = percentInstance.format(i/10d);
                    g.drawString(percentString,0,y);
                }
            }

        } // diffCurve
        else
        {
            g.setColor(Color.black);
            g.drawLine(BORDER,BORDER,BORDER,size.height-BORDER);

            // X-Achse

            int steps = 10;
            for(int i = 1; i <= steps ; i++)
            {
                g.setColor(Color.gray);
                // x-ticks
                int x = BORDER + i * nettowidth / steps;
                g.drawLine(x, BORDER,x,size.height - BORDER);
                // beschriftung
                if(i < steps)
                {
                    g.setColor(Color.black);
                    String percentString = percentInstance.format(i/10d);
                    g.drawString(percentString,x,size.height - 3);
                }
            }

            // Y-Achse
            steps = this.diff_ysteps;
            for(int i = 0; i <= steps; i++)
            {
                g.setColor(Color.gray);
                // y-ticks
                int y =  BORDER + nettoheight - i * nettoheight / steps;
                g.drawLine(BORDER, y,size.width - BORDER,y);
                g.setColor(Color.black);
                String percentString = percentInstance.format((i/(double)steps-0.5)*(max_diff*2));
                g.drawString(percentString,0,y);
            }

            g.setColor(Color.black);
            // Zero line through the middle, where y equals x.
            g.drawLine(0,BORDER + nettoheight/2,size.width - BORDER,BORDER + nettoheight/2);

        }


        g.setColor(Color.white);
        // In normal mode a white diagonal marks the identity y=x from top right to bottom left.
        if(!diffCurve)
          g.drawLine(size.width -  BORDER,BORDER, BORDER,size.height -BORDER);

        Enumeration enumeration = this.curves.keys();

        while(enumeration.hasMoreElements())
        {
            String element = (String)enumeration.nextElement();
            Curve curve = (Curve)this.curves.get(element);
            // Each curve sets its own colour and is drawn over the grid.
            if(diffCurve) curve.paintDiff(g);
            else curve.paint(g);
        }
    }

    public static javax.swing.plaf.ComponentUI createUI(JComponent c)
    {
        return graphPainterUI;
    }

    public Color getEndColor()
    {
        return endColor;
    }
    public void setEndColor(Color newEndColor)
    {
        endColor = newEndColor;
    }
    public Color getStartColor()
    {
        return startColor;
    }
    public void setStartColor(Color newStartColor)
    {
        startColor = newStartColor;
    }

    /**
     * Holds one curve's points and segment slopes and draws it as linked cubic segments with
     * control squares.
     */
    private class Curve
    {
        private String name;
        private double x[];
        private double y[];
        /**
         * Entry i is the slope from point i to i+1; it holds x.length+1 entries, the last two set
         * to 1.
         */
        private double firstDerivate[];

        private Color color;

        public Curve(String name, double x[], double y[])
        {
            this.name = name;
            this.x = x;
            this.y = y;
            this.color = Color.black;
            this.firstDerivate = new double[x.length + 1];
            // Computed once here; setX and setY leave these slopes as they were.
            for(int i = 0; i <= x.length; i++) this.firstDerivate[i] = getFirstDerivate(i);
        }

        /**
         * For x=[0,0.5,1], y=[0,0.25,1] the table is 0.5, 1.5, 1, 1; equal neighbouring x values
         * make the double division give an infinite or NaN slope.
         */
        private double getFirstDerivate(int index)
        {
            // letzte wird niemals benutzt
            // bsp.:  x.length = 2
            // index darf max 1 sein!

            if(index + 1  < x.length)
                return (y[index + 1 ]-y[index])/(x[index + 1]-x[index]);
            return 1;
        }

        public void setName(String n)
        {
            this.name = n;
        }

        public void setX(double x[])
        {
            this.x = x;
        }

        public void setY(double y[])
        {
            this.y = y;
        }

        public void setColor(Color color)
        {
            this.color = color;
        }

        public String getName()
        {
            return this.name;
        }

        public double[] getX()
        {
            return this.x;
        }

        public double[] getY()
        {
            return this.y;
        }

        public Color getColor()
        {
            return this.color;
        }

        /**
         * Draws one segment as a cubic Bezier whose two control points share the middle x. The
         * first rises from the start along Q1 and the second falls back from the end along Q2.
         * Start (0,0), end (0.5,0.25) and slopes 1, 0.5, 1.5 give Q1 1 and Q2 1.5, so the control
         * heights are 0.25 and −0.125.
         */
        private void curve(Graphics gr, double xStart, double yStart, double xEnd, double yEnd, double previousQ, double currentQ, double nextQ, boolean diffcurve)
        {
            if(gr instanceof Graphics2D)
            {
              Graphics2D g = (Graphics2D)gr;

              double xMiddle =(xEnd + xStart)/2;
              // verlängerer der Steigungen bis zum XOffset
              // gleiche Vorzeichen
              double Q1 = extreme(previousQ,currentQ) ? currentQ : previousQ;
              double Q2 = extreme(nextQ,currentQ) ? currentQ : nextQ;
              double yC1 = yStart + Q1 * (xMiddle  - xStart);
              double yC2 = yEnd - Q2  * (xEnd - xMiddle);
              CubicCurve2D c = null;

              // In difference mode the ends and control heights are mapped through pyDiff at their
              // own x, so they show as deviations.
              if(GraphPainter.this.diffCurve) // DIFFERENZKURVE
              {

                double pyStart =  GraphPainter.this.pyDiff(xStart,yStart);
                double pyEnd =  GraphPainter.this.pyDiff(xEnd,yEnd);

                // gleiche X-position für beide Kontrollpunkte
                c = new CubicCurve2D.Double(    px(xStart),pyStart,
                                                px(xMiddle),pyDiff(xMiddle,yC1),
                                                px(xMiddle),pyDiff(xMiddle,yC2),
                                                px(xEnd),pyEnd);
              }
              else // normale kurve
              {
                // gleiche X-position für beide Kontrollpunkte
                c = new CubicCurve2D.Double(    px(xStart),py(yStart),
                                                px(xMiddle),py(yC1),
                                                px(xMiddle),py(yC2),
                                                px(xEnd),py(yEnd));
              }

              g.draw(c);
            }
            else // nur als standart lösung
            {
                // For Graphics other than Graphics2D only a straight line is drawn.
                if(GraphPainter.this.diffCurve)
                   gr.drawLine(px(xStart),pyDiff(xStart,yStart),px(xEnd),pyDiff(xEnd,yEnd));
                else gr.drawLine(px(xStart),py(yStart),px(xEnd),py(yEnd));
            }
        }

        /**
         * Needs at least one point, since x[0] is read first. Segment i−1 to i uses slopes i−2,
         * i−1 and i, and the first segment takes 1 as its previous slope. Control squares are then
         * outlined at each point.
         */
        public void paint(Graphics g)
        {
            g.setColor(color);

            double xOld = x[0];
            double yOld = y[0];

            for(int i = 1; i < x.length; i++)
            {
                // bessere bsier
                double previousQ =  i >= 2 ? firstDerivate[i - 2] : 1;
                double currentQ = firstDerivate[i - 1];
                double nextQ = firstDerivate[i];

                curve(g,xOld,yOld,x[i],y[i],previousQ,currentQ,nextQ,false);

                xOld = x[i];
                yOld = y[i];
            }

            for(int i = 0; i < x.length; i++)
                g.drawRect(px(x[i]) - CONTROLPOINT_HALF, py(y[i]) -  CONTROLPOINT_HALF,CONTROLPOINT_SIZE,CONTROLPOINT_SIZE);

        }



        /**
         * True when the slopes have opposite signs or differ by more than 1.2; the caller then
         * uses the segment's own slope instead of the neighbour's.
         */
        private boolean extreme(double q1, double q2)
        {
          return q1*q2 < 0 || Math.abs(q1-q2) > 1.2;
        }




        /**
         * Same steps as paint, but all heights go through pyDiff.
         */
        public void paintDiff(Graphics g)
        {
            g.setColor(color);

            double xOld = x[0];
            double yOld = y[0];

            for(int i = 1; i < x.length; i++)
            {
                // bessere bsier
                double previousQ =  i >= 2 ? firstDerivate[i - 2] : 1;
                double currentQ = firstDerivate[i - 1];
                double nextQ = firstDerivate[i];
                // nur x und yOld , x und y werden den Differenzen zugewiesen

                curve(g,xOld,yOld,x[i],y[i],previousQ,currentQ,nextQ,true);

                xOld = x[i];
                yOld = y[i];
            }

            for(int i = 0; i < x.length; i++)
                g.drawRect(px(x[i]) - CONTROLPOINT_HALF, pyDiff(x[i],y[i]) -  CONTROLPOINT_HALF,CONTROLPOINT_SIZE,CONTROLPOINT_SIZE);

        }

        /**
         * Largest |x−y| over the points; 0 for an empty curve.
         */
        public double getMaxDiff()
        {
            double result = 0;
            for(int i = 0; i < x.length; i++)
            {
                double xValue = x[i];
                double yValue = y[i];

                result = Math.max(result, Math.abs(xValue-yValue));
            }
            return result;
        }
    }

    public boolean isDiffCurve()
    {
        return this.diffCurve;
    }

    public void setDiffCurve(boolean diff)
    {
        // Only the flag changes; the next paint and hit test read it.
        this.diffCurve = diff;
    }

    /**
     * Starts at MAX_DIFF, so the result is never below 0.25 and addCurve's loop does not run while
     * every gap fits.
     */
    private double getMaxDiff()
    {
        Iterator it = this.curves.values().iterator();
        double result = MAX_DIFF;
        while(it.hasNext())
        {
            Curve tmpCurve = (Curve)it.next();
            double tmpMax = tmpCurve.getMaxDiff();
            result = Math.max(tmpMax,result);
        }
        return result;
    }
}
