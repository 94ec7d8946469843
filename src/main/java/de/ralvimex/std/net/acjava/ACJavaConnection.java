package de.ralvimex.std.net.acjava;

import de.ralvimex.std.error.ErrorManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * implement a custom URLConnection to execute a java method.
 */
public class ACJavaConnection extends URLConnection {
    
    private String className;

    private Vector args;

    private String methodName;

    private PipedInputStream inputStream;

    public ACJavaConnection(URL url) {
        super(url);
    }

    public void connect() throws IOException {
        if (!"localhost".equals(url.getHost()))
            throw new IOException("only localhost supported for now: " + url);

        // get the classname from the URL path
        className = url.getPath();

        // get the methodName from the URL ref (part after the #)
        methodName = url.getRef();

        // add the parameters in query to the list of arguments
        args = new Vector();
        String query = url.getQuery();
        if (query != null) {
            StringTokenizer st = new StringTokenizer(query, "&");
            while (st.hasMoreTokens()) {
                String nextToken = st.nextToken();
                nextToken = replaceProperties(nextToken);
                args.addElement(nextToken);
            }
        }

        if (className == null)
            throw new IOException("No className specified");
        
        if( methodName == null || methodName.length() == 0 )
            methodName = "main";

        className = className.substring(1);

        try {
            Class theClass = Class.forName(className);
            Method method = theClass.getMethod( methodName, new String[0].getClass() );

            // convert String array
            String[] argv = new String[args.size()];
            for (int i = 0; i < args.size(); i++) {
                argv[i] = (String) args.elementAt(i);
            }

            method.invoke(null, new Object[] { argv });
        } catch (Exception e) {
            ErrorManager.showError("Execution of subprogram failed", ErrorManager.WARNING, e);
            throw new IOException(e.toString());
        }

        // The method writes nothing to the connection: its stream is empty and already ended.
        inputStream = new PipedInputStream();
        new PipedOutputStream(inputStream).close();
    }

    /**
     * replace properties in the form e.g "{java.home}" with the property java.home.
     */
    private String replaceProperties(String nextToken) {
        Enumeration enumeration = System.getProperties().keys();
        while( enumeration.hasMoreElements() ) {
            String property = (String)enumeration.nextElement();
            String placeHolder = "{" + property + "}";  
            int indexOfProperty = nextToken.indexOf( placeHolder );
            if( indexOfProperty != -1 ) {
                nextToken = nextToken.substring(0, indexOfProperty) + 
                    System.getProperty(property) + nextToken.substring( indexOfProperty + placeHolder.length() );
            }
        }
        return nextToken;
    }

    public InputStream getInputStream() throws IOException {
        connect();
        return inputStream;
    }
}
