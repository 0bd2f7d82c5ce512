package ads3;

/** A loaded native ad of one network (getAd) and its ad type (getPosition). */
public abstract class NativeAdData {
    public final Object ad;
    public final int position;
    public AdDataListener listener;

    public NativeAdData(Object ad, int position) {
        this.ad = ad;
        this.position = position;
    }

    public Object getAd() {
        return ad;
    }

    public int getPosition() {
        return position;
    }

    public void setListener(AdDataListener listener) {
        this.listener = listener;
    }

    public void notifyClicked(int adType) {
        if (listener != null) {
            listener.onClick(adType, this);
        }
    }

    public abstract String getTitle();

    public abstract void release();
}
