package app.sms;

import me.core.app.im.datatype.message.DTSmsMmsMessage;

/** Uploads a message that has content and a page but no thumbnail (type 336). */
public class SmsMapContentUploader extends SmsContentUploader {

    public SmsMapContentUploader(DTSmsMmsMessage message) {
        super(message);
    }

    @Override
    public boolean uploadThumbnail() {
        return true;
    }
}
