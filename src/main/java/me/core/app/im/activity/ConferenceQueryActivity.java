/*
 * Entry screen that fetches the conference list from the server once, hands off to another screen
 * and closes itself. onCreate shows a waiting dialog, registers for events and sends the query.
 * The response handler caches a non-empty list and opens ConferenceListActivity with it, opens
 * ConferenceStartActivity when the list is empty, or shows an error toast, and it finishes this
 * activity in every case.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import me.core.app.im.datatype.DTConferenceCallListCmd;
import me.core.app.im.datatype.DTConferenceCallListResponse;
import me.core.app.im.event.ConferenceListResponseEvent;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferencesUtilForConferenceCall;
import me.elrania.app.im.core.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.stats.GaTracker;

public class ConferenceQueryActivity extends DTActivity implements View.OnClickListener {

    private static final String screenTag = "ConferenceQueryActivity";

    private void saveConferenceInfoToLocal(String[] infos) {
        SharedPreferencesUtilForConferenceCall.saveConferenceInfos(infos);
    }

    private void startConferenceCallFirst() {
        Intent intent = new Intent(this, ConferenceStartActivity.class);
        startActivity(intent);
    }

    /**
     * The data was just fetched, so callers pass needRefresh false to avoid a second server query
     * on the list screen.
     */
    private void startConferenceCallListActivity(String[] datas, boolean needRefresh) {
        Intent intent = new Intent(this, ConferenceListActivity.class);
        intent.putExtra(ConferenceListActivity.CONFERECNE_INFO, datas);
        intent.putExtra(ConferenceListActivity.NEED_REFRESH_ON_CREATE, needRefresh);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceListResponseEvent(ConferenceListResponseEvent event) {
        dismissWaitingDialog();
        DTConferenceCallListResponse response = event.getResponse();
        if (0 == response.getErrCode() && 1 == response.getResult()) {
            DtAppInfo.getInstance().setNewUser(false);
            String[] infos = response.localCache;
            // A non-empty array is cached and shown on the list screen; an empty array means there
            // are no conferences yet, so the start screen opens instead.
            if (infos.length > 0) {
                saveConferenceInfoToLocal(infos);
                startConferenceCallListActivity(response.localCache, false);
            } else {
                startConferenceCallFirst();
            }
            finish();
            return;
        }

        Toast.makeText(this, R.string.conference_call_get_list_error, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_call_query);
        GaTracker.getInstance().trackScreen(screenTag);

        showWaitingDialog(R.string.wait);
        // Registration happens in onCreate rather than onResume, so the response is still received
        // while paused; onDestroy unregisters.
        EventBus.getDefault().register(this);

        DTConferenceCallListCmd cmd = new DTConferenceCallListCmd();
        cmd.isOwner = 3;
        TpClient.getInstance().queryConferenceCallList(cmd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

}
