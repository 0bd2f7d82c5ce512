/*
 * Lists past conferences passed in through the intent, and shows an empty-state layout when there
 * are none. Tapping a row opens the conference detail screen for a result. A row is removed when
 * that screen returns OK with its id, or when a successful delete response arrives over EventBus.
 * setHistoryList keeps the views in line with historyList and runs on every resume and after each
 * removal. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import app.stats.GaTracker;
import me.core.app.im.adapter.ConferenceListAdapter;
import me.core.app.im.datatype.conference.Conference;
import me.core.app.im.event.ConferenceDeleteResponseEvent;
import me.core.app.im.util.SharedPreferencesUtilForConferenceCall;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConferenceHistoryActivity extends DTActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String screenTag = "ConferenceHistoryActivity";
    public static final String HISTORY_INFO = "history_info";

    private LinearLayout back;
    private ListView conferenceList;
    private ConferenceListAdapter adapter;
    /**
     * Taken from the HISTORY_INFO extra, which the launching intent must carry, because
     * setHistoryList calls size() on it. Rows are removed from it in place.
     */
    private ArrayList<Conference> historyList;
    private LinearLayout noHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_call_history);
        GaTracker.getInstance().trackScreen(screenTag);

        initViews();
        // Must run in onCreate so historyList is set before onResume calls setHistoryList.
        getIntentData();
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onResume() {
       super.onResume();
       setHistoryList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViews() {
        conferenceList = (ListView) findViewById(R.id.conference_call_history_list);
        conferenceList.setOnItemClickListener(this);
        noHistory = (LinearLayout) findViewById(R.id.conference_call_no_history_layout);
        back = (LinearLayout) findViewById(R.id.conference_call_history_back);
        back.setOnClickListener(this);
    }

    private void getIntentData() {
        historyList = (ArrayList<Conference>) getIntent().getSerializableExtra(HISTORY_INFO);
    }
    
    private void setHistoryList() {
        if (historyList.size() > 0) {
            conferenceList.setVisibility(View.VISIBLE);
            noHistory.setVisibility(View.GONE);
            // The adapter is built once and later handed the updated list. When the list becomes
            // empty, the adapter is kept and only the list view is hidden.
            if (adapter != null) {
                adapter.setConferences(historyList);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ConferenceListAdapter(ConferenceHistoryActivity.this, historyList);
                conferenceList.setAdapter(adapter);
            }
        } else {
            conferenceList.setVisibility(View.GONE);
            noHistory.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.conference_call_history_back) {
                finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Conference conference = (Conference) adapter.getItem(position);
        Intent intent = new Intent(ConferenceHistoryActivity.this, ConferenceDetailActivity.class);
        intent.putExtra("conference_id", conference.conferenceId);
        intent.putExtra("need refresh", false);
        // Request code 1001 is the one that onActivityResult treats as a possible deletion.
        startActivityForResult(intent, 1001);
    }
    
    /**
     * Starts the detail screen without asking for a result. It is used after a 1000 result, just
     * before this screen finishes.
     */
    private void startDetail(String conferenceId) {
        Intent intent = new Intent(ConferenceHistoryActivity.this, ConferenceDetailActivity.class);
        intent.putExtra("need refresh", false);
        intent.putExtra("conference_id", conferenceId);
        startActivity(intent);
    }

    /**
     * Success requires both errCode 0 and result 1. The adapter's selected position identifies the
     * deleted row. Status 4 is saved before the row leaves historyList, and its unread mark is
     * cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceDeleteResponseEvent(ConferenceDeleteResponseEvent event) {
        dismissWaitingDialog();
        DTRestCallBase response = event.getResponse();
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            int position = adapter.getSelectedPosition();
            if (position > -1) {
                Conference conference = historyList.get(position);
                conference.status = 4;
                SharedPreferencesUtilForConferenceCall.saveConferenceInfo(conference.conferenceId, conference.getJson());
                historyList.remove(conference);
                SharedPreferencesUtilForConferenceCall.removeUnread(conference.conferenceId);
            }
            setHistoryList();
        } else {
            // On failure the selection is reset to -1, so a later response cannot act on a stale
            // row.
            adapter.setSelectedPosition(-1);
            Toast.makeText(ConferenceHistoryActivity.this, R.string.conference_call_delete_error, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                if(data != null) {
                    String conferenceId = data.getStringExtra("conference_id");
                    // The loop stops at the first matching id. Breaking right after remove also
                    // avoids iterating a list that changed during the for-each.
                    for(Conference conference : historyList) {
                        if(conference.conferenceId.equals(conferenceId)) {
                            historyList.remove(conference);
                            break;
                        }
                    }
                setHistoryList();
                }
            }
        } else if(requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                if(data != null) {
                    String conferenceId = data.getStringExtra("conference_id");
                    startDetail(conferenceId);
                    finish();
                }
            }
        }

    }
    
}
