package me.core.app.im.entity;

/**
 * WeChat access token answer: result (1 = ok) and the account's open id.
 */
public class WXAccessTokenInfo {
    public int result;
    public String openid;

    public int getResult() { return result; }

    public String getOpenid() { return openid; }
}
