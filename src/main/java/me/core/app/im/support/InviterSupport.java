/*
 * Records how an invite was sent, whether it earns a bonus and its invite key; all three values
 * are fixed by the constructor.
 */
package me.core.app.im.support;

import com.google.gson.annotations.Expose;

public class InviterSupport extends BaseSupport {

    /**
     * Values for inviteType; the constructor stores any string unchecked, so passing one of these
     * constants is what keeps the value within this set.
     */
    public static final String INVITE_SMS = "sms";
    public static final String INVITE_MESSENGER = "messenger";
    public static final String INVITE_WHATSAPP = "whatsapp";
    public static final String INVITE_WECHAT_FRIEND = "wechatFriend";
    public static final String INVITE_WECHAT_GROUP = "wechatGroup";
    public static final String INVITE_QQ_ZONE = "qqZone";
    public static final String INVITE_MAIL = "mail";
    public static final String INVITE_FACEBOOK = "facebook";

    // 邀请方式
    // sms String
    // messenger String
    // whatsapp String
    // wechatFriend String
    // wechatGroup String
    // qqZone String
    // mail String
    // facebook String
    @Expose
    private String inviteType;

    // 是否获取积分
    @Expose
    private boolean isBonusInvite;

    // 邀请id
    @Expose
    private String invitekey;

    public InviterSupport(String inviteType, boolean isBonusInvite, String invitekey) {
        this.inviteType = inviteType;
        this.isBonusInvite = isBonusInvite;
        this.invitekey = invitekey;
    }

}
