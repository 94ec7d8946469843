/*
 * Command-line tool that walks a PDF from its root pages. It prints each dictionary entry whose
 * key matches the -k name as {key, value}, and each array element at the -i index as [idx, value],
 * resolving references first when -r is given. main builds the visitor from the parsed options and
 * hands it to PDFTraverse.traverseRootPages, which calls onKey and onIndex. Their return codes
 * steer the walk, and after it the document is written to xxx.pdf.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;

import java.util.Vector;

public class KeyVisitor extends PDFBaseVisitor {

    private PDFName _theKey;
    private int _idx;
    private boolean _resolve;

    public KeyVisitor(PDF pdf, String key,int idx, boolean resolve) {
        super(pdf);
        _theKey = new PDFName(key);
        _idx = idx;
        _resolve = resolve;
    }

    /**
     * Prints only the element at the requested position; with main's default of -1, no
     * non-negative position matches, so arrays print nothing.
     */
    public int onIndex(int idx,PDFArray item) throws PDFException {
        if ( idx == _idx ){
            PDFObject object = item.get(idx);
            if ( _resolve )
                object = getPDF().resolve(object);
            System.out.println("[" + idx + ", "+object+"]");
        }
        return CONTINUE;
    }
    public int onKey(PDFName key, PDFAbstractDictionary item) throws PDFException {
        // do not walk back up to the parent
        if ( key.equals(PDFName.PARENT) ){
            // SKIP keeps the walk from descending into the Parent value, which would lead back up
            // the page tree.
            return SKIP;
        }
        if ( key.equals(_theKey)) {
            PDFObject object = item.get(key);
            if ( _resolve )
                object = getPDF().resolve(object);
            System.out.println("{"  + key + ", "+object+"}");
        }
        return CONTINUE;
    }

    public static void main(String[] args) {
        String fileName = "";
        CommandLineParser cmdLineParser = new CommandLineParser();
        cmdLineParser.put("k", "Print {key,value} of key <key>",String.class);
        cmdLineParser.put("i", "Print [idx,value] of index <idx>",Integer.class);
        cmdLineParser.put("r", "Resolve all references");

        if (args.length < 1) {
            cmdLineParser.printUsage("usage: KeyVisitor [options] <pdf>");
            System.exit(1);
        }

        try {
            // The first free argument left after option parsing is taken as the PDF file name.
            Vector filenameVec = cmdLineParser.parse(args);
            fileName = (String) filenameVec.elementAt(0);
            String key = (String) cmdLineParser.get("k",null);
            int idx = ((Integer) cmdLineParser.get("i",new Integer(-1))).intValue();
            boolean resolve = ((Boolean) cmdLineParser.get("r",Boolean.FALSE)).booleanValue();
            PDF pdf = new PDF(fileName);

            PDFTraverse.traverseRootPages(pdf,new KeyVisitor(pdf,key,idx,resolve));
            pdf.writeToFile("xxx.pdf");
        } catch (CommandLineParserException e) {
            cmdLineParser.printUsage("usage: KeyVisitor [options] <pdf>");
            System.exit(1);
        } catch (PDFException e) {
            System.err.println("Error: parsing pdf file " + fileName);
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
