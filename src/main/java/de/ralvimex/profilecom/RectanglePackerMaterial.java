/*
 * Holds a sheet's width and height in mm and returns their product as its area, so 2000 by 1000
 * gives 2,000,000 mm².
 */
package de.ralvimex.profilecom;

/**
 * <p>Plattenmaterial, auf das die Rechtecke gepackt werden; Maße in mm.</p>
 */
public class RectanglePackerMaterial
{
	private double width;
	private double height;

	public RectanglePackerMaterial(double width, double height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Fläche in mm².
	 */
	public double getArea()
	{
		return width * height;
	}
}
