package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import app.callhistory.db.ContactDbManager;
import me.core.app.im.adapter.InviteContactAdapter;
import me.core.app.im.entity.InviteContactListItemModel;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.PendingMessageQueue;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;

/**
 * Invites picked contacts by SMS or email: the invitation opens in the messaging or mail app,
 * addressed to all picked contacts, and the invite is reported. The SMS text may be given, or
 * share the user's own number.
 */
public class InviteActivity extends DTActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public enum Type {
        SMS, EMAIL, FACEBOOK
    }

    private Type mType;
    private boolean mNeedBonus;
    private long mGroupId;
    private boolean mSharePhone;
    private String mSmsBody;
    private InviteContactAdapter mAdapter;
    private final ArrayList<InviteContactListItemModel> mSelected = new ArrayList<>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.refresh(contacts());
            mAdapter.notifyDataSetChanged();
        }
    };

    public static void start(Activity activity, Type type, boolean needBonus) {
        start(activity, type, needBonus, 0, null);
    }

    public static void start(Activity activity, Type type, boolean needBonus, long groupId, String groupName) {
        activity.startActivity(intent(activity, type, needBonus).putExtra("groupId", groupId).putExtra("groupName", groupName));
    }

    public static void startForSendMoney(Activity activity, Type type, boolean needBonus, boolean isForSendMoney) {
        activity.startActivity(intent(activity, type, needBonus).putExtra("forSendMoney", isForSendMoney));
    }

    public static void sharePhoneStart(Activity activity, Type type, boolean needBonus) {
        activity.startActivity(intent(activity, type, needBonus).putExtra("sharePhone", true));
    }

    public static void startSharePhoneBySMS(Activity activity, boolean needBonus, String smsBody) {
        activity.startActivity(intent(activity, Type.SMS, needBonus).putExtra("smsBody", smsBody));
    }

    private static Intent intent(Activity activity, Type type, boolean needBonus) {
        return new Intent(activity, InviteActivity.class).putExtra("type", type).putExtra("bonus", needBonus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        mType = (Type) getIntent().getSerializableExtra("type");
        if (mType == null) {
            mType = Type.SMS;
        }
        mNeedBonus = getIntent().getBooleanExtra("bonus", false);
        mGroupId = getIntent().getLongExtra("groupId", 0);
        mSharePhone = getIntent().getBooleanExtra("sharePhone", false);
        mSmsBody = getIntent().getStringExtra("smsBody");
        ListView listView = (ListView) findViewById(R.id.invite_list);
        mAdapter = new InviteContactAdapter(this, contacts(), mType);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.invite_back).setOnClickListener(this);
        findViewById(R.id.invite_send).setOnClickListener(this);
        registerReceiver(mReceiver, new IntentFilter(BroadcastAction.REFRESH_INVITE_SMS_OR_EMAIL_LIST));
        if (contacts().isEmpty()) {
            if (mType == Type.EMAIL) {
                ContactDbManager.setEmailListFlagAsync();
            } else {
                ContactDbManager.setInviteListFlagAsync();
            }
        }
    }

    /** SMS contacts are kept in the received list, email contacts in the sent list. */
    private ArrayList contacts() {
        return mType == Type.EMAIL ? PendingMessageQueue.getInstance().getSentList() : PendingMessageQueue.getInstance().getReceivedList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = mAdapter.getItem(position);
        if (!(item instanceof InviteContactListItemModel)) {
            return;
        }
        InviteContactListItemModel model = (InviteContactListItemModel) item;
        boolean removed = false;
        for (int i = 0; i < mSelected.size(); i++) {
            if (mAdapter.isSameModel(mSelected.get(i), model)) {
                mSelected.remove(i);
                removed = true;
                break;
            }
        }
        if (!removed) {
            mSelected.add(model);
        }
        mAdapter.setOtherSelected(mSelected);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.invite_send) {
            invite();
        } else {
            finish();
        }
    }

    private void invite() {
        if (mSelected.isEmpty()) {
            return;
        }
        StringBuilder to = new StringBuilder();
        for (InviteContactListItemModel model : mSelected) {
            if (to.length() > 0) {
                to.append(mType == Type.EMAIL ? "," : ";");
            }
            to.append(model.getRawData());
        }
        int inviteType = mType == Type.EMAIL ? 2 : 1;
        String url = DtUtil.getLinkUrlWithInviteKey(inviteType);
        Intent intent;
        if (mType == Type.EMAIL) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_email_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_email_content, url, DtAppInfo.getInstance().getElraniaId()));
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
            intent.putExtra("sms_body", smsText(url));
        }
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        InviteUtil.sendToInvitee(inviteType, mSelected.size(), mNeedBonus, mGroupId, url);
        finish();
    }

    private String smsText(String url) {
        if (!TextUtils.isEmpty(mSmsBody)) {
            return mSmsBody;
        }
        PrivatePhoneItemOfMine item = mSharePhone ? PrivatePhoneNumberManager.getInstance().getPhoneItemForShare() : null;
        if (item != null) {
            return getString(R.string.invite_by_sms_info, DtUtil.getFormatedPrivatePhoneNumber(item.getPhoneNumber())) + " " + url;
        }
        return getString(R.string.invite_sms_content, url);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
