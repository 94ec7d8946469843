package de.ralvimex.webcheck.annotations;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.gstate.PathElement;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class ReportUtils {

    private static MessageCatalogue msgCat = new MessageCatalogue("de.ralvimex.webcheck.annotations");

    /**
     * Liest eine im JSON Format geschriebene Datei (Annotationen) und wandelt
     * sie in ein sortiertes JSONArray
     * 
     * @param dsnAnnot
     * @return JSONArray oder null wenn die Datei nicht gelesen oder nicht
     *         umgewandelt werden konnte
     */
    public static JSONArray getAnnotationsArray(String dsnAnnot) {
        JSONArray jsonA = null;
        String s = readFile(dsnAnnot);
        if (s != null) {
            JSONTokener jsonT = new JSONTokener(s);
            try {
                jsonA = new JSONArray(jsonT);
                // jsonA is assigned before sorting, so a JSONException raised while sorting
                // returns the parsed, unsorted array instead of null; null comes back only for an
                // unreadable file or unparsable JSON.
                sortWebCheckAnnotations(jsonA);
            } catch (JSONException e) {
                System.err.println("Invalid annotations file '" + dsnAnnot + "': " + e.getMessage());
            }
        }
        return jsonA;
    }

    /**
     * Sortiert die Annotationen nach id; Eintraege mit gleicher id stehen
     * beisammen, die neueste Version (date) zuerst, so dass "$$SAME$$" in
     * createAnnotationString den Text aelterer Versionen findet.
     * 
     * @param annots
     */
    private static void sortWebCheckAnnotations(JSONArray annots) {
        List list = new ArrayList();
        for (int i = 0; i < annots.length(); i++) {
            list.add(annots.get(i));
        }
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                JSONObject a1 = o1 instanceof JSONObject ? (JSONObject) o1 : new JSONObject();
                JSONObject a2 = o2 instanceof JSONObject ? (JSONObject) o2 : new JSONObject();
                int c = Long.compare(getAnnotationValueLong(a1, "id"), getAnnotationValueLong(a2, "id"));
                if (c == 0) {
                    c = Long.compare(getAnnotationValueLong(a2, "date"), getAnnotationValueLong(a1, "date"));
                }
                return c;
            }
        });
        for (int i = 0; i < list.size(); i++) {
            annots.put(i, list.get(i));
        }
    }

    /**
     * Liest eine Datei
     * 
     * @param dsn
     * @return Datei als String oder null, wenn sie nicht gelesen werden konnte
     */
    public static String readFile(String dsn) {
        File f = new File(dsn);
        // A missing or unreadable file logs a message and yields null, which getAnnotationsArray
        // passes on as a null array.
        if (!f.canRead()) {
            System.err.println("file '" + dsn + "' not found");
            return null;
        }
        StringBuffer sb = new StringBuffer();
        BufferedInputStream bis;
        try {
            bis = new BufferedInputStream(new FileInputStream(f));
            for (int b = bis.read(); b != -1; b = bis.read()) {
                // Each byte becomes one char in the range 0..255 without charset decoding, so a
                // multi-byte UTF-8 character arrives as several separate chars.
                sb.append((char) (b & 0xFF));
            }
            bis.close();
            return sb.toString();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            System.err.println(e);
        }
        return null;
    }
    
    /**
     * Erstellt einen Infotext aus einer Annotation
     * @param annots
     * @param annot
     * @param i
     * @return Annotation als String
     */
    public static String createAnnotationString(JSONArray annots, JSONObject annot, int i) {
        StringBuffer sb = new StringBuffer();
        // A missing or non-numeric id reads as -1, so in the lookup below all annotations without
        // an id count as the same annotation.
        long id = getAnnotationValueLong(annot, "id");
        String s = getAnnotationValueString(annot, "user");
        sb.append(msgCat.getMessage("user")).append(s).append("\n");
        long l = getAnnotationValueLong(annot, "date");
        sb.append(msgCat.getMessage("date"));
        // The sentinel -1 from getAnnotationValueLong leaves the date empty after its label; the
        // value is taken as milliseconds since the epoch.
        if (l != -1) {
            // The month name and the hour come from the JVM's default locale and time zone,
            // because none is set on the format.
            s = new SimpleDateFormat("dd. MMMM yyyy HH:mm").format(new Date(l));
            sb.append(s);
        }
        sb.append("\n");
        s = getAnnotationValueString(annot, "desc");
        s = updateDescription(s);
        sb.append(msgCat.getMessage("description")).append(s).append("\n");
        s = getAnnotationValueString(annot, "text");
        // A text of "$$SAME$$" is resolved by scanning later entries with the same id. The scan
        // stops at the first match whose text is something else. If no such entry exists, the
        // literal "$$SAME$$" is printed.
        for (int iTmp = i + 1; s.equals("$$SAME$$") && iTmp != annots.length(); iTmp++) {
            JSONObject annotTmp = ReportUtils.getAnnotationObject(annots, iTmp);
            if (annotTmp != null && ReportUtils.getAnnotationValueLong(annotTmp, "id") == id) {
                s = ReportUtils.getAnnotationValueString(annotTmp, "text");
            }
        }
        sb.append(msgCat.getMessage("text")).append(s).append("\n");
        // Unescaping runs over the whole text, so HTML entities in the catalogue labels are
        // decoded as well as those in user, description and text.
        return StringEscapeUtils.unescapeHtml(sb.toString());
    }
    
    /**
     * Ersetzt bekannte Kurzbeschreibungen durch lesbare Texte
     * @param in
     * @return lesbare Beschreibung, oder "" wenn in null ist
     */
    private static String updateDescription(String in) {
        if (in == null) {
            return "";
        }
        if (in.equals("-----")) {
            return "Tonwert-minus";
        }
        if (in.equals("+++++")) {
            return "Tonwert-plus";
        }
        if (in.equals("OKAY")) {
            return "Okay";
        }
        if (in.equals("READABILITY")) {
            return "Lesbarkeit";
        }
        return in;
    }

    /**
     * Ermittelt aus key- value- mapping einen Wert (z.B. fuer die Status)
     * 
     * @param s
     * @return Wert
     */
    public static String getStateValueForKey(String s) {
        // A null key throws NullPointerException. Keys not listed here are returned unchanged.
        if (s.equals("stateNew")) {
            s = msgCat.getMessage("new");
            return s;
        }
        if (s.equals("stateWork")) {
            s = msgCat.getMessage("inProgress");
            return s;
        }
        if (s.equals("stateReady")) {
            s = msgCat.getMessage("ready");
            return s;
        }
        if (s.equals("stateNote")) {
            s = msgCat.getMessage("note");
            return s;
        }
        if (s.equals("stateInvisible")) {
            s = msgCat.getMessage("deleted");
            return s;
        }
        return s;
    }

    /**
     * Liest aus der JSON-Annotation einen double Wert aus und faengt eine
     * eventuelle Exception ein
     * 
     * @param o
     * @param key
     * @return double Wert wenn ok oder 0
     */
    public static double getAnnotationValueDouble(JSONObject o, String key) {
        // A missing key and a stored value of 0 both return 0 and cannot be told apart here.
        double d = 0;
        try {
            d = o.getDouble(key);
        } catch (JSONException e) {
        }
        return d;
    }

    /**
     * Liest aus der JSON-Annotation einen long Wert aus und faengt eine
     * eventuelle Exception ein
     * 
     * @param o
     * @param key
     * @return long Wert wenn ok oder -1
     */
    public static long getAnnotationValueLong(JSONObject o, String key) {
        long l = -1;
        try {
            l = o.getLong(key);
        } catch (JSONException e) {
        }
        return l;
    }

    /**
     * Liest aus der JSON-Annotation einen String Wert aus und faengt eine
     * eventuelle Exception ein
     * 
     * @param o
     * @param key
     * @return String Wert wenn ok oder ""
     */
    public static String getAnnotationValueString(JSONObject o, String key) {
        String s = "";
        try {
            s = o.getString(key);
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * Liest ein JSONObject (Annotationen) aus einem Array (Annotationen) und
     * faengt eine Exception ein
     * 
     * @param annots
     * @param i
     * @return JSONObject oder null
     */
    public static JSONObject getAnnotationObject(JSONArray annots, int i) {
        JSONObject annot = null;
        Object o = null;
        try {
            o = annots.get(i);
        } catch (JSONException e) {
        }
        // Returns null both when the index cannot be read and when the element is not a
        // JSONObject.
        if (o != null && o instanceof JSONObject) {
            annot = (JSONObject) o;
        }
        return annot;
    }

    /**
     * Zeichnet ein Rechteck mit Koordinaten zu einem Pfad, in diesem Fall ein
     * Rechteck.
     * 
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return p Ein Pfad in Form eines Rechtecks.
     */
    public static Path drawRectangle(double x1, double y1, double x2, double y2) {
        PDFRectangle rect = new PDFRectangle(x1,y1,x2,y2);
        return new Path(rect);
    }
    
    /**
     * Zeichnet einen Polylinien-Pfad
     * 
     * @param point0x0
     * @param imgWidth
     * @param imgHeight
     * @param annot
     * @return path
     */  
    public static Path drawPolyline(PDFPoint point0x0, double imgWidth, double imgHeight, JSONObject annot) {
        Path path = new Path();
        try {
            JSONArray dots = (JSONArray) annot.get("dots");
            for (int i = 0; i < dots.length(); i++) {
                JSONObject dot = (JSONObject) dots.get(i);
                double xOriginal = dot.getDouble("x");
                double yOriginal = dot.getDouble("y");
                // Dot coordinates are fractions of the image size measured from point0x0. y is
                // subtracted because the dots count downwards while PDF y grows upwards. Example:
                // origin (100, 800), width 200, height 100, dot (0.5, 0.25) gives (200, 775).
                double x = point0x0.getX().getDouble() + imgWidth * xOriginal;
                double y = point0x0.getY().getDouble() - imgHeight * yOriginal;
                // Only the first dot starts the subpath; every later dot extends it with a
                // straight segment.
                if (i == 0) {
                    PathElement pe = new PathElement("moveto", x, y);
                    path.addElement(pe);
                } else {
                    PathElement pe = new PathElement("lineto", x, y);
                    path.addElement(pe);
                }
            }
        } catch (JSONException e) {

        }
        // On a JSONException the elements added up to that point are kept, so a partial or empty
        // path is returned instead of null.
        return path;
    }
    
    /**
     * Builds the same five elements as drawCircle(x, y, radius).
     */
    public static Path drawCircleExample(double x, double y, double radius) {
        /******************************************************************************************************
         * Paths consist of path elements. Here, <b>moveto</b> and <b>curveto</b> operations are used.
         * A <b>moveto</b> operation requires two parameters - the x y coordinates of the point
         * to move to. A <b>curveto</b> needs six parameters - the x y coordinates of the two control
         * points and of the end point. A circle is defined here with four curves.
         ******************************************************************************************************/
        // kappa = 4/3 * tan(pi/8) approximates a quarter circle with a cubic Bezier curve
        double kappa = 0.5522847498307935;
        double offset = radius * kappa;
        
        // Starting point from where the path will start from.
        PathElement startingPoint = new PathElement("moveto", x, y + radius);
        // Top-right quadrant curveto operation.
        PDFObject[] c1 = new PDFObject[] {
                new PDFReal(x + offset),
                new PDFReal(y + radius),

                new PDFReal(x + radius),
                new PDFReal(y + offset),
                                        
                new PDFReal(x + radius),
                new PDFReal(y)};
        PathElement curve1 = new PathElement("curveto", c1);
        // Bottom-right quadrant curveto operation.
        PDFObject[] c2 = new PDFObject[] {
                new PDFReal(x + radius),
                new PDFReal(y - offset),

                new PDFReal(x + offset),
                new PDFReal(y - radius),
                                        
                new PDFReal(x),
                new PDFReal(y - radius)};
        PathElement curve2 = new PathElement("curveto", c2);
        // Bottom-left quadrant curveto operation.
        PDFObject[] c3 = new PDFObject[] {
                new PDFReal(x - offset),
                new PDFReal(y - radius),

                new PDFReal(x - radius),
                new PDFReal(y - offset),
                                
                new PDFReal(x - radius),
                new PDFReal(y)};
        PathElement curve3 = new PathElement("curveto", c3);
        // Top-left quadrant curveto operation.
        PDFObject[] c4 = new PDFObject[] {
                new PDFReal(x - radius),
                new PDFReal(y + offset),

                new PDFReal(x - offset),
                new PDFReal(y + radius),

                new PDFReal(x),
                new PDFReal(y + radius)};
        PathElement curve4 = new PathElement("curveto", c4);
        
        Path path = new Path(5);
        path.addElement(startingPoint);
        path.addElement(curve1);
        path.addElement(curve2); 
        path.addElement(curve3);
        path.addElement(curve4);
        
        return path;
    }
    
 
    
    /**
     * Zeichnet ein 'Minus'. Das ist ein Kreis mit Minus darauf.
     * 
     * @param x
     * @param y
     * @param radius
     * @return p Ein Minus vom Typ Pfad.
     */
    public static Path drawMinus(double x, double y, double radius) {    	
        Path path = drawCircle(x,y,radius);
        // The bar has a fixed half-length of 8 that ignores radius. At radius 10 it spans x-8 to
        // x+8, and below radius 8 it sticks out of the circle.
        PathElement pe = new PathElement("moveto", x - 10 + 2, y);
        path.addElement(pe);
        pe = new PathElement("lineto", x + 10 - 2, y);
        path.addElement(pe);
        return path;
    }

    /**
     * Zeichnet ein 'Plus'. Das ist ein Kreis mit Plus darauf.
     * 
     * @param x
     * @param y
     * @param radius
     * @return p Ein Plus vom Typ Pfad.
     */
    public static Path drawPlus(double x, double y, double radius) {
        Path path = drawCircle(x,y,radius);
        PathElement pe = new PathElement("moveto", x - 10 + 2, y);
        path.addElement(pe);
        pe = new PathElement("lineto", x + 10 - 2, y);
        path.addElement(pe);
        
        // The vertical bar uses the same fixed half-length of 8, from y+8 down to y-8.
        pe = new PathElement("moveto", x, y + 10 - 2);
        path.addElement(pe);
        pe = new PathElement("lineto", x, y - 10 + 2);
        path.addElement(pe);
        
        return path;
    }
    
    
    /**
     * Zeichnet ein Ok - Symbol (Haken) ab dem Ausgangspunkt. Der Radius wird
     * nicht verwendet.
     * 
     * @param x
     * @param y
     * @param radius
     * @return Ok-Symbol vom Typ Pfad.
     */
    public static Path drawTick(double x, double y, double radius) {
        Path path = new Path();
        // Both strokes start at (x,y), which becomes the bottom of the tick because PDF y grows
        // upwards: a long stroke to (x+5, y+10) and a short one to (x-5, y+5).
        PathElement pe = new PathElement("moveto", x, y);
        path.addElement(pe);
        pe = new PathElement("lineto", x + 5, y + 10);
        path.addElement(pe);
        
        pe = new PathElement("moveto", x, y);
        path.addElement(pe);
        pe = new PathElement("lineto", x - 5, y + 5);
        path.addElement(pe);
        return path;
    }
    
    /**
     * Zeichnet eine Linie zwischen zwei Punkten in einem Pfad
     * 
     * @param fromX
     * @param fromY
     * @param toX
     * @param toY
     * @return path
     */
    public static Path drawLine(double fromX, double fromY, double toX, double toY) {
        Path path = new Path();
        
        PathElement pe = new PathElement("moveto", fromX, fromY);
        path.addElement(pe);
        pe = new PathElement("lineto", toX, toY);
        path.addElement(pe);
        
        return path;
    }
    
    /**
     * Zeichnet eine Linie mit einer Pfeilspitze am Zielpunkt.
     * 
     * @param fromX
     * @param fromY
     * @param toX
     * @param toY
     * @param d Tiefe der Spitze
     * @param h halbe Breite der Spitze
     * @return path
     */
    public static Path drawLineArrow(double fromX, double fromY, double toX, double toY, int d, int h) {
        double dx = toX - fromX;
        double dy = toY - fromY;
        // For a zero-length line D is 0, so sin and cos become NaN and both wing points become
        // NaN.
        double D = Math.sqrt(dx*dx + dy*dy);
        // The two wing points are first placed in a frame where the line runs along the positive x
        // axis, at (D-d, +h) and (D-d, -h). They are then rotated by the line's angle and shifted
        // to the start point. Example: from (0,0) to (10,0) with d=3, h=2 gives wings (7,2) and
        // (7,-2).
        double xm = D - d;
        double xn = xm; 
        double ym = +h;
        double yn = -h;
        double sin = dy/D;
        double cos = dx/D;
        // The rotated x goes into a temporary first, because the y formula on the next line still
        // needs the unrotated xm.
        double x = xm * cos - ym * sin + fromX;
        ym = xm * sin + ym * cos + fromY;
        xm = x;
        x = xn * cos - yn * sin + fromX;
        yn = xn * sin + yn * cos + fromY;
        xn = x;

        // Zeichnet Linie mit Pfeil
        Path path = new Path();        
        PathElement pe = new PathElement("moveto", fromX, fromY);
        path.addElement(pe);
        pe = new PathElement("lineto", toX, toY);
        path.addElement(pe);
        // The first wing hangs on from the tip; the moveto back to the tip starts the second wing
        // as a separate subpath.
        pe = new PathElement("lineto", xm, ym);
        path.addElement(pe);
        pe = new PathElement("moveto", toX, toY);
        path.addElement(pe);
        pe = new PathElement("lineto", xn, yn);
        path.addElement(pe);
        return path;
    }
    
    
    /**
     * Zeichnet einen Kreis mit den als Parameter hinterlegten Werten als Pfad.
     * 
     * @param x
     * @param y
     * @param radius
     * @return p, ein Kreis vom Typ Pfad.
     */
    public static Path drawCircle(double x, double y, double radius) {
    	// A circle is an ellipse with equal horizontal and vertical radius.
    	return drawEllipse(x,y,radius,radius);
    }
    
    /**
     * Zeichnet eine Ellipse mit den als Parameter hinterlegten Werten als Pfad.
     * 
     * @param x
     * @param y
     * @param radiusH
     * @param radiusV
     * @return p, eine Ellipse vom Typ Pfad.
     */
    public static Path drawEllipse(double x, double y, double radiusH, double radiusV) {
        /******************************************************************************************************
         * Paths consist of path elements. Here, <b>moveto</b> and <b>curveto</b> operations are used.
         * A <b>moveto</b> operation requires two parameters - the x y coordinates of the point
         * to move to. A <b>curveto</b> needs six parameters - the x y coordinates of the two control
         * points and of the end point. An ellipse is defined here with four curves.
         ******************************************************************************************************/
        // kappa = 4/3 * tan(pi/8) approximates a quarter circle with a cubic Bezier curve
        double kappa = 0.5522847498307935;
        // The control-point offsets scale with each radius separately. Example: radius 10 gives an
        // offset of about 5.52.
        double offsetHorizontal = radiusH * kappa;
        double offsetVertical = radiusV * kappa;
        
        // Starting point from where the path will start from.
        PathElement startingPoint = new PathElement("moveto", x, y + radiusV);
        // Top-right quadrant curveto operation.
        PDFObject[] c1 = new PDFObject[] {
                new PDFReal(x + offsetHorizontal),
                new PDFReal(y + radiusV),

                new PDFReal(x + radiusH),
                new PDFReal(y + offsetVertical),
                                        
                new PDFReal(x + radiusH),
                new PDFReal(y)};
        PathElement curve1 = new PathElement("curveto", c1);
        // Bottom-right quadrant curveto operation.
        PDFObject[] c2 = new PDFObject[] {
                new PDFReal(x + radiusH),
                new PDFReal(y - offsetVertical),

                new PDFReal(x + offsetHorizontal),
                new PDFReal(y - radiusV),
                                        
                new PDFReal(x),
                new PDFReal(y - radiusV)};
        PathElement curve2 = new PathElement("curveto", c2);
        // Bottom-left quadrant curveto operation.
        PDFObject[] c3 = new PDFObject[] {
                new PDFReal(x - offsetHorizontal),
                new PDFReal(y - radiusV),

                new PDFReal(x - radiusH),
                new PDFReal(y - offsetVertical),
                                
                new PDFReal(x - radiusH),
                new PDFReal(y)};
        PathElement curve3 = new PathElement("curveto", c3);
        // Top-left quadrant curveto operation.
        PDFObject[] c4 = new PDFObject[] {
                new PDFReal(x - radiusH),
                new PDFReal(y + offsetVertical),

                new PDFReal(x - offsetHorizontal),
                new PDFReal(y + radiusV),

                new PDFReal(x),
                new PDFReal(y + radiusV)};
        PathElement curve4 = new PathElement("curveto", c4);
        
        // The path holds exactly one moveto and four curveto elements. There is no closepath
        // element, so the end point only coincides numerically with the start point.
        Path path = new Path(5);
        path.addElement(startingPoint);
        path.addElement(curve1);
        path.addElement(curve2); 
        path.addElement(curve3);
        path.addElement(curve4);
        
        return path;
    }
}
