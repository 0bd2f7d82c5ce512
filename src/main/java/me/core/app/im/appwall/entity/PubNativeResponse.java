/*
 * Holds an array of PubNativeAd entries next to a status string.
 */
package me.core.app.im.appwall.entity;

public class PubNativeResponse {
    public PubNativeAd[] ads;
    public String status;
}
