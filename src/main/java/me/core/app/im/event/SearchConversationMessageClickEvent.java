/*
 * Carries a DTMessage reference in a public field, stored exactly as passed to the constructor
 * without copying.
 */
package me.core.app.im.event;

import me.syvovik.app.im.datatype.message.DTMessage;

public class SearchConversationMessageClickEvent {

    public DTMessage message;

    public SearchConversationMessageClickEvent(DTMessage message) {
        this.message = message;
    }
}
