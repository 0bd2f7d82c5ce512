package me.core.app.im.entity;

import java.util.List;

/**
 * Links to forward when sharing to Facebook or Twitter, for Chinese (CN) and other (US) users.
 */
public class SocialForwardCountryConfig {
    public CountryConfigBean US;
    public CountryConfigBean CN;

    public CountryConfigBean getUS() { return US; }

    public CountryConfigBean getCN() { return CN; }

    public static class CountryConfigBean {
        public List<String> facebookForwardList;
        public List<String> twitterForwardList;

        public List<String> getFacebookForwardList() { return facebookForwardList; }

        public List<String> getTwitterForwardList() { return twitterForwardList; }
    }
}
