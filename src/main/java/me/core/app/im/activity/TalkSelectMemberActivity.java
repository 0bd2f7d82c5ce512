package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import app.talk.TalkManager;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.elrania.app.im.core.R;

/**
 * Picks an app friend and starts a walkie-talkie with them; answers RESULT_OK once started.
 */
public class TalkSelectMemberActivity extends DTActivity implements AdapterView.OnItemClickListener {
    private final ArrayList<ContactListItemModel> mFriends = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_select_member);
        ArrayList<String> names = new ArrayList<>();
        for (Object o : ContactDataManager.getInstance().getAllContacts()) {
            ContactListItemModel contact = (ContactListItemModel) o;
            if (contact.getUserId() != 0) {
                mFriends.add(contact);
                names.add(contact.getDisplayName());
            }
        }
        ListView listView = (ListView) findViewById(R.id.talk_select_member_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        findViewById(R.id.talk_select_member_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TalkManager.getInstance().createOneToOneTalk(mFriends.get(position));
        setResult(RESULT_OK);
        finish();
    }
}
