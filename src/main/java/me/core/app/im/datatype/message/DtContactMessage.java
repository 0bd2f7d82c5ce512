/*
 * Shared-content message for contacts, adding nothing to its parent.
 */
package me.core.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

public class DtContactMessage extends DtSharingContentMessage {
}
