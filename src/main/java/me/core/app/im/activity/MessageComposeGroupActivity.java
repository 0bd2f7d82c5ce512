package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import me.core.app.im.entity.GroupModel;
import me.core.app.im.util.ToolsForGroupName;
import me.elrania.app.im.core.R;

/**
 * Names a new group of the "group_type" given, then has its members picked, which creates it.
 * Answers RESULT_OK once the group is created. Text groups (7) and text broadcasts (9) hold phone
 * numbers: they are picked or typed in the phone contacts picker, and the private number that
 * sends to them is chosen next, which creates the group with its type.
 */
public class MessageComposeGroupActivity extends DTActivity implements View.OnClickListener {
    private static final int REQUEST_CREATE = 1;
    /** The phone contacts picker answers under this code. */
    private static final int REQUEST_NUMBERS = 5011;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_compose_group);
        findViewById(R.id.compose_group_back).setOnClickListener(this);
        findViewById(R.id.compose_group_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.compose_group_next) {
            finish();
            return;
        }
        GroupModel groupModel = new GroupModel();
        groupModel.setGroupName(ToolsForGroupName.getName(((EditText) findViewById(R.id.compose_group_name)).getText().toString()));
        groupModel.setGroupType(getIntent().getIntExtra("group_type", 0));
        if (groupModel.getGroupType() == 7 || groupModel.getGroupType() == 9) {
            PhoneContactsPickerActivity.startActivityForAddPhoneContacts(this, groupModel, REQUEST_NUMBERS, true);
            return;
        }
        Intent intent = new Intent(this, ContactAddGroupMembersActivity.class);
        intent.putExtra(ContactAddGroupMembersActivity.TAG_GROUP_MODEL, groupModel);
        intent.putExtra(ContactAddGroupMembersActivity.TAG_TYPE, ContactAddGroupMembersActivity.TYPE.CREATE);
        startActivityForResult(intent, REQUEST_CREATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_NUMBERS && resultCode == RESULT_OK && data != null
                && data.hasExtra(PhoneContactsPickerActivity.PHONE_NUMBER_LIST)) {
            Intent intent = new Intent(this, SmsSelectPrivatePhoneNumberActivity.class);
            intent.putExtra(SmsSelectPrivatePhoneNumberActivity.TAG_GROUP, true);
            intent.putExtra(SmsSelectPrivatePhoneNumberActivity.TAG_GROUP_TYPE, getIntent().getIntExtra("group_type", 0));
            intent.putExtra(SmsSelectPrivatePhoneNumberActivity.TARGET_CONTACT_LIST_TAG,
                    data.getSerializableExtra(PhoneContactsPickerActivity.PHONE_NUMBER_LIST));
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }
    }
}
