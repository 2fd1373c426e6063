/*
 * Describes one class as a slice of a shared byte buffer, given by start and len, along with its
 * name and identities.
 */
package com.obtenix.execenv.applet;

import java.security.Identity;

class AppletClassEntry {
    byte[] classBuf;
    int	start;
    int	len;
    String	name;
    Identity[]	ids;
    AppletClassEntry(byte[] classBuf, int start, int len, String name, Identity[] ids) {
	this.classBuf = classBuf;
	this.start = start;
	this.len = len;
	this.name = name;
	this.ids = ids;
    }
	
    public int hashCode(){
        // Hashing and toString use only the name.
        return name.hashCode();
    }
	
    public String toString(){
        return new StringBuffer("className=").append(name).toString();
    }
}
