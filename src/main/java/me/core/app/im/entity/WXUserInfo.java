package me.core.app.im.entity;

/**
 * The WeChat user signed in on this device.
 */
public class WXUserInfo {
    public String openid;

    public String getOpenid() { return openid; }
}
