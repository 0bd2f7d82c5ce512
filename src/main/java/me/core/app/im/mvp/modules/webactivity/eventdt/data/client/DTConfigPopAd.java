/*
 * Holds an ad-cache flag and a popup width and height exactly as the caller passes them, for
 * delivery to the page. Unlike DTConfigAd, it queries nothing itself.
 */
package me.core.app.im.mvp.modules.webactivity.eventdt.data.client;

import androidx.annotation.Keep;

import me.dt.fasthybrid.data.client.ClientToJSBaseData;

@Keep
public class DTConfigPopAd extends ClientToJSBaseData {

    private int hasAdCache;
    private double width;
    private double height;

    public DTConfigPopAd(int hasAdCache, double width, double height) {
        this.hasAdCache = hasAdCache;
        this.width = width;
        this.height = height;
    }
}
