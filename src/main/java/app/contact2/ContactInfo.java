/*
 * Plain holder for one contact's name, number and label plus a linked ContactListItemModel, each
 * with an unchecked getter and setter.
 */
package app.contact2;

import me.core.app.im.entity.ContactListItemModel;

public class ContactInfo {
	public ContactListItemModel contactListItem;
	public String name;
	public String number;
	public String label;

	public String getName() {
		return name;
	}

	public ContactListItemModel getContactListItem() {
		return contactListItem;
	}

	public String getLabel() {
		return label;
	}

	public String getNumber() {
		return number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContactListItem(ContactListItemModel contactListItem) {
		this.contactListItem = contactListItem;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNumber(String number) {
		this.number = number;
	}	
}
