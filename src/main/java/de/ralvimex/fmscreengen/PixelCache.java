/*
 * Keeps the size pixels with the lowest proximity in a Vector sorted from highest to lowest, so
 * the entry to evict sits at index 0. minis separately collects every pixel tying the lowest
 * proximity seen, and getPixels returns those ties when they outnumber the cache.
 */
package de.ralvimex.fmscreengen;

import java.util.Vector;

public class PixelCache {

	private Vector cache;
	private int size;
	
	private Vector minis = new Vector();
	
	public PixelCache(int size) {
		super();
		this.cache = new Vector(size);
		this.size = size;
	}
	
	public void addPixel(double proximity, FMSPixel pixel) {
		// Pixels with proximity Double.MAX_VALUE are dropped and reach neither minis nor the
		// cache.
		if (proximity == Double.MAX_VALUE) return;
		// Compares against the minimum before this pixel is inserted. With an empty cache the
		// first pixel always starts minis.
		if (cache.size() == 0 || proximity < min()) minis = new Vector();
		if (cache.size() == 0 || proximity <= min()) minis.addElement(pixel);
		
		PPixel pp = new PPixel(proximity, pixel);
		if (cache.size() < size) {
			insert(pp);
			return;
		}
		// Once the cache is full, a pixel replaces the largest only if it is strictly smaller. For
		// example, with 5,3,1 and size 3, adding 2 gives 3,2,1, while adding 5 is ignored.
		if (proximity < max()) {
			cache.removeElementAt(0);
			insert(pp);
		}
	}
	
	private double max() {
		return get(0).getProximity();
	}
	
	private double min() {
		if (cache.size() == 0) return 0.;
		return get(cache.size() - 1).getProximity();
	}
	
	// Cache bleibt absteigend nach Proximity sortiert
	private void insert(PPixel p) {
		for (int i=0; i<cache.size(); i++) {
			// Equal proximities go after the existing ones, so ties keep their arrival order.
			if (get(i).getProximity() < p.getProximity()) {
				cache.insertElementAt(p, i);
				return;
			}
		}
		cache.addElement(p);
	}
	
	private PPixel get(int i) {
		return (PPixel) cache.elementAt(i);
	}
	
	public Vector getPixels() {
		if (minis.size() > cache.size()) return minis;
		Vector result = new Vector();
		for (int i=0; i<cache.size(); i++) {
			result.addElement(get(i).getPixel());
		}
		return result;
	}
	
	public double getMinimumProximity() {
		return min();
	}
	
	private class PPixel {
		double proximity;
		private FMSPixel pixel;
	
		public PPixel(double proximity, FMSPixel pixel) {
			this.proximity = proximity;
			this.pixel = pixel;
		}
	
		public void setPixel(FMSPixel pixel) {
			this.pixel = pixel;
		}
	
		public void setProximity(double proximity) {
			this.proximity = proximity;
		}
	
		public FMSPixel getPixel() {
			return this.pixel;
		}
	
		public double getProximity() {
			return this.proximity;
		}
	}
}
