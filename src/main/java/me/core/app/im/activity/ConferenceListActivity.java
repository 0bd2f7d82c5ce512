/*
 * Shows the user's conference calls as a sorted list and opens the schedule, detail and history
 * screens from it. Conference JSON strings come from the launching intent, from a server list
 * response, or from the encrypted local preference cache. parseInfos splits them into currentList
 * and historyList, generateListForDispaly sorts both and switches the empty view, and then the
 * adapter is given currentList. The EventBus handlers run on the main thread and receive events
 * only between onResume and onPause, because registration happens there. An edited Conference
 * returned by the detail screen is kept in modifyConference until its modify response arrives, and
 * a timer re-queries the server every ten minutes until onDestroy.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import me.core.app.im.adapter.ConferenceListAdapter;
import me.core.app.im.datatype.DTConferenceCallDetailCmd;
import me.core.app.im.datatype.DTConferenceCallDetailResponse;
import me.core.app.im.datatype.DTConferenceCallListCmd;
import me.core.app.im.datatype.DTConferenceCallListResponse;
import me.core.app.im.datatype.DTConferenceCallModifyCmd;
import me.core.app.im.datatype.DTConferenceCallModifyResponse;
import me.core.app.im.datatype.conference.Conference;
import me.core.app.im.event.ConferenceCallStateEvent;
import me.core.app.im.event.ConferenceDetailResponseEvent;
import me.core.app.im.event.ConferenceListResponseEvent;
import me.core.app.im.event.ConferenceModifyResponseEvent;
import me.core.app.im.event.ConferencePushEvent;
import me.core.app.im.event.ConferenceRemindResponseEvent;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtilForConferenceCall;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.util.DTTimer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.stats.GaTracker;

public class ConferenceListActivity extends DTActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Extra keys read by getIntentData; ConferenceQueryActivity fills CONFERECNE_INFO and
     * NEED_REFRESH_ON_CREATE through these constants, so both sides stay in step.
     */
    public final static String CONFERECNE_INFO = "conference_info";
    public final static String NEED_REFRESH_ON_CREATE = "need_refresh";
    public final static String NEED_START_DETAIL="need_detial";
    public final static String START_DETAIL_CONFERENCE_ID="start_conference_id";

    /**
     * onActivityResult uses these to tell a schedule result from a detail result; a detail result
     * feeds the modify path.
     */
    public final static int SCHEDULE_REQUEST_CODE = 1000;
    public final static int DETAIL_REQUEST_CODE = 1001;

    private static final String screenTag = "ConferenceListActivity";
    private ListView conferenceList;
    private TextView schedule, instant;
    private LinearLayout noScheduleLayout;
    private LinearLayout back, history;

    private boolean needRefreshOnCreate;
    /**
     * currentList holds conferences with status 0 or 1 and is the list shown by the adapter;
     * historyList holds every other status except 4 and is only handed to the history screen.
     */
    private ArrayList<Conference> currentList = new ArrayList<Conference>();
    private ArrayList<Conference> historyList = new ArrayList<Conference>();
    private ConferenceListAdapter adapter;
    private DTTimer refreshTimer;
    /**
     * Set from the detail screen's result and cleared on every modify response; while it is null,
     * modify responses are ignored.
     */
    private Conference modifyConference;
    private String[] infos;

    /**
     * Stays false through the first onResume after onCreate, so that resume does not reload from
     * preferences; every later resume rebuilds the list from the local cache.
     */
    private boolean isNeedRefreshLocal=false;
    /**
     * Set only when onItemClick sends a detail query; the detail handler ignores responses unless
     * it is set, and onPause clears it so a response arriving after leaving is dropped.
     */
    private boolean isDetailRequested=false;
    private boolean isStartDetail=false;
    private String startConferenceId;

    /**
     * Sorts both lists by planTime and picks the list or the empty layout from currentList alone;
     * it never touches the adapter, so callers must push currentList to it afterwards.
     */
    private void generateListForDispaly () {
        sortList(currentList);
        sortList(historyList);

        if(currentList.size()>0){
            conferenceList.setVisibility(View.VISIBLE);
            noScheduleLayout.setVisibility(View.GONE);
        }else{
            conferenceList.setVisibility(View.GONE);
            noScheduleLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * onCreate calls this before the adapter is built, so the first display already uses the
     * passed conferences.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        needRefreshOnCreate = intent.getBooleanExtra(NEED_REFRESH_ON_CREATE, false);
        infos = intent.getStringArrayExtra(CONFERECNE_INFO);
        isStartDetail=intent.getBooleanExtra(NEED_START_DETAIL,false);
        startConferenceId=intent.getStringExtra(START_DETAIL_CONFERENCE_ID);
        parseInfos(infos);
    }

    private void initViews() {
        conferenceList = (ListView)findViewById(R.id.conference_call_list);
        conferenceList.setOnItemClickListener(this);
        noScheduleLayout = (LinearLayout)findViewById(R.id.conference_call_no_schedule_layout);
        schedule= (TextView)findViewById(R.id.conference_call_list_schedule_meeting);
        schedule.setOnClickListener(this);
        instant = (TextView)findViewById(R.id.conference_call_list_instant_meeting);
        instant.setOnClickListener(this);
        back = (LinearLayout)findViewById(R.id.conference_call_list_back);
        back.setOnClickListener(this);
        history=(LinearLayout)findViewById(R.id.conference_call_list_history);
        history.setOnClickListener(this);
    }

    /**
     * Used by the refresh timer; it only sends the query, and the list changes later when
     * handleConferenceListResponseEvent runs.
     */
    public static void refreshConferenceList (ConferenceListActivity activity){

        activity.queryConferenceList();
    }


    /**
     * Both lists are cleared first, so a null or empty array leaves them empty.
     * Otherwise both lists are rebuilt from scratch, skipping null or empty entries.
     */
    private void parseInfos (String[] infos) {
        currentList.clear();
        historyList.clear();
        if (null == infos || 0 == infos.length)
            return;

        if (infos.length > 0) {
            for (int i = 0; i < infos.length; i++) {
                String info=infos[i];
                if(info==null ||info.isEmpty())
                    continue;

                Conference conference = new Conference();
                conference.parseJson(infos[i]);
                int status=conference.status;
                // status 0 and 1 are current, 4 is dropped, the rest goes to history
                if(status==0
                        ||status==1){
                    currentList.add(conference);
                }else if(status!=4){
                    historyList.add(conference);
                }
            }
        }
    }

    /**
     * The reply comes back as ConferenceListResponseEvent and is acted on only while this activity
     * is registered.
     */
    private void queryConferenceList () {
        DTConferenceCallListCmd cmd = new DTConferenceCallListCmd();
        cmd.isOwner = 3;
        TpClient.getInstance().queryConferenceCallList(cmd);
    }

    /**
     * Each stored preference value is decrypted back into a JSON string, so three stored entries
     * become a three-element array for parseInfos. An empty map leaves the lists, the empty view
     * and the adapter unchanged. It relies on the adapter built in onCreate.
     */
    private void queryConferenceListFromLocal() {
        Map<String, ?> conferenceInfosMap = SharedPreferencesUtilForConferenceCall.getAllConferenceInfo();
        if (conferenceInfosMap.size() > 0) {
            String[] infos = new String[conferenceInfosMap.size()];
            int i = 0;
            Iterator it = conferenceInfosMap.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                infos[i] = DtUtil.decryptText(entry.getValue());
                i = i + 1;
            }

            parseInfos(infos);
            generateListForDispaly();
            adapter.setConferences(currentList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the server's JSON array to preferences so queryConferenceListFromLocal can rebuild
     * the list later without a network call.
     */
    private void saveConferenceInfoToLocal(String[] infos) {
        SharedPreferencesUtilForConferenceCall.saveConferenceInfos(infos);
    }

    /**
     * Runs on every onCreate, recording that the conference list has been opened.
     */
    private void setEnteredConference() {
        DtAppInfo.getInstance().saveIsFirstConference(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceCallStateEvent(ConferenceCallStateEvent event) {
        // Only redraws the rows; the list contents are not changed here.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceDetailResponseEvent(ConferenceDetailResponseEvent event){
        if(!isDetailRequested)
            return;

        isDetailRequested=false;
        dismissWaitingDialog();
        DTConferenceCallDetailResponse response = event.getResponse();
        // Success requires both errCode 0 and result 1. The detail JSON is cached under the
        // conference id before detail opens, so a later click on the same item finds it and skips
        // the server.
        if (0 == response.getErrCode() && 1 == response.getResult()) {
            SharedPreferencesUtilForConferenceCall.saveConferenceInfo(response.conferenceId,response.localCache);
            startDetail(response.conferenceId);
            return;
        }
        Toast.makeText(this, R.string.conference_call_get_detail_error, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceListResponseEvent (ConferenceListResponseEvent event) {
        DTConferenceCallListResponse response = event.getResponse();
        if (0 == response.getErrCode() && 1 == response.getResult()) {
            // The response is cached first and then parsed; the null check builds the adapter if
            // none exists yet, otherwise the existing adapter is refreshed in place.
            saveConferenceInfoToLocal(response.localCache);
            parseInfos(response.localCache);
            generateListForDispaly();
            if (null == adapter) {
                adapter = new ConferenceListAdapter(this, currentList);
                conferenceList.setAdapter(adapter);
            } else {
                adapter.setConferences(currentList);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        Toast.makeText(this, R.string.conference_call_get_list_error, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceModifyResponseEvent (ConferenceModifyResponseEvent event) {
        // A null modifyConference means no modify is pending from this screen, so the event is
        // ignored and the waiting dialog is left alone.
        if (null == modifyConference){
            return;
        }

        dismissWaitingDialog();
        DTConferenceCallModifyResponse response = event.getResponse();
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            // On success the edited conference replaces its stored entry and the list is redrawn
            // from the local cache rather than from the server.
            SharedPreferencesUtilForConferenceCall.saveConferenceInfo(modifyConference.conferenceId, modifyConference.getJson());
            queryConferenceListFromLocal();
            modifyConference = null;
            return;
        }else if(response.getErrCode()==2503){//schedule max attendees
            modifyConference=null;
            Toast.makeText(
                    this,
                    getString(R.string.conference_call_schedule_max_attendees_response,response.maxAttendees)
                    , Toast.LENGTH_SHORT).show();
            return;
        }
        // Each outcome clears modifyConference, so a later modify response not started here is
        // ignored.
        modifyConference = null;
        Toast.makeText(this, R.string.conference_call_modify_error, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferencePushEvent(ConferencePushEvent event) {
        // Any push triggers a full server re-query instead of patching the list.
        queryConferenceList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceRemindResponseEvent(ConferenceRemindResponseEvent event) {
        // The dialog is dismissed and a toast shown for any remind response received while
        // registered.
        dismissWaitingDialog();
        DTRestCallBase response = event.getResponse();
        if (0 == response.getErrCode() && 1 == response.getResult()) {
            Toast.makeText(this, R.string.conference_call_remind_success, Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, R.string.conference_call_remind_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Schedule
        if (requestCode == SCHEDULE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (null != data) {
                // start detail
                Intent intent = new Intent(this, ConferenceDetailActivity.class);
                // The new conference id from the schedule screen is passed on, and
                // DETAIL_REQUEST_CODE makes the detail result return into the modify branch below.
                String conferenceId = data.getStringExtra("conference_id");
                intent.putExtra("conference_id", conferenceId);
                startActivityForResult(intent, DETAIL_REQUEST_CODE);
            }
        }
        // Detail
        else if (requestCode == DETAIL_REQUEST_CODE && resultCode == RESULT_OK) {
            if (null != data) {
                // The "reset_data" extra carries the edited Conference; startModify does nothing
                // when it is null.
                modifyConference = (Conference)data.getSerializableExtra("reset_data");
                startModify(modifyConference);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id==R.id.conference_call_list_back) {
            finish();
        } else if(id== R.id.conference_call_list_schedule_meeting) {
            startSchedule(false);
        }  else if(id== R.id.conference_call_list_instant_meeting) {
            startSchedule(true);
        }  else if(id == R.id.conference_call_list_history){
            startHisory();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GA
        GaTracker.getInstance().sendRoutedEvent("conference", "conference_main", null, 0L);


        setContentView(R.layout.activity_conference_call_list);
        GaTracker.getInstance().trackScreen(screenTag);

        initViews();
        getIntentData();
        generateListForDispaly();
        // The adapter wraps currentList itself, so later parseInfos calls change the same list the
        // adapter holds.
        adapter = new ConferenceListAdapter(this, currentList);
        conferenceList.setAdapter(adapter);
        // The server query runs only when the caller asks; its response is handled once onResume
        // has registered this activity.
        if (needRefreshOnCreate) {
            queryConferenceList();
        }
        if(isStartDetail)
            startDetail(startConferenceId);

        // refresh the list every ten minutes
        refreshTimer = new DTTimer(600000L, true, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                refreshConferenceList(ConferenceListActivity.this);
            }
        });
        refreshTimer.startTimer();
        setEnteredConference();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps it from querying for a destroyed activity.
        if (null != refreshTimer) {
            refreshTimer.stopTimer();
            refreshTimer = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A conference already cached in preferences opens detail straight away; otherwise the
        // waiting dialog is shown and detail is fetched first, with the response handler opening
        // the screen.
        Conference item=(Conference) adapter.getItem(position);
        String infoString=SharedPreferencesUtilForConferenceCall.getConferenceInfo(item.conferenceId);
        if(infoString==null || infoString.isEmpty()){
            showWaitingDialog(R.string.wait);
            isDetailRequested=true;
            DTConferenceCallDetailCmd cmd=new DTConferenceCallDetailCmd();
            cmd.conferenceId=item.conferenceId;
            TpClient.getInstance().queryConferenceCallDetail(cmd);
        }
       else  {
            startDetail(item.conferenceId);
        }
    }

    /**
     * Used for cached items, after a detail fetch and from the launch intent; it sets "need
     * refresh" to true, which the schedule branch in onActivityResult does not.
     */
    private void startDetail(String item){
        // start detail
        Intent intent = new Intent(this, ConferenceDetailActivity.class);
        String conferenceId = item;
        intent.putExtra("conference_id", conferenceId);
        intent.putExtra("need refresh",true);
        startActivityForResult(intent, DETAIL_REQUEST_CODE);
    }

    private void sortList(ArrayList<Conference> list){
        // Ascending planTime: plan times 300, 100, 200 sort to 100, 200, 300, and equal times keep
        // their order because Collections.sort is stable.
        Collections.sort(list, new java.util.Comparator() {
            int compareByPlanTime(Conference c1, Conference c2){
                return c1.planTime > c2.planTime ? 1 : (c1.planTime < c2.planTime ? -1 : 0);
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByPlanTime((Conference)lhs, (Conference)rhs);
            }
        });
    }

    private void startSchedule (boolean isInstant){
        Intent intent = new Intent(this, ConferenceScheduleActivity.class);
        intent.putExtra(ConferenceScheduleActivity.IS_INSTANT, isInstant);
        // The schedule result returns through onActivityResult under SCHEDULE_REQUEST_CODE.
        startActivityForResult(intent, SCHEDULE_REQUEST_CODE);
    }

    private void startHisory(){
        Intent intent=new Intent(this,ConferenceHistoryActivity.class);
        // The history screen gets historyList as a Serializable extra, as filled by the latest
        // parse.
        intent.putExtra("history_info",historyList);
        startActivity(intent);
    }

    /**
     * The command is built from the edited conference, with language and country taken from the
     * system context. The three kinds of attendee are merged into one value by toJsonRep, and the
     * result arrives as ConferenceModifyResponseEvent.
     */
    private void startModify (Conference conference) {
        if (null == conference)
            return;
        showWaitingDialog(R.string.wait);
        DTConferenceCallModifyCmd cmd = new DTConferenceCallModifyCmd();
        cmd.conferenceId = conference.conferenceId;
        cmd.thmem = conference.theme;
        cmd.outLine = conference.outline;
        cmd.planTime = conference.planTime;
        cmd.remind = conference.remind;
        cmd.language = DTSystemContext.getISOLanguageCode();
        cmd.platformType = 1;
        cmd.fromCountryCode = DTSystemContext.getISOCode();
        cmd.attendees = DTConferenceCallModifyCmd.toJsonRep(conference.elraniaUsers, conference.phoneUsers, conference.emailUsers);
        TpClient.getInstance().modifyConferenceCall(cmd);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Events posted while paused are missed; the local reload in onResume makes up for list
        // changes saved meanwhile.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // A detail response that arrives after the user leaves must not open the detail screen on
        // return.
        isDetailRequested=false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Skipped on the first resume, since onCreate has just filled the list.
        if(isNeedRefreshLocal)
            queryConferenceListFromLocal();

        isNeedRefreshLocal=true;
    }
}
