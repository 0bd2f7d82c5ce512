/*
 * Holds the decoded argument of a page message: a page type code, an id and a user name, each
 * starting as an empty string.
 */
package me.core.app.im.mvp.modules.point.webview.data;

import androidx.annotation.Keep;

@Keep
public class ClientForwardPageType {
    public String clientForwardPageType = "";
    public String id = "";
    public String userName = "";
}
