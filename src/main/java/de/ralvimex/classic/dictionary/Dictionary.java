package de.ralvimex.classic.dictionary;

import antlr.BaseAST;

import de.ralvimex.std.error.ErrorManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Klasse die das Dictionary enthält und als Hashtable nach source=target repräsentiert.
 */
public class Dictionary extends Hashtable
{
    /**
     * Constructor Dictionary.
     * Parst und erzeugt ein neues Dictionary 
     * @param dictionary name der dictionary Datei.
     */
    public Dictionary(String dictionary)
    {
        try {
            InputStream is = new FileInputStream( new File(dictionary));
            DictionaryLexer lexer = new DictionaryLexer(is);
            DictionaryParser parser = new DictionaryParser(lexer);
            System.err.println("Start parsing");
            parser.dictionary();
            System.err.println("finished parsing");
            // An empty parse leaves the dictionary empty.
            if(parser.getAST() != null) enterAST((BaseAST)parser.getAST());
        } catch(Exception e) {
            // Any failure is reported rather than thrown, so the constructor always returns,
            // possibly with an empty table.
            ErrorManager.showError(e.getMessage(),ErrorManager.FATAL_EXIT,e);
        }
    }

    /**
     * Enter ast nodes into this hashtable.
     */
    private void enterAST(BaseAST ast)
    {
        // siblings first they should come last
        if(ast.getNextSibling() != null) enterAST((BaseAST)ast.getNextSibling());

        // Only '=' nodes become entries, and because later siblings are entered first, the
        // earliest entry for a duplicate source is put last and wins.
        if(ast.toString().equals("=")) {
            String left = null;
            String right = null;
            String comment = null;

            ast = (BaseAST)ast.getFirstChild();

            if(ast != null) {
                left = ast.toString();
                ast = (BaseAST)ast.getNextSibling();
            }

            if(ast != null) {
                right = ast.toString();
                ast = (BaseAST)ast.getNextSibling();
            }

            // The optional third child is read as a comment but not stored.
            if(ast != null) {
                comment = ast.toString();
                ast = (BaseAST)ast.getNextSibling();
            }

            // An entry needs both source and target; Hashtable would reject a null key or value.
            if(left != null && right != null)
                put(left,right);
        }
    }

    /**
     * Own test cli.
     */
    public static void main(String[] args)
    {
        Dictionary dict = new Dictionary(args[0]);
        System.err.println(dict);
    }
}
