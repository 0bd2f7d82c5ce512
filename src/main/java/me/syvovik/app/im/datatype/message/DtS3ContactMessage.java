package me.syvovik.app.im.datatype.message;

import me.core.app.im.datatype.message.DtContactMessage;

/**
 * The contact message whose content lives in S3 (s3ThumbnailUrl / s3ContentUrl).
 */
public class DtS3ContactMessage extends DtContactMessage {
}
