/*
 * Plain public-field holder for app details; store_rating is a float and the rest are strings.
 */
package me.core.app.im.appwall.entity;

public class PubnativeAppDetails {
    public String size;
    public String version;
    public float store_rating;
    public String category;
    public String store_id;
    public String name;
}
