/*
 * Uploader for sharing messages whose thumbnail step only logs and reports success without
 * uploading anything.
 */
package message;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class DtSharingThumbnailUploader extends DtMessageContentUploader {

	public DtSharingThumbnailUploader(DtSharingContentMessage message) {
		super(message);
	}

	@Override
	public boolean uploadThumbnail() {
		TZLog.d("DtMessageContactUploader", "upload thumbnail");
		return true;
	}
	
}
