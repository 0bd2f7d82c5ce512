package me.core.app.im.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import me.core.app.im.datatype.DTGiftSendCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.GiftSendRecorder;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Gives credits from the balance to one app friend. Gifts go to at most five different friends,
 * within the daily limit.
 */
public class GiftCreditsActivity extends DTActivity implements View.OnClickListener, UiEventListener {
    private final ArrayList<ContactListItemModel> mFriends = new ArrayList<>();
    private ListView mListView;
    private ContactListItemModel mSentTo;
    private String mSentAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        GiftSendRecorder.getInstance().loadRecords();
        ArrayList<String> names = new ArrayList<>();
        for (Object o : ContactDataManager.getInstance().getAllContacts()) {
            ContactListItemModel contact = (ContactListItemModel) o;
            if (contact.getUserId() != 0) {
                mFriends.add(contact);
                names.add(contact.getDisplayName());
            }
        }
        mListView = (ListView) findViewById(R.id.gift_friend_list);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        findViewById(R.id.gift_back).setOnClickListener(this);
        findViewById(R.id.gift_send).setOnClickListener(this);
        UiEventDispatcher.getInstance().registerListener(1287, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.gift_send) {
            finish();
            return;
        }
        int position = mListView.getCheckedItemPosition();
        String amountText = ((android.widget.EditText) findViewById(R.id.gift_amount)).getText().toString().trim();
        if (position < 0 || TextUtils.isEmpty(amountText) || !TextUtils.isDigitsOnly(amountText) || amountText.length() > 9) {
            return;
        }
        ContactListItemModel friend = mFriends.get(position);
        String userId = String.valueOf(friend.getUserId());
        int amount = Integer.parseInt(amountText);
        if (amount <= 0 || amount > DtAppInfo.getInstance().getBalance() || !GiftSendRecorder.getInstance().canAddRecord(userId)
                || !GiftSendRecorder.getInstance().isWithinDailyLimit()) {
            Toast.makeText(this, R.string.more_gift_dialog_error, Toast.LENGTH_SHORT).show();
            return;
        }
        DTGiftSendCmd cmd = new DTGiftSendCmd();
        cmd.toUserId = friend.getUserId();
        cmd.amount = amount;
        mSentTo = friend;
        mSentAmount = amountText;
        v.setEnabled(false);
        TpClient.getInstance().giftSend(cmd);
    }

    /** The gift's reply: on success the friend is recorded, the balance asked again and the screen closes. */
    @Override
    public void handleEvent(int eventType, Object data) {
        findViewById(R.id.gift_send).setEnabled(true);
        if (mSentTo == null || ((DTRestCallBase) data).getErrCode() != 0) {
            Toast.makeText(this, R.string.more_gift_dialog_error, Toast.LENGTH_SHORT).show();
            return;
        }
        String userId = String.valueOf(mSentTo.getUserId());
        if (GiftSendRecorder.getInstance().getRecord(userId) == null) {
            GiftSendRecorder.getInstance().addRecord(userId);
        }
        TpClient.getInstance().getMyBalance();
        Toast.makeText(this, getString(R.string.more_gift_chat_message_send, mSentAmount, mSentTo.getDisplayName()), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void handleRefreshUI(int eventType, Object data) {
    }

    @Override
    public void onDestroy() {
        UiEventDispatcher.getInstance().unregisterListener(this);
        super.onDestroy();
    }
}
