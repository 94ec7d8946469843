/*
 * Keeps a grid of integer ranks whose edges wrap around, with -1 marking an unset cell, and writes
 * it as an 8-bit PGM image after flattening the rank histogram. Ranks are filled once per cell by
 * setRank or renderDot, or produced as a resized copy by scale (interpolation plus local extrema)
 * or scale2 (each rank drawn as a block). scale fills the xs, ys, shiftX and shiftY fields that
 * isGuarded reads, so isGuarded only gives meaningful answers during a scale call.
 */
package de.ralvimex.fmscreengen.voidandcluster;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DitherArray {
	private int[][] rank;
	private int width;
	private int height;
	private int maxRank;
	/**
	 * Integer multiplier that keeps fractional interpolated ranks apart. Guarded pixels get twice
	 * this factor.
	 */
	private final static int RANKSCALEFACT=17;
	/**
	 * Per source column (xs) and row (ys), the number of result columns or rows that round back to
	 * it. Built in scale.
	 */
	private int[] xs;
	private int[] ys;
	private boolean[][] shiftX;
	private boolean[][] shiftY;

	public DitherArray(int width, int height) {
		rank=new int[width][height];
		this.width=width;
		this.height=height;
		for (int x=0; x<width; x++) {
			for (int y=0; y<height; y++) {
				rank[x][y]=-1;
			}
		}
		// setRank and scale only ever raise maxRank, and getHistogram sizes its array from it.
		maxRank=width*height-1;
	}
	
	public void setRank(int x, int y, int rank) {
		// A cell can be set only once, so overlapping renderDot blocks throw here.
		if (this.rank[x][y] != -1) {
			throw new RuntimeException("Rank is set");
		} else {
			this.rank[x][y]=rank;
			if (rank>maxRank) {
				maxRank=rank;
			}
		}
	}
	
	public void toPGM(String filename) throws IOException {
		BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(filename));
		// Maps each rank to a gray level between 0 and 254.
		int[] compensation=getLookupForHistorgramCompensation();
		bos.write("P5\n".getBytes());
		String resolution=width+" "+height+"\n";
		bos.write(resolution.getBytes());
		bos.write("255\n".getBytes());
		for (int y=0; y<height; y++) {
			for (int x=0; x<width; x++) {
				if (rank[x][y] != -1) {
					bos.write(compensation[rank[x][y]]);
				} else {
					throw new RuntimeException("uninited pixel");
				}
			}
		}
		bos.close();
	}

	private boolean min(int x, int xorgr, double fx) {
		// True when the previous result pixel maps below xorgr, so x is the first pixel of that
		// source cell. For example, fx=2, x=3, xorgr=2: round(2/2)=1<2.
		return Math.round((x-1)/fx) < xorgr;
	}
	
	private boolean max(int x, int xorgr, double fx) {
		return Math.round((x+1)/fx) > xorgr;
	}
	
	
	
	private boolean isGuarded(int x, int y, int xorgr, int yorgr, double fx, double fy) {
		// Only local extrema of the source can be copied directly. Every other pixel is
		// interpolated.
		if (isLocaleMaximum(xorgr, yorgr) || isLocaleMinimum(xorgr, yorgr)) {
			if (xs[xorgr]<fx && ys[yorgr]<fy) {
				// compression (in both dirs)
				return true;
			} else {
				// At the first or last result pixel of a stretched source cell, the random shift
				// flag picks which edge is tested. The pixel is kept only if the count is below
				// the factor.
				if (min(x, xorgr, fx) && shiftX[xorgr][yorgr]) {
					return xs[xorgr]<fx;
				} else 	if (max(x, xorgr, fx) && !shiftX[xorgr][yorgr]) {
					return xs[xorgr]<fx;
				} else 	if (min(y, yorgr, fy) && shiftY[xorgr][yorgr]) {
					return ys[yorgr]<fy;
				} else 	if (max(y, yorgr, fy) && !shiftY[xorgr][yorgr]) {
					return ys[yorgr]<fy;
				}
			}
			return true;
		} else {
			return false;
		}
		
	}
		
	public DitherArray scale(double fx, double fy) {
		// The result size is truncated. For example, width 10 and fx 1.55 give 15.
		DitherArray result=new DitherArray((int)(width*fx), (int)(height*fy));

		// create random shift ranking
		shiftX=new boolean[width][height];
		shiftY=new boolean[width][height];
		for (int x=0; x<width; x++) {
			for (int y=0; y<height; y++) {
				// The flags are redrawn randomly on every call, so repeated scales can differ.
				shiftX[x][y]=(Math.random()< 0.5);
				shiftY[x][y]=(Math.random()< 0.5);
			}
		}

		// create scaled ranking array
		int xorgr, yorgr;
		int xorgi, yorgi;
		double  xorg, yorg, xfrac, yfrac, value;

		// count if we have a compression in width 
		xs=new int[width];
		for (int x=0; x<result.width; x++) {
			xorg=x/fx;
			// The modulo wraps rounding past the last column. For example, width 4, fx 2, x=7: 3.5
			// rounds to 4, which becomes 0.
			xorgr=(int)Math.round(xorg)%width;
			xs[xorgr]++;
		}
		
		// count if we have a compression in height 
		ys=new int[height];
		for (int y=0; y<result.height; y++) {
			yorg=y/fy;
			yorgr=(int)Math.round(yorg)%height;
			ys[yorgr]++;
		}

		for (int x=0; x<result.width; x++) {
			xorg=x/fx;
			xorgr=(int)Math.round(xorg)%width;
			for (int y=0; y<result.height; y++) {
				yorg=y/fy;
				yorgr=(int)Math.round(yorg)%height;
				if (isGuarded(x,y, xorgr, yorgr, fx, fy)) {
					// For example, source rank 5 becomes 170, while an interpolated 5.0 becomes
					// 85.
					result.rank[x][y]=rank[xorgr][yorgr]*2*RANKSCALEFACT; //'double distance' to all other points here
				} else{
					// full bilinear interpolation
					xorgi=(int)xorg;
					yorgi=(int)yorg;
					xfrac=xorg-xorgi;
					yfrac=yorg-yorgi;
					value=0;
					// Weights the four wrapped neighbours. For example, xorg=2.25 puts 0.75 on
					// column 2 and 0.25 on column 3.
					value=((rank[(xorgi)%width][(yorgi)%height]*(1.0-xfrac)+rank[(xorgi+1)%width][(yorgi)%height]*xfrac)*(1.0-yfrac)+ 
							(rank[(xorgi)%width][(yorgi+1)%height]*(1.0-xfrac)+rank[(xorgi+1)%width][(yorgi+1)%height]*xfrac)*yfrac);
					result.rank[x][y]=(int)(value*RANKSCALEFACT);
				}
				if (result.rank[x][y]>result.maxRank) {
					result.maxRank=result.rank[x][y];
				}
			}
		}
		return result;
	}

	public DitherArray scale2(double fx, double fy) {
		// Inverts the grid, expecting ranks 0..width*height-1 to appear once each. xs[r] and ys[r]
		// then give the cell holding rank r.
		int[] xs=new int[width*height];
		int[] ys=new int[width*height];
		for (int x=0; x<width; x++) {
			for (int y=0; y<height; y++) {
				xs[rank[x][y]]=x;
				ys[rank[x][y]]=y;
			}
		}

		DitherArray result=new DitherArray((int)(width*fx), (int)(height*fy));
		// Walks from the middle rank outward, pairing i with its mirror i2. With 9 ranks it draws
		// 4 alone, then 3 and 5, down to 0 and 8.
		for (int i=(xs.length-1)/2; i >=0; --i) {
			int i2=xs.length-i-1;
			result.renderDot(xs[i], fx, ys[i], fy, rank[xs[i]][ys[i]]);
			if (i2 != i) {
				result.renderDot(xs[i2], fx, ys[i2], fy, rank[xs[i2]][ys[i2]]);
			}
		}
		return result;
	}
	
	private double sqr(double b) {
		return b*b;
	}
	
	public void renderDot(int x, double fx, int y, double fy, int rank) {
		// Covers the cells around x*fx. For example, x=2, fx=3: cx=6, round(4.5)=5 to below
		// round(7.5)=8 gives 5, 6 and 7.
		double cx=x*fx;
		double cy=y*fy;
		for (int xi=(int)Math.round(cx-fx/2); xi<Math.round(cx+fx/2); xi++) {
			for (int yi=(int)Math.round(cy-fy/2); yi<Math.round(cy+fy/2); yi++) {
				// Adding width first wraps negative offsets down to -width.
				setRank((xi+width)%width, (yi+height)%height, rank);
			}
		}
	}
	
	public void getMinMaxDistribution() throws Exception {
		// Marks maxima 128, minima 256 and the rest 0. A flat neighbourhood is tested as a maximum
		// first.
		DitherArray result=new DitherArray(width, height);
		for (int x=0; x<width; x++) {
			for (int y=0; y<height; y++) {
				if (isLocaleMaximum(x,y)) {
					result.setRank(x, y, 128);
				} else if (isLocaleMinimum(x,y)){
					result.setRank(x, y, 256);
				} else {
					result.setRank(x, y, 0);
				}
			}
		}
		result.toPGM("/projects/tmp/MinMaxDist.pgm");
	}

	public int[] getHistogram() {
		// Every cell must hold a rank in 0..maxRank, or the index fails.
		int[] result=new int[maxRank+1];
		for (int x=0; x<width; x++) {
			for (int y=0; y<height; y++) {
				result[rank[x][y]]++;
			}
		}
		return result;
	}
	
	public int[] getLookupForHistorgramCompensation() {
		int[] histogram=getHistogram();
		// The cumulative count divided by pixels per level gives an equalized gray. With 256
		// pixels, the last rank reaches 256/1.008 = 254.
		double pixelPerValue=(((double)width*height)/254.0);
		int sum=0;
		for (int i=0; i<histogram.length; i++) {
			sum+=histogram[i];
			histogram[i]=(int)(sum/pixelPerValue);
		}
		return histogram;
	}
	
	public boolean isLocaleMinimum(int x, int y) {
		boolean result=true;
		int rank=this.rank[x][y];
		for (int xO=-1; xO <=1; xO++) {
			for (int yO=-1; yO <=1; yO++) {
				// Compares the whole 3x3 block, including the centre. Equal neighbours pass, so a
				// plateau is both minimum and maximum.
				if (this.rank[(width+x+xO)%width][(height+y+yO)%height]<rank) {
					result=false;
					break;
				}
			}
		}
		return result;
	}
	
	public boolean isLocaleMaximum(int x, int y) {
		boolean result=true;
		int rank=this.rank[x][y];
		for (int xO=-1; xO <=1; xO++) {
			for (int yO=-1; yO <=1; yO++) {
				if (this.rank[(width+x+xO)%width][(height+y+yO)%height]>rank) {
					result=false;
					break;
				}
			}
		}
		return result;
	}
	
	// true if the pixel is unset and has a set neighbour with a rank below rankval (larger) or above rankval (!larger)
	public boolean isBorderPix(int x, int y, int rankval, boolean larger) {
		// Set pixels are never border pixels. Unset neighbours (-1) are ignored.
		if (this.rank[x][y]!=-1) {
			return false;
		}
		for (int xO=-1; xO <=1; xO++) {
			for (int yO=-1; yO <=1; yO++) {
				if (xO==0 && yO==0) {
					continue;
				}
				int r=rank[(width+x+xO)%width][(height+y+yO)%height];
				if (r !=-1) {
					if (!larger) {
						if (r>rankval) {
							return true;
						}
					} else {
						if (r<rankval) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
}
