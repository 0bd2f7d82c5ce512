package me.core.app.im.entity;

import java.util.List;

/**
 * Lottery settings from the app config.
 */
public class LotteryConfig {
    public String prizeCommonUrl;
    public List<String> ccRecipients;
    public RemindConfigBean remindConfigAfterPrize;
    public RemindConfigBean remindConfigAfterBuySuccess;

    public String getPrizeCommonUrl() { return prizeCommonUrl; }

    public List<String> getCcRecipients() { return ccRecipients; }

    public RemindConfigBean getRemindConfigAfterPrize() { return remindConfigAfterPrize; }

    public RemindConfigBean getRemindConfigAfterBuySuccess() { return remindConfigAfterBuySuccess; }

    /** How many times to remind: for US, for CN, and for any other country. */
    public static class RemindConfigBean {
        public int US;
        public int CN;
        public int defaultValue;

        public int getUS() { return US; }

        public int getCN() { return CN; }

        public int getDefaultValue() { return defaultValue; }
    }
}
