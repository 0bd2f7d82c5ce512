/*
 * Records a share attempt with its channel, a success flag and a reward error code. The channel is
 * fixed in the constructor and the reward error code can be set later.
 */
package me.core.app.im.support;

import com.google.gson.annotations.Expose;

public class ShareSupport extends BaseSupport{
    /**
     * Values for shareType; the constructor accepts any string, so these keep the channel names
     * consistent.
     */
    public static final String SHARE_FACEBOOK = "facebook";
    public static final String SHARE_TWITTER = "twitter";
    public static final String SHARE_MESSENGER = "messenger";
    public static final String SHARE_WHATSAPP = "whatsapp";
    public static final String SHARE_QQ = "qq";
    public static final String SHARE_WEIBO = "sinaweibo";
    public static final String SHARE_WECHAT = "wechat";

    // shareType String
    // isShareSuccess boolean
    // rewardErrCode   String
    @Expose
    private String shareType;

    // 分享成功
    @Expose
    private boolean isShareSuccess;

    // 奖励错误码
    @Expose
    private String rewardErrCode;

    public ShareSupport(String shareType) {
        this.shareType = shareType;
    }

    public void setRewardErrCode(String rewardErrCode) {
        this.rewardErrCode = rewardErrCode;
    }

}
