/*
 * Pairs a page URL and title in a kept data object whose fields start as empty strings rather than
 * null.
 */
package me.core.app.im.mvp.modules.webactivity.creditsassistance.data;

import androidx.annotation.Keep;

@Keep
public class H5ArgData {
    /** URL */
    public String url = "";
    /** 标题 */
    public String title = "";

    @Override
    public String toString() {
        return "H5ArgData{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
