package de.ralvimex.std.image;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;

import java.io.InputStream;
import java.util.Enumeration;

/**
<p>Alle Leseroutinen für Rastergrafikformate sollten von dieser Klasse abgeleitet werden.
</p>
*/

public abstract class
AbstractRasterImageFileReader
{
	private static String rcsID = "$Id: AbstractRasterImageFileReader.java,v 1.4 2002-09-10 09:12:37 jdoe Exp $";

	private MessageCatalogue msgCat;

/**
<p>Allgemeiner Konstruktor
</p>
*/
public
AbstractRasterImageFileReader()
{
	super();
	// All subclasses use the catalogue of package de.ralvimex.std.image, whatever package they
	// are in.
	msgCat = new MessageCatalogue("de.ralvimex.std.image");
}//AbstractRasterImageFileReader()

/**
<p>Getter für die Breite des Rasters</p>
@return int Die Breite des Bildes in Pixeln
*/
abstract public
int	getWidth();

/**
<p>Getter für die Höhe des Rasters
</p>
@return int Die Höhe des Bildes in Pixeln
*/
abstract public
int	getHeight();

/**
<p>Getter für die waagerechte Auflösung
</p>
@return double Die Auflösung in Pixeln pro Inch in X-Richtung
*/
abstract public
double	getDPIX();

/**
<p>Getter für die senkrechte Auflösung
</p>
@return double Die Auflösung in Pixeln pro Inch in Y-Richtung
*/
abstract public
double	getDPIY();

/**
<p>Getter für die Anzahl der Kanäle
</p>
@return int Die Anzahl der Kanäle (samples per pixel)
*/
abstract public
int	getChannels();

/**
<p>Getter für Anzahl Bits pro Kanal
</p>
@return int Die Anzahl Bits pro Kanal (pro samples per pixel)
*/
abstract public
int	getBitsPerPixel();

/**
<p>Getter für eine Eigenschaft
</p>
@param String key Name der zu holenden Eigenschaft
@return String Wert der Eigenschaft, null wenn Eigenschaft nicht vorhanden
*/
abstract public
String	getProperty(String key);

abstract public
Enumeration	getProperties();

/**
<p>Methode liefert ein InputStream um in Pixel zu blättern. Der InputStream geht
von links nach rechts und von oben nach unten.
</p>
@return Ein InputStream der die Pixelwerte in einer 2D-Anordnung liefert.
*/
abstract public
InputStream	getPixelData();

/**
<p>Methode um Optionen an den ImageReader weiterzugeben
</p>
@param Object key Name der Option
@param Object value Wert der Option
@return boolean Hat die Option funktioniert, also Sinn gemacht
*/
public
boolean setOption (Object key, Object value)
{
	// By default no option is accepted. Subclasses override this and return true for the options
	// they handle.
	return(false);
}//setOption()

/**
<p>Diese Methode liefert einer von ArtCom abgeleiteten Klasse einen
Message.</p>
@param String key Key in message.properties
@return String Message.
*/
protected
String	getMessage(String key)
{
   // The key gets the class-name prefix from ArtCom.getClassName for the runtime class plus a dot.
   // This gives each subclass its own keys, such as "Name.key".
   String cname = ArtCom.getClassName(this.getClass());
   key = cname + "." + key;
   return(msgCat.getMessage(key));
}//getMessage(String)

/**
<p>Diese Methode liefert einer von ArtCom abgeleiteten Klasse einen
Message.</p>
@param String key Key in message.properties
@param Object[] args Message arguments.
@return String Message.
*/
protected
String	getMessage(String key,Object[] args)
{
   // Uses the same prefixing as getMessage(String). The args fill the placeholders of the message.
   String cname = ArtCom.getClassName(this.getClass());
   key = cname + "." + key;
   return(msgCat.getMessage(key,args));
}//getMessage(String,Object[])

}//AbstractRasterImageFileReader
