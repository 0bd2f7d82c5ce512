/*
 * Mutable holder for one rate entry: phone type, rate and secondary rate, connect fee, country
 * code, rate level id, rate source and carrier. It has no validation or defaults beyond Java's
 * zero and null, so callers must fill each field they later read.
 */
package me.core.app.im.call;

public class RateInfo {
    public int phoneType;
    public float rate;
    public float connectFee;
    public int countryCode;
    public float rateS;
    public int rateLevelId;
    public String rateSource;
    public String carrier;

    public String getCarrier() {
        return carrier;
    }

    public float getConnectFee() {
        return connectFee;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getRateSource() {
        return rateSource;
    }

    public int getPhoneType() {

        return phoneType;
    }

    public float getRate() {

        return rate;
    }

    public int getRateLevelId() {

        return rateLevelId;
    }

    public float getRateS() {

        return rateS;
    }

    public void setCarrier(String carrier) {

        this.carrier = carrier;
    }

    public void setConnectFee(float connectFee) {

        this.connectFee = connectFee;
    }

    public void setCountryCode(int countryCode) {

        this.countryCode = countryCode;
    }

    public void setRateSource(String rateSource) {
        this.rateSource = rateSource;
    }

    public void setPhoneType(int phoneType) {

        this.phoneType = phoneType;
    }

    public void setRate(float rate) {

        this.rate = rate;
    }

    public void setRateLevelId(int rateLevelId) {

        this.rateLevelId = rateLevelId;
    }

    public void setRateS(float rateS) {

        this.rateS = rateS;
    }

    /**
     * Builds a log line with every field except rateSource. rateS is labelled rate_s and
     * rateLevelId ratelevelid, and a missing carrier prints as null.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(" phoneType = ").append(phoneType).append(" carrier = ")
                .append(carrier).append(" rate = ").append(rate).
                append(" connectFee = ").append(connectFee).
                append(" countryCode = ").append(countryCode).
                append(" rate_s =").append(rateS).
                append(" ratelevelid =").append(rateLevelId);

        return  sb.toString();
    }
}
