/*
 * Screen listing extra features: a conference call entry and a walkie-talkie entry. It subscribes
 * to EventBus from onCreate to onDestroy, so it can react to conference list responses and push
 * events on the main thread. Conference data comes from encrypted entries in a shared preferences
 * cache. Those entries drive the next-conference time label and the unread badge. A click on the
 * conference entry opens the list screen with cached data if any is stored, and otherwise opens
 * the start screen.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Map;

import app.core.im.main.util.AccountTypes;
import me.core.app.im.util.AppSettings;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SharedPreferencesUtilForConferenceCall;
import me.core.app.im.util.ToolsForTime;
import app.core.im.main.util.ActivationHelper;
import me.core.app.im.manager.AccountManager;
import app.core.im.main.activity.TalkPermissionCallback;
import me.elrania.app.im.core.R;
import app.analytics.core.base.tracker.EventTracker;

import me.core.app.im.datatype.DTConferenceCallListCmd;
import me.core.app.im.datatype.DTConferenceCallListResponse;
import me.core.app.im.event.ConferenceListResponseEvent;
import me.core.app.im.event.ConferencePushEvent;
import me.core.app.im.util.DtUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advanced function activity
 */
public class AdvancedFunctionActivity extends DTActivity implements View.OnClickListener {
    public TextView conferenceNotifyTime;
    public ImageView conferenceUnreadView;
    /**
     * Acts as a marker that a list response is awaited: the response handler ignores events while
     * this is null and clears it, so a second response is dropped.
     */
    public DTConferenceCallListCmd pendingCallListCmd;

    /**
     * Static forwarder to openTalk on the given instance.
     */
    public static void openTalkForActivity(AdvancedFunctionActivity activity) {
        activity.openTalk();
    }

