/*
 * Carries one int type, expected to be one of the two constants below.
 */
package me.core.app.im.event;

public class VpnTimerEvent {
    public static final int TYPE_CLOSE_VPN = 0;
    public static final int TYPE_SHOW_STAY_IN_CREDITS_DIALOG = 1;

    public int type;

    public VpnTimerEvent(int type) {
        super();
        this.type = type;
    }

}
