/*
 * Parses a one-line image description that starts with "image information " into pixel width,
 * height, channel count and horizontal and vertical resolution in lines per centimetre. Bits per
 * sample and compression are filled in afterwards from their own lines through the String setters,
 * which fall back to defaults when a line can't be read. The filename is set only through its
 * setter. The physical size in millimetres is derived from pixels and resolution, and toString
 * writes every value back into one line.
 */
package de.ralvimex.std.util;

public class ICopyImageInfo {

    public static final String START = "image information "; 

    public static final String BITS_SAMPLE = "Bits/Sample: ";
    public static final String COMPRESSION = "Compression: ";

    private static final int DEFAULT_BITS_SAMPLE = 8;
    private static final int DEFAULT_COMPRESSION = 5;

    private static final String CHAR_DOUBLE_QUOTATION_MARK = "\"";
    private static final String SEPARATION = ", ";
    private static final String FILENAME = "for filename: ";
    private static final String END_RES = " lines/cm )";
    private static final String START_COM = " (";
    private static final String START_RES = " ( ";
    private static final String SPLIT_RES = " x ";
    private static final String SPLIT_SIZE = " X ";

    /**
     * Only the constructor sets these five fields; it throws rather than leave any of them half
     * parsed.
     */
    private long width;
    private long height;
    private int channels;
    private double resolutionH;
    private double resolutionV;
    private String filename;
    /**
     * bitsSample, compression and filename stay at 0, 0 and null until their setters run.
     */
    private int bitsSample;
    private long compression;
    
    public ICopyImageInfo(String in) throws ICopyImageInfoException {
        // Input that is null or shorter than 46 characters is rejected before any other check.
        if (in == null || (in.length() < 46)) {
            throw new ICopyImageInfoException("input param null or too short");
        }

        if (!in.startsWith(START)) {
            throw new ICopyImageInfoException("input param doesn't start with 'image information'");
        }

        in = in.substring(START.length());

        // Example: after the prefix, "2480 X 3508 X 3 ( 118.11 x 118.11 lines/cm )" yields the
        // size part "2480 X 3508 X 3" and the resolution part "118.11 x 118.11".
        int resStart = in.indexOf(START_RES);
        int resEnd = in.indexOf(END_RES);

        if (resStart == -1 || resEnd == -1) {
            throw new ICopyImageInfoException("resolution not found");
        }
    
        String sizePart = in.substring(0, resStart);

        // The size part must split into exactly width, height and channels; split takes a regular
        // expression and drops trailing empty strings.
        String prop[] = sizePart.split(SPLIT_SIZE);
        if (prop.length != 3) {
            throw new ICopyImageInfoException("size couldn't be parsed");
        }

        String resPart = in.substring(resStart+START_RES.length(), resEnd);
        String resArray[] = resPart.split(SPLIT_RES);
        if (resArray.length != 2) {
            throw new ICopyImageInfoException("resolution couldn't be parsed");
        }
        
        try {
            // Numbers are parsed without trimming, so any extra space fails here and is wrapped in
            // ICopyImageInfoException.
            width = Long.parseLong(prop[0]);
            height = Long.parseLong(prop[1]);
            channels = Integer.parseInt(prop[2]);
            
            resolutionH = Double.parseDouble(resArray[0]);
            resolutionV = Double.parseDouble(resArray[1]);
        } catch (NumberFormatException e) {
            throw new ICopyImageInfoException("invalid number", e);
        }
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public double getWidthInMM() {
        if (resolutionH == 0.0d) {
            return 0.0d;
        }
        // Pixels divided by lines per cm gives centimetres, and times 10 gives millimetres, e.g.
        // 2480 / 118.11 * 10 ≈ 209.97; a zero resolution returns 0 instead of infinity or NaN.
        return ((double)width) / resolutionH * 10.0d;
    }

    public double getHeigthInMM() {
        if (resolutionV == 0.0d) {
            return 0.0d;
        }
        return ((double)height) / resolutionV * 10.0d;
    }

    public int getChannels() {
        return channels;
    }

    public double getResolutionH() {
        return resolutionH;
    }

    public double getResolutionV() {
        return resolutionV;
    }

    
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getBitsSample() {
        return bitsSample;
    }

    public void setBitsSample(int bitsSample) {
        this.bitsSample = bitsSample;        
    }

    public boolean isPortrait() {
        // A square image counts as portrait.
        return getHeight() >= getWidth();
    }

    public void setBitsSample(String in) {
        String input = in;
        // Example: "Bits/Sample: 16" sets 16; a line without the prefix or with an unparseable
        // number sets the default 8.
        if (input.startsWith(BITS_SAMPLE)) {
            input = input.substring(BITS_SAMPLE.length());
            try {
                int i = Integer.parseInt(input.trim());
                setBitsSample(i);
                return;
            } catch (NumberFormatException e) {
                logError(e.toString());
                logError("error parsing line: " + getStringInDoubleQuotationMarks(in));
            }
        }

        setBitsSample(DEFAULT_BITS_SAMPLE);
    }
    
    public long getCompression() {
        return compression;
    }

    public void setCompression(long compression) {
        this.compression = compression;
    }

    public void setCompression(String in) {
        String input = in;
        if (input.startsWith(COMPRESSION)) {
            input = input.substring(COMPRESSION.length());
            // Only the text before " (" is read as the number, e.g. "Compression: 4 (...)" gives
            // 4; without " (" the default 5 is used even if the number is valid.
            int i = input.indexOf(START_COM);
            if (i != -1) {
                input = input.substring(0, i);
                try {
                    long c = Long.parseLong(input.trim());
                    setCompression(c);
                    return;
                } catch (NumberFormatException e) {
                    logError(e.toString());
                    logError("error parsing line: " + getStringInDoubleQuotationMarks(in));
                }
            }
        }
        setCompression(DEFAULT_COMPRESSION);
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The size and resolution come first, in the same layout the constructor parses, then bits
        // per sample, compression and filename.
        sb.append(START);
        sb.append(getWidth()).append(SPLIT_SIZE);
        sb.append(getHeight()).append(SPLIT_SIZE);
        sb.append(getChannels());

        sb.append(START_RES);
        sb.append(getResolutionH()).append(SPLIT_RES);
        sb.append(getResolutionV()).append(END_RES).append(SEPARATION);

        sb.append(BITS_SAMPLE).append(getBitsSample()).append(SEPARATION);
        sb.append(COMPRESSION).append(getCompression()).append(SEPARATION);

        sb.append(FILENAME).append(getFilename());

        return sb.toString();
    }

    private String getStringInDoubleQuotationMarks(String in) {
        return CHAR_DOUBLE_QUOTATION_MARK + in + CHAR_DOUBLE_QUOTATION_MARK;
    }
    
    private void logError(String msg) {
        System.err.println(msg);
    }
}
