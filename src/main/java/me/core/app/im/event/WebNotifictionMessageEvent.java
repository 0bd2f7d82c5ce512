/*
 * Mutable holder for a WebNotificationMessage; the field starts null, setWebNotificationMessage
 * replaces it, and getWebNotificationMessage returns the current reference.
 */
package me.core.app.im.event;

import app.elrivo.WebNotificationMessage;

public class WebNotifictionMessageEvent {
    private WebNotificationMessage webNotificationmessage;

    public WebNotificationMessage getWebNotificationMessage() {
        return webNotificationmessage;
    }

    public void setWebNotificationMessage(WebNotificationMessage webNotificationMessage) {
        this.webNotificationmessage = webNotificationMessage;
    }
}
