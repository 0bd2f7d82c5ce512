/*
 * Carries campaign settings for the ad-buy and guide flows as plain fields with getters and
 * setters and no logic of its own. The top level holds free trial test mode, a list of guide page
 * entries, whether the free 200 credits option is hidden, package recommend types, pending time, a
 * package discount, annual free trial days and free trial texts. Nested beans split ad-buy
 * settings into US and non-US users and describe each guide entry through per-key title and image
 * strings, gradient color info and string lists.
 */
package me.core.app.im.phonenumberadbuy.registerguide;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class CampaignConfig {
    /**
     * Equals the disablePurchase200Credits value that hides the option; an unset field reads 0, so
     * the option stays shown unless the config sets exactly 1.
     */
    public final static int DISABLE_200_CREDITS = 1;
    /**
     * A day count of 7; annualProductFreeTrialDays does not start from it and reads 0 until its
     * setter runs.
     */
    public final static int DEFAULT_ANNUAL_PRODUCT_FREE_TRIAL_PERIOD = 7;

    public final static int QUARTER = 2;
    public final static int MONTH = 3;


    /**
     * Unset booleans and ints in this class read as false and 0, and unset objects, strings and
     * lists as null, so every object getter here can return null.
     */
    private boolean isFreeTrialTestMode;
    /**
     * 首次试用引导图片数据集合
     */
    private List<GuideInfoConfigBean> guideInfoConfig;
    /**
     * 是否屏蔽掉免费领取的200Credits的选项
     * 1:屏蔽， != 1不屏蔽
     */
    private int disablePurchase200Credits;
    /**
     * Null until setAdBuyConfig runs, so reaching the US or non-US settings takes a null check on
     * this bean first.
     */
    private AdBuyConfigBean adBuyConfig;
    /**
     * Normal users and ad users get separate recommend type ints; both read 0 until set, and this
     * class gives no meaning to their values.
     */
    private int packageRecommendTypeForNormalUser;
    private int packageRecommendTypeForAdUser;
    private int pendingTime;
    private int packageProductDiscount;
    private int annualProductFreeTrialDays;
    private String freeTrialText;
    private String freeTrialDesc;

    public AdBuyConfigBean getAdBuyConfig() {
        return adBuyConfig;
    }

    public int getAnnualProductFreeTrialDays() {
        return annualProductFreeTrialDays;
    }

    public int getDisablePurchase200Credits() {
        return disablePurchase200Credits;
    }

    public String getFreeTrialDesc() {
        return freeTrialDesc;
    }

    public String getFreeTrialText() {
        return freeTrialText;
    }

    /**
     * Returns the stored list itself rather than a copy, so a change made by one caller is seen by
     * every later caller of this getter.
     */
    public List<GuideInfoConfigBean> getGuideInfoConfig() {
        return guideInfoConfig;
    }

    public int getPackageProductDiscount() {
        return packageProductDiscount;
    }

    public int getPackageRecommendTypeForAdUser() {
        return packageRecommendTypeForAdUser;
    }

    public int getPackageRecommendTypeForNormalUser() {
        return packageRecommendTypeForNormalUser;
    }

    public int getPendingTime() {
        return pendingTime;
    }

    public boolean isFreeTrialTestMode() {
        return isFreeTrialTestMode;
    }

    public void setAdBuyConfig(AdBuyConfigBean adBuyConfig) {
        this.adBuyConfig = adBuyConfig;
    }

    public void setAnnualProductFreeTrialDays(int annualProductFreeTrialDays) {
        this.annualProductFreeTrialDays = annualProductFreeTrialDays;
    }

    public void setDisablePurchase200Credits(int disablePurchase200Credits) {
        this.disablePurchase200Credits = disablePurchase200Credits;
    }

    public void setFreeTrialDesc(String freeTrialDesc) {
        this.freeTrialDesc = freeTrialDesc;
    }

    public void setFreeTrialTestMode(boolean freeTrialTestMode) {
        isFreeTrialTestMode = freeTrialTestMode;
    }

    public void setFreeTrialText(String freeTrialText) {
        this.freeTrialText = freeTrialText;
    }

    /**
     * Keeps the caller's list reference as it is, so later edits to that list show through
     * getGuideInfoConfig.
     */
    public void setGuideInfoConfig(List<GuideInfoConfigBean> guideInfoConfig) {
        this.guideInfoConfig = guideInfoConfig;
    }

    public void setPackageProductDiscount(int packageProductDiscount) {
        this.packageProductDiscount = packageProductDiscount;
    }

    public void setPackageRecommendTypeForAdUser(int packageRecommendTypeForAdUser) {
        this.packageRecommendTypeForAdUser = packageRecommendTypeForAdUser;
    }

    public void setPackageRecommendTypeForNormalUser(int packageRecommendTypeForNormalUser) {
        this.packageRecommendTypeForNormalUser = packageRecommendTypeForNormalUser;
    }

    public void setPendingTime(int pendingTime) {
        this.pendingTime = pendingTime;
    }

    @Keep
    public static class AdBuyConfigBean {
        private UserForUSBean userForUS;
        private UserForNotUSBean userForNotUS;

        /**
         * Returns null when no non-US settings were set.
         */
        public UserForNotUSBean getUserForNotUS() {
            return userForNotUS;
        }

        public UserForUSBean getUserForUS() {
            return userForUS;
        }

        public void setUserForNotUS(UserForNotUSBean userForNotUS) {
            this.userForNotUS = userForNotUS;
        }

        public void setUserForUS(UserForUSBean userForUS) {
            this.userForUS = userForUS;
        }

        @Keep
        public static class UserForNotUSBean {
            private int showSeasonProduct;

            public int getShowSeasonProduct() {
                return showSeasonProduct;
            }

            public void setShowSeasonProduct(int showSeasonProduct) {
                this.showSeasonProduct = showSeasonProduct;
            }
        }

        @Keep
        public static class UserForUSBean {
            public static final int SHOW_FOR_NONE = 0;
            public static final int SHOW_FOR_FOR_ALL = 1;
            public static final int SHOW_FOR_FOR_NORMAL = 2;
            private int showWeekPackage;

            private int freeNumberLockForOneYear;
            /**
             * 周套餐折扣
             */
            private int weekPackageDiscount = 20;
            /**
             * This field and weekPackageDiscount above start at 33 and 20 and keep those values
             * until their setters run, unlike the other ints here, which start at 0; setting
             * either to 0 replaces its starting value.
             */
            private int yearProductDiscount = 33;

            public int getFreeNumberLockForOneYear() {
                return freeNumberLockForOneYear;
            }

            public int getShowWeekPackage() {
                return showWeekPackage;
            }

            public int getWeekPackageDiscount() {
                return weekPackageDiscount;
            }

            public int getYearProductDiscount() {
                return yearProductDiscount;
            }

            public void setFreeNumberLockForOneYear(int freeNumberLockForOneYear) {
                this.freeNumberLockForOneYear = freeNumberLockForOneYear;
            }

            public void setShowWeekPackage(int showWeekPackage) {
                this.showWeekPackage = showWeekPackage;
            }

            public void setWeekPackageDiscount(int weekPackageDiscount) {
                this.weekPackageDiscount = weekPackageDiscount;
            }

            public void setYearProductDiscount(int yearProductDiscount) {
                this.yearProductDiscount = yearProductDiscount;
            }
        }
    }

    @Keep
    public static class GuideInfoConfigBean {
        private TitleDictBean titleDict;
        private ImageDictBean imageDict;
        private ColorInfoBean colorInfo;
        private String localImageName;
        private int defaultPlan;
        private List<String> keyword;
        private List<String> country;
        private List<String> osType;
        private List<String> channel;

        public List<String> getChannel() {
            return channel;
        }

        public ColorInfoBean getColorInfo() {
            return colorInfo;
        }

        public List<String> getCountry() {
            return country;
        }

        public int getDefaultPlan() {
            return defaultPlan;
        }

        public ImageDictBean getImageDict() {
            return imageDict;
        }

        public List<String> getKeyword() {
            return keyword;
        }

        public String getLocalImageName() {
            return localImageName;
        }

        public List<String> getOsType() {
            return osType;
        }

        public TitleDictBean getTitleDict() {
            return titleDict;
        }

        public void setChannel(List<String> channel) {
            this.channel = channel;
        }

        public void setColorInfo(ColorInfoBean colorInfo) {
            this.colorInfo = colorInfo;
        }

        public void setCountry(List<String> country) {
            this.country = country;
        }

        public void setDefaultPlan(int defaultPlan) {
            this.defaultPlan = defaultPlan;
        }

        public void setImageDict(ImageDictBean imageDict) {
            this.imageDict = imageDict;
        }

        public void setKeyword(List<String> keyword) {
            this.keyword = keyword;
        }

        public void setLocalImageName(String localImageName) {
            this.localImageName = localImageName;
        }

        public void setOsType(List<String> osType) {
            this.osType = osType;
        }

        public void setTitleDict(TitleDictBean titleDict) {
            this.titleDict = titleDict;
        }

        @Keep
        public static class ColorInfoBean {
            private String startPoint;
            private String endPoint;
            private String orienation;
            private List<String> colorArr;
            /**
             * Elements are Integer objects rather than int, so a single entry in the list may
             * itself be null.
             */
            private List<Integer> locationArr;

            public List<String> getColorArr() {
                return colorArr;
            }

            public String getEndPoint() {
                return endPoint;
            }

            public List<Integer> getLocationArr() {
                return locationArr;
            }

            public String getOrienation() {
                return orienation;
            }

            public String getStartPoint() {
                return startPoint;
            }

            public void setColorArr(List<String> colorArr) {
                this.colorArr = colorArr;
            }

            public void setEndPoint(String endPoint) {
                this.endPoint = endPoint;
            }

            public void setLocationArr(List<Integer> locationArr) {
                this.locationArr = locationArr;
            }

            public void setOrienation(String orienation) {
                this.orienation = orienation;
            }

            public void setStartPoint(String startPoint) {
                this.startPoint = startPoint;
            }
        }

        @Keep
        public static class ImageDictBean {
            private String en;
            private String es;
            private String cn;
            private String tr;
            private String fr;
            private String pt;
            private String cnt;

            public String getCn() {
                return cn;
            }

            public String getCnt() {
                return cnt;
            }

            public String getEn() {
                return en;
            }

            public String getEs() {
                return es;
            }

            public String getFr() {
                return fr;
            }

            public String getPt() {
                return pt;
            }

            public String getTr() {
                return tr;
            }

            public void setCn(String cn) {
                this.cn = cn;
            }

            public void setCnt(String cnt) {
                this.cnt = cnt;
            }

            public void setEn(String en) {
                this.en = en;
            }

            public void setEs(String es) {
                this.es = es;
            }

            public void setFr(String fr) {
                this.fr = fr;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public void setTr(String tr) {
                this.tr = tr;
            }
        }

        @Keep
        public static class TitleDictBean {
            private String en;
            private String es;
            private String cn;
            private String tr;
            private String fr;
            private String pt;
            private String cnt;

            public String getCn() {
                return cn;
            }

            public String getCnt() {
                return cnt;
            }

            public String getEn() {
                return en;
            }

            public String getEs() {
                return es;
            }

            public String getFr() {
                return fr;
            }

            public String getPt() {
                return pt;
            }

            public String getTr() {
                return tr;
            }

            public void setCn(String cn) {
                this.cn = cn;
            }

            public void setCnt(String cnt) {
                this.cnt = cnt;
            }

            public void setEn(String en) {
                this.en = en;
            }

            public void setEs(String es) {
                this.es = es;
            }

            public void setFr(String fr) {
                this.fr = fr;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public void setTr(String tr) {
                this.tr = tr;
            }
        }
    }
}
