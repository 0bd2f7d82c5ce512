package me.core.app.im.manager;

import java.util.ArrayList;

import app.callhistory.db.ContactDbManager;
import me.core.app.im.entity.ContactListItemModel;
import me.syvovik.app.im.log.TZLog;

public class ContactListItemFinder {
	
	/**
	 * Returns a copy of the system contact with the given id from the
	 * current contact list.
	 * 
	 * @return null if can't get such contact item.
	 */
	public static ContactListItemModel getSystemContactListItemModel(long contactId, String phoneNumber) {
		// clone() gives a shallow list copy, so the matched model is copied separately below
		// before its ids are changed.
		ArrayList<ContactListItemModel> systemContactsCopy = (ArrayList<ContactListItemModel>) ContactDataManager
				.getInstance().copyContacts().clone();
		if (systemContactsCopy == null || systemContactsCopy.size() == 0) {
			return null;
		}
		ContactListItemModel targetContactListItem = null;
		for (ContactListItemModel contactModel : systemContactsCopy) {
			if (contactModel == null || contactModel.getContactId() != contactId) {
				continue;
			}
			targetContactListItem = (ContactListItemModel) contactModel.copy();
			
			/* Keep the user ids only when the phone number belongs to a
			 * registered user.
			 */
			TZLog.d("LayoutKeyapd"," contactModel userId="+contactModel.getUserId());
			// The lookup uses the phoneNumber argument, not the contact's own numbers. A result of
			// 0 or less clears both ids on the copy.
			long userID = ContactDbManager.getUserIdByPhoneNumber(phoneNumber);
			if(userID>0){
				TZLog.d("LayoutKeypad","The contactId is talkwise");
			}
			else{
				targetContactListItem.setUserId(0);
				targetContactListItem.setElraniaId(0);
			}
			
			TZLog.d("LayoutKeypad","getSystemContactListItemModel old userId="+contactModel.getUserId());
			// Only the first contact with a matching id is returned.
			return targetContactListItem;
		}
		
		return null;
	}
	

}
