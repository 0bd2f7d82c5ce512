package me.syvovik.app.im.datatype.message;

import me.core.app.im.datatype.message.DtVideoMessage;

/**
 * The video message whose content lives in S3 (s3ThumbnailUrl / s3ContentUrl).
 */
public class DtS3VideoMessage extends DtVideoMessage {
	private boolean continueBy3G;

	/**
	 * Whether the user agreed to download this video over the mobile network.
	 */
	public boolean getBContinueBy3G() { return continueBy3G; }
	public void setBContinueBy3G(boolean flag) { continueBy3G = flag; }
}
