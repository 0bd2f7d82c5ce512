/*
 * Shared-content message for video. It holds the size, the length, a content Uri and a Bitmap clip
 * image in memory, and it overrides the parent's Uri getter and setter.
 */
package me.core.app.im.datatype.message;

import android.graphics.Bitmap;
import android.net.Uri;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

public class DtVideoMessage extends DtSharingContentMessage {
    private long videoSize;
    private int videoTime;
    private Uri videoUri;
    /**
     * A live Bitmap; nothing here converts it to or from JSON.
     */
    private Bitmap sClipImage ;
    public long getVideoSize() {
        return videoSize;
    }

    public int getVideoTime() {
        return videoTime;
    }
    
    /**
     * Overrides the parent's accessor and returns this class's own field.
     */
    @Override
    public Uri getVideoUri() {
        return videoUri;
    }

    public Bitmap getsClipImage() {
        return sClipImage;


    }
    public void setVideoSize(long sizeInkByte) {
        videoSize = sizeInkByte;
    }
    
    public void setVideoTime(int time) {
        videoTime = time;
    }
    
    @Override
    public void setVideoUri(Uri uri) {
        videoUri = uri;
    }

    public void setsClipImage(Bitmap sClipImage) {
        this.sClipImage = sClipImage;
    }

}
