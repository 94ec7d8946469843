/*
 * Wraps an object already held in memory, together with its generation number, so the table can
 * hand it out without reading the file.
 */
package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.objects.PDFNormalObject;

/**
 * An ObjecttableEntry representing an Object
 */

public class ResidentOTEntry extends ObjectTableEntry
{
        private PDFNormalObject object;

        public ResidentOTEntry(PDFNormalObject object, int generationNumber)
        {
                super(generationNumber);
                this.object = object;
        }

        public PDFNormalObject getObject()
        {
                return object;
        }

        public void setObject(PDFNormalObject object)
        {
                this.object = object;
        }

        /**
         * The flag lives on the object itself, so update clearing it on the object also clears it
         * here; only entries reporting a change get written.
         */
        public boolean isModified()
        {
                return object.isModified();
        }

        public void setModified(boolean modified)
        {
                object.setModified(modified);
        }
}
