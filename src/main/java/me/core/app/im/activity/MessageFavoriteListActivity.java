/*
 * Lists favorite messages and lets the user select several to forward or remove. onCreate
 * registers on EventBus and asks FavoriteMessageManager to reload. The list arrives later as a
 * FavoriteMessagePreparedEvent on the main thread, which fills the adapter and switches between
 * the list and the empty view. In idle state a tap opens a message's details; in edit state taps
 * collect messages into selectedList and the bottom bar is shown. Forwarding queues the selected
 * messages in ChatMgr as pending, and onDestroy clears them.
 */
package me.core.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import app.dialog.CustomDialog;
import me.core.app.im.adapter.FavoriteMessageAdapter;
import me.core.app.im.datatype.FavoriteMessage;
import me.core.app.im.event.FavoriteMessagePreparedEvent;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.FavoriteMessageManager;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.view.drag.DragScrollHelper;
import me.core.app.im.view.drag.DragTopLayout;
import me.elrania.app.im.core.R;
import app.stats.GaTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFavoriteListActivity extends DTActivity implements View.OnClickListener {

    private static final String screenTag = "MessageFavoriteListActivity";

    private DragTopLayout dragLayout;
    private View searchLayout;
    private Button btnEdit;
    private View bottomLayout;
    private ListView listView;
    private View emptyLayout;
    private FavoriteMessageAdapter mAdapter;
    /**
     * Selected messages, in tap order. Each entry is the same object the adapter's getItem
     * returned, so toggling isSelected changes the adapter's data. Items are added only in edit
     * mode and cleared whenever edit mode ends, so a non-empty list implies STATE_EDIT.
     */
    private ArrayList<FavoriteMessage> selectedList = new ArrayList<>();

    //0 空闲 其他：编辑状态
    public static final int STATE_IDLE = 0;
    public static final int STATE_EDIT = 1;
    /**
     * onClickEdit treats any value other than STATE_IDLE as edit mode.
     */
    private int state = STATE_IDLE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_favorite_list);

        GaTracker.getInstance().trackScreen(screenTag);

        initView();
        // The reload started in initData delivers its result only through the subscribed handler.
        // onDestroy undoes this registration.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Counterpart of the addPendingMessage calls in forwardMessages.
        ChatMgr.getInstance().clearPendingMessages();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        View backBtn = findViewById(R.id.v_back);
        View forwardBtn = findViewById(R.id.btn_forward);
        View removeBtn = findViewById(R.id.btn_remove);
        searchLayout = findViewById(R.id.top_view);
        listView = (ListView) findViewById(R.id.favorite_list);
        bottomLayout = findViewById(R.id.v_bottom);
        View searchEdit = searchLayout.findViewById(R.id.search_contact_edit);
        dragLayout = (DragTopLayout) findViewById(R.id.drag_layout);
        btnEdit = (Button) findViewById(R.id.btn_edit);
        emptyLayout = findViewById(R.id.rl_empty);

        backBtn.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        removeBtn.setOnClickListener(this);

        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnScrollListener(onScrollListener);
    }

    /**
     * The adapter starts with an empty list, and the edit button stays hidden and disabled until
     * the prepared event reports messages.
     */
    private void initData() {
        FavoriteMessageManager.getInstance().reloadFavorites();

        mAdapter = new FavoriteMessageAdapter(this, new ArrayList<FavoriteMessage>());
        listView.setAdapter(mAdapter);

        btnEdit.setEnabled(false);
        btnEdit.setVisibility(View.GONE);
    }

    /**
     * A null or empty list hides the drag layout and edit button, disables dragging and shows the
     * empty view. A non-empty list does the reverse. The adapter receives the list as it comes,
     * including null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFavoriteMessagePreparedEvent(FavoriteMessagePreparedEvent event) {
        mAdapter.setMessages(event.msgList);
        mAdapter.notifyDataSetChanged();

        if (event.msgList == null || event.msgList.isEmpty()) {
            btnEdit.setEnabled(false);
            btnEdit.setVisibility(View.GONE);
            dragLayout.closeTopView(false);
            dragLayout.setTouchMode(false);

            emptyLayout.setVisibility(View.VISIBLE);
            dragLayout.setVisibility(View.GONE);
        } else {
            btnEdit.setEnabled(true);
            btnEdit.setVisibility(View.VISIBLE);
            dragLayout.setTouchMode(true);
            dragLayout.setVisibility(View.VISIBLE);

            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.v_back) {
            finish();
        } else if (id == R.id.search_contact_edit || id == R.id.search_contact_layout || id == R.id.top_view) {
            Intent searchActivity = new Intent(this, DTSearchActivity.class);
            searchActivity.putExtra("extra_type", 5);
            startActivity(searchActivity);
            dragLayout.closeTopView(true);
            if (state == STATE_EDIT) {
                quitEditState();
            }
        } else if (id == R.id.btn_forward) {
            forwardMessages();
        } else if (id == R.id.btn_remove) {
            removeMessages();
        }
    }

    /**
     * Entering edit mode shows the bottom bar and relabels the button to cancel. Leaving hides the
     * bar, relabels it to edit and clears the selection. forwardMessages and removeMessages pass
     * the btn_edit view; because their selection is non-empty only in edit mode, that call always
     * returns to idle.
     */
    public void onClickEdit(View view) {
        Button btn = (Button) view;
        if (state == STATE_IDLE) {
            showBottomLayout();
            state = STATE_EDIT;
            btn.setText(R.string.cancel);
        } else {
            hideBottomLayout();
            state = STATE_IDLE;
            btn.setText(R.string.edit);
            clearSelectedMessages();
        }

        // Set after either branch so the adapter redraws in both directions.
        mAdapter.setEditMode(state);
        mAdapter.notifyDataSetChanged();
    }

    private void showBottomLayout() {
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void hideBottomLayout() {
        bottomLayout.setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In edit mode a tap flips the item's isSelected flag and mirrors it into
            // selectedList. Otherwise it opens FavoriteMessageDetailActivity with a
            // "msgId:senderId" string, so id 42 from sender 7 gives "42:7".
            if (state == STATE_EDIT) {
                FavoriteMessage msg = (FavoriteMessage) mAdapter.getItem(position);
                msg.isSelected = !msg.isSelected;
                mAdapter.notifyDataSetChanged();

                if (msg.isSelected) {
                    selectedList.add(msg);
                } else {
                    selectedList.remove(msg);
                }
            } else {
                FavoriteMessage item = (FavoriteMessage) mAdapter.getItem(position);

                Intent intent = new Intent(MessageFavoriteListActivity.this, FavoriteMessageDetailActivity.class);
                String tempCon = item.msg.getMsgId() + ":" + item.msg.getSenderId();
                intent.putExtra("message", tempCon);
                startActivity(intent);
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Recomputed from the list's current state on every scroll callback.
            dragLayout.setTouchMode(DragScrollHelper.getTouchMode(view));
        }
    };

    /**
     * The flags are reset before clearing because the same objects stay in the adapter. Clearing
     * the list alone would leave them marked selected.
     */
    private void clearSelectedMessages() {
        if (selectedList != null && !selectedList.isEmpty()) {
            for (FavoriteMessage item : selectedList) {
                item.isSelected = false;
            }
            selectedList.clear();
        }
    }

    /**
     * Same effect as leaving edit mode in onClickEdit, but it uses the btnEdit field instead of a
     * passed view.
     */
    private void quitEditState() {
        hideBottomLayout();
        state = STATE_IDLE;
        btnEdit.setText(R.string.edit);
        clearSelectedMessages();
        mAdapter.setEditMode(state);
        mAdapter.notifyDataSetChanged();
    }

    private void forwardMessages() {
        // With nothing selected, nothing happens.
        if (selectedList != null && !selectedList.isEmpty()) {
            int len = selectedList.size();
            String messageContents = "";
            boolean handled = false;
            boolean unsupportedTypes = false;
            // Each message falls into one case. Type 592 is skipped as unsupported. A message
            // whose file check fails is skipped and sets handled. Anything else is queued in
            // ChatMgr and its key appended with a trailing colon, so keys a and b give "a:b:".
            for (int i = 0; i < len; i++) {
                if (selectedList.get(i).msg.getMsgType() != 592) {
                    if (ToolsForMessage.checkMessageFileExists(selectedList.get(i).msg)) {
                        ChatMgr.getInstance().addPendingMessage(selectedList.get(i).msg);
                        messageContents += ChatMgr.getMessageKey(selectedList.get(i).msg) + ":";
                    } else {
                        handled = true;
                    }
                } else {
                    unsupportedTypes = true;
                }
            }

            // If at least one message was queued, the forward screen opens whatever was skipped.
            // Otherwise the unsupported-type dialog takes precedence over the generic failure
            // dialog.
            if (!messageContents.isEmpty()) {
                Intent intent = new Intent(this, MessageForwardActivity.class);
                intent.putExtra("contents", messageContents);
                startActivity(intent);
                onClickEdit(findViewById(R.id.btn_edit));
            } else if (unsupportedTypes) {
                DialogUtil.showMessageForwardUnsupportDialog(this, 592);
            } else if (handled) {
                CustomDialog.createOneButtonDialog(this,
                        getString(R.string.error),
                        getString(R.string.message_forward_failed),
                        null,
                        getString(R.string.ok),
                        null);
            }

        }
    }

    private void removeMessages() {
        if (selectedList != null && !selectedList.isEmpty()) {

            // The plural text is the default, and exactly one selected message switches to the
            // singular text.
            String dialogContent = getString(R.string.favorite_delete_messages_dialog_content);
            if (selectedList.size() == 1) {
                dialogContent = getString(R.string.favorite_delete_dialog_content);
            }

            CustomDialog.createTwoButtonDialog(this,
                    getString(R.string.info),
                    dialogContent,
                    null,
                    getString(R.string.delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selection is handed over before onClickEdit empties selectedList
                            // and resets its flags.
                            FavoriteMessageManager.getInstance().addFavorites(selectedList);
                            onClickEdit(findViewById(R.id.btn_edit));
                            dialog.dismiss();
                        }
                    },
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }
}
