package de.ralvimex.profilecom;

/**
 * <p>Klasse für eine gefüllte Fläche.</p>
 */
public class Rectangle
{
	public RectanglePackerFile file;
	
	/**
	 * X-Koordinate linke obere Ecke
	 */
	public double x;
	
	/**
	 * Y-Koordinate linke obere Ecke
	 */
	public double y;
	
	/**
	 * gedrehtes Rechteck
	 */
	public boolean rotated = false;

	/**
	 * Stores the given file reference as is; several rectangles may share one file.
	 */
	public Rectangle(RectanglePackerFile file, double x, double y, boolean rotated)
	{
		this.file = file;
		this.x = x;
		this.y = y;
		this.rotated = rotated;
	}
}
