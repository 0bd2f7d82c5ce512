/*
 * Holds an image url with int height and width, which read 0 until set.
 */
package me.core.app.im.appwall.entity;

public class SmaatoImageInfo {
    public int height;
    public int width;
    public String url;
}
