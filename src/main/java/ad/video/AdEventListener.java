package ad.video;

/** Events of an ad dialog. */
public interface AdEventListener {
    void onAdEvent();

    /** The dialog was closed; this counts as dismissed. */
    default void onClose() {
        onDismissed();
    }

    default void onDismissed() {
    }
}
