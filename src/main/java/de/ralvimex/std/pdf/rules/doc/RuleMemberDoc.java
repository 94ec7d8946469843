package de.ralvimex.std.pdf.rules.doc;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.rules.PDFImproveTemplate;
import de.ralvimex.std.pdf.rules.PDFPreflightTemplate;
import de.ralvimex.std.pdf.rules.paintop.PaintTypeCondition;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.CompositeAction;
import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Rule;
import de.ralvimex.std.rules.RuleMember;
import de.ralvimex.std.rules.TemplateManager;
import de.ralvimex.std.util.XMLUtils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extracts all defined conditions and actions for the
 * class that rules shall be applied to and creates a DocBook representation
 * in an XML file.
 *
 */
public class RuleMemberDoc {
    /**
     * Tag für einen Klassennamen
     */
    private static final String TAG_CLASSNAME = "classname";
    /**
     * Tag für eine Hervorhebung
     */
    private static final String TAG_EMPHASIS = "emphasis";
    /**
     * Tag für ein Kapitel
     */
    private static final String TAG_CHAPTER = "chapter";
    /**
     * Tag für einen Abschnitt
     */
    private static final String TAG_SECT1 = "sect1";
    /**
     * Tag eines Eintrags einer Aufzählung
     */
    private static final String TAG_LISTITEM = "listitem";
    /**
     * Tag einer Aufzählung
     */
    private static final String TAG_ITEMIZEDLIST = "itemizedlist";
    /**
     * Tag eines Paragraphen 
     */
    private static final String TAG_PARA = "para";
    /**
     * Tag des Titels
     */
    private static final String TAG_TITLE = "title";
    /**
     * Kapitelname
     */
    private static final String RULE_MEMBERS = "RuleMembers";

    /**
     * Erzeugt die DocBook-Dokumentation der Regelelemente.
     * @param args Programmargumente (nicht verwendet)
     */
    public static void main(String[] args) {
        try {
            // The template is read as a class resource, but it is written back to a path relative
            // to the working directory. Only the generated chapters and sections are replaced;
            // hand-edited content stays as it is.
            InputStream stream = RuleMemberDoc.class.getResourceAsStream("./PDFRuler.dbk");
            Document docBook = XMLUtils.readDocument(stream);
            Element documentElement = docBook.getDocumentElement();
            // Each template is initialised right before its chapter is built, since the chapter
            // lists what TemplateManager holds at that point.
            PDFImproveTemplate improveTemplate = PDFImproveTemplate.getInstance();
            improveTemplate.init();
            createApplicationChapter(docBook, documentElement, "PDFImprove");
            PDFPreflightTemplate preflightTemplate = PDFPreflightTemplate.getInstance();
            preflightTemplate.init();
            createApplicationChapter(docBook, documentElement, "PDFPreflight");
            XMLUtils.saveDocument(docBook, new FileOutputStream("de/ralvimex/std/pdf/rules/doc/PDFRuler.dbk"),
                    "-//OASIS//DTD DocBook XML V4.1.2//EN",
                    "file:///usr/share/sgml/docbook/xml-dtd-4.2/docbookx.dtd", "ISO-8859-1");
        } catch (Exception e) {
            // Any failure aborts the whole run and is passed to ErrorManager.
            ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
        }
    }

