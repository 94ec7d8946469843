/*
 * Base for an RPC service that dispatches requests by method name. The constructor indexes the
 * public methods of the runtime class by name. handleRequest then looks up the requested name and
 * invokes that method on this object with the single request parameter.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.server.RPCService;
import de.ralvimex.server.RPCSocket;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public abstract class PDFService implements RPCService {

    // RPC Implementierung

    public abstract Object OpenFile(Object args) throws Exception;
    public abstract Object New(Object args) throws Exception;
    public abstract Object WriteFile(Object args) throws Exception;
    public abstract void Close(Object args);

    public abstract Object Get(Object args) throws Exception;
    public abstract Object Put(Object args) throws Exception;

    public abstract Object GetInfo(Object args) throws Exception;
    public abstract Object GetEncrypt(Object args) throws Exception;

    public abstract Object GetPage(Object args) throws Exception;
    public abstract Object GetPageCount(Object args) throws Exception;

    // Code um bei dem RPC den Index fuer diese Funktionen erzeugen zu koennen

    public PDFService () {

        // getMethods also returns inherited public methods, so names from Object and the
        // superclasses are indexed too; the methods field is already set here because field
        // initialisers run before the constructor body.
        Method[] met = this.getClass().getMethods();

        // Overloads share one key, so only the last one in getMethods order stays.
        for(int i=0; i<met.length; i++)
            methods.put(met[i].getName(),met[i]);
    }

    // Funktionen die geerbt werden muessen

    public void setConnection(RPCSocket socket, 
                              Object connectionInfo) throws Exception {}
    public void close() {};

    // Private Elemente

    private Hashtable methods = new Hashtable();

    // Funktion um den RPC Aufruf zu behandeln

    public Object handleRequest(String name, Object param, boolean block) throws Exception {

        Method method = (Method) methods.get(name);

        if (method == null)
            throw new Exception("Method "+name+" not found");

        try {

            return method.invoke(this, param);
        }

        catch (InvocationTargetException ite) {

            // The exception thrown inside the invoked method is rethrown as itself rather than
            // wrapped.
            throw (Exception) ite.getTargetException();
        }
    }

}
