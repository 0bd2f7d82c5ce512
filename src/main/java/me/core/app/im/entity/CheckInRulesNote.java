package me.core.app.im.entity;

/**
 * Check-in rules note from the app config: how many days it shows and whether the "more" tip is
 * open (BOOL value).
 */
public class CheckInRulesNote {
    public int showDays;
    public MoreTipConfig moreTipConfig;

    public int getShowDays() { return showDays; }

    public MoreTipConfig getMoreTipConfig() { return moreTipConfig; }

    public static class MoreTipConfig {
        public int open;

        public int getOpen() { return open; }
    }
}
