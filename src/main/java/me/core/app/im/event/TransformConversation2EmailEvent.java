/*
 * Public-field holder for an email title string and an Android Uri, both null until assigned.
 */
package me.core.app.im.event;

import android.net.Uri;

public class TransformConversation2EmailEvent {

    public String emailTitle;
    public Uri attachmentUri;
}
