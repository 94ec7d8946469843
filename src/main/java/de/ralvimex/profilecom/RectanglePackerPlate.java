/*
 * Collects files added to a plate of the given material and scores them. Waste is the material
 * area minus the summed real areas of the files. An empty plate reports Double.MAX_VALUE waste per
 * rectangle. rectanglesRest is only stored.
 */
package de.ralvimex.profilecom;

import java.util.ArrayList;
import java.util.List;

public class RectanglePackerPlate
{
	private RectanglePackerMaterial material;

	private List rectanglesUsed = new ArrayList();
	private List rectanglesRest;
	
	public RectanglePackerPlate(RectanglePackerMaterial material)
	{
		this.material = material;
	}
	
	public void addRectangle(RectanglePackerFile rect)
	{
		rectanglesUsed.add(rect);
	}
	
	public double getWaste()
	{
		double usedArea = 0.0d;
		
		for (int i=0; i<rectanglesUsed.size(); i++)
		{
			RectanglePackerFile rect = (RectanglePackerFile) rectanglesUsed.get(i);
			
			usedArea += rect.getArea();
		}
		
		return material.getArea() - usedArea;
	}
	
	public double getWastePerRectangle()
	{
		if (rectanglesUsed.size() == 0)
		{
			return Double.MAX_VALUE;
		}
		
		// Material area 1000 with files of 300 and 200 gives waste 500, so 250 per rectangle.
		return getWaste() / rectanglesUsed.size();
	}

	public List getRectanglesRest()
	{
		return rectanglesRest;
	}

	public void setRectanglesRest(List rectanglesRest)
	{
		this.rectanglesRest = rectanglesRest;
	}
}
