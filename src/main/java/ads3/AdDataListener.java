package ads3;

/** Impressions and clicks of a shown native ad, with its ad type. */
public interface AdDataListener {
    void onImpression(int adType, NativeAdData adData);

    void onClick(int adType, NativeAdData adData);
}
