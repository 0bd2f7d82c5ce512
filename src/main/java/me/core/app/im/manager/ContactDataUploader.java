package me.core.app.im.manager;

import org.json.JSONArray;
import org.json.JSONObject;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.CommonUtil;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Sends the address book (name and number of each contact with a number) once the server config
 * asks for it and the user allowed reading contacts.
 */
public class ContactDataUploader {
	private static final ContactDataUploader INSTANCE = new ContactDataUploader();

	public static ContactDataUploader getInstance() {
		return INSTANCE;
	}

	public void startUpload() {
		if (!CommonUtil.checkContactPermission()) {
			return;
		}
		JSONArray contacts = new JSONArray();
		try {
			for (Object o : ContactDataManager.getInstance().getContactsWithPhone()) {
				ContactListItemModel contact = (ContactListItemModel) o;
				contacts.put(new JSONObject().put("name", contact.getContactNameForUI()).put("number", contact.getContactNum()));
			}
		} catch (Exception e) {
			return;
		}
		TpClient.getInstance().uploadContactData(0, 0, contacts.toString());
	}

	public void onUploadContactDataResponse(DTRestCallBase response) {
		if (response.getErrCode() == 0) {
			ContactManager.setContactUploadCompleted(true);
		}
	}
}
