/*
 * Shared-content message for images, adding only a serial version id.
 */
package me.core.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

public class DtImageMessage extends DtSharingContentMessage {
    private static final long serialVersionUID = 1L;
}
