/*
 * Extends the client base data with exchange details: contact fields and a success flag, empty or
 * false until set.
 */
package me.core.app.im.mvp.modules.point.webview.data;

import androidx.annotation.Keep;

@Keep
public class ExChangeData extends ClientToJsBaseData {
    public String convert = "";
    public String name = "";
    public String country = "";
    public String email = "";
    public String phone = "";
    public boolean isSuccess = false;

    @Override
    public String toString() {
        // Lists only the fields declared here; the inherited base data does not appear in the
        // string.
        return "ExChangeData{" +
                "convert='" + convert + '\'' +
                ", name='" + name + '\'' +
                ", country='" + country + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", isSuccess=" + isSuccess +
                '}';
    }
}
