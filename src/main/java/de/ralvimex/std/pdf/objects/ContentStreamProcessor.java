package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;

/**
 * Interface für generische Content-Stream Veränderer.
 * 
 * <p>
 * Bereits enthaltene Content-Stream bleiben erhalten. Der neue Stream
 * kann dann vorangestellt oder hinten angehängt werden (in Abhängigkeit
 * von Effekt und benötigtem Stream).
 * </p><p>
 * Viele Implementationen, die PDF-Content erzeugen, erfüllen
 * dieses Interface. Im Endeffekt kann jedes Interface, das einen
 * PDFStream erzeugt, und diesen PDFStream dem existierenden Stream
 * anhängt, dieses Interface erfüllen bzw. nutzen.
 * </p>
 */
public interface ContentStreamProcessor {
   
   /**
    * Nimmt einen existierenden Stream entgegen, und gibt ihn
    * veränderte zurück
    * 
    * <p><b>WICHTIG:</b> Das Object selbst darf nicht verändert werden,
    * da der Stream mehrfach genutzt sein kann!</p>
    */
   public PDFStream processContentStream(PDFStream stream) throws PDFException;

   
}