    /**
     * Erzeugt das Kapitel mit den Regelelementen der Anwendung.
     *
     * @param docBook XML-Dokument
     * @param documentElement Element, in das die Documentationstexte eingefügt werden sollen
     * @param application Anwendungsname des Programms (PDFImprove oder PDFPreflight)
     * @throws IllegalAccessException Falls auf ein Member des Klasse nicht zugegriffen werden kann
     * @throws IntrospectionException Falls die Introspektion eines Regel-Elements fehlschlägt
     * @throws InvocationTargetException Falls ein Getter eine Exception wirft
     */
    private static void createApplicationChapter(Document docBook, Element documentElement, final String application)
            throws IllegalAccessException, IntrospectionException, InvocationTargetException {
        // getElementById finds only attributes typed as ID, for example by the DocBook DTD. If the
        // lookup returns null, a new chapter is appended instead of reusing the existing one.
        Element chapter = docBook.getElementById(application + RULE_MEMBERS);
        if (chapter == null) {
            chapter = XMLUtils.addElement(documentElement, TAG_CHAPTER);
            chapter.setAttribute("id", application + RULE_MEMBERS);
            Element title = XMLUtils.addElement(chapter, TAG_TITLE);
            XMLUtils.addText(title, application + ": Bedingungen und Aktionen");
            Element para = XMLUtils.addElement(chapter, TAG_PARA);
            XMLUtils.addText(para, "Im folgenden werden ein paar automatisch generierte "
                                   + "Informationen über die im " + application + " verfügbaren Reglen "
                                   + "aufgelistet. Diese Informationen können im DocBook ersetzt werden, d.h. "
                                   + "die übrigen Kapitel können weiterhin von Hand editiert werden. Details finden sich in "
                                   + "dem Programm RuleMemberDoc.java");
        }
        // Only templates registered for these subject classes are documented. Conditions are
        // listed before actions for each class.
        Class[] subjects = {
                              PDF.class, PDFPage.class, ContentObject.class, PaintTypeCondition.class,
                              PDFColorSpace.class
        };
        for (int i = 0; i < subjects.length; i++) {
            Class subjectClass = subjects[i];
            Hashtable conditionTemplates = TemplateManager.getConditionTemplates(subjectClass);
            documentTemplates(docBook, application, chapter, conditionTemplates);
            Hashtable actionTemplates = TemplateManager.getActionTemplates(subjectClass);
            documentTemplates(docBook, application, chapter, actionTemplates);
        }
    }

