package me.core.app.im.entity;

/**
 * Replacement paths for the invite link per share channel; allEnable (BOOL) switches them on.
 */
public class InviteUrlReplaceEntity {
    public int allEnable;
    public String sms;
    public String email;
    public String facebook;
    public String sina;
    public String twitter;
    public String wechatFriend;
    public String wechatGroup;
    public String qq;
    public String whatsApp;
    public String messager;

    public int getAllEnable() { return allEnable; }

    public String getSms() { return sms; }

    public String getEmail() { return email; }

    public String getFacebook() { return facebook; }

    public String getSina() { return sina; }

    public String getTwitter() { return twitter; }

    public String getWechatFriend() { return wechatFriend; }

    public String getWechatGroup() { return wechatGroup; }

    public String getQq() { return qq; }

    public String getWhatsApp() { return whatsApp; }

    public String getMessager() { return messager; }
}
