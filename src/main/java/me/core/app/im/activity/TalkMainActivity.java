/*
 * Hosts the walkie-talkie screen and swaps one of three fragments into the container, chosen by
 * TalkManager's talk status: no channel, the session list, or the talking view. curUIState caches
 * the status last shown, so the fragment is replaced only on a change. Handlers for session
 * loading, state changes and group creation reset or compare it and rebuild the content. Intent
 * extras can ask for the invite dialog or for joining a history session; they are read in onCreate
 * or onNewIntent and used once in onResume. A popup menu, built lazily, acts on the current
 * session, and the volume keys adjust the talk stream.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.telbezo.views.PopupMenu2;
import app.stats.GaTracker;
import app.talk.TalkManager;
import app.talk.TalkSession;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import me.core.app.im.event.TalkGroupCreatedEvent;
import me.core.app.im.event.TalkKickedOutEvent;
import me.core.app.im.event.TalkMainMenuShowEvent;
import me.core.app.im.event.TalkSessionLoadCompletedEvent;
import me.core.app.im.event.TalkSessionStateChangedEvent;
import me.core.app.im.fragment.TalkNoneChannelFragment;
import me.core.app.im.fragment.TalkSessionListFragment;
import me.core.app.im.fragment.TalkTalkingFragment;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTAudioUtility;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 对讲 主界面
 */
public class TalkMainActivity extends DTActivity implements View.OnClickListener, TalkTalkingFragment.TalkFragmentListener {

    private static final String TAG = "TalkMainActivity";

    /**
     * Intent extra keys read by doCreate. Only the first two are read again when a new intent
     * arrives.
     */
    public static final String EXTRA_SHOW_INVITE = "extra_show_invite";
    public static final String EXTRA_JOIN_TALK_ID = "extra_join_talk_id";
    public static final String EXTRA_OFFLINE_INVITE = "extra_offline_invite";
    public static final String EXTRA_TALK_INVITE_SENDER_ID = "extra_talk_invite_sender_id";
    public static final String EXTRA_TALK_INVITE_MESSAGE_ID = "extra_talk_invite_message_id";

    public static final int SELECT_MEMBER_REQUEST_CODE = 1010;

    private Handler mHandler;
    private PopupMenu2 mMenu;                       // 弹出的子菜单
    /**
     * -1 matches no status. Setting it back to -1 forces the next showContent or changeFragment to
     * replace the fragment.
     */
    private int curUIState = -1;                    // 当前对讲UI状态，避免重复构造
    private boolean isShowInviteDialog = false;     // 是否显示邀请对话框
    private String historyTalkSessionId = null;     // 待加入的历史会话ID
    /**
     * True from onResume until onStop. The state-change and group-created handlers skip redrawing
     * while it is false and leave the redraw to onResume.
     */
    private boolean isActivityOnTop = false;        // 当前Activity是否位于栈顶
    private boolean isOfflineInvite = false;

    /*************** 界面效果 ***************/
    private TextView tvTitle;                       // 主界面标题
    private View menuBtn;                           // 菜单按钮

