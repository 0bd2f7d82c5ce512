/*
 * Carries a credits string and an offer-completion flag, set through setters and read through
 * getters or public fields.
 */
package me.core.app.im.event;

public class VPNOnGetCreditsEvent {

    public String credits;
    public boolean isCompleteOffer;

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public boolean isCompleteOffer() {
        return isCompleteOffer;
    }

    public void setCompleteOffer(boolean isCompleteOffer) {
        this.isCompleteOffer = isCompleteOffer;
    }
}
