/*
 * Reports to the page whether an ad is available, read once at construction as 1 when available
 * and 0 otherwise.
 */
package me.core.app.im.mvp.modules.webactivity.eventdt.data.client;

import androidx.annotation.Keep;

import me.core.app.im.ad.AdCenter;
import me.dt.fasthybrid.data.client.ClientToJSBaseData;

@Keep
public class DTConfigAd extends ClientToJSBaseData {

    private int hasAdCache = 0;

    public DTConfigAd() {
        hasAdCache = AdCenter.getInstance().isAdAvailable() ? 1 : 0;
    }

}
