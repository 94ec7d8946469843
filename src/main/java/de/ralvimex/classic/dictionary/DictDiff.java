package de.ralvimex.classic.dictionary;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;

import java.io.File;
import java.util.Enumeration;

/**
 * Dictionary Differnce Report, helps to track down differences between dictionary
 * files. Dictionaries contain
 * source target pairs of messages in a certain language. Differences in sources and
 * targets are shown.
 * <br> + mean that a message was added
 * <br> - mean that a message was deleted
 * <br> &lt; original version of a changed message
 * <br> &gt; changed version of a changed message
 */
public class DictDiff
{

    /** The original dictionary directory.*/
    private String origDir = "/head/bits/java/de/ralvimex";

    /** The changed dictionary directory.*/
    private String changedDir = "/nfs/buildhost.example/head/bits/java/de/ralvimex";

    /** The language to use.*/
    private String language = "eng";


    /**
     * Set the original directory teh messages should be diffed in.
     */
    public void setOrigDir(String directory)
    {
        origDir = directory;
    }

    /**
     * Set the second directory teh messages should be diffed in
     */
    public void setChangedDir(String directory)
    {
        changedDir = directory;
    }


    /**
     * Set teh language this tool should be run in.
     */
    public void setLanguage(String lang)
    {
        language = lang;
    }

    /**
     * Get teh original directory.
     */
    public String getOrigDir()
    {
        return origDir;
    }

    /**
     * Get teh changed directory.
     */
    public String getChangedDir()
    {
        return changedDir;
    }

    /**
     * Get teh language.
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * Do the difference thing.
     */
    public void doIt()
    {
        // Both dictionaries are loaded with the same locale, taken from the language setting.
        MessageDictionary orig = new MessageDictionary(new File(origDir),
                                                       ArtCom.getLocale(language));
        MessageDictionary change = new MessageDictionary(new File(changedDir),
                                                         ArtCom.getLocale(language));

        // The first pass walks the original keys and reports the source, then the target, using
        // the legend in the class comment.
        for(Enumeration enumeration = orig.keys();enumeration.hasMoreElements();) {
            String key = (String)enumeration.nextElement();
            String origSource = orig.getSource(key);
            String changeSource = change.getSource(key);
            // A null value on either side is reported as added or deleted, and no content
            // comparison is made.
            if(origSource == null)
                System.out.println("+ "+changeSource);
            else if(changeSource == null)
                System.out.println("- "+origSource);
            else {
                if(!origSource.equals(changeSource)) {
                    System.out.println("< "+origSource);
                    System.out.println("> "+changeSource);
                }
            }

            String origTarget = orig.getTarget(key);
            String changeTarget = change.getTarget(key);
            if(origTarget == null)
                System.out.println("+ = "+changeTarget);
            else if(changeTarget == null)
                System.out.println("- ="+origTarget);
            else {
                if(!origTarget.equals(changeTarget)) {
                    System.out.println("< = "+origTarget);
                    System.out.println("> = "+changeTarget);
                }
            }
        }

        // The second pass walks the changed keys and reports only entries that the original lacks;
        // differing values were already printed in the first pass.
        for(Enumeration enumeration = change.keys();enumeration.hasMoreElements();) {
            String key = (String)enumeration.nextElement();
            String origSource = orig.getSource(key);
            String changeSource = change.getSource(key);
            String origTarget = orig.getTarget(key);
            String changeTarget = change.getTarget(key);
            if(origSource == null)
                System.out.println("+ "+changeSource);
            if(origTarget == null)
                System.out.println("+ = "+changeTarget);
        }
    }


    /**
     * start the show.
     */
    public static void main(String[] args)
    {
        DictDiff instance = new DictDiff();
        // The options must be applied before doIt, because doIt reads the directories and language
        // only once.
        BeanCLParser.parseOptions(instance,args);
        instance.doIt();
    }
}
