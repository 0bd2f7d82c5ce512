/*
 * Shows the notification ringtone choices for one setting and leads on to the custom music and
 * custom ringtone screens. onCreate reads the id, type, group flag and setting name from the
 * launching intent, and may replace the type. initView then sets up the sections for that type and
 * starts a background load of custom ringtones. When the load finishes, onPostExecute decides
 * which custom rows and which "no custom ringtone" hint are shown. setView binds the list adapter,
 * which onResume refreshes and onDestroy releases, so setView must run during onCreate.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.stats.GaTracker;
import app.talk.TalkManager;
import me.core.app.im.adapter.NotificationRingtoneAdapter;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.notification.MoreNotificationRingtoneMgr;
import me.core.app.im.util.AsyncTask;
import me.elrania.app.im.core.R;

public class ChooseRingtoneActivity extends DTActivity implements View.OnClickListener {
    public static final String TAG = "ChooseRingtoneActivity";

    private NotificationRingtoneAdapter mAdapter;

    private LinearLayout mBackLayout;
    private TextView mRingtoneTitle;
    private TextView mNoCustomRingtone;
    private LinearLayout mCustomMusicLl;
    private LinearLayout mCustomRingtoneLl;
    private ListView mRingtoneListView;
    private View customRingtoneLayout;
    private View sysRingtoneTitleLayout;

    /**
     * Read from the RINGTONE_TYPE extra, with -1 when it is missing. onCreate replaces it with 1
     * or 2 for a user or a group id. It decides which sections initView shows, and it is passed to
     * the adapter and to the custom ringtone screen.
     */
    private int mRingtoneType;
    /**
     * Read from the is_group extra. -1 means the extra was absent, and 1 selects the group type in
     * onCreate.
     */
    private int mIsGroup;
    private String mRingtoneSettingName;

    private String mGroupOrUserId;

    private void initView() {
    	mBackLayout = (LinearLayout)findViewById(R.id.more_notification_ringtone_back);
 
    	mRingtoneTitle = (TextView)findViewById(R.id.tv_ringtone_title);
    	mNoCustomRingtone = (TextView) findViewById(R.id.more_notification_no_custom_ringtone);
    	mCustomMusicLl = (LinearLayout) findViewById(R.id.more_notification_custom_music);
    	mCustomRingtoneLl = (LinearLayout) findViewById(R.id.more_notification_custom_ringtone);
    	mRingtoneListView = (ListView) findViewById(R.id.lv_ringtone);
    	customRingtoneLayout = findViewById(R.id.ll_custom_ringtone);
    	sysRingtoneTitleLayout = findViewById(R.id.ll_sys_ringtone_title);
    	
    	// Only type 3 starts with the custom music row shown. onPostExecute can still hide the row
    	// later when the music list is empty.
    	if (mRingtoneType == 3) {
            mCustomMusicLl.setVisibility(View.VISIBLE);
    	} else {
            mCustomMusicLl.setVisibility(View.GONE);
    	}
    	// 加载SD卡中的铃声资源
    	loadSdcardRingtoneResources();
    	
    	// Type 3 gets a fixed title. For types that TalkManager reports as a talk-ended state, the
    	// setting name from the intent is used, but only when it is non-empty. In every other case
    	// the layout's default title stays.
    	if (mRingtoneType == 3) {
    	     mRingtoneTitle.setText(getString(R.string.more_notification_ringtone_title_ringtone));
    	} else if (TalkManager.getInstance().isTalkEndedState(mRingtoneType)) {
    	     if (null != mRingtoneSettingName && !mRingtoneSettingName.isEmpty()) {
    	         mRingtoneTitle.setText(mRingtoneSettingName);
    	     }
    	}

    	// Types 4, 5 and 6 hide the whole custom section and the system title. The background load
    	// still runs and toggles rows inside the hidden layout.
    	if (mRingtoneType == 5
    	        || mRingtoneType == 6
    	        || mRingtoneType == 4) {
    	    customRingtoneLayout.setVisibility(View.GONE);
    	    sysRingtoneTitleLayout.setVisibility(View.GONE);
    	}

    	mCustomMusicLl.setOnClickListener(this);
    	mCustomRingtoneLl.setOnClickListener(this);
    }
    
    private void setView() {
    	mBackLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {            
                finish();
            }
        });
    	// mAdapter is only created here, and onResume and onDestroy call it without a null check.
    	mAdapter = new NotificationRingtoneAdapter(this, mRingtoneType, 0, mGroupOrUserId, mIsGroup);
    	mRingtoneListView.setAdapter(mAdapter);
    }
    
    public void loadSdcardRingtoneResources() {
        // The ringtone list is fetched in doInBackground, and the views are only changed in
        // onPostExecute.
        new AsyncTask<Void, Void, ArrayList>(){
            @Override
            public ArrayList doInBackground(Void... params) {            
                return MoreNotificationRingtoneMgr.getCustomRingtoneList(DTApplication.getInstance().getApplicationContext());
            
            }

            @Override
            public void onPostExecute(ArrayList result) {
                int size = 0;
                int len = 0;
                // The music list is read here in onPostExecute, not in the background. A null
                // ringtone result counts as length 0.
                size = MoreNotificationRingtoneMgr.getCustomMusicList(DTApplication.getInstance().getApplicationContext()).size();
                if (result != null) {
                    len = result.size();
                }
                
                // A size of 0 hides the music row, but a nonzero size never shows it again. So for
                // types other than 3 the row stays hidden from initView.
                if (size == 0) {
                    mCustomMusicLl.setVisibility(View.GONE);
                }
                if (len == 0) {
                    mCustomRingtoneLl.setVisibility(View.GONE);
                } else {
                    mCustomRingtoneLl.setVisibility(View.VISIBLE);
                }
                
                // Example: type 1, size 2, len 0 shows the hint; type 3, size 2, len 0 hides it;
                // size 0 and len 0 shows it for any type.
                if ((size != 0 || len != 0)) {
                    if (mRingtoneType != 3 && len == 0) {
                        mNoCustomRingtone.setVisibility(View.VISIBLE);
                    } else {
                        mNoCustomRingtone.setVisibility(View.GONE);
                    }
                } else{
                    mNoCustomRingtone.setVisibility(View.VISIBLE);
                }
            }
            
        }.execute();
        
    }
    
    /**
     * 选择自定义音乐
     */
    @Override
    public void onClick(View v) {
        // Both branches log an event and open ChooseCustomRingtoneActivity with the same extras.
        // They differ only in the event label and CHOOSE_CUSTOM_RINGTONE_TYPE.
        int id = v.getId();
        if(id == R.id.more_notification_custom_music){
            GaTracker.getInstance().sendRoutedEvent("ringtone_choose_custom", "ringtone_choose_custom_music", null, 0L);
            Intent intent = new Intent(ChooseRingtoneActivity.this, ChooseCustomRingtoneActivity.class);
            // 1 opens the custom music list and 2 the custom ringtone list. The id, the
            // effective type and the is_group flag are passed on unchanged.
            intent.putExtra("CHOOSE_CUSTOM_RINGTONE_TYPE", 1);
            intent.putExtra("GROUP_OR_USER_Id", mGroupOrUserId);
            intent.putExtra("RINGTONE_TYPE", mRingtoneType);
            intent.putExtra("is_group", mIsGroup);
            startActivity(intent);
        }else if(id == R.id.more_notification_custom_ringtone){
            GaTracker.getInstance().sendRoutedEvent("ringtone_choose_custom", "ringtone_choose_custom_ringtone", null, 0L);

            Intent intent = new Intent(ChooseRingtoneActivity.this, ChooseCustomRingtoneActivity.class);
            intent.putExtra("CHOOSE_CUSTOM_RINGTONE_TYPE", 2);
            intent.putExtra("GROUP_OR_USER_Id", mGroupOrUserId);
            intent.putExtra("RINGTONE_TYPE", mRingtoneType);
            intent.putExtra("is_group", mIsGroup);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_notification_ringtone);

        GaTracker.getInstance().trackScreen("ChooseRingtoneActivity");

        mGroupOrUserId = getIntent().getStringExtra("GROUP_OR_USER_Id");
        mRingtoneType = getIntent().getIntExtra("RINGTONE_TYPE", -1);
        mIsGroup = getIntent().getIntExtra("is_group", -1);
        mRingtoneSettingName = getIntent().getStringExtra("ringtone_setting_name");
        // A non-empty id with a known group flag overrides the passed type. For example, id "abc"
        // with is_group 1 gives type 2, and with is_group 0 gives type 1. An empty id or a missing
        // flag keeps RINGTONE_TYPE.
        if (null != mGroupOrUserId && !mGroupOrUserId.isEmpty() && mIsGroup != -1) {
            if (mIsGroup == 1) {
              mRingtoneType = 2;
            } else {
              mRingtoneType = 1;
            }
        }

        // initView must come first, because setView uses mBackLayout and mRingtoneListView, which
        // are found there.
        initView();
        setView();
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list rows each time the screen comes back to the foreground, for example
        // after ChooseCustomRingtoneActivity closes.
        mAdapter.notifyDataSetChanged();
        
    }

}
