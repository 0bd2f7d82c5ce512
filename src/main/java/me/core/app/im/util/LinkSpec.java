/*
 * Holds a URL with start and end offsets, in package-private fields.
 */
package me.core.app.im.util;

class LinkSpec {
    String url;
    int start;
    int end;
    
    public LinkSpec() {
    }

}
