/*
 * Mutable holder for a carrier name with a primary and a secondary rate.
 */
package me.core.app.im.call;

public class CarrierRate {
    public float rate;
    public float rateSecondary;
    public String carrier;

    public String getCarrier() {
        return carrier;
    }

    public float getRateSecondary() {
        return rateSecondary;
    }

    public float getRate() {
        return rate;
    }

    public void setCarrier(String carrier) {

        this.carrier = carrier;
    }

    public void setRateSecondary(float rateSecondary) {
        this.rateSecondary = rateSecondary;
    }

    public void setRate(float rate) {

        this.rate = rate;
    }

    /**
     * The text shows only rate and carrier; rateSecondary is left out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("rate = ").append(rate).append(" carrier = ").append(carrier);
        return sb.toString();
    }
}
