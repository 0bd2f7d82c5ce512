/*
 * Holds a GroupModel in a public field, which stays null until a caller assigns it.
 */
package me.core.app.im.event;

import me.core.app.im.entity.GroupModel;

public class StartCreateSMSActivityEvent {
    public GroupModel group;
}
