/*
 * Abstract subclass of PDFProcApp that adds no members of its own.
 */
package de.ralvimex.std.pdf.commandlineapps;

public abstract class PDFModifieingApp extends PDFProcApp {
    public PDFModifieingApp(String[] args) {
        // Forwards the arguments unchanged to the PDFProcApp constructor.
        super(args);
    }
}
