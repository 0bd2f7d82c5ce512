/*
 * Settings for app-open ads: an on/off switch, a minimum countdown, a request timeout, a daily
 * cap, the gap between shows, a post-registration delay for US users, and global and per-country
 * show percentages. toString prints every field, including the country list through each
 * CountryGrayScale's own toString.
 */
package me.core.app.im.entity;

import java.util.List;

public class AppOpenAdConfig {

    /**
     * 开关
     */
    public int enable = 0;
    /**
     * 广告展示时，顶部倒计时结束按钮展示时长的最小值
     */
    public int countDownSeconds = 5;
    /**
     * 广告请求超时时间，单位：秒
     */
    public int splashTimeoutSeconds = 3;
    /**
     * 每天可以展示的App Open广告次数
     */
    public int showTimesPerDay = 2;
    /**
     * 每次展示App Open广告之后，中间间隔的时间，单位：分钟
     */
    public int minutesBetweenExpression = 60;
    /**
     * 美国用户注册后延迟展示App Open广告的天数
     */
    public int usUserDelayDaysAfterRegister = 1;

    /**
     * 全部用户广告展示比例（%）
     */
    public int ratio = 0;

    /**
     * 按国家的广告展示比例（%）
     */
    public List<CountryGrayScale> countryRatios;

    @Override
    public String toString() {
        return "AppOpenAdConfig{" +
                "enable=" + enable +
                ", countDownSeconds=" + countDownSeconds +
                ", splashTimeoutSeconds=" + splashTimeoutSeconds +
                ", showTimesPerDay=" + showTimesPerDay +
                ", minutesBetweenExpression=" + minutesBetweenExpression +
                ", usUserDelayDaysAfterRegister=" + usUserDelayDaysAfterRegister +
                ", ratio=" + ratio +
                ", countryRatios=" + countryRatios +
                '}';
    }

    /**
     * Pairs one country with its show percentage.
     */
    public static class CountryGrayScale {
        /**
         * 国家
         */
        public String country;
        /**
         * 比例
         */
        public int ratio;

        @Override
        public String toString() {
            return "CountryGrayScale{" +
                    "country='" + country + '\'' +
                    ", ratio=" + ratio +
                    '}';
        }
    }
}
