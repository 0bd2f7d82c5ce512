/*
 * Holds the outcome of a daily check-in for serialization: a credit count, the level and last
 * level, a rule flag, a duplicate flag and two nested beans. The constructor fills every field
 * except the seven-day bonus, which stays null until setCheckin7DaysBonusInfoBean is called, so
 * that call must follow construction when a bonus exists. The nested beans are plain string
 * holders filled through their setters and do not extend BaseSupport.
 */
package me.core.app.im.support;

import com.google.gson.annotations.Expose;

public class CheckinSupport extends BaseSupport {

    @Expose
    private int ndailyCheckinCredits;
    @Expose
    private boolean isNewCheckInRuleEnable;
    @Expose
    private int level;
    @Expose
    private WindowInfoBean windowInfo;
    @Expose
    private Checkin7DaysBonusInfoBean checkin7DaysBonusInfoBean;
    @Expose
    private int lastLevel;
    @Expose
    private boolean isDuplicated;

    /**
     * windowInfo is kept by reference, so later changes made through the bean's setters still show
     * up when this object is serialized.
     */
    public CheckinSupport(int ndailyCheckinCredits, boolean isNewCheckInRuleEnable, int level, WindowInfoBean windowInfo, int lastLevel, boolean isDuplicated) {
        this.ndailyCheckinCredits = ndailyCheckinCredits;
        this.isNewCheckInRuleEnable = isNewCheckInRuleEnable;
        this.level = level;
        this.windowInfo = windowInfo;
        this.lastLevel = lastLevel;
        this.isDuplicated = isDuplicated;
    }

    public void setCheckin7DaysBonusInfoBean(Checkin7DaysBonusInfoBean checkin7DaysBonusInfoBean) {
        this.checkin7DaysBonusInfoBean = checkin7DaysBonusInfoBean;
    }

    /**
     * Every field is a String, so dates, counts and the last-check-in flag stay in whatever text
     * form the caller formats; nothing is parsed or checked.
     */
    public static class WindowInfoBean {

        @Expose
        private String checkInTimes;
        @Expose
        private String earnCredits;
        @Expose
        private String endDate;
        @Expose
        private String isLastCheckIn;
        @Expose
        private String purchaseCredits;
        @Expose
        private String startDate;

        public void setCheckInTimes(String checkInTimes) {
            this.checkInTimes = checkInTimes;
        }

        public void setEarnCredits(String earnCredits) {
            this.earnCredits = earnCredits;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setIsLastCheckIn(String isLastCheckIn) {
            this.isLastCheckIn = isLastCheckIn;
        }

        public void setPurchaseCredits(String purchaseCredits) {
            this.purchaseCredits = purchaseCredits;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }
    }

    /**
     * Two free-form strings, attached to the outer object only through
     * setCheckin7DaysBonusInfoBean.
     */
    public static class Checkin7DaysBonusInfoBean {

        @Expose
        private String quantity;
        @Expose
        private String type;

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
