package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.rules.Subject;

/**
 * This subject acts as a placeholder for file-related
 * rules with a few properties about the PDF itself
 */

public class PDFFileSubject implements Subject {

    private String fileName;
    /**
     * Info strings start empty, so the getters do not return null when an entry is missing or
     * reading fails.
     */
    private String creator  = "";
    private String producer = "";
    private String author   = "";
    private String title    = "";

    private PDF pdf;

    /**
     * Creates the subject with adjusted properties
     * for using in rules dealing with a PDF-file. 
     * All informations about this file are collected
     * here.
     * 
     * @param   pdf  The PDF document to collect informations about
     */
    public PDFFileSubject(PDF pdf, String fileName) {
        // pdf and fileName are set before the info is read, so they hold even if reading fails.
        this.pdf = pdf;
        this.fileName = fileName;

        try {
            PDFInfoDictionary info = pdf.getInfoDictionary();
            // Each entry is copied only when present. Absent entries keep "".
            if (info.getCreator() != null) creator = info.getCreator().getString();
            if (info.getAuthor() != null) author = info.getAuthor().getString();
            if (info.getTitle() != null) title = info.getTitle().getString();
            if (info.getProducer() != null) producer = info.getProducer().getString();
        }
        catch (PDFException pdfe) {
            // The exception is reported and swallowed, and construction still completes. Entries
            // read before the failure, in the order creator, author, title, producer, keep their
            // values.
            ErrorManager.showError("PDFLib Error", ErrorManager.FATAL_EXIT, pdfe);
        }
    }

    /**
     * Returns the name of the pdf-author
     */
    public String getAuthor() {
        return this.author;
    }

    /**
     * returns the name of the program that created
     * this PDF-file
     */
    public String getCreator() {
        return this.creator;
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * Returns the PDF-Document itself
     */
    public PDF getPDF() {
        return this.pdf;
    }

    /**
     * returns the name of the program that produced
     * this PDF-file
     */
    public String getProducer() {
        return this.producer;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPDF(PDF pdf) {
        this.pdf = pdf;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
