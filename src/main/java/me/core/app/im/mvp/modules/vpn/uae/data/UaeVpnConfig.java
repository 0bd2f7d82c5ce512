/*
 * Settings holder with default values for the UAE VPN feature: an enable flag, a disconnect-dialog
 * countdown, and two tip-dialog click counts that default to 2. @Keep keeps these fields through
 * shrinking.
 */
package me.core.app.im.mvp.modules.vpn.uae.data;

import androidx.annotation.Keep;

import me.core.app.im.datatype.BOOL;

@Keep
public class UaeVpnConfig {
    /**
     * Held as an int taken from BOOL rather than as a boolean; it starts as BOOL.TRUE.
     */
    public int uaeVpnEnable = BOOL.TRUE;
    public int uaeVpnDisconnectSeconds = 5; //vpn断开弹框倒计时默认设置为5s
    public int uaeVpnTipDialogClickYesTimes = 2;
    public int uaeVpnTipDialogClickNoTimes = 2;

    public int getUaeVpnDisconnectSeconds() {
        return uaeVpnDisconnectSeconds;
    }

    public int getUaeVpnEnable() {
        return uaeVpnEnable;
    }

    public int getUaeVpnTipDialogClickNoTimes() {
        return uaeVpnTipDialogClickNoTimes;
    }

    public int getUaeVpnTipDialogClickYesTimes() {
        return uaeVpnTipDialogClickYesTimes;
    }
}
