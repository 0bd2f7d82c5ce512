/*
 * Mutable holder for one ad with public fields only; beacons is a PubnativeBeacon array and
 * app_details a nested PubnativeAppDetails, and each stays null or zero until assigned.
 */
package me.core.app.im.appwall.entity;

public class PubNativeAd {
    public String type;
    public String revenue_model;
    public int points;
    public String cta_text;
    public String click_url;
    public String cid;
    public PubnativeBeacon[] beacons;
    public String banner_url;
    public String portrait_banner_url;
    public String icon_url;
    public String title;
    public String description;
    public PubnativeAppDetails app_details;
}
