package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import me.core.app.im.adapter.UnblockUserAdapter;
import me.core.app.im.manager.BlockListManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

/**
 * Lists the blocked users, each with an unblock button. The list is asked from the server on open
 * and shown again when it arrives.
 */
public class UnblockUserActivity extends DTActivity {
    private ListView mListView;
    private View mProgress;
    private View mEmpty;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unblock_user);
        mListView = (ListView) findViewById(R.id.unblock_users_list);
        mProgress = findViewById(R.id.progressBarUnblock);
        mEmpty = findViewById(R.id.unblock_users_empty);
        findViewById(R.id.back_unblock_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        IntentFilter filter = new IntentFilter(BlockListManager.unblockFinishAction);
        filter.addAction(BlockListManager.unblockEmptyAction);
        registerReceiver(mReceiver, filter);
        refresh();
        mProgress.setVisibility(View.VISIBLE);
        BlockListManager.getInstance().requestUnblockUserList();
    }

    private void refresh() {
        ArrayList<DTUserProfileInfo> users = BlockListManager.getInstance().getProfileInfoList();
        mProgress.setVisibility(View.GONE);
        mEmpty.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        mListView.setAdapter(new UnblockUserAdapter(this, users));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
