package me.core.app.im.datatype;

import java.io.Serializable;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;

/**
 * One row of the app wall recipient pickers. contactType: 0 group, 1 app user, 2 phone contact.
 */
public class AppWallContactsModel implements Serializable {
	public int contactType;
	public ContactListItemModel contactListItemModel;
	public GroupModel groupModel;
	public String phoneNumber;
	public boolean bSelected;
}
