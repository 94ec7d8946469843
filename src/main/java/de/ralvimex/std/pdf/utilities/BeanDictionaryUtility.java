/*
 * Converts the readable properties of a JavaBean into PDF dictionary entries and back, using
 * java.beans introspection. Boolean, Integer and Double become native PDF values, and other types
 * that can be rebuilt from text are stored as strings; fromString rebuilds such a value through a
 * static valueOf(String), a String constructor or a TaggedString constant. The addApplicationInfo
 * overloads all feed one private method that appends a record to the array under the catalog key
 * applicationInfo. getApplicationInfo finds a record by class name and rebuilds the bean from it.
 * The copy methods move catalog entries and info fields from one document to another.
 */
package de.ralvimex.std.pdf.utilities;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.rules.TaggedString;
import de.ralvimex.std.util.ACStringBuilder;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Utilities to store and retrieve java beans in a PDF Dictionary.
 */
public class BeanDictionaryUtility {

    private BeanDictionaryUtility() { // prevent instantiation
    }

    /**
     * Introspection stops at end, so properties declared in end or its superclasses are skipped;
     * with Object.class the "class" property is left out.
     */
    public static PDFDictionary createDictFromBean(Object bean, Class end)
            throws IllegalAccessException, IntrospectionException,
                    InvocationTargetException {
        PDFDictionary result = new PDFDictionary();
        BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass(), end);
        PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();

