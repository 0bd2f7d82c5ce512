package me.syvovik.app.im.datatype.message;

import me.core.app.im.datatype.message.DtLocationMessage;

/**
 * The location message whose snapshot lives in S3 (s3ThumbnailUrl / s3ContentUrl).
 */
public class DtS3LocationMessage extends DtLocationMessage {
}
