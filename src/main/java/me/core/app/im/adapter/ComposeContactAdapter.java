package me.core.app.im.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import me.core.app.im.activity.KeypadSelectContactInfoActivity;
import me.core.app.im.entity.ContactListItemModel;

/**
 * Address-book contacts offered when picking a number: a tapped contact opens its details, where
 * one of its numbers is chosen (the index given by setSelectedIndex travels along); the keyword
 * becomes that screen's title.
 */
public class ComposeContactAdapter extends ContactListAdapter {
    public String keyword;
    public int selectedIndex;

    public ComposeContactAdapter(Activity activity, ArrayList<ContactListItemModel> contacts) {
        super(activity, contacts);
    }

    public void setContactList(ArrayList<ContactListItemModel> contacts) {
        updateContacts(contacts);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final ContactListItemModel item = (ContactListItemModel) getItem(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeypadSelectContactInfoActivity.start(activity, item, keyword, selectedIndex);
            }
        });
        return view;
    }
}
