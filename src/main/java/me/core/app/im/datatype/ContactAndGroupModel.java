package me.core.app.im.datatype;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;

/**
 * A list row holding either a contact or a group; the other field stays null.
 */
public class ContactAndGroupModel {
	public ContactListItemModel contactModel;
	public GroupModel groupModel;
}
