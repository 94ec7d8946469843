/*
 * Answers every URL opened under this protocol with a new ACJavaConnection.
 */
package de.ralvimex.std.net.acjava;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    protected URLConnection openConnection(URL u) throws IOException {
        return new ACJavaConnection(u);
    }
}
