package de.ralvimex.classic.acs;

/**
 * <T>ACColor<T>
 * Diese Klasse definiert eine Farbe innerhalb einer ACS Datei.
 * Jede Farbe hat einen Colorant Namen.
 * Wie viele Farben definiert werden müssen und welche Namen sie haben, wird durch den Farbraum bestimmt.
 * <p><code>ACColor(c,m,y,k,"Cyan")</code></p>
 */
public class ACColor {

  /**System created colors.
   */
  public static final ACColor CYAN = new ACColor(100,0,0,0,"Cyan");
  /**
   * These shared instances are mutable through setColor and setName, and ACColorSemantic(int) adds
   * them directly, so changing one changes every semantic that holds it.
   */
  public static final ACColor MAGENTA = new ACColor(0,100,0,0,"Magenta");
  public static final ACColor YELLOW = new ACColor(0,0,100,0,"Yellow");
  public static final ACColor BLACK = new ACColor(0,0,0,100,"Black");
  public static final ACColor RED = new ACColor(0,100,100,0,"Red");
  public static final ACColor GREEN = new ACColor(100,0,100,0,"Green");
  public static final ACColor BLUE = new ACColor(100,100,0,0,"Blue");

  /**
   * c, m, y, k mean something only while approxset is true, and L, a, b only while approxLabSet is
   * true; a color may carry both, either or neither.
   */
  double c,m,y,k;
  boolean approxset;
  double L,a,b;
  boolean  approxLabSet;
  String name;

  /**
   * Konstruktor ACColor.
   * @param	c Anteil der Cyan Farbe
   * @param	m Anteil der Magenta Farbe
   * @param	y Anteil der Gelb Farbe
   * @param	k Anteil der Schwarz Farbe
   * @param	name Colorant Name
   */
  public ACColor(double c,double m,double y,double k,String name) {
    this.c = c;
    this.m = m;
    this.y = y;
    this.k = k;
    this.name = name;
    // Marks the CMYK values as present, so getColor returns them and write emits them.
    approxset = true;
  }

  /**
   * Konstruktor ACColor.
   * @param	l L Anteil der Farbe
   * @param	a a Anteil der Farbe
   * @param	b b Anteil der Farbe
   * @param	name Colorant Name
   */
  public ACColor(double l,double a,double b,String name) {
    this.L = l;
    this.a = a;
    this.b = b;
    this.name = name;
    approxLabSet = true;
  }

  /**
   * Konstruktor ACColor.
   * Konstruktor für leere Farbe mit Namen
   * @param	name Colorant Name
   */
  public ACColor(String name) {
    // Neither flag is set, so getColor and getColorLab return null and write emits only the name.
    this.name = name;
  }

  /**
   * Methode <b>setColor</b>.
   * @param	c Anteil der Cyan Farbe
   * @param	m Anteil der Magenta Farbe
   * @param	y Anteil der Gelb Farbe
   * @param	k Anteil der Schwarz Farbe
   */
  public void setColor(double c,double m,double y,double k) {
    this.c = c;
    this.m = m;
    this.y = y;
    this.k = k;
    approxset = true;
  }

  /**
   * Methode <b>setColor</b>.
   * @param	l L Anteil der Farbe
   * @param	a a Anteil der Farbe
   * @param	b b Anteil der Farbe
   */
  public void setColor(double l,double a,double b) {
    this.L = l;
    this.a = a;
    this.b = b;
    approxLabSet = true;
  }

  /**
   * Methode <b>getColor</b>.
   * @return	Wert der Farbe als Cmyk, oder null wenn nicht gesetzt
   */
  public double[] getColor() {
    // A new array is returned on each call, so changing it does not alter this color.
    if (approxset) return new double[] {c,m,y,k};
    else return null;
  }

  /**
   * Methode <b>getColorLab</b>.
   * @return	Wert der Farbe als Lab, oder null wenn nicht gesetzt
   */
  public double[] getColorLab() {
    if (approxLabSet) return new double[] {L,a,b};
    else return null;
  }

  /**
   * Methode <b>getName</b>.
   * @return	Colorant Name
   */
  public String getName() { return name; }

  /**
   * Methode <b>setName</b>.
   * Colorant Name
   * @param	v Colorant Name
   */
  public void setName(String v) {
    name = v;
  }

  /**
   * Methode <b>isProcessColor</b>.
   * @return	true wenn der Name eine CMYK Prozessfarbe ist
   */
  public boolean isProcessColor() {
    // Throws NullPointerException if the name is null; the comparison is case-sensitive.
    return name.equals("Cyan")||
           name.equals("Magenta")||
           name.equals("Yellow")||
           name.equals("Black");
  }

}