        for (int i = 0; i < propertyDescriptors.length; i++) {
            Class type = propertyDescriptors[i].getPropertyType();
            String name = propertyDescriptors[i].getName();

            Method getter = propertyDescriptors[i].getReadMethod();
            if (getter != null) {
                Object value = getter.invoke(bean);
                PDFName pdfName = new PDFName(name);
                PDFObject pdfValue;
                // Primitive getters return boxed values, so an int property matches the Integer
                // branch. A null Integer falls through to the string branch, because Integer has
                // valueOf(String), and is written as PDFNull.
                if (value instanceof Boolean) {
                    Boolean b = (Boolean) value;
                    pdfValue = PDFBoolean.getConstant(b.booleanValue());
                } else if (value instanceof Integer) {
                    pdfValue = PDFInteger.getInstance(((Integer) value).intValue());
                } else if (value instanceof Double) {
                    pdfValue = PDFReal.getInstance(((Double) value).doubleValue());
                } else if (stringConvertable(type.isPrimitive() ? getWrapperClass(type) : type)) {
                    if (value != null) {
                        pdfValue = new PDFString(value.toString());
                    } else {
                        pdfValue = PDFNull.PDFNULL;
                    }
                } else {
                    // A property whose type cannot be rebuilt from text gets no entry in the
                    // result.
                    continue; // might warn ?
                }
                result.put(pdfName, pdfValue);
            }
        }
        return result;
    }

    /**
     * Reverses createDictFromBean for every property with the same name as a dictionary key, then
     * returns the same bean instance.
     */
    public static Object initBeanFromDict(Object bean, PDFDictionary dict, Class end)
            throws IllegalAccessException, IntrospectionException,
                    InvocationTargetException {
        BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass(), end);
        PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();

        for (int i = 0; i < propertyDescriptors.length; i++) {
            Class type = propertyDescriptors[i].getPropertyType();
            String name = propertyDescriptors[i].getName();

            PDFName pdfName = new PDFName(name);

            if (dict.containsKey(pdfName)) {
                PDFObject pdfValue = dict.get(pdfName);
                Object value;
                if (pdfValue instanceof PDFBoolean) {
                    value = Boolean.valueOf(((PDFBoolean) pdfValue).getBoolean());
                } else if (pdfValue instanceof PDFInteger) {
                    // Values that fit in an int become Integer, and larger ones become Long: 5
                    // gives Integer 5, and 2^40 gives a Long.
                    long v = ((PDFInteger) pdfValue).getInt();
                    if (v <= Integer.MAX_VALUE && v >= Integer.MIN_VALUE) {
                        value = Integer.valueOf((int) v);
                    } else {
                        value = new Long(v);
                    }
                } else if (pdfValue instanceof PDFReal) {
                    value = new Double(((PDFReal) pdfValue).getDouble());
                } else if (pdfValue instanceof PDFNull) {
                    value = null;
                } else { // all other types are read from their string form
                    // Every entry that is not boolean, integer, real or null is cast to PDFString,
                    // so any other PDF type here raises ClassCastException.
                    value = fromString(type, ((PDFString) pdfValue).getString());
                }
                Method setter = propertyDescriptors[i].getWriteMethod();
                // read-only properties are stored too, but cannot be set
                if (setter != null) {
                    setter.invoke(bean, new Object[]{value});
                }
            }
        }
        return bean;
    }

    /**
     * Tells whether fromString can rebuild the type. It answers true for Class, for a type with a
     * public valueOf(String) or a public String constructor (a Long property qualifies through
     * Long.valueOf), and for any TaggedString subtype.
     */
    public static boolean stringConvertable(Class type) {
        if (type == Class.class) {
            return true;
        }
        Method valueOf = null;
        try {
            valueOf = type.getMethod("valueOf", new Class[]{String.class});
        } catch (NoSuchMethodException e1) {
        }
        if (valueOf != null) {
            return true;
        }
        Constructor stringCons = null;
        try {
            stringCons = type.getConstructor(new Class[]{String.class});
        } catch (NoSuchMethodException nsme) {
        }
        if (stringCons != null) {
            return true;
        }

        if (TaggedString.class.isAssignableFrom(type)) {
            return true;
        }
        return false;

    }

    /**
     * Tries each way of converting in turn and returns the first result. If none works, it prints
     * a message to standard error and returns null. Class names that do not resolve also give
     * null.
     */
    public static Object fromString(Class type, String string) {
        if (type == Class.class) {
            try {
                return Class.forName(string);
            } catch (ClassNotFoundException cnfe) {
                return null;
            }
        }
        if (type.isPrimitive()) {
            type = getWrapperClass(type);
        }
        // Reflection failures here, such as a NumberFormatException from Integer.valueOf("abc")
        // wrapped in InvocationTargetException, are swallowed and the constructor route is tried
        // next; with "abc" that fails too and null is returned.
        try {
            Method valueOf = type.getMethod("valueOf", new Class[]{String.class});
            if (valueOf != null) {
                Object result = valueOf.invoke(null, new Object[]{string});

                Class factory;
                try {
                    // A class named after the type with "Factory" appended, if one exists,
                    // provides the static isInstance and getInstance used below; otherwise the
                    // type itself must declare them.
                    factory = Class.forName(type.getName() + "Factory"); // make
                    // contract
                    // with PDFObject
                    // factories
                } catch (ClassNotFoundException e1) {
                    factory = type;
                }

                if (!type.isInstance(result)) {
                    // When valueOf returns a PDFObject that is not of the requested type, it is
                    // converted through the factory. The RuntimeException thrown on a mismatch is
                    // not among the exceptions caught below, so it reaches the caller.
                    if (result instanceof PDFObject) { // need to convert
                        Method isInstance = factory.getMethod("isInstance",
                                new Class[]{PDFObject.class});
                        Boolean isInstanceResult = (Boolean) isInstance.invoke(null,
                                new Object[]{result});
                        if (isInstanceResult.booleanValue()) {
                            Method getInstance = factory.getMethod("getInstance",
                                    new Class[]{PDFObject.class});
                            result = getInstance.invoke(null, new Object[]{result});
                        } else {
                            throw new RuntimeException("object is not of required class");
                        }
                    }
                }
                return result;
            }
        } catch (SecurityException ignore) {
        } catch (IllegalArgumentException ignore) {
        } catch (NoSuchMethodException ignore) {
        } catch (IllegalAccessException ignore) {
        } catch (InvocationTargetException ignore) {
        }

        try {
            Constructor stringCons = type.getConstructor(new Class[]{String.class});
            if (stringCons != null) {
                return stringCons.newInstance(new Object[]{string});
            }

        } catch (Exception ignore1) {
        }

        // The first static field holding a TaggedString serves as the prototype whose
        // getInstanceFromValue builds the result.
        if (TaggedString.class.isAssignableFrom(type)) {
            Field[] fields = type.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                // look for constant TaggedString objects
                if (Modifier.isStatic(field.getModifiers())) {
                    try {

                        Object value = field.get(null); // works only with static fields

                        if (value instanceof TaggedString) {

                            TaggedString taggedString = (TaggedString) value;

                            return taggedString.getInstanceFromValue(string);
                        }
                    } catch (IllegalArgumentException e) {
                        ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
                    } catch (IllegalAccessException e) {
                        ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
                    }

                }
            }
        }

        System.err.println("Can't convert " + string);

        return null;
    }

    /**
     * Counterpart to fromString: a Class is written as its name so that Class.forName can read it
     * back. The argument must not be null.
     */
    public static String toString(Object o) {
        if (o instanceof Class) {
            return ((Class) o).getName();
        } else {
            return o.toString();
        }
    }

    /**
     * Liefert die Wrapper-Klasse zu einem primitiven Typ, sonst null.
     */
    public static Class getWrapperClass(Class primitive) {

        if (primitive == int.class) {
            return Integer.class;
        }

        if (primitive == short.class) {
            return Short.class;
        }

        if (primitive == boolean.class) {
            return Boolean.class;
        }

        if (primitive == byte.class) {
            return Byte.class;
        }

        if (primitive == long.class) {
            return Long.class;
        }

        if (primitive == double.class) {
            return Double.class;
        }

        if (primitive == float.class) {
            return Float.class;
        }

        if (primitive == char.class) {
            return Character.class;
        }
        return null;
    }

    /**
     * Catalog key of the array that holds one application record per addApplicationInfo call.
     */
    public static final ArtComPDFName applicationInfo = new ArtComPDFName("APInfo");

    /**
     * Entry keys inside each record: the bean dictionary, the class name, the time stamp, the
     * package version and the list of input files.
     */
    private static final PDFName KEY_Bean = new PDFName("Bean");

    private static final PDFName KEY_Date = new PDFName("Date");

    private static final PDFName KEY_Class = new PDFName("Class");

    private static final PDFName KEY_Release = new PDFName("Release");

    private static final PDFName KEY_Files = new PDFName("Files");

    /**
     * The existing array, or a new PDFArray supplied as the fallback, gets the record appended and
     * is put back under the key. A newly created array is stored in the catalog the same way. The
     * elements of files must be Strings because of the cast.
     */
    private static void addApplicationInfo(PDF target, String className,
            Object application, Vector files) throws PDFException {
        PDFCatalog catalog = target.getCatalog();
        PDFArray appInfoArray = TypeCheck.asPDFArray(catalog.get(applicationInfo),
                new PDFArray());

        PDFDictionary beanDict = null;

        try {
            // Introspection stops at Object, so the "class" property is not stored in the bean
            // dictionary.
            beanDict = createDictFromBean(application, java.lang.Object.class);
        } catch (Exception ite) {
            ErrorManager.showError("Update of application Info failed", ErrorManager.FATAL_EXIT, ite);
        }

        PDFDictionary appInfo = new PDFDictionary();
        appInfo.put(KEY_Bean, beanDict);
        appInfo.put(KEY_Class, new PDFString(className));
        appInfo.put(KEY_Date, new PDFString(ArtCom.getISODate()));
        appInfo.put(KEY_Release, new PDFString(ArtCom.getPackageVersion()));

        if (files != null) {
            PDFArray array = new PDFArray();

            Enumeration enumeration = files.elements();
            while (enumeration.hasMoreElements()) {
                String fileName = (String) enumeration.nextElement();
                array.put(new PDFString(fileName));
            }
            appInfo.put(KEY_Files, array);
        }

        appInfoArray.add(appInfo);

        catalog.put(applicationInfo, appInfoArray);

    }

    /**
     * Stores the record under the runtime class name, so getApplicationInfo can later instantiate
     * that class. A null files adds no Files entry.
     */
    public static void addApplicationInfo(PDF target, Object application, Vector files)
            throws PDFException {
        addApplicationInfo(target, application.getClass().getName(), application, files);
    }

    public static void addApplicationInfo(PDF target, Object application)
            throws PDFException {
        addApplicationInfo(target, application, (Vector) null);
    }

    /**
     * A non-null input file is wrapped in a one-element list; null leaves the record without a
     * Files entry.
     */
    public static void addApplicationInfo(PDF target, Object application,
            String inputFile) throws PDFException {
        Vector files = null;
        if (inputFile != null) {
            files = new Vector(1);
            files.add(inputFile);
        }
        addApplicationInfo(target, application, files);
    }

    /**
     * Bean with the single read-only property "commandline", so createDictFromBean stores it as a
     * string and initBeanFromDict skips it. Each argument is wrapped in double quotes and
     * separated by one space: {"-v", "a b"} becomes "-v" "a b" with the quotes. An empty array
     * gives an empty string.
     */
    private static class CommandlineContainer {
        String commandline;

        public CommandlineContainer(String[] args) {

            ACStringBuilder commandline = new ACStringBuilder();
            for (int i = 0; i < args.length; i++) {
                commandline.append('"');
                commandline.append(args[i]);
                commandline.append('"');
                if (i < args.length - 1) {
                    commandline.append(' ');
                }
            }
            this.commandline = commandline.toString();
        }

        public String getCommandline() {
            return commandline;
        }
    }

    /**
     * The record is stored under the given className, not the container's own class. A later
     * getApplicationInfo for that class therefore tries to fill an instance of it from the
     * commandline entry.
     */
    public static void addApplicationInfo(PDF target, String className, String[] args,
            String inputFile) throws PDFException {
        CommandlineContainer commandline = new CommandlineContainer(args);

        Vector files = null;
        if (inputFile != null) {
            files = new Vector(1);
            files.add(inputFile);
        }
        addApplicationInfo(target, className, commandline, files);
    }

    /**
     * Returns a new bean built from the first record whose Class entry equals the class name,
     * created through its no-argument constructor and filled from the Bean dictionary. Returns
     * null when no record matches or the catalog has no array. Reflection failures are reported
     * through ErrorManager with FATAL_EXIT.
     */
    public static Object getApplicationInfo(PDF source, Class applicationClass)
            throws PDFException {
        PDFString toMatch = new PDFString(applicationClass.getName());
        PDFCatalog catalog = source.getCatalog();
        PDFArray appInfoArray = TypeCheck.asPDFArray(catalog.get(applicationInfo),
                new PDFArray());

        for (int i = 0; i < appInfoArray.size(); i++) {
            PDFDictionary appInfo = TypeCheck.asPDFDictionary(appInfoArray.get(i));
            PDFString className = TypeCheck.asPDFString(appInfo.get(KEY_Class));
            if (className.equals(toMatch)) {
                try {
                    Class beanClass = Class.forName(toMatch.getString());
                    Object bean = beanClass.newInstance();
                    initBeanFromDict(bean,
                            TypeCheck.asPDFDictionary(appInfo.get(KEY_Bean)),
                            java.lang.Object.class);
                    return bean;
                } catch (ClassNotFoundException e) {
                    ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
                } catch (InstantiationException e) {
                    ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
                } catch (IllegalAccessException e) {
                    ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
                } catch (IntrospectionException e) {
                    ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
                } catch (InvocationTargetException e) {
                    ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
                }
            }
        }
        return null;

    }

    /**
     * Kopiert ApplicationInfo sowie Creator und CreationDate des InfoDictionary aus source nach dest.
     */
    public static void copyApplicationInfo(PDF source, PDF dest) throws PDFException {

        // Application Info (APInfo)
        PDFObject appInfoArray = source.getCatalog().get(applicationInfo);
        // When the source has no such entry, dest keeps whatever it already had.
        if (appInfoArray != null) {
            dest.getCatalog().put(applicationInfo, appInfoArray);
        }

        // Info Dictionary
        PDFInfoDictionary infoSource = source.getInfoDictionary();
        PDFInfoDictionary infoDest = dest.getInfoDictionary();

        // Creator and CreationDate are copied only when both documents have an info dictionary and
        // the source value is present; other fields of dest are left as they are.
        if (infoSource != null && infoDest != null) {
            PDFString creator = infoSource.getCreator();
            if (creator != null) {
                infoDest.setCreator(creator);
            }

            PDFString creationDate = infoSource.getCreationDate();
            if (creationDate != null) {
                infoDest.setCreationDate(creationDate);
            }
        }
    }

    /*
     * outputIntents aus dem Katalog von source in den Katalog von dest kopieren
     */
    public static void copyOutputIntent(PDF source, PDF dest) throws PDFException {

        PDFCatalog sCatalog = source.getCatalog();
        PDFCatalog dCatalog = dest.getCatalog();

        // The output intents of dest are replaced only when the source has some; otherwise dest
        // keeps its own.
        if (sCatalog != null && dCatalog != null) {
            PDFArray outputIntents = sCatalog.getOutputIntents();
            if (outputIntents != null) {
                dCatalog.setOutputIntents(outputIntents);
            }
        }
    }
}
