/*
 * Holds activity settings: a launch-ad switch with a list of dated, country-filtered launch-ad
 * entries, an optional message guide banner, and the full-screen ad rules used when switching
 * tabs, split into US and non-US users.
 */
package me.core.app.im.entity;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ActiveConfig {
    public int launchAdEnable = 0;
    /**
     * Starts as an empty list, so it stays safe to iterate unless it is replaced with null.
     */
    public List<LaunchAdConfig> launchAd = new ArrayList<>();

    @Nullable
    public MessageGuideBanner messageGuideBanner;

    @Nullable
    public FullScreenAdWhenSwitchTab fullScreenAdWhenSwitchTab;

    public static class LaunchAdConfig{
        public long beginTime;
        public long endTime;
        public String minimumVersion;
        public String padImageUrl;
        public String contentSize;
        public String normalImageUrl;
        public String largeImageUrl;
        public String openUrl;
        public int showTimesADay;
        public List<String> whiteCountryList;
        /**
         * Both country lists have no default and may be null.
         */
        public List<String> blackCountryList;
    }

    public static class MessageGuideBanner{

        public boolean open;
        public String title;
        public String desc;
        public String iconUrl;
        public String url;
    }

    public static class FullScreenAdWhenSwitchTab{

        public static class DisplayConfig{

            public int times;
            public int interval;
        }

        /**
         * Either audience config may be null, since neither has a default.
         */
        public DisplayConfig usUser;

        public DisplayConfig nonUsUser;
    }
}
