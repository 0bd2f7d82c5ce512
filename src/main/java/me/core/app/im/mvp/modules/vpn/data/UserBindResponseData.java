/*
 * Mutable holder for a user-bind reply whose four fields are all Strings. The constructor fills
 * only zone and isBasic, so result and msg stay null until their setters run. The @Keep annotation
 * keeps the class and its members from being stripped or renamed during code shrinking.
 */
package me.core.app.im.mvp.modules.vpn.data;

import androidx.annotation.Keep;

@Keep
public class UserBindResponseData {
    public String result;
    public String isBasic;
    public String msg;
    public String zone;

    public UserBindResponseData(String zone, String isBasic) {
        this.zone = zone;
        this.isBasic = isBasic;
    }

    public String getIsBasic() {
        return isBasic;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    public String getZone() {
        return zone;
    }

    public void setIsBasic(String isBasic) {
        this.isBasic = isBasic;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
