/*
 * Shows one PDF page in a Swing panel. A background thread renders the page into an off-screen
 * image, and a toolbar offers refresh, zoom in, zoom out and whole page. Dragging with the mouse
 * zooms to the dragged region. `viewRectangle` (page space) decides which part of the page is
 * visible: each refresh builds `defaultMatrix` from it, fills the image white, outlines the media
 * box and starts a worker that draws the page content into the image. While the worker runs, a 100
 * ms timer repaints the canvas, so partial drawing shows up; the timer stops once the worker flags
 * the page finished. Zoom, drag selection and whole page all read `currentPage` and
 * `viewRectangle`, which `setCurrentPage` fills in.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interactive.Destination;
import de.ralvimex.std.pdf.interpreter.CTMFilterGraphics;
import de.ralvimex.std.pdf.interpreter.FlattenFormXObjFilter;
import de.ralvimex.std.pdf.interpreter.ImageRemoveFilter;
import de.ralvimex.std.pdf.interpreter.PDFColorStateGraphics;
import de.ralvimex.std.pdf.interpreter.PDFNullGraphics;
import de.ralvimex.std.pdf.objects.DestinationType;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.Timer;

public class ContentView extends IPanel
{
    private CVCanvas         cv;
    private JButton          refresh;
    private JButton          zoomin;
    private JButton          zoomout;
    private JButton          pagewidth;
    private JButton          wholepage;
    private
    PaintThread     paintThread;
    private
    PDFPage         currentPage;
    /**
     * Canvas pixel corner where the current drag began; null when no drag is in progress.
     */
    private
    Point2D         startPoint;
    private
    Point2D         endPoint;
    /**
     * Maps page coordinates to canvas pixels. It is rebuilt on every refresh, inverted on mouse
     * release to turn pixels into page coordinates, and applied to `selection` when painting.
     */
    private
    AffineTransform defaultMatrix;
    /**
     * Region of page space fitted into the canvas when `useDestinations` is false; replaced by
     * zoom, drag selection and whole page.
     */
    private
    PDFRectangle    viewRectangle;
    private
    Destination     currentDestination;
    private
    Destination     defaultDestination;
    private
    MouseMotionListener dragListener;
    private
    Timer           rubberBandTimer;
    /**
     * Page-space rectangle set from outside through `setSelection` and drawn as an XOR outline
     * over the page image.
     */
    private
    PDFRectangle    selection;
    /**
     * Chooses how the refresh builds its matrix: from `viewRectangle` via `fitWindow` when false,
     * or from `currentDestination` via `getMatrix` when true.
     */
    private boolean useDestinations = false;

    public ContentView(IMediator m)
    {
        super(m);
        setLayout( new BorderLayout() );
        // `cv` is assigned here, before any refresh, because `PaintThread.refresh` reads the
        // canvas size.
        add( cv = new CVCanvas(), BorderLayout.CENTER );
        paintThread = new PaintThread();
        // The paint timer calls `cv.actionPerformed`, which only repaints, so the image is shown
        // while it is still being drawn.
        paintThread.setActionListener( cv );
        JPanel top = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable( false );
        refresh   = new JButton( ArtCom.getImageIcon("toolbarButtonGraphics/general/Refresh24.gif" ) );
        zoomin    = new JButton( ArtCom.getImageIcon("toolbarButtonGraphics/general/ZoomIn24.gif" ) );
        zoomout   = new JButton( ArtCom.getImageIcon("toolbarButtonGraphics/general/ZoomOut24.gif") );
        wholepage = new JButton( new ImageIcon( ContentView.class.getResource( "wholepage.gif" ) ) );
        pagewidth = new JButton( new ImageIcon( ContentView.class.getResource( "pagewidth.gif" ) ) );
        toolBar.add( refresh );
        toolBar.add( zoomin );
        toolBar.add( zoomout );
        toolBar.addSeparator();
        toolBar.add( wholepage );
        toolBar.add( pagewidth );
        top.add( toolBar );
        // Added on press and removed on release, so `endPoint` follows only the drag in progress.
        dragListener = new MouseMotionAdapter()
        {
            @Override
            public void mouseDragged( MouseEvent e )
            {
                endPoint = new Point( e.getX(), e.getY() );
            }
        };
        cv.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
            }

            @Override
            public void mouseEntered( MouseEvent e )
            {
            }

            @Override
            public void mouseExited( MouseEvent e )
            {
            }

            @Override
            public void mousePressed( MouseEvent e )
            {
                startPoint = new Point( e.getX(), e.getY() );
                e.getComponent().addMouseMotionListener( dragListener );
                // A second 100 ms repaint timer keeps the rubber band redrawn while the button is
                // held; it is stopped on release.
                rubberBandTimer = new Timer( 100, cv );
                rubberBandTimer.start();
            }

            @Override
            public void mouseReleased( MouseEvent e )
            {
                e.getComponent().removeMouseMotionListener( dragListener );
                rubberBandTimer.stop();
                endPoint = new Point( e.getX(), e.getY() );
                // A click with no movement leaves the view unchanged and clears the band.
                if ( startPoint.equals( endPoint ) )
                {
                    startPoint = null;
                    endPoint = null;
                    return;
                }
                try
                {
                    // Inverting the current device matrix turns both pixel corners back into page
                    // coordinates, so the dragged box becomes the new view rectangle.
                    Point2D sp = defaultMatrix.inverseTransform( startPoint, null );
                    Point2D ep = defaultMatrix.inverseTransform( endPoint, null );
                    System.err.println( "Selection" + sp + " to " + ep );
                    viewRectangle = new PDFRectangle( sp.getX(), sp.getY(), ep.getX(), ep.getY() );
                    // This FitR destination only affects rendering when `useDestinations` is true.
                    currentDestination = new Destination( currentPage, DestinationType.FitR, viewRectangle.getLowerLeftX(), viewRectangle.getLowerLeftY(), viewRectangle.getUpperRightX(), viewRectangle.getUpperRightY() );
                    startPoint = null;
                    endPoint = null;
                }
                catch ( Exception ex )
                {}
                // If either inversion fails, `viewRectangle` keeps its old value, yet the page is
                // still redrawn.
                paintThread.refresh( pdf_m, currentPage );
            }
        }
        );
        wholepage.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                try
                {
                    // Resets the view to the full media box of the current page.
                    viewRectangle = currentPage.getMediaBox();
                    paintThread.refresh( pdf_m, currentPage );
                    cv.repaint();
                }
                catch ( PDFException exce )
                {
                    ErrorManager.showError( "Can't access/paint the curent page", ErrorManager.FATAL_NOEXIT, exce );
                }
            }
        }
        );
        refresh.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                cv.repaint();
            }
        }
        );
        zoomin.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Moving each edge inward by a third of the size keeps the middle third around the
                // same centre. Example: x 0..600 becomes 200..400, a 3x zoom.
                double width = viewRectangle.getWidth() / 3;
                double height = viewRectangle.getHeight() / 3;
                viewRectangle = new PDFRectangle( viewRectangle.getLowerLeftX().getDouble() + width, viewRectangle.getLowerLeftY().getDouble() + height, viewRectangle.getUpperRightX().getDouble() - width, viewRectangle.getUpperRightY().getDouble() - height );
                paintThread.refresh( pdf_m, currentPage );
            }
        }
        );
        zoomout.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Moving each edge outward by a third is not the inverse of zoom in. Example: x
                // 200..400 (width 200) becomes about 133.3..466.7 (width 333), not back to 0..600.
                double width = viewRectangle.getWidth() / 3;
                double height = viewRectangle.getHeight() / 3;
                viewRectangle = new PDFRectangle( viewRectangle.getLowerLeftX().getDouble() - width, viewRectangle.getLowerLeftY().getDouble() - height, viewRectangle.getUpperRightX().getDouble() + width, viewRectangle.getUpperRightY().getDouble() + height );
                paintThread.refresh( pdf_m, currentPage );
            }
        }
        );
        cv.addComponentListener( new ComponentAdapter()
        {
            // Every resize re-renders, so the off-screen image always matches the canvas size.
            @Override
            public void componentResized( ComponentEvent e )
            {
                paintThread.refresh( pdf_m, currentPage );
            }
        }
        );
        add( top, BorderLayout.NORTH );
    }

    @Override
    public void updateState()
    {
        paintThread.refresh( pdf_m, currentPage );
    }

    @Override
    public String getTitle()
    {
        return ( "Content View" );
    }

    @Override
    public void setCurrentPage( int page )
    {
        super.setCurrentPage( page );
        // Without a document only the superclass state changes; the view keeps its previous page.
        if ( pdf_m != null )
        {
            try
            {
                currentPage = pdf_m.getPage( page );
                PDFRectangle mediaBox = currentPage.getMediaBox();
                viewRectangle = mediaBox;
                // The default destination is the media box's top-left corner at zoom 1.0.
                // `getMatrix` later passes it to `getXyz` as the fallback.
                currentDestination = new Destination( currentPage, DestinationType.XYZ, mediaBox.getLowerLeftX(), mediaBox.getUpperRightY(), new PDFReal( 1.0 ) );
                defaultDestination = currentDestination;
                paintThread.refresh( pdf_m, currentPage );
            }
            catch ( Exception e )
            {
                ErrorManager.showError( "Can't access/paint the curent page", ErrorManager.FATAL_NOEXIT, e );
            }
        }
    }

    /**
     * Uses a single scale, the smaller of the width and height ratios, so the whole world
     * rectangle fits the window without distortion, then shifts the world's lower-left corner onto
     * the window's. Example: window 5,5..390,290 (385x285) and world 0,0..612,792 give scale
     * min(0.629, 0.360) = 0.360 and a translation of 5,5.
     */
    private static AffineTransform fitWindow( PDFRectangle window, PDFRectangle world ) throws PDFException
    {
        double tx = window.getLowerLeftX().getDouble();
        double ty = window.getLowerLeftY().getDouble();
        double sfact = Math.min( window.getWidth() / world.getWidth(), window.getHeight() / world.getHeight() );
        tx -= sfact * world.getLowerLeftX().getDouble();
        ty -= sfact * world.getLowerLeftY().getDouble();
        return ( new AffineTransform( sfact, 0d, 0d, sfact, tx, ty ) );
    }

    /**
     * Asks the destination for its XYZ form relative to the window; its left and top become the
     * translation and its zoom the scale. The result also replaces `defaultDestination`.
     */
    private AffineTransform getMatrix( PDFRectangle window, Destination dest ) throws PDFException
    {
        defaultDestination = dest.getXyz( window, defaultDestination );
        double tx = defaultDestination.getLeft().getDouble();
        double ty = defaultDestination.getTop().getDouble();
        double sfact = defaultDestination.getZoom().getDouble();
        System.err.println( tx + " " + ty + " " + sfact );
        return ( new AffineTransform( sfact, 0d, 0d, sfact, tx, ty ) );
    }

    /**
     * Drawing surface. Its paint timer and the rubber-band timer both end in `actionPerformed`,
     * which repaints.
     */
    class CVCanvas extends JPanel implements ActionListener
    {
        @Override
        public Dimension getPreferredSize()
        {
            return new Dimension( 400, 300 );
        }

        @Override
        public void paint( Graphics g )
        {
            if ( paintThread != null )
            {
                paintThread.paint( (Graphics2D)g );
            }
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            repaint();
        }
    }
    /**
     * Owns the off-screen image and the worker thread. `refresh` prepares the image and the
     * drawing chain on the calling thread, and `run` feeds the page content through that chain.
     */
    private class PaintThread implements Runnable
    {
        Thread            thread;
        ContentViewPageAction pa;
        PDFPage           currentPage = null;
        PDF               pdf = null;
        BufferedImage     bi  = null;
        /**
         * Bounds of the off-screen image in canvas pixels, always starting at 0,0.
         */
        Rectangle         r   = new Rectangle( 0, 0, 400, 300 );
        Timer             timer = null;
        /**
         * Set by the worker once processing and its trailing pause are over; the next paint then
         * stops the timer.
         */
        boolean           pageFinished = false;
        public PaintThread()
        {
        }

        /**
         * Replaces the repaint timer, stopping any earlier one so only one timer is left firing.
         */
        public void setActionListener( ActionListener al )
        {
            if ( timer != null )
            {
                timer.stop();
            }
            timer = new Timer( 100, al );
        }

        public void refresh( PDF pdf, PDFPage currentPage )
        {
            // The old worker is interrupted and joined first, so it is no longer drawing while the
            // image and page fields are replaced.
            stop();
            pageFinished = false;
            this.pdf = pdf;
            this.currentPage  = currentPage;
            r  = new Rectangle( 0, 0, (int)cv.getSize().getWidth(), (int)cv.getSize().getHeight() );
            System.err.println( r );
            System.err.println( cv.getSize() );
            bi = new BufferedImage( (int)r.getWidth(), (int)r.getHeight(), BufferedImage.TYPE_INT_RGB );
            Graphics2D g2 = bi.createGraphics();
            g2.setPaint( Color.white );
            g2.fill( r );
            try
            {
                if ( currentPage != null )
                {
                    // The window corners leave a 5-pixel margin at the left and bottom and 10
                    // pixels at the right and top. Example: 400x300 gives 5,5..390,290.
                    PDFRectangle window = new PDFRectangle( r.getX() + 5d, r.getY() + 5d, r.getX() + r.getWidth() - 10d, r.getY() + r.getHeight() - 10d );
                    if ( !useDestinations )
                    {
                        // The y flip (y' = height - y) runs after the fit. Example: page point 0,0
                        // fits to 5,5, then flips to 5,295 for a 300-pixel-high canvas, so the
                        // page's origin sits at the bottom left.
                        defaultMatrix = new AffineTransform( 1d, 0d, 0d, -1d, 0d, r.getHeight() );
                        defaultMatrix.concatenate( fitWindow( window, viewRectangle ) );
                    }
                    else
                    {
                        defaultMatrix = getMatrix( window, currentDestination );
                        defaultDestination.getZoom().getDouble();
                        System.err.println( "useDestintaions = " + useDestinations + " matrix = " + defaultMatrix );
                        // Negating y here has no height offset, unlike the flip used in the
                        // non-destination path.
                        defaultMatrix.concatenate( new AffineTransform( 1f, 0f, 0f, -1f, 0f, 0f ) );
                        System.err.println( "useDestintaions = " + useDestinations + " matrix = " + defaultMatrix );
                    }
                    g2.transform( defaultMatrix );
                    g2.setPaint( Color.black );
                    // Takes the same lock as `run`, so building the chain and reading page
                    // resources never overlap with any holder of that lock, including a page being
                    // processed.
                    synchronized ( PDFLibConfig.class )
                    {
                        PDFRectangle mediabox = currentPage.getMediaBox();
                        Shape pagerect = new Rectangle2D.Float( (float)mediabox.getLowerLeftX().getDouble(), (float)mediabox.getLowerLeftY().getDouble(), (float)mediabox.getWidth(), (float)mediabox.getHeight() );
                        g2.draw( pagerect );
                        PDFResources pageResources = currentPage.getResources();
                        // Each filter wraps the one built before it. The page action feeds the
                        // outermost filter `imgr`, and the innermost target is
                        // `ContentViewGraphics` drawing on `g2`, with colour state kept in `sg`
                        // over a null device.
                        PDFColorStateGraphics sg = new PDFColorStateGraphics( new PDFNullGraphics(), pageResources );
                        ContentViewGraphics pdfg = new ContentViewGraphics( g2, sg, pageResources );
                        CTMFilterGraphics ctmg = new CTMFilterGraphics( pdfg, pageResources );
                        FlattenFormXObjFilter fxobj = new FlattenFormXObjFilter( ctmg, pageResources );
                        ImageRemoveFilter imgr = new ImageRemoveFilter( fxobj, pageResources );
                        pa = new ContentViewPageAction( imgr );
                    }
                    start();
                }
            }
            catch ( Exception e )
            {
                // On failure no worker is left running, and the image keeps whatever was drawn
                // before the error.
                stop();
                ErrorManager.showError( "Can't paint the curent page", ErrorManager.FATAL_NOEXIT, e );
            }
        }

        public void paint( Graphics2D g )
        {
            System.err.print( "." );
            if ( bi != null )
            {
                // Anchoring the texture at `r` copies the image onto the canvas pixel for pixel
                // from the origin.
                TexturePaint fill = new TexturePaint( bi, r );
                g.setPaint( fill );
                g.fill( r );
                if ( ( startPoint != null ) && ( endPoint != null ) && ( !startPoint.equals( endPoint ) ) )
                {
                    g.setPaint( Color.black );
                    // XOR mode keeps the outline visible on both white and black content.
                    g.setXORMode( Color.white );
                    g.draw( new Rectangle( (int)startPoint.getX(), (int)startPoint.getY(), (int)( endPoint.getX() - startPoint.getX() ), (int)( endPoint.getY() - startPoint.getY() ) ) );
                }
                if ( selection != null )
                {
                    g.setPaint( Color.black );
                    g.setXORMode( Color.white );
                    Point2D ll = new Point2D.Float( (float)selection.getLowerLeftX().getDouble(), (float)selection.getLowerLeftY().getDouble() );
                    Point2D ur = new Point2D.Float( (float)selection.getUpperRightX().getDouble(), (float)selection.getUpperRightY().getDouble() );
                    // Selection corners go through `defaultMatrix` into pixels. The y flip swaps
                    // which corner is on top, hence `min` and `abs` when building the rectangle.
                    Point2D lls = defaultMatrix.transform( ll, null );
                    Point2D urs = defaultMatrix.transform( ur, null );
                    g.draw( new Rectangle( (int)Math.min( lls.getX(), urs.getX() ), (int)Math.min( lls.getY(), urs.getY() ), (int)Math.abs( urs.getX() - lls.getX() ), (int)Math.abs( urs.getY() - lls.getY() ) ) );
                }
            }
            // The timer is stopped only after a finished page has been painted once, so the last
            // repaint shows the complete image.
            if ( pageFinished )
            {
                timer.stop();
            }
        }

        /**
         * Any previous worker is interrupted and joined before a new one starts, so at most one
         * worker draws into `bi`.
         */
        public void start()
        {
            if ( thread != null )
            {
                thread.interrupt();
                try
                {
                    thread.join();
                }
                catch ( InterruptedException ie )
                {
                    ErrorManager.showError( "Interrupt in main thread", ErrorManager.FATAL_NOEXIT, ie );
                }
            }
            thread = new Thread( this );
            thread.start();
        }

        /**
         * Synchronized and clears `thread`, so a later `start` does not join a worker that is
         * already gone.
         */
        public synchronized void stop()
        {
            if ( thread != null )
            {
                thread.interrupt();
                try
                {
                    thread.join();
                }
                catch ( InterruptedException ie )
                {
                    ErrorManager.showError( "Interrupt in main thread", ErrorManager.FATAL_NOEXIT, ie );
                }
            }
            thread = null;
        }

        @Override
        public void run()
        {
            System.err.println( "run called" );
            Thread.currentThread();
            if ( pa != null )
            {
                try
                {
                    System.err.println( "process page" );
                    // Repaints begin as soon as processing does, making progressive drawing
                    // visible.
                    timer.start();
                    synchronized ( PDFLibConfig.class )
                    {
                        // Holds the same lock as chain construction in `refresh` for the whole
                        // page.
                        pa.processPage( pdf, currentPage );
                    }
                    try
                    {
                        // The timer keeps repainting during this pause. An interrupt cuts it short
                        // but is swallowed, so the page is still marked finished.
                        Thread.sleep( 400 );
                    }
                    catch ( InterruptedException iex )
                    { }
                    System.err.println( "page finished" );
                    pageFinished = true;
                }
                catch ( Exception e )
                {
                    // On error the timer stops and `pageFinished` stays false.
                    timer.stop();
                    ErrorManager.showError( "Can't draw the current page", ErrorManager.FATAL_NOEXIT, e );
                }
            }
        }
    }

    @Override
    public void setSelection( PDFRectangle selection )
    {
        this.selection = selection;
        repaint();
    }
}
