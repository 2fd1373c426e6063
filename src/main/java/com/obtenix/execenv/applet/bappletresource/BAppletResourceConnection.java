/*
 * Serves URLs whose path holds a base and a member separated by "/+/", fetching the resource that
 * AppletResourceLoader holds under a URL built from those two parts. The constructor parses the
 * path once. connect does the lookup, and getContent and getInputStream call it first when the
 * connection is not yet marked connected.
 */
package com.obtenix.execenv.applet.bappletresource;

import com.obtenix.execenv.applet.AppletResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import sun.net.www.URLConnection;

public class BAppletResourceConnection extends URLConnection {
    private String base;
    private String member;
    private URL cachedURL;
    private Object resource;
    private static boolean debug = false;

    protected BAppletResourceConnection(URL url) throws MalformedURLException, IOException {
        super(url);
        debug("AppletResourceConnection(" + url + ")");
        String path = url.getFile();
        if (path.startsWith("/"))
            path = path.substring(1);
        // the URL file is "<base>/+/<member>"; the resource is looked up as base + member
        base = path.substring(0, path.indexOf("/+/"));
        member = path.substring(path.indexOf("/+/") + 3);
        // The separator is dropped rather than replaced, so base "file:/d" and member "x.gif" give
        // "file:/dx.gif". A base with no known protocol makes new URL throw MalformedURLException.
        cachedURL = new URL(base + member);
        debug(" base: " + base);
        debug(" member: " + member);
        debug(" cachedURL: " + cachedURL);
    }

    public void connect() throws IOException {
        debug("Looking for " + cachedURL + " in AppletResourceLoader");
        Object obj = AppletResourceLoader.getLocalResource(cachedURL);
        if (obj == null) {
            debug("Invalid resource name");
            resource = null;
        } else {
            debug("Found resource");
            resource = obj;
        }
    }

    public Object getContent() throws IOException {
        if (!connected)
            connect();
        return resource;
    }

    public java.io.InputStream getInputStream() throws IOException {
        if (!connected)
            connect();
        // A stored object that is already a stream is returned as is; anything else, including
        // null, falls back to the loader's stream lookup for the same URL.
        if (resource instanceof InputStream)
            return (InputStream) resource;
        return AppletResourceLoader.getLocalResourceStream(cachedURL);
    }

    private void debug(String s) {
        if (debug)
            System.err.println(s);
    }
}
