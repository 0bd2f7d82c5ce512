/*
 * Shows the suggested-friends list from FollowerListAdapter and keeps it current through two
 * channels: a broadcast receiver for follow-list refreshes and invite-accept results, and an
 * EventBus subscriber for invite updates. onCreateView captures the host DTActivity. onViewCreated
 * builds the list, empty view, permission tip and footer, and registers both listeners. onDestroy
 * unregisters them. Each onResume re-checks whether the profile footer and the contacts-permission
 * tip should show, so changes made in the profile screen or system settings appear on return.
 */
package me.core.app.im.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import follow.FollowerDao;
import follow.FollowListManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.adapter.FollowerListAdapter;
import me.core.app.im.event.UpdateUIAfterInviteElraniaUserEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.core.app.im.util.Android13ToolsKt;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SPUtils;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Suggested friends list.
 */
public class FriendsSuggestFragment extends Fragment implements View.OnClickListener {


    /**
     * Host activity, cast in onCreateView. The receiver, footer, permission check and click
     * handlers all use it, so they require the host to be a DTActivity.
     */
    public DTActivity activity;

    public ListView suggestList;
    public View permissionTipLayout;
    public View footerView;

    public FollowerListAdapter adapter;

    /**
     * Contacts permissions checked by updatePermissionTip. The tip shows when any one of them is
     * missing.
     */
    public String[] permissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    /**
     * Registered in onViewCreated for four actions. For an accepted invite with a non-zero user
     * id, it removes that user locally and then sends REFRESH_FOLLOWLIST. This same receiver also
     * handles that action, so the list is reloaded a second time after the removal.
     */
    public BroadcastReceiver contactReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.d("FriendsSuggestFragment", "mReceiverForContact..." + intent.getAction());
            String rAction = intent.getAction();
            if(BroadcastAction.REFRESH_FOLLOWLIST_HEADIMG.equals(rAction) || BroadcastAction.REFRESH_FOLLOWLIST.equals(rAction)){
                adapter.loadFollowers();
                adapter.notifyDataSetChanged();
            }else if(BroadcastAction.ACCEPT_YOUR_INVIT.equals(rAction)){
                activity.dismissWaitingDialog();
                Toast.makeText(activity,R.string.friend_request_send_toast,Toast.LENGTH_SHORT).show();
                // 刷新UI
                adapter.loadFollowers();
                adapter.notifyDataSetChanged();

                // A missing extra yields 0. That skips the removal below, while the dialog is
                // still dismissed and the list still refreshed.
                long userID = intent.getLongExtra("extra_userid", 0L);
                if(userID != 0L){
                    // Remove the accepted user from the stored follower list
                    ArrayList<String> deleteList = new ArrayList<>();
                    deleteList.add(String.valueOf(userID));
                    // The user is removed from both the stored list and the in-memory
                    // FollowListManager, so the next adapter reload cannot bring them back. The
                    // sync call then passes the id on for other devices.
                    FollowerDao.deleteFollowers(deleteList);
                    FollowListManager.getInstance().removeFollower(userID);
                    MultipleDeviceSyncManager.getInstance().syncFollowListOperate(String.valueOf(userID), true);
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_FOLLOWLIST));
                }
            }else if(BroadcastAction.ACCEPT_YOUR_INVIT_FAILED.equals(intent.getAction())){
                activity.dismissWaitingDialog();
                Toast.makeText(activity,R.string.friend_accept_failed,Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs on the main thread because it touches the adapter. It reloads once for each follower
     * whose id matches the event; with no match, nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateUIAfterInviteElraniaUserEvent(UpdateUIAfterInviteElraniaUserEvent e){
        ArrayList<DTFollowerInfo> followers = FollowListManager.getInstance().getValidFollowList();
        for(DTFollowerInfo f : followers){
            if(f.userID == e.getUserId()){
                // The status is written on the follower object returned by FollowListManager, and
                // the adapter reload right after reads it from there.
                f.inviteStatus = 2;
                adapter.loadFollowers();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the text shown while the list is empty: the guide text followed by a link that opens
     * the profile screen. Both spans start at tip.length() and end at the full length, so only the
     * appended part is clickable and coloured. With a 20-character tip and an 8-character suffix,
     * they cover characters 20 to 28.
     */
    public final View createEmptyView(View root) {
        TextView emptyView = root.findViewById(R.id.empty_view);
        String tip = getString(R.string.contact_friends_profile_guide);
        String go = " " + getString(R.string.contact_go_now) + ">>";
        SpannableString spString = new SpannableString(tip + go);
        spString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                NewProfileActivity.start(activity, 0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the underline that ClickableSpan draws by default, leaving only the
                // colour from the span below.
                ds.setUnderlineText(false);
            }
        }, tip.length(), tip.length() + go.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spString.setSpan(new ForegroundColorSpan(Color.parseColor("#008ef0")), tip.length(), tip.length() + go.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        emptyView.setText(spString);
        // Without LinkMovementMethod, the TextView would not pass touches to the ClickableSpan and
        // the link would do nothing.
        emptyView.setMovementMethod(LinkMovementMethod.getInstance());
        return emptyView;
    }

    /**
     * Shows the complete-your-profile footer only while the profile is incomplete and the saved
     * flag is still false. Once the profile is complete and the footer is attached, the footer is
     * removed and the flag saved as true. From then on it is not added again, even if the profile
     * later becomes incomplete.
     */
    public final void updateFooterView() {
        boolean hasShown = (boolean) SPUtils.get(activity, "suggest_friends_sp", "has_close_profile_tips",
                false);
        int footerCount = suggestList.getFooterViewsCount();
        if (MyProfileManager.hasCompleteProfile()) {
            if (footerCount >= 1) {
                suggestList.removeFooterView(footerView);
                SPUtils.put(activity, "suggest_friends_sp",
                        "has_close_profile_tips", true);
            }
        } else {
            // The footer-count check stops the footer from being added twice across repeated
            // onResume calls.
            if (footerCount == 0 && !hasShown) {
                suggestList.addFooterView(footerView);
            }
        }
    }

    public final void updatePermissionTip() {
        if (PermissionManager.isAnyPermissionMissing(activity, permissions)) {
            permissionTipLayout.setVisibility(View.VISIBLE);
        } else {
            permissionTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.go_now) {
            NewProfileActivity.start(activity, 0);
        } else if (viewId == R.id.permission_tip_layout) {
            // Sends the user to settings to grant the contacts permissions. updatePermissionTip
            // runs again on the next resume to hide the tip if they were granted.
            PermissionManager.getInstance().openSettings(activity, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = (DTActivity) getActivity();
        return inflater.inflate(R.layout.fragment_suggest_friends, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GaTracker.getInstance().trackScreen("FriendsSuggestFragment");
        suggestList = view.findViewById(R.id.suggest_list);
        adapter = new FollowerListAdapter(activity);
        suggestList.setAdapter(adapter);
        // The ListView shows this view in place of the rows whenever the adapter has no items.
        suggestList.setEmptyView(createEmptyView(view));

        permissionTipLayout = view.findViewById(R.id.permission_tip_layout);
        permissionTipLayout.setOnClickListener(this);

        // Inflated without a parent because the ListView attaches it itself when updateFooterView
        // adds it.
        footerView = View.inflate(activity, R.layout.friend_suggest_list_footer, null);
        footerView.findViewById(R.id.go_now).setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastAction.REFRESH_FOLLOWLIST_HEADIMG);
        intentFilter.addAction(BroadcastAction.REFRESH_FOLLOWLIST);
        intentFilter.addAction(BroadcastAction.ACCEPT_YOUR_INVIT);
        intentFilter.addAction(BroadcastAction.ACCEPT_YOUR_INVIT_FAILED);
        // Registered through a helper rather than Context.registerReceiver directly. It is undone
        // in onDestroy through the activity's unregisterReceiver.
        Android13ToolsKt.registerReceiver(activity, contactReceiver,intentFilter);
        // EventBus throws if the same subscriber registers twice. This check avoids that when the
        // view is created again while the fragment lives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(contactReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFooterView();
        updatePermissionTip();
    }


}
