/*
 * Public-field ad holder whose icon and main images are arrays of SmaatoImageInfo.
 */
package me.core.app.im.appwall.entity;

public class SmaatoAd  {
    public String adtitle;
    public String adtext;
    public SmaatoImageInfo[] iconimage;
    public SmaatoImageInfo[] mainimage;
    public String ctatext;
    public String clickurl;
    public String starrating;
}
