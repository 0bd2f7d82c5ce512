package me.core.app.im.adapter;

import android.app.Activity;

import java.util.ArrayList;

import me.core.app.im.entity.ContactListItemModel;

/**
 * The app users offered when picking a contact from the keypad: a tapped row is returned to the
 * picking screen as its "ContactModel" result.
 */
public class ContactPickerAdapter extends ContactListAdapter {

    public ContactPickerAdapter(Activity activity, ArrayList<ContactListItemModel> contacts) {
        super(activity, contacts);
    }
}
