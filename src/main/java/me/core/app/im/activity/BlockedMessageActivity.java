/*
 * Shows blocked inbound SMS messages in an expandable list, grouped first by day and then by
 * conversation, and lets the user clear them all or spend credits to retrieve one conversation.
 * inflateListView reads the messages cached in BlockInboundSmsManager, fills groupList and
 * childList, and builds or refreshes the adapter; it closes the screen when nothing is left. Clear
 * and retrieve requests go to the manager. ReceiveBlockedSMSEvent posts, handled on the main
 * thread, either rebuild the list or open the retrieved conversation's chat and finish. The
 * EventBus registration made in onCreate is undone in onDestroy.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import app.conversation.ConversationUtil;
import app.dialog.CustomDialog;
import app.stats.GaTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.core.app.im.adapter.BlockedMessagesAdapter;
import me.core.app.im.event.ReceiveBlockedSMSEvent;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.SharedPreferencesUtilCallFrequency;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class BlockedMessageActivity extends DTActivity implements View.OnClickListener {
    private static final String TAG = "BlockedMessageActivity";
    /**
     * Alias of this, used as the Context for dialogs and intents; set in onCreate and set to null
     * in onDestroy, so it is null once the activity is destroyed.
     */
    private DTActivity mActivity;

    private LinearLayout mBackLayout;
    private LinearLayout mClearLayout;
    private LinearLayout mLoadingLayout;
    private ExpandableListView mListView;
    private BlockedMessagesAdapter mAdapter;

    private final int REFRESH_LIST = 1;
    // groups are expanded at first only when there are at most this many of them.
    private final int DEFAULT_EXPANDED_DAYS = 5;
    /**
     * Day labels in display order, newest day first; index i here matches index i of childList.
     */
    public List<String> groupList = new ArrayList<>();
    /**
     * One entry per day, holding that day's conversations, each a list of its messages ordered
     * newest first. It is cleared and refilled in place on every rebuild, so the list objects
     * handed to the adapter on the first build stay the same objects.
     */
    public ArrayList<ArrayList<ArrayList<DtSmsToAppMessage>>> childList = new ArrayList<>();

    private DtSmsToAppMessage willRetrieveBlockedMessage;

    /**
     * Asks for confirmation first; only the Yes button goes on to handleClear, and No just
     * dismisses the dialog.
     */
    private void clickOnClear() {
        CustomDialog.createTwoButtonDialog(
                mActivity,
                mActivity.getString(R.string.blocked_messages_clear_messages),
                mActivity.getString(R.string.blocked_messages_clear_messages_tip),
                null,
                mActivity.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handleClear();
                    }
                },
                mActivity.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Works out what retrieving one conversation costs and shows either a low-balance dialog or a
     * confirm dialog. Each message's fee is converted by calculateCreditCost and summed. For
     * example, three messages costing 0.5 each give 1.5, which against a getScale value of 1 opens
     * the low-balance dialog. Because the test is strictly greater-than, a cost equal to that
     * value still gets the confirm dialog.
     */
    private void clickOnItem(final ArrayList<DtSmsToAppMessage> messageList) {
        // A null or empty list shows nothing, which also keeps handleRetrieveBlockedMessage's
        // get(0) from running on an empty list.
        if (null == messageList || messageList.isEmpty()) {
            return;
        }
        float totalCredits = 0;
        for (DtSmsToAppMessage message : messageList) {
            totalCredits += BlockInboundSmsManager.getInstance().calculateCreditCost(message.getSmsFee());
        }
        final boolean lowCredits = totalCredits > AccountManager2.getInstance().getScale();
        if (lowCredits) {
            //low credit
            CustomDialog.createThreeButtonDialog(
                    mActivity,
                    mActivity.getString(R.string.private_phone_buy_low_balance),
                    mActivity.getString(R.string.blocked_messages_retrieve_low_balance_tip,
                            String.valueOf(totalCredits)),
                    null,
                    mActivity.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    mActivity.getString(R.string.more_get_free_credits),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(mActivity, GetCreditsActivity.class);
                            mActivity.startActivity(intent);
                        }
                    },
                    mActivity.getString(R.string.more_get_credits_purchase),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            GaTracker.getInstance().trackLoadView(PurchaseActivity.tag, "[1]");

                            Intent intent = new Intent(mActivity, PurchaseActivity.class);
                            mActivity.startActivity(intent);
                        }
                    }
            );
        } else {
            //enough credit
            CustomDialog.createTwoButtonDialog(mActivity,
                    mActivity.getString(R.string.blocked_messages_retrieve_title),
                    mActivity.getString(R.string.blocked_messages_retrieve_tip,
                            String.valueOf(totalCredits), String.valueOf(messageList.size())),
                    null,
                    mActivity.getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    mActivity.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            handleRetrieveBlockedMessage(messageList);
                        }
                    }
            );
        }
    }

    /**
     * Splits one day's messages into conversations keyed by ConversationUtil's id for the target
     * and sender numbers, then orders the conversations by their newest message, newest first. The
     * grouping uses a HashMap, so its iteration order carries no meaning until the sort below.
     */
    private ArrayList<ArrayList<DtSmsToAppMessage>> getSubList(ArrayList<DtSmsToAppMessage> parentList) {
        HashMap<String, ArrayList<DtSmsToAppMessage>> contactMap = new HashMap<String, ArrayList<DtSmsToAppMessage>>();
        for (DtSmsToAppMessage item : parentList) {
            //getConversationId
            String groupKey = ConversationUtil.makeSmsConversationId(item.getTargetNumber(), item.getFromNumber());

            if (contactMap.containsKey(groupKey)) {
                ArrayList<DtSmsToAppMessage> itemList = contactMap.get(groupKey);
                itemList.add(item);
            } else {
                ArrayList<DtSmsToAppMessage> itemList = new ArrayList<DtSmsToAppMessage>();
                itemList.add(item);
                contactMap.put(groupKey, itemList);
            }
        }

        ArrayList<ArrayList<DtSmsToAppMessage>> subList = new ArrayList<>();

        Set<Map.Entry<String, ArrayList<DtSmsToAppMessage>>> set = contactMap.entrySet();
        for (Map.Entry<String, ArrayList<DtSmsToAppMessage>> entry : set) {
            subList.add(entry.getValue());
        }

        // Each comparison sorts both inner lists newest first, so that get(0) is each
        // conversation's latest message, and then compares those messages. Every inner list was
        // created with one item, so get(0) always has an element. When there is only one
        // conversation the comparator never runs; that list's order then comes from the caller,
        // which sorted all messages newest first before grouping.
        Collections.sort(subList, new Comparator<ArrayList<DtSmsToAppMessage>>() {
            @Override
            public int compare(ArrayList<DtSmsToAppMessage> lhs, ArrayList<DtSmsToAppMessage> rhs) {
                //sort inner lists, by time desc, from latest to earliest
                Collections.sort(lhs, new Comparator<DtSmsToAppMessage>() {
                    @Override
                    public int compare(DtSmsToAppMessage lhs, DtSmsToAppMessage rhs) {
                        //desc
                        return Long.compare(rhs.getMsgTime(), lhs.getMsgTime());
                    }

                });
                //sort inner lists, by time desc, from latest to earliest
                Collections.sort(rhs, new Comparator<DtSmsToAppMessage>() {
                    @Override
                    public int compare(DtSmsToAppMessage lhs, DtSmsToAppMessage rhs) {
                        //desc
                        return Long.compare(rhs.getMsgTime(), lhs.getMsgTime());
                    }

                });
                //sort outer lists, by the first item of inner list
                return Long.compare(rhs.get(0).getMsgTime(), lhs.get(0).getMsgTime());
            }
        });

        return subList;
    }

    /**
     * Logs the event, shows a waiting dialog and asks the manager to clear every blocked message.
     * If an update event then arrives and the list is empty, inflateListView closes the screen.
     */
    private void handleClear() {
        GaTracker.getInstance().sendRoutedEvent("blocked_messages", "blocked_messages_detail_clear", null, 0);

        showWaitingDialog(R.string.wait);
        BlockInboundSmsManager.getInstance().clearAllBlockedMessages(true);
    }

    /**
     * Does nothing when the network check fails. The outcome of the retrieval is handled in
     * handleReceiveBlockedSMSEvent, not here.
     */
    private void handleRetrieveBlockedMessage(ArrayList<DtSmsToAppMessage> messageList) {
        boolean isNetworkConnected = ToolsForConnect.CheckNetworkStatusForLogined(mActivity);
        if (!isNetworkConnected) {
            return;
        }
        TZLog.i(TAG, "handleRetrieveBlockedMessage");
        // clickOnItem calls this only with a non-empty list, so get(0) has an element.
        willRetrieveBlockedMessage = messageList.get(0);
        BlockInboundSmsManager.getInstance().retrieveBlockedSmsForConversation(messageList);
    }

    /**
     * Rebuilds the whole list from the manager's cached messages. It runs in onCreate and on each
     * update event, so it handles both the first build and later refreshes.
     */
    private void inflateListView() {
        //sort the list based on time for display
        ArrayList<DtSmsToAppMessage> blockedMessagesList = BlockInboundSmsManager.getInstance().getBlockedMessages();
        // With nothing left to show, the screen closes instead of showing an empty list.
        if (null == blockedMessagesList || blockedMessagesList.isEmpty()) {
            finish();
            return;
        }

        // Sorting newest first here fixes the order of everything below: the day groups and the
        // messages inside each conversation.
        Collections.sort(blockedMessagesList, new Comparator<DtSmsToAppMessage>() {

            @Override
            public int compare(DtSmsToAppMessage lhs, DtSmsToAppMessage rhs) {
                //desc
                return Long.compare(rhs.getMsgTime(), lhs.getMsgTime());
            }
        });

        TZLog.d(TAG, "inflateListView, blockedMessagesList size:" + blockedMessagesList.size());

        // LinkedHashMap keeps insertion order, so the days appear newest first. For example, three
        // messages on a later day and one on an earlier day give two groups: the later day with
        // three messages, then the earlier day with one.
        LinkedHashMap<String, ArrayList<DtSmsToAppMessage>> timeMap = new LinkedHashMap<String, ArrayList<DtSmsToAppMessage>>();
        for (DtSmsToAppMessage item : blockedMessagesList) {
            long msgTime = item.getMsgTime();
            //group name, the message's date
            String systemDate = ToolsForTime.getSystemDate(new Date(msgTime));

            if (timeMap.containsKey(systemDate)) {
                ArrayList<DtSmsToAppMessage> itemList = timeMap.get(systemDate);
                itemList.add(item);
            } else {
                ArrayList<DtSmsToAppMessage> itemList = new ArrayList<DtSmsToAppMessage>();
                itemList.add(item);
                timeMap.put(systemDate, itemList);
            }
        }

        groupList.clear();
        childList.clear();

        Set<Map.Entry<String, ArrayList<DtSmsToAppMessage>>> set = timeMap.entrySet();
        for (Map.Entry<String, ArrayList<DtSmsToAppMessage>> entry : set) {
            String groupName = entry.getKey();
            groupList.add(groupName);
            ArrayList<ArrayList<DtSmsToAppMessage>> subList = getSubList(entry.getValue());
            childList.add(subList);
        }

        // Swaps the loading view for the list once there is data.
        mLoadingLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        TZLog.d(TAG, "inflateListView, groupList size:" + groupList.size() + ", childList size:" + childList.size());

        // Only the first build creates the adapter and adds the footer; later calls just notify
        // the adapter.
        if (null == mAdapter) {
            mAdapter = new BlockedMessagesAdapter(this, groupList, childList);

            View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_activity_blocked_message_note, null);
            // The footer count is checked so the footer is added at most once to this list view.
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(view, null, true);
            }

            mListView.setAdapter(mAdapter);
            // With six or more days, every group starts collapsed.
            if (groupList.size() <= DEFAULT_EXPANDED_DAYS) {
                for (int i = 0; i < groupList.size(); i++) {
                    mListView.expandGroup(i);
                }
            }
        } else {
            mAdapter.notifyDataSetChanged();
            // On a refresh, only the first day is expanded, and only when it holds exactly one
            // conversation.
            if (groupList.size() > 0
                    && mAdapter.getChildrenCount(0) == 1) {
                mListView.expandGroup(0);
            }
        }

        // The listener is set again on each rebuild. Each child is one conversation's message
        // list, and every path returns true, marking the click as handled.
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                TZLog.i(TAG, "onChildClick");
                ArrayList<DtSmsToAppMessage> list = (ArrayList<DtSmsToAppMessage>) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                if (null == list || list.size() <= 0) {
                    return true;
                }

                GaTracker.getInstance().sendRoutedEvent("blocked_messages", "blocked_messages_detail_click", null, 0);
                // The sender is read from the conversation's newest message; messages from the
                // fixed number below open no dialog.
                DtSmsToAppMessage msg = list.get(0);
                String fromNumber = msg.getFromNumber();
                String targetNumber = msg.getTargetNumber();
                if ("99999999999".equals(fromNumber)) {
                    return true;
                } else {
                    clickOnItem(list);
                }

                return true;
            }
        });

        // The balance is fetched again only when the preference helper returns true; otherwise
        // clickOnItem compares against the value AccountManager2 already holds.
        if (SharedPreferencesUtilCallFrequency.getRefreshCreditsTime()) {
            TpClient.getInstance().getMyBalance();
        }
    }

    private void inflateViews() {
        //load all blocked messages in background
        AsyncTask<Void, Void, ArrayList<DtSmsToAppMessage>> task = new AsyncTask<Void, Void, ArrayList<DtSmsToAppMessage>>() {
            @Override
            public ArrayList<DtSmsToAppMessage> doInBackground(Void... params) {
                ArrayList<DtSmsToAppMessage> dtSmsToAppMessageList = BlockInboundSmsManager.getInstance().getAllBlockedMessages();
                return dtSmsToAppMessageList;
            }

            @Override
            public void onPostExecute(ArrayList<DtSmsToAppMessage> messageList) {
                BlockInboundSmsManager.getInstance().setBlockedMessages(messageList);
                mHandler.sendEmptyMessage(REFRESH_LIST);
            }
        };
        task.execute();
    }

    private void initViews() {
        mBackLayout = (LinearLayout) findViewById(R.id.blocked_messages_back);
        mClearLayout = (LinearLayout) findViewById(R.id.blocked_messages_clear);

        mLoadingLayout = (LinearLayout) findViewById(R.id.blocked_messages_loading);
        mListView = (ExpandableListView) findViewById(R.id.blocked_messages_listview);
    }

    private void setListeners() {
        mBackLayout.setOnClickListener(this);
        mClearLayout.setOnClickListener(this);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    inflateListView();
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Runs on the main thread, so it can touch views. An update event rebuilds the list. A
     * retrieve event that carries a message dismisses the waiting dialog, opens the SMS chat for
     * that message's target and sender numbers, and closes this screen. A retrieve event without a
     * message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReceiveBlockedSMSEvent(ReceiveBlockedSMSEvent event) {
        if (null != event) {
            int eventType = event.getEventType();
            if (eventType == ReceiveBlockedSMSEvent.EVENT_TYPE_UPDATE) {
                inflateListView();
            } else if (eventType == ReceiveBlockedSMSEvent.EVENT_TYPE_RETRIEVE) {
                DtSmsToAppMessage smsToAppMessage = event.getRetrievingSms();
                if (null != smsToAppMessage) {
                    dismissWaitingDialog();
                    ChatMgr.getInstance().startSmsChat(mActivity, smsToAppMessage.getTargetNumber(), smsToAppMessage.getFromNumber());
                    finish();
                }
            }
        }
    }

    /**
     * Back closes the screen; Clear asks for confirmation first.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.blocked_messages_back) {
            finish();
        } else if (id == R.id.blocked_messages_clear) {
            clickOnClear();
        }
    }

    /**
     * The order matters. The layout must be set before initViews looks up the views, and mActivity
     * must be set before anything uses it. The EventBus registration comes before the first
     * inflateListView, so events posted from then on reach this screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_message);
        mActivity = this;
        GaTracker.getInstance().trackScreen(TAG);
        EventBus.getDefault().register(this);
        initViews();
        setListeners();
        inflateListView();
        GaTracker.getInstance().sendRoutedEvent("blocked_messages", "blocked_messages_detail_page", null, 0);
    }

    /**
     * Unregisters from EventBus so no handler runs on a destroyed screen, and drops the self
     * reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mActivity = null;
    }
}
