/*
 * Lists pending friend requests and reacts to their outcome. onViewCreated binds a
 * FriendRequestAdapter to the list, registers a broadcast receiver for four actions, and
 * subscribes to EventBus and to UI event 276 on the dispatcher. It may also show a request dialog
 * for the launching intent. The receiver refreshes the adapter and notifies the optional
 * RequestDataListener when the list changes or an invite is accepted. A dialog from an intent is
 * shown only for a sender the invite manager tracks. The activity field is set in onCreateView, so
 * every later call depends on the view having been created, and onDestroy undoes each
 * registration.
 */
package me.core.app.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import follow.FollowListManager;
import follow.FollowerDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.adapter.FriendRequestAdapter;
import me.core.app.im.entity.FriendRequestData;
import me.core.app.im.event.ShowDialogEvent;
import me.core.app.im.invite.InviteFriendMgr;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.InviteFriendManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.util.Android13ToolsKt;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;

import app.stats.GaTracker;

import org.greenrobot.eventbus.ThreadMode;

public class FriendsRequestFragment extends Fragment implements UiEventListener {

    /**
     * Host activity, cast to DTActivity in onCreateView; the cast fails for any other host, and
     * the field stays null until that call.
     */
    public DTActivity activity;

    public ListView requestList;

    public FriendRequestAdapter adapter;

    /**
     * Optional callback told when the request data changes; it may be null.
     */
    public RequestDataListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = (DTActivity) getActivity();
        return inflater.inflate(R.layout.fragment_request_friends, container, false);
    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus, receiver and event-dispatcher registrations made in onViewCreated,
        // against the same activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        activity.unregisterReceiver(receiver);
        UiEventDispatcher.getInstance().unregisterListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GaTracker.getInstance().trackScreen("FriendsRequestFragment");

        requestList = (ListView) view.findViewById(R.id.request_list);
        adapter = new FriendRequestAdapter(activity);
        requestList.setAdapter(adapter);
        // The empty placeholder view is shown whenever the adapter holds no requests.
        requestList.setEmptyView(view.findViewById(R.id.empty_view));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastAction.REFRESH_FRIEND_REQUEST_LIST);
        intentFilter.addAction(BroadcastAction.SHOW_REQUEST_FRIENDS_DIALOG);
        intentFilter.addAction(BroadcastAction.ACCEPT_YOUR_INVIT);
        intentFilter.addAction(BroadcastAction.ACCEPT_YOUR_INVIT_FAILED);
        // The receiver is registered on the activity rather than the fragment, and onDestroy
        // unregisters it through the same activity.
        Android13ToolsKt.registerReceiver(activity, receiver, intentFilter);

        // The isRegistered check matters because EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Handles a dialog request carried by the intent that launched the activity, as well as
        // the ones that arrive later by broadcast.
        showDialogFromIntent(activity.getIntent());

        // 276: download user profile response
        UiEventDispatcher.getInstance().registerListener(276, this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowDialogEvent(final ShowDialogEvent event) {
        // Each ShowDialogEvent opens a waiting dialog with a 15,000 ms timeout. On timeout the
        // dialog is dismissed and a server-unreachable toast is shown. Either accept broadcast
        // below dismisses it sooner.
        activity.showWaitingDialog(15 * 1000, R.string.wait, new DTActivity.TimeoutCallback() {
            @Override
            public void onTimeout() {
                activity.dismissWaitingDialog();
                Toast.makeText(activity, R.string.server_response_unreached, Toast.LENGTH_SHORT).show();

            }
        });
    }


    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the intent action; any other action is ignored.
            if (BroadcastAction.REFRESH_FRIEND_REQUEST_LIST.equals(intent.getAction())) {
                adapter.refreshData();
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onRequestDataChange();
                }
            } else if (BroadcastAction.SHOW_REQUEST_FRIENDS_DIALOG.equals(intent.getAction())) {
                showDialogFromIntent(intent);
            } else if (BroadcastAction.ACCEPT_YOUR_INVIT.equals(intent.getAction())) {
                activity.dismissWaitingDialog();
                ToolsForNotification.cancelFriendRequestNotification();
                Toast.makeText(activity, R.string.friend_accept_success, Toast.LENGTH_SHORT).show();
                // A missing extra reads as 0, which skips the bookkeeping below; the success toast
                // and the notification cancel have already run by then.
                long userId = intent.getLongExtra("extra_userid", 0L);
                if (userId != 0L) {
                    // For a real user id, the pending invite key is cleared and the request
                    // removed. A matching follower is saved with inviteStatus 2, then the list and
                    // the follow list are refreshed.
                    InviteFriendUtil.setPendingInviteKey("");
                    InviteFriendMgr.getInstance().removeFriendRequest(String.valueOf(userId), true);
                    DTFollowerInfo follower =  FollowListManager.getInstance().findFollower(userId);
                    if (follower != null) {
                        follower.inviteStatus = 2;
                        FollowerDao.updateFollowerInfo(follower);
                    }
                    adapter.refreshData();
                    adapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onRequestDataChange();
                    }
                    // Sent through the application, so the follow-list refresh reaches receivers
                    // outside this fragment.
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_FOLLOWLIST));
                }
            } else if (BroadcastAction.ACCEPT_YOUR_INVIT_FAILED.equals(intent.getAction())) {
                activity.dismissWaitingDialog();
                Toast.makeText(activity, R.string.friend_accept_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public final void showDialogFromIntent(final Intent intent) {
        // The request is stored under the action name itself as the extra key; if that extra is
        // absent, request is null and nothing is shown.
        final DtRequestToBeFriendMessage request = (DtRequestToBeFriendMessage) intent
                .getSerializableExtra(BroadcastAction.SHOW_REQUEST_FRIENDS_DIALOG);
        if (request != null) {
            InviteFriendManager im = InviteFriendManager.getInstance();
            final HashSet set = im.getDialogUserIds();
            // A dialog appears only when the sender id is non-null and in the manager's dialog
            // user id set. Long.valueOf parses the id string, so a non-numeric id throws
            // NumberFormatException.
            if (set != null && request.getSenderId() != null
                    && set.contains(Long.valueOf(request.getSenderId()))) {
                InviteFriendUtil.showFriendRequestDialog(new WeakReference<>(activity).get(), request);
            }
        }
    }

    /**
     * Returns this, so the call can be chained after construction.
     */
    public FriendsRequestFragment setListener(RequestDataListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void handleEvent(int eventType, Object event) {
        // Only successful profile downloads (error code 0) that carry profile data reach
        // onProfileDownloaded; all other events are ignored.
        if (eventType == 276) {
            DTDownloadProfileResponse response = (DTDownloadProfileResponse) event;
            if (response.getErrCode() == 0) {
                DTUserProfileInfo profileInfo = response.profileInfo;
                if (profileInfo != null) {
                    onProfileDownloaded(profileInfo);
                }
            }
        }
    }

    @Override
    public void handleRefreshUI(int uiEventType, Object event) {

    }

    /**
     * Redraws the list when the downloaded profile belongs to a user with a pending request. Null
     * entries are skipped, and notifyDataSetChanged runs once for each matching entry.
     */
    public final void onProfileDownloaded(DTUserProfileInfo response) {
        ArrayList<FriendRequestData> list = InviteFriendMgr.getInstance().getFriendRequestList();
        for (FriendRequestData data : list) {
            if (data != null) {
                if (data.userId == response.getUserID()) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Implemented by the owner to hear of list changes after refreshes and accepted invites.
     */
    public interface RequestDataListener {
        void onRequestDataChange();
    }
}
