/*
 * Edits a PDF colour with one tint slider per colour component, next to a swatch canvas. The panel
 * is built on the first request and reused after that. Each slider change copies the colour array,
 * replaces one component and stores a new PDFColor with setValue, then repaints the swatch.
 * paintValue and the canvas share paintRectangle, which fills an area with the colour converted to
 * RGB.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.gui.TintPanel;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.utilities.TypeCheck;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PDFColorEditor
    extends PropertyEditorSupport
    implements ChangeListener, PaintableEditor
{

    /**
     * Built on the first getCustomEditor call. Later calls return the same panel even if the value
     * has changed since, so the sliders keep their first positions.
     */
    private Component customEditor = null;

    /**
     * @see java.beans.PropertyEditor#getCustomEditor()
     */
    public Component getCustomEditor()
    {
        if (this.customEditor == null)
        {
            PDFColor pdfColor = (PDFColor) getValue();
            PDFArray value = pdfColor.getColorValue();
            String[] tintDisplayNames = pdfColor.getColorSpace().getTintDisplayNames();
            JPanel result = new JPanel(new BorderLayout());
            // One grid row per colour component, e.g. four components give a four-row, one-column
            // grid.
            JPanel sliders = new JPanel(new GridLayout(value.size(), 1));
            for (int i = 0; i < value.size(); i++)
            {
                double component = ((PDFNumber) value.get(i)).getDouble();
                // The slider's index i is read back in stateChanged to choose which component to
                // replace. The display-name array must have at least as many entries as there are
                // components.
                TintPanel tp = new TintPanel(tintDisplayNames[i], i, component);
                tp.addChangeListener(this);
                sliders.add(tp);
            }
            result.add(sliders, BorderLayout.CENTER);
            // colorCanvas is set by its field initializer when the editor is constructed, so it
            // exists here.
            result.add(this.colorCanvas, BorderLayout.EAST);
            this.customEditor = result;
            return (result);
        }
        else
        {
            return (this.customEditor);
        }
    }


    /**
     * @see java.beans.PropertyEditor#setAsText(java.lang.String)
     */
    public void setAsText(String text)
        throws IllegalArgumentException
    {
        try
        {
            // A PDFException from parsing becomes an IllegalArgumentException that keeps the
            // message.
            setValue(PDFColor.valueOf(text));
        }
        catch (PDFException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Holds this editor so that its paint method always reads the current value.
     */
    ColorCanvas colorCanvas = new ColorCanvas(this);

    /**
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e)
    {
        TintPanel tp = (TintPanel) e.getSource();
        PDFColor pdfColor = (PDFColor) getValue();
        try
        {
            // Cloning leaves the previous colour's array unchanged; a new PDFColor is built from
            // the copy.
            PDFArray value = (PDFArray) pdfColor.getColorValue().clone();
            // E.g. slider index 2 at tint 0.3 replaces the third component with PDFReal 0.3 and
            // keeps the others.
            value.replace(tp.getIndex(), new PDFReal(tp.getTint()));
            setValue(new PDFColor(pdfColor.getColorSpace(), value));
        }
        catch (PDFException pdfException)
        {
            // Both checked exceptions are wrapped as RuntimeException, because stateChanged cannot
            // declare them.
            throw new RuntimeException(pdfException.getMessage());
        }
        catch (CloneNotSupportedException cloneException)
        {
            throw new RuntimeException(cloneException.getMessage());
        }
        // Repainting after setValue makes the swatch show the new colour.
        this.colorCanvas.repaint();
    }


    /**
     * @see java.beans.PropertyEditorSupport#isPaintable()
     */
    public boolean isPaintable()
    {
        return true;
    }

    /**
     * @see java.beans.PropertyEditorSupport#paintValue(java.awt.Graphics, java.awt.Rectangle)
     */
    public void paintValue(Graphics g, Rectangle rectangle)
    {
        // The background is painted first, so the text is drawn on top of it.
        paintRectangle(g, rectangle);
        PDFColor pdfColor = (PDFColor) getValue();
        String string = pdfColor.toDisplayText();
        try
        {
            double gray = TypeCheck.asDouble(pdfColor.getGrayColor().getColorValue().get(0));
            // A light colour gets black text and a dark one gets white: gray 0.8 gives black, 0.2
            // gives white. If the gray conversion fails, the text is black.
            if (gray > 0.5)
            {
                g.setColor(Color.BLACK);
            }
            else
            {
                g.setColor(Color.WHITE);
            }
        }
        catch (PDFInvalidObjectException e)
        {
            g.setColor(Color.BLACK);
        }
        // The text baseline sits 2 pixels above the bottom edge of the rectangle.
        g.drawChars(string.toCharArray(), 0, string.length(), rectangle.x, rectangle.y + rectangle.height - 2);
    }

    private void paintRectangle(Graphics g, Rectangle rectangle)
    {
        PDFColor pdfColor = (PDFColor) getValue();
        Color c;
        try
        {
            PDFArray rgbColor = pdfColor.getRGBColor().getColorValue();
            // java.awt.Color's float constructor needs each RGB component in the range 0 to 1, or
            // it throws IllegalArgumentException.
            c = new Color(
                (float) ((PDFNumber) rgbColor.get(0)).getDouble(),
                (float) ((PDFNumber) rgbColor.get(1)).getDouble(),
                (float) ((PDFNumber) rgbColor.get(2)).getDouble());
        }
        catch (PDFException e)
        {
            // Pink marks a colour that could not be converted to RGB.
            c = Color.pink;
        }
        g.setColor(c);
        // Inset by 1 pixel on each side, so a 100×20 rectangle is filled as 98×18.
        g.fillRect(rectangle.x + 1, rectangle.y + 1, rectangle.width - 2, rectangle.height - 2);
    }

    /**
     * @see PaintableEditor#getMinimalSize()
     */
    public Dimension getMinimalSize()
    {
        return new Dimension(400, 20);
    }

    /**
     * @see java.beans.PropertyEditorSupport#supportsCustomEditor()
     */
    public boolean supportsCustomEditor()
    {
        return true;
    }

    private class ColorCanvas
        extends Canvas
    {
        PDFColorEditor editor;

        public ColorCanvas(PDFColorEditor colorEditor)
        {
            super();
            this.editor = colorEditor;
        }

        /**
         * @see java.awt.Component#getPreferredSize()
         */
        public Dimension getPreferredSize()
        {
            return (new Dimension(50, 50));
        }

        /**
         * @see java.awt.Component#paint(java.awt.Graphics)
         */
        public void paint(Graphics g)
        {
            // Keeps a 2-pixel margin: at the preferred 50×50 size the swatch is 46×46.
            Rectangle box = new Rectangle(2, 2, getSize().width - 4, getSize().height - 4);
            this.editor.paintRectangle(g, box);
        }
    }

}
