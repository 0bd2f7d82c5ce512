/*
 * Invite and share settings: a weekly shared-bonus cap, a check-in share interval in hours,
 * per-platform share flags, per-country share config lists and hashtag lists. All list and object
 * fields start null.
 */
package me.core.app.im.entity;

import java.util.List;

public class AppInviteConfig {

    public int maxBonusSharedWeekly = 4;
    public int checkInSharedIntervalTime = 24;//unit is hour

    public NewInviteUrlConfig newInviteUrlConfig;

    /**
     * Defaults to -1; its meaning is decided by the code that reads it.
     */
    public int directPostToFacebookTimes=-1;

    public List<String> inviteShareTypeList;

    public int facebookShareDisabled=1;

    public int facebookShareInBlack=1;

    public int messengerShareDisabled=1;

    public SharedMulitLanguageConfig sharedMulitLanguageConfig;

    public List<CountryBonusSharedConfigList> countryBonusSharedConfigList;

    public BonusSharedConfig bonusSharedConfig;

    public List<CountryInviteShareConfigList> countryInviteShareConfigList;

    public List<String> hashTag;

    public List<String> twitterHashTag;

    public SocialForwardCountryConfig socialForwardCountryConfig;
}
