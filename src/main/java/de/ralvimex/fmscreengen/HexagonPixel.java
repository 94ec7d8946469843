/*
 * Hexagonal pixel on a wrapping grid. Columns sit 0.75 apart, and even columns are shifted up by
 * half a row. Each pixel is drawn as a regular hexagon with side 0.5, and a pixel on row or column
 * zero is drawn a second time at its wrapped position. getNeighbors returns the six adjacent cells
 * for radius 1, with the row offsets depending on column parity.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ContentGenerator;

import java.util.Vector;

public class HexagonPixel
    extends FMSPixel
{

    public HexagonPixel(int x, int y, int wrapx, int wrapy)
    {
        super(x, y, wrapx, wrapy);
    }

    public void paint(ContentGenerator g)
        throws PDFException
    {
        g.gSave();
        drawHexagon(g, getFX(getX(), getY()), getFY(getX(), getY()), 0.5D);
        g.fill();
        // A pixel on row or column zero is also filled at the wrapped coordinate; for example
        // (0,3) is drawn again at (getWrapX(),3).
        if (getX() == 0 || getY() == 0)
        {
            int wx = getX() != 0 ? getX() : getWrapX();
            int wy = getY() != 0 ? getY() : getWrapY();
            drawHexagon(g, getFX(wx, wy), getFY(wx, wy), 0.5D);
            g.fill();
        }
        g.gRestore();
    }

    protected double getFX(int x, int y)
    {
        return (double)x * 0.75D;
    }

    protected double getFY(int x, int y)
    {
        // Example: x=2, y=1 gives 1.5 * 0.866025, about 1.299, while odd column x=1 gives
        // 0.866025.
        if (x % 2 == 0)
        {
            return ((double)y + 0.5D) * 0.86602499999999999D;
        } else
        {
            return (double)y * 0.86602499999999999D;
        }
    }

    public double getFHeight()
    {
        // Reduces the height from FMSPixel by half a row: getFY(1,1) is 0.866025, so 0.433 is
        // subtracted.
        return super.getFHeight() - getFY(1, 1) * 0.5D;
    }

    /**
     * Only radius 1 is supported. The result holds two cells in the same column and two in each
     * neighbouring column, using rows y and y+1 for even x or y-1 and y for odd x.
     */
    public Vector getNeighbors(int radius)
    {
        if (radius != 1)
        {
            throw new RuntimeException("Not implemented yet");
        }
        Vector result = new Vector();
        result.addElement(new Pair(WX(getX()), WY(getY() + 1)));
        result.addElement(new Pair(WX(getX()), WY(getY() - 1)));
        if (getX() % 2 == 0)
        {
            result.addElement(new Pair(WX(getX() + 1), WY(getY() + 1)));
            result.addElement(new Pair(WX(getX() + 1), WY(getY())));
            result.addElement(new Pair(WX(getX() - 1), WY(getY() + 1)));
            result.addElement(new Pair(WX(getX() - 1), WY(getY())));
        } else
        {
            result.addElement(new Pair(WX(getX() + 1), WY(getY() - 1)));
            result.addElement(new Pair(WX(getX() + 1), WY(getY())));
            result.addElement(new Pair(WX(getX() - 1), WY(getY() - 1)));
            result.addElement(new Pair(WX(getX() - 1), WY(getY())));
        }
        return result;
    }

    /**
     * Traces a closed regular hexagon with side l: each vertex lies l from its neighbours, since
     * a² + b² = l². The caller fills the path.
     */
    private static void drawHexagon(ContentGenerator g, double x, double y, double l)
        throws PDFException
    {
        double a = l / 2D;
        double b = l * 0.86602499999999999D;
        g.moveto(x - a, y + b);
        g.lineto(x + a, y + b);
        g.lineto(x + l, y);
        g.lineto(x + a, y - b);
        g.lineto(x - a, y - b);
        g.lineto(x - l, y);
        g.lineto(x - a, y + b);
    }
}
