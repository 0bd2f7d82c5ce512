package message;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

/** Uploads only the thumbnail of a message that has no content file (type 93). */
public class DtMessageThumbnailUploader extends DtMessageContentUploader {

    public DtMessageThumbnailUploader(DtSharingContentMessage message) {
        super(message);
    }

    @Override
    public boolean uploadContent() {
        return true;
    }
}
