/*
 * Wraps one token info object in its public response field for whoever receives this event.
 */
package me.core.app.im.event;

import me.core.app.im.entity.WXAccessTokenInfo;

public class CheckOpenIdForPasswordEvent {

    public WXAccessTokenInfo response;
}
