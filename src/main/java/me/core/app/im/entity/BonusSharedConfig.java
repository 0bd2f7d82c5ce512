package me.core.app.im.entity;

/**
 * Share-for-bonus limits per network, read from the invite config JSON.
 */
public class BonusSharedConfig {
    public TwitterBean twitter;
    public FacebookBean facebook;
    public WechatBean wechat;

    public TwitterBean getTwitter() { return twitter; }

    public FacebookBean getFacebook() { return facebook; }

    public WechatBean getWechat() { return wechat; }

    /** Hours between bonus shares and the most bonuses a week. */
    public static class SharedBean {
        public int sharedIntervalTime;
        public int maximumBonusWeekly;

        public int getSharedIntervalTime() { return sharedIntervalTime; }

        public int getMaximumBonusWeekly() { return maximumBonusWeekly; }
    }

    public static class TwitterBean extends SharedBean {}

    public static class FacebookBean extends SharedBean {}

    public static class WechatBean extends SharedBean {}
}
