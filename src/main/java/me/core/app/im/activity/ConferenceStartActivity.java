/*
 * Offers the entry screen for conference calls, with buttons to schedule a call, start an instant
 * one, or go back. When the launching intent sets NEED_QUERY_LIST, onCreate asks TpClient for the
 * conference list and shows a waiting dialog. The reply arrives through EventBus in
 * handleConferenceListResponseEvent. That handler may save the list and forward to
 * ConferenceListActivity. A schedule started from here returns through onActivityResult under
 * request code 1000, which opens the list for the new conference id and closes this screen.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import me.core.app.im.datatype.DTConferenceCallListCmd;
import me.core.app.im.datatype.DTConferenceCallListResponse;
import me.core.app.im.event.ConferenceListResponseEvent;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.Global;
import me.core.app.im.util.SharedPreferencesUtilForConferenceCall;
import me.elrania.app.im.core.R;

import org.greenrobot.eventbus.ThreadMode;

public class ConferenceStartActivity extends DTActivity implements View.OnClickListener {
    private static final String screenTag = "ConferenceStartActivity";
    private Button schedule;
    private Button instant;
    private LinearLayout back;
    /**
     * Read once in getIntentData; it decides whether onCreate sends the list query.
     */
    private boolean needQuery;
    /**
     * Intent extra key for needQuery; when it is absent, the value defaults to false and no query
     * is sent.
     */
    public static final String NEED_QUERY_LIST = "need_query_list";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_conference_call_start);
        GaTracker.getInstance().trackScreen(screenTag);
        getIntentData();
        initViews();
        setEnteredConference();
        // Registration has to come before startQuery, so that the list response event cannot
        // arrive while nothing is subscribed.
        EventBus.getDefault().register(this);
        if (needQuery) {
            startQuery();
        }
    }

    private void getIntentData() {
        needQuery = getIntent().getBooleanExtra(NEED_QUERY_LIST, false);
    }

    private void initViews() {
        schedule = findViewById(R.id.conference_call_schedule);
        schedule.setOnClickListener(this);
        instant = findViewById(R.id.conference_call_instant);
        instant.setOnClickListener(this);
        back = findViewById(R.id.conference_call_start_back);
        back.setOnClickListener(this);

        ImageView view = findViewById(R.id.conference_call_big_img);
        int w = Global.WidthPixels;
        // The banner image fills the screen width, and its height is three quarters of that width;
        // for example, 1080 pixels wide gives (int)(1080 × 0.75) = 810 pixels high.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, (int) ((float) w * 0.75f));
        view.setLayoutParams(p);
    }

    private void setEnteredConference() {
        // Marks the conference feature as already entered, on every creation of this screen.
        DtAppInfo.getInstance().saveIsFirstConference(false);
    }

    private void startQuery() {
        showWaitingDialog(R.string.wait);
        DTConferenceCallListCmd cmd = new DTConferenceCallListCmd();
        // cmd.isOwner is sent to the server as 3.
        cmd.isOwner = 3;
        TpClient.getInstance().queryConferenceCallList(cmd);
    }

    private void saveConferenceInfoToLocal(String[] infoArray) {
        SharedPreferencesUtilForConferenceCall.saveConferenceInfos(infoArray);
    }

    /**
     * needDetail is passed on as the "need_refresh" extra; the only caller passes false, because
     * the list was just fetched.
     */
    private void startConferenceCallListActivity(String[] conferenceInfoArray, boolean needDetail) {
        Intent intent = new Intent(this, ConferenceListActivity.class);
        intent.putExtra("conference_info", conferenceInfoArray);
        intent.putExtra("need_refresh", needDetail);
        startActivity(intent);
    }

    private void startSchedule(boolean isInstant) {
        Intent scheduleIntent = new Intent(this, ConferenceScheduleActivity.class);
        scheduleIntent.putExtra(ConferenceScheduleActivity.IS_INSTANT, isInstant);
        // Request code 1000 is the value onActivityResult checks to recognise the return from
        // scheduling.
        startActivityForResult(scheduleIntent, 1000);
    }

    private void startList(String conferenceId) {
        String[] arr = new String[1];
        // Looks up the locally saved info for this conference, so the list can show it at once
        // before refreshing.
        arr[0] = SharedPreferencesUtilForConferenceCall.getConferenceInfo(conferenceId);
        Intent listIntent = new Intent(this, ConferenceListActivity.class);
        listIntent.putExtra("conference_info", arr);
        listIntent.putExtra("need_refresh", true);
        listIntent.putExtra("need_detial", true);
        listIntent.putExtra("start_conference_id", conferenceId);
        startActivity(listIntent);
    }

    /*
     * Event
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful schedule that returned data; a cancel or a null intent leaves
        // this screen open.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String id = data.getStringExtra("conference_id");
                    startList(id);
                    finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check covers the case where onCreate ended before registering, so unregister is not
        // called for a subscriber that was never added.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.conference_call_schedule) {
            startSchedule(false);
        } else if (vid == R.id.conference_call_instant) {
            startSchedule(true);
        } else if (vid == R.id.conference_call_start_back) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceListResponseEvent(ConferenceListResponseEvent event) {
        dismissWaitingDialog();
        final DTConferenceCallListResponse resp = event.getResponse();
        // Success needs both errCode 0 and result 1; any other combination only shows the error
        // toast.
        if (resp.getErrCode() == 0 && resp.getResult() == 1) {
            DtAppInfo.getInstance().setNewUser(false);
            // An empty list counts as success but keeps the user on this start screen, so they can
            // create their first conference.
            if (resp.localCache.length > 0) {
                saveConferenceInfoToLocal(resp.localCache);
                startConferenceCallListActivity(resp.localCache, false);
                finish();
            }
        } else {
            Toast.makeText(this, R.string.conference_call_get_list_error, Toast.LENGTH_SHORT).show();
        }
    }
}
