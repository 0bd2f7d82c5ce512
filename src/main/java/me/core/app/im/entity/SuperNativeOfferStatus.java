package me.core.app.im.entity;

/**
 * Impression, click and install (complete) counts of one native offer ad type, reported as JSON.
 */
public class SuperNativeOfferStatus {
    public int adType;
    public int adPosition;
    public int impression;
    public int click;
    public int complete;

    public void setAdType(int adType) { this.adType = adType; }

    public void setAdPosition(int adPosition) { this.adPosition = adPosition; }

    public int getImpression() { return impression; }

    public void setImpression(int impression) { this.impression = impression; }

    public int getClick() { return click; }

    public void setClick(int click) { this.click = click; }

    public int getComplete() { return complete; }

    public void setComplete(int complete) { this.complete = complete; }
}
