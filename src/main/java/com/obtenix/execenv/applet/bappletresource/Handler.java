/*
 * Stream handler that answers every openConnection call with a new BAppletResourceConnection built
 * from the URL.
 */
package com.obtenix.execenv.applet.bappletresource;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    public Handler() {
    }

    public URLConnection openConnection(URL u) throws java.io.IOException {
        return new BAppletResourceConnection(u);
    }
}
