/*
 * Snapshot of client details taken at construction, for sending from the client to the page
 * script: the system client-info string parsed into a map, and the current web view width and
 * height from the shared action wrapper.
 */
package me.core.app.im.mvp.modules.webactivity.eventdt.data.client;

import androidx.annotation.Keep;

import java.util.Map;

import me.core.app.im.mvp.modules.ad.test.utils.GsonHelper;
import me.core.app.im.util.DTSystemContext;
import me.dt.fasthybrid.data.client.ClientToJSBaseData;

import app.hybrid.PerformActionWrapper;

@Keep
public class DTClientInfo extends ClientToJSBaseData {

    private Map clientInfo;

    public double webViewWidth;
    public double webViewHeight;

    public DTClientInfo() {
        // Parsed once into an untyped Map when the object is built, so later changes to the client
        // info are not reflected.
        clientInfo = GsonHelper.fromJson2(DTSystemContext.getClientInfo(), Map.class);
        webViewWidth = PerformActionWrapper.getInstance().getWidth();
        webViewHeight = PerformActionWrapper.getInstance().getHeight();
    }
}
