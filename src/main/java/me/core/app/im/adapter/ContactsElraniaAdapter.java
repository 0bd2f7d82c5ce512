package me.core.app.im.adapter;

import android.app.Activity;

import java.util.ArrayList;

import me.core.app.im.entity.ContactListItemModel;

/**
 * Search results among the app-user contacts, shown like the all-contacts list (a tap opens the
 * contact's profile).
 */
public class ContactsElraniaAdapter extends ContactAllAdapter {

    public ContactsElraniaAdapter(Activity activity, ArrayList<ContactListItemModel> contacts) {
        super(activity, contacts);
    }

    public void setContactList(ArrayList<ContactListItemModel> contacts) {
        setContacts(contacts);
    }
}
