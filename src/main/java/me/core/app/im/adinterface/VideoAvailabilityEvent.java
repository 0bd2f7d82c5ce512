/*
 * Carries one provider type int. The constructor sets it through the setter, and it can still be
 * changed afterwards.
 */
package me.core.app.im.adinterface;

public class VideoAvailabilityEvent {
    private int adProviderType;

    public VideoAvailabilityEvent(int adProviderType) {
        super();
        setAdProviderType(adProviderType);
    }

    public int getAdProviderType() {
        return adProviderType;
    }

    public void setAdProviderType(int adProviderType) {
        this.adProviderType = adProviderType;
    }

}
