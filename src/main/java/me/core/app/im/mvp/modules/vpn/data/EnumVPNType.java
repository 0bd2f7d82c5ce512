/*
 * Two VPN kinds, each carrying a fixed integer code that getType returns.
 */
package me.core.app.im.mvp.modules.vpn.data;

public enum EnumVPNType {
    DING_VPN(1),
    UAE_CALL(2)
    ;

    public int type;
    private EnumVPNType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