    public final void cacheConferenceList(String[] conferenceInfo) {
        SharedPreferencesUtilForConferenceCall.saveConferenceInfos(conferenceInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceListResponseEvent(ConferenceListResponseEvent ev) {
        // Dismissed before the null check so the waiting dialog closes even when no request is
        // pending.
        dismissWaitingDialog();
        if (pendingCallListCmd == null) {
            return;
        }
        pendingCallListCmd = null;
        DTConferenceCallListResponse response = ev.getResponse();
        int errCode = response.getErrCode();
        int result = response.getResult();
        // Success needs both errCode 0 and result 1; any other pair falls through to the error
        // toast. Clearing the need-query flag makes later clicks skip the server query.
        if (errCode == 0 && result == 1) {
            AccountManager.getInstance().setNeedQueryConferenceList(false);
            String[] conferenceInfo = response.localCache;
            // Strings from the response are cached and forwarded as they are, with needRefresh
            // false. An empty list opens the start screen with need_query_list false.
            if (conferenceInfo.length > 0) {
                cacheConferenceList(conferenceInfo);
                startConferenceListActivity(response.localCache, false);
                return;
            } else {
                startConferenceList(false);
                return;
            }
        }
        Toast.makeText(this, R.string.conference_call_get_list_error, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferencePushEvent(ConferencePushEvent ev) {
        refreshUnreadBadge();
    }

    /**
     * Returns the earliest plan time in ms among cached conferences with status 0 that are not in
     * the past and are either under an hour away or on today's date, or 0 if none qualify.
     * Example: now 23:30, a plan at 00:10 next day is 40 minutes away and is kept; a plan at 10:30
     * tomorrow is skipped.
     */
    public final long getEarliestPlanTime() {
        long earliestPlanTime = 0;
        long now = System.currentTimeMillis();
        Map<String, ?> localCache = SharedPreferencesUtilForConferenceCall.getAllConferenceInfo();
        if (localCache.size() > 0) {
            for (Map.Entry<String, ?> entry : localCache.entrySet()) {
                JSONObject conferenceJsonObj;
                try {
                    // Each cached value is cast to String and decrypted before parsing; only
                    // JSONException is caught, so one unparsable entry is skipped and the loop
                    // goes on.
                    conferenceJsonObj = new JSONObject(DtUtil.decryptText((String) entry.getValue()));
                    // planTime is stored in seconds and converted to ms. A missing key yields 0,
                    // which is below now, so such entries are skipped.
                    long planTime = conferenceJsonObj.optLong("planTime") * 1000;
                    int status = conferenceJsonObj.optInt("status");
                    if (status != 0 || planTime < now) {
                        continue;
                    }
                    // only conferences within the next hour or later on the same day
                    if (planTime - now >= 3600000 && !ToolsForTime.isSameDay(planTime, now)) {
                        continue;
                    }
                    // 0 doubles as "none found", so the first kept candidate is always taken and
                    // later ones only when smaller.
                    if (earliestPlanTime == 0 || planTime < earliestPlanTime) {
                        earliestPlanTime = planTime;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return earliestPlanTime;
    }

    public final void openTalk() {
        // TalkMainActivity starts, and the click event is sent, only when
        // runWithPermission returns true for the storage and audio permissions.
        if (runWithPermission("talkmain", true, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"}, new TalkPermissionCallback(this))) {
            EventTracker.getInstance().sendEvent("connect", "click_open_talk_in_connect", null, 0L);
            startActivity(new Intent(this, TalkMainActivity.class));
        }
    }

    /**
     * Shows the formatted earliest time when one exists; otherwise the label is hidden.
     */
    public final void refreshNotifyTime() {
        if (conferenceNotifyTime != null) {
            long ts = getEarliestPlanTime();
            if (ts > 0) {
                conferenceNotifyTime.setVisibility(View.VISIBLE);
                conferenceNotifyTime.setText(ToolsForTime.GetSystemTime(new Date(ts), true));
                return;
            }
        }
        conferenceNotifyTime.setVisibility(View.GONE);
    }

    public final void refreshUnreadBadge() {
        // 8 is View.GONE: the unread badge can show only while the notify time label is hidden, so
        // an upcoming conference time takes priority over the badge.
        if (conferenceNotifyTime != null && conferenceNotifyTime.getVisibility() == 8 && conferenceUnreadView != null) {
            if (SharedPreferencesUtilForConferenceCall.haveUnreadInfos()) {
                conferenceUnreadView.setVisibility(View.VISIBLE);
            } else {
                conferenceUnreadView.setVisibility(View.GONE);
            }
        } else {
            conferenceUnreadView.setVisibility(View.GONE);
        }
    }

    /**
     * The query flag is passed as the need_query_list extra for ConferenceStartActivity.
     */
    public final void startConferenceList(boolean query) {
        Intent intent = new Intent(this, ConferenceStartActivity.class);
        intent.putExtra("need_query_list", query);
        startActivity(intent);
    }

    public final void refreshConferenceViews() {
        // Notify time must refresh first, because the badge reads the label's visibility.
        refreshNotifyTime();
        refreshUnreadBadge();
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.more_conference_call) {
            // Both clicked flags are set before the WeChat check, so they stay true even when the
            // dialog blocks the flow.
            AccountManager.getInstance().setConferenceEntryClicked(true);
            AppSettings.setConferenceEntryClicked(true);
            // A WeChat account in activation state 2 gets a message dialog, and no screen opens.
            if (AccountManager.getInstance().getAccountType() == AccountTypes.WECHAT && ActivationHelper.getActivationState() == 2) {
                DialogUtil.showMessageDialog(this, getString(R.string.conference_not_activated_wechat));
                return;
            }
            EventTracker.getInstance().sendEvent("connect", "conference_start", null, 0L);
            Map<String, ?> localCache = SharedPreferencesUtilForConferenceCall.getAllConferenceInfo();
            if (localCache.size() > 0) {
                // Cached entries are decrypted here, unlike the response path. The array is filled
                // in map iteration order and opened with needRefresh true.
                String[] conferenceInfo = new String[localCache.size()];
                int index = 0;
                for (Map.Entry<String, ?> entry : localCache.entrySet()) {
                    conferenceInfo[index] = DtUtil.decryptText((String) entry.getValue());
                    index++;
                }
                startConferenceListActivity(conferenceInfo, true);
            } else if (AccountManager.getInstance().needQueryConferenceList()) {
                startConferenceList(true);
            } else {
                startConferenceList(false);
            }
        } else if (id == R.id.more_walkie_talkie) {
            openTalk();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_function);
        this.conferenceUnreadView = findViewById(R.id.more_conference_call_unread);
        this.conferenceNotifyTime = findViewById(R.id.more_conference_call_notify_time);
        findViewById(R.id.more_conference_call).setOnClickListener(this);
        findViewById(R.id.more_walkie_talkie).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        // The isRegistered check matters because EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs after the view lookups above, since both refresh methods read those fields.
        refreshConferenceViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    /**
     * Passes the conference strings under conference_info and the refresh flag under need_refresh.
     */
    public final void startConferenceListActivity(String[] conferenceInfo, boolean needRefresh) {
        Intent intent = new Intent(this, ConferenceListActivity.class);
        intent.putExtra("conference_info", conferenceInfo);
        intent.putExtra("need_refresh", needRefresh);
        startActivity(intent);
    }
}