    /**
     * Erzeugt für jedes Template einen Abschnitt mit Klassenname, Subjekttyp, Dokumentation,
     * Attributen und Parametern.
     * @param docBook XML-Dokument
     * @param application Anwendungsname
     * @param chapter Element, das alle Regeln enthält
     * @param templates Vorhandene Templates-Elemente im Programm
     * @throws IllegalAccessException Members können nicht ausgelesen werden
     * @throws IntrospectionException Introspektion der Klasse schlägt fehl
     * @throws InvocationTargetException Ein Getter wirft eine Exception
     */
    private static void documentTemplates(Document docBook, final String application, Element chapter,
                                          Hashtable templates)
            throws IllegalAccessException, IntrospectionException, InvocationTargetException {
        // Die Klasse hat keine Conditions/Actions bereitgestellt
        if (templates == null) {
            return;
        }
        // Hashtable enumeration order is unspecified, so newly appended sections have no
        // guaranteed order.
        Enumeration enumeration = templates.elements();
        while (enumeration.hasMoreElements()) {
            RuleMember ruleMember = (RuleMember) enumeration.nextElement();
            // The application prefix gives a member used by both applications a separate section
            // in each chapter.
            String shortName = application + "." + ruleMember.fetchShortName();
            Element sect1 = docBook.getElementById(shortName);
            if (sect1 == null) {
                sect1 = XMLUtils.addElement(chapter, TAG_SECT1);
                sect1.setAttribute("id", shortName);
            }
            // Abschnitt leeren
            NodeList childNodes = sect1.getChildNodes();
            // The NodeList is live. Removing from the end keeps the indexes valid, whereas a
            // forward loop would skip every second node.
            for (int i = childNodes.getLength() - 1; i >= 0; i--) {
                Node node = childNodes.item(i);
                sect1.removeChild(node);
            }
            // The member is bound to a rule first: its title and getters (LogAction's message) read it
            Rule rule = new Rule();
            rule.setId(ArtCom.getClassName(ruleMember.getClass()));
            if (ruleMember instanceof Action) {
                Action action = (Action) ruleMember;
                rule.setAction(action);
                rule.setCondition(new CompositeCondition());
            } else {
                rule.setCondition((Condition) ruleMember);
                rule.setAction(new CompositeAction());
            }
            Element title = XMLUtils.addElement(sect1, TAG_TITLE);
            // Any member that is not an Action is labelled as a condition.
            String kind = (ruleMember instanceof Action) ? "Aktion" : "Bedingung";
            XMLUtils.addText(title, kind + ": " + ruleMember.toString());

            // ClassName
            String className = ArtCom.getClassName(ruleMember.getClass());
            Element paraClass = XMLUtils.addElement(sect1, TAG_PARA);
            addLabel(paraClass, " Klassenname: ");
            XMLUtils.addText(paraClass, className);

            // Type
            Element paraType = XMLUtils.addElement(sect1, TAG_PARA);
            addLabel(paraType, " Subjekttyp: ");
            XMLUtils.addText(paraType, ArtCom.getClassName(ruleMember.subjectType()));

            // Dokumentation
            Element paraDocumentation = XMLUtils.addElement(sect1, TAG_PARA);
            addLabel(paraDocumentation, " Dokumentation: ");
            XMLUtils.addText(paraDocumentation, ruleMember.documentation());

            // Attribute
            BeanInfo beanInfo = Introspector.getBeanInfo(ruleMember.getClass(), RuleMember.class);
            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
            Element paraAttributes = null;
            Element itemizedlist = null;
            for (int i = 0; i < propertyDescriptors.length; i++) {
                Class propertyType = propertyDescriptors[i].getPropertyType();
                String name = propertyDescriptors[i].getName();
                Method getter = propertyDescriptors[i].getReadMethod();
                // Properties without a getter are omitted.
                if (getter != null) {
                    Object value = getter.invoke(ruleMember);
                    // The attribute paragraph is created on first use, so members with no readable
                    // property get none.
                    if (paraAttributes == null) {
                        paraAttributes = XMLUtils.addElement(sect1, TAG_PARA);
                        addLabel(paraAttributes, "Verfügbare Attribute: ");
                        itemizedlist = XMLUtils.addElement(paraAttributes, TAG_ITEMIZEDLIST);
                    }
                    Element listitem = XMLUtils.addElement(itemizedlist, TAG_LISTITEM);
                    Element para = XMLUtils.addElement(listitem, TAG_PARA);
                    XMLUtils.addText(para, name + " = " + value + " // ");
                    Element classNameTag = XMLUtils.addElement(para, TAG_CLASSNAME);
                    XMLUtils.addText(classNameTag, propertyType.getName());
                }
            }

            // Parameter
            rule.registerParameters(false, 0);
            Hashtable declaredParameters = rule.declaredParameters();
            Properties defaults = rule.getDefaults();

            // Parameter werden nur aufgeführt, wenn welche deklariert sind
            if (declaredParameters.size() != 0) {
                Element paraParameters = XMLUtils.addElement(sect1, TAG_PARA);
                addLabel(paraParameters, "Verfügbare Parameter: ");
                itemizedlist = XMLUtils.addElement(paraParameters, TAG_ITEMIZEDLIST);
                for (Enumeration keys = declaredParameters.keys(); keys.hasMoreElements();) {
                    Element listitem = XMLUtils.addElement(itemizedlist, TAG_LISTITEM);
                    Element para = XMLUtils.addElement(listitem, TAG_PARA);
                    String key = (String) keys.nextElement();
                    Class parameterType = (Class) declaredParameters.get(key);
                    // A parameter without a default prints as "null", per Java string
                    // concatenation.
                    XMLUtils.addText(para, key + " = " + defaults.getProperty(key) + " // ");
                    Element classNameTag = XMLUtils.addElement(para, TAG_CLASSNAME);
                    XMLUtils.addText(classNameTag, parameterType.getName());
                }
            }
        }
    }

    /**
     * Hinzufügen einer hervorgehobenen Beschriftung.
     * @param paraType Element, an das die Beschriftung angehängt werden soll.
     * @param labelText Text der Beschriftung
     */
    private static void addLabel(Element paraType, String labelText) {
        Element label = XMLUtils.addElement(paraType, TAG_EMPHASIS);
        XMLUtils.addText(label, labelText);
    }
}
