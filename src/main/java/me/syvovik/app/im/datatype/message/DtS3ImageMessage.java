package me.syvovik.app.im.datatype.message;

import me.core.app.im.datatype.message.DtImageMessage;

/**
 * The image message whose content lives in S3 (s3ThumbnailUrl / s3ContentUrl).
 */
public class DtS3ImageMessage extends DtImageMessage {
}
