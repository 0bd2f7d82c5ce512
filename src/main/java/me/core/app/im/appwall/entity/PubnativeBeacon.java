/*
 * Pairs a url with a type string; both fields are public and mutable.
 */
package me.core.app.im.appwall.entity;

public class PubnativeBeacon {
    public String url;
    public String type;
}
