package me.core.app.im.entity;

/**
 * Wallet settings from the app config: the point count that triggers the alert, and the chances
 * of the point surprise in chats (normal chats, and phone-number chats by country value and by
 * whether a banner ad shows).
 */
public class WalletConfig {
    public int pointAlertMinCount;
    public ChatPointSurpriseRateConfige chatPointSurpriseRateConfige = new ChatPointSurpriseRateConfige();

    public int getPointAlertMinCount() { return pointAlertMinCount; }

    public ChatPointSurpriseRateConfige getChatPointSurpriseRateConfige() { return chatPointSurpriseRateConfige; }

    public static class ChatPointSurpriseRateConfige {
        public int normalLimitTime;
        public double normalRate;
        public PstnMsg pstnMsg = new PstnMsg();

        public int getNormalLimitTime() { return normalLimitTime; }

        public double getNormalRate() { return normalRate; }

        public PstnMsg getPstnMsg() { return pstnMsg; }
    }

    public static class PstnMsg {
        public CountryRate highValueCountry = new CountryRate();
        public CountryRate lowValueCountry = new CountryRate();

        public CountryRate getHighValueCountry() { return highValueCountry; }

        public CountryRate getLowValueCountry() { return lowValueCountry; }
    }

    public static class CountryRate {
        public int limitTime;
        public Rate ad = new Rate();
        public Rate noAd = new Rate();

        public int getLimitTime() { return limitTime; }

        public Rate getAd() { return ad; }

        public Rate getNoAd() { return noAd; }
    }

    /** The first highRateTime shows use highRate, later ones normalRate. */
    public static class Rate {
        public int highRateTime;
        public double highRate;
        public double normalRate;

        public int getHighRateTime() { return highRateTime; }

        public double getHighRate() { return highRate; }

        public double getNormalRate() { return normalRate; }
    }
}