    /**
     * Taken from the launching intent and passed to TalkManager as the pending invite sender and
     * message IDs.
     */
    private String talkInviteSenderId = null;
    private String talkInviteMsgId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_talk_main);

        GaTracker.getInstance().trackScreen("TalkMainActivity");

        mHandler = new Handler();
        initView();
        // initView must run first, because the load started in doCreate can lead to getFragment,
        // which writes to tvTitle and menuBtn.
        doCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the invite flag and the history session ID are taken from a new intent. The
        // offline-invite flag and the invite IDs keep their onCreate values. setIntent is not
        // called, so getIntent still returns the first intent. onResume, which runs after this,
        // acts on both fields.
        if(intent == null) {
            return;
        }

        isShowInviteDialog = intent.getBooleanExtra(EXTRA_SHOW_INVITE, false);
        historyTalkSessionId = intent.getStringExtra(EXTRA_JOIN_TALK_ID);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityOnTop = true;
        //进入对讲界面，取消对讲通知
        ToolsForNotification.cancelTalkNotification();
        // The invite dialog is requested before the content is drawn. A pending history session is
        // joined after the status fragment is in place. Its ID is then cleared, so a later resume
        // does not join again.
        checkShowInviteDialog();
        showContent(TalkManager.getInstance().getTalkStatus());

        if(historyTalkSessionId != null && !historyTalkSessionId.isEmpty()) {
            joinHistoryTalk(historyTalkSessionId);
            historyTalkSessionId = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityOnTop = false;
    }

    /**
     * Static accessor used by the menu's own item listener to close the menu after a choice. It
     * returns null until showMenu has run once.
     */
    public static PopupMenu2 getMenu(TalkMainActivity activity) {
        return activity.mMenu;
    }

    private void showContent(int talkUIState) {
        // commitAllowingStateLoss lets a replace requested after state was saved go through
        // without throwing. The transaction may then be lost when the activity is restored.
        if (curUIState != talkUIState) {
            curUIState = talkUIState;
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container, getFragment(talkUIState)).
                    commitAllowingStateLoss();
        }
    }

    private void initView() {
        View backBtn = findViewById(R.id.v_back);
        menuBtn = findViewById(R.id.ll_menu);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        backBtn.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
    }

    private Fragment getFragment(int talkUIState) {
        // Besides building the fragment, this sets the title and the menu button's visibility.
        // Only the talking state shows the menu button. Any status outside 0..2 falls to default
        // and looks like state 0.
        Fragment f = null;
        switch (talkUIState) {
            // 无频道
            case 0:
                tvTitle.setText(R.string.walkie_talkie);
                menuBtn.setVisibility(View.GONE);
                f = TalkNoneChannelFragment.newInstance("", "");
                break;

            // 列出所有频道包含我自己的
            case 1:
                tvTitle.setText(R.string.walkie_talkie);
                menuBtn.setVisibility(View.GONE);
                f = TalkSessionListFragment.newInstance("main", "");
                break;

            // 对讲中
            case 2:
                // Example: a group session whose name is "" gets the talk_group_walkie_talkie
                // title, while a one-to-one session with an empty name shows empty text.
                TalkSession session = TalkManager.getInstance().getCurrentSession();
                String talkTitle = session.getName();
                //此处只检查了 session 是否为群组，
                //群组会话对应name字段可能为null或为空。
                if (session.isGroup() && (talkTitle == null || talkTitle.isEmpty())) {
                    talkTitle = getString(R.string.talk_group_walkie_talkie);
                }
                tvTitle.setText(talkTitle);
                menuBtn.setVisibility(View.VISIBLE);
                TalkTalkingFragment talkingFragment = TalkTalkingFragment.newInstance("", "");
                // The activity is passed as the TalkFragmentListener so the fragment can call back
                // into it.
                talkingFragment.setListener(this);
                f = talkingFragment;
                break;
            default:
                tvTitle.setText(R.string.walkie_talkie);
                menuBtn.setVisibility(View.GONE);
                f = TalkNoneChannelFragment.newInstance("", "");
                break;
        }
        return f;
    }

    private void doCreate() {
        // Registered before loadTalkSessions, so the load-completed event, which triggers
        // changeFragment, is received.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (intent != null) {
            isShowInviteDialog = intent.getBooleanExtra(EXTRA_SHOW_INVITE, false);
            historyTalkSessionId = intent.getStringExtra(EXTRA_JOIN_TALK_ID);
            isOfflineInvite = intent.getBooleanExtra(EXTRA_OFFLINE_INVITE, false);
            this.talkInviteSenderId = intent.getStringExtra(EXTRA_TALK_INVITE_SENDER_ID);
            this.talkInviteMsgId = intent.getStringExtra(EXTRA_TALK_INVITE_MESSAGE_ID);
            // These calls run whenever there is an intent, so a launch without the invite extras
            // passes null to TalkManager.
            TalkManager.getInstance().setPendingInviteSenderId(this.talkInviteSenderId);
            TalkManager.getInstance().setPendingInviteMsgId(this.talkInviteMsgId);
        }
        TZLog.d(TAG, "TalkMainActivity: onCreate isShowInviteDialog:" + isShowInviteDialog + " historyTalkSessionId:" + historyTalkSessionId + " isOfflineInvite:" + isOfflineInvite);

        List<TalkSession> sessions = TalkManager.getInstance().getSessions();
        // If sessions are already in memory, no reload happens. onResume's showContent then draws
        // from the current status without any load-completed event.
        if (sessions != null && !sessions.isEmpty()) {
            return;
        }

        TalkManager.getInstance().loadTalkSessions();
    }

    private void checkShowInviteDialog() {
        // This is one-shot: the flag is cleared after the dialog is requested. A later resume
        // shows the dialog again only if a new intent sets the flag.
        if (isShowInviteDialog) {
            TZLog.d(TAG, "TalkMainActivity showInviteDialog");
            TalkManager.getInstance().showInviteDialog(null);
            isShowInviteDialog = false;
        }
    }

    private void joinHistoryTalk(String sessionId) {
        if(sessionId == null || sessionId.isEmpty()) {
            return;
        }

        // Unknown IDs are ignored: nothing is joined when findSessionById returns null.
        TalkSession session = TalkManager.getInstance().findSessionById(sessionId);
        if(session != null) {
            TalkManager.getInstance().joinHistoryTalk(session);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkSessionLoadCompletedEvent(TalkSessionLoadCompletedEvent event) {
        // Unlike the two handlers below, this one does not check isActivityOnTop. changeFragment
        // itself checks only whether the app is in the background.
        changeFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkSessionStateChangedEvent(TalkSessionStateChangedEvent event) {
        // Resetting to -1 forces changeFragment to replace the fragment even when the status
        // number is unchanged, so the view is rebuilt for the new session state. When the activity
        // is not on top, onResume's showContent does the rebuild instead.
        curUIState = -1;
        if(isActivityOnTop) {
            changeFragment();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkGroupCreatedEvent(TalkGroupCreatedEvent event) {
        // Setting 0 means the fragment is replaced only if the status is now something other than
        // 0. For example, status 2 after the group is created brings in the talking fragment,
        // while status 0 leaves the current fragment in place.
        curUIState = 0;
        if(isActivityOnTop) {
            changeFragment();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkKickedOutEvent(TalkKickedOutEvent event) {
        // The menu exists only after showMenu has run once, so nothing is dismissed before that.
        if(mMenu != null) {
            mMenu.dismiss2();
        }
    }

    private void changeFragment() {
        int talkUIState = TalkManager.getInstance().getTalkStatus();
        TZLog.d(TAG, "on talk load compeleted event, talk UI state = " + talkUIState + ", current state: " + curUIState);
        // While the app is in the background, curUIState is left unchanged. The next onResume's
        // showContent still sees the difference and replaces the fragment.
        if(talkUIState != curUIState) {
            if (!DTApplication.getInstance().isAppInBackground()) {
                curUIState = talkUIState;
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.container, getFragment(talkUIState)).
                        commitAllowingStateLoss();
            }
        }
    }

    //音量键按对讲的音量模式调节音量
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true stops the default volume handling for both volume keys; the system volume
        // panel is still shown. Every other key goes to super.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            DTAudioUtility.adjustStreamVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            DTAudioUtility.adjustStreamVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.v_back) {
            finish();
        } else if (viewId == R.id.ll_menu) {
            showMenu();
        }
    }

    private void showMenu() {
        // Built once and then reused. The item order must match switch positions 0..3 below, and
        // the icons must line up with the items.
        if (mMenu == null) {
            mMenu = new PopupMenu2(this);
            String[] items = new String[]{getString(R.string.talk_menu_setting),getString(R.string.talk_beep),getString(R.string.talk_chat),getString(R.string.talk_exit)};
            int[] icons = {R.drawable.icon_talk_menu_setting, R.drawable.icon_talk_menu_beep, R.drawable.icon_talk_menu_message,R.drawable.icon_talk_menu_exit};
            mMenu.setBackgroundColor(getResources().getColor(R.color.blue_bg));
            mMenu.setItems(items, icons);
            mMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        // 设置
                        case 0:
                            Intent intent = new Intent(TalkMainActivity.this, TalkSettingActivity.class);
                            startActivity(intent);
                            break;
                        // 蜂鸣
                        case 1:
                            // A beep is sent only when there is a joined buddy, the network check
                            // for a logged-in user passes, and no push-to-talk is in progress.
                            // Otherwise the tap just closes the menu. The buddy ID is passed for
                            // both of the first two arguments.
                            if(TalkManager.getInstance().hasJoinedBuddy() && ToolsForConnect.CheckNetworkStatusForLogined(TalkMainActivity.this)
                                    && !TalkManager.getInstance().isInPttTalk()) {
                                TalkSession beepTargetSession = TalkManager.getInstance().getCurrentSession();
                                TalkManager.getInstance().sendBeepMessage(beepTargetSession.getBuddyId(), beepTargetSession.getBuddyId(), beepTargetSession.isGroup());
                            }

                            break;
                        case 2:
                            // Opens a group chat for a group session and a direct chat otherwise.
                            // With no current session nothing opens.
                            TalkSession session = TalkManager.getInstance().getCurrentSession();
                            if (session != null) {
                                if(session.isGroup()) {
                                    ChatMgr.getInstance().startGroupChatFromTalk(session.getSessionId(), TalkMainActivity.this);
                                }
                                else {
                                    ChatMgr.getInstance().startChat(session.getSessionId(), TalkMainActivity.this);
                                }
                            }
                            break;

                        //exit talk
                        case 3:
                            // The exit dialog shows only when the network check for a logged-in
                            // user passes.
                            if(ToolsForConnect.CheckNetworkStatusForLogined(TalkMainActivity.this)) {
                                DialogUtil.showTalkExitDialog(TalkMainActivity.this);
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs after every position, including unknown ones, so the menu always closes
                    // on a tap.
                    getMenu(TalkMainActivity.this).dismiss2();
                }
            });
        }

        // Index 1 is the beep entry. It is passed as selected when the joined-buddy and
        // push-to-talk checks from case 1 would refuse a beep; otherwise -1 is passed.
        if (TalkManager.getInstance().hasJoinedBuddy() && !TalkManager.getInstance().isInPttTalk()) {
            mMenu.setSelectedIndex(-1);
        } else {
            mMenu.setSelectedIndex(1);
        }

        mMenu.show(menuBtn);
        // Posted after the menu is shown, so subscribers receive it while the menu is open.
        EventBus.getDefault().post(new TalkMainMenuShowEvent());
    }

    /**
     * Does nothing until showMenu has built the popup at least once.
     */
    public void onMenuShow() {
        if(mMenu != null) {
            mMenu.dismiss2();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
