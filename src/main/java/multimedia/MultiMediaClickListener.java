package multimedia;

/** Taps on the items of the chat's add-media panel. */
public interface MultiMediaClickListener {
    void onAlbumClick();

    void onCameraClick();

    void onLocationClick();

    void onContactClick();

    void onSendMoneyClick();

    void onGroupCallClick();
}
