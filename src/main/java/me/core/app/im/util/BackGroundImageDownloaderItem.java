package me.core.app.im.util;

/** A chat background to fetch: the conversation user id and the image URL. */
public class BackGroundImageDownloaderItem {
    private String conUserId;
    private String imageUrl;

    public String getConUserId() {
        return conUserId;
    }

    public void setConUserId(String conUserId) {
        this.conUserId = conUserId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
