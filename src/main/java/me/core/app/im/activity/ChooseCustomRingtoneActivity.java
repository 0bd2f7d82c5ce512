/*
 * Shows a list of custom music or custom ringtone entries for notifications, chosen by an intent
 * extra. getIntentData reads the target id, ringtone type and group flag from the intent, and
 * initUI passes them with the chosen audio type to NotificationRingtoneAdapter, which backs the
 * list. The title text follows the same audio type. onDestroy releases the adapter created in
 * initUI.
 */
package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.stats.GaTracker;
import me.core.app.im.adapter.NotificationRingtoneAdapter;
import me.core.app.im.notification.AudioResourceForNotification;
import me.core.app.im.notification.MoreNotificationRingtoneMgr;
import me.elrania.app.im.core.R;

public class ChooseCustomRingtoneActivity extends DTActivity implements View.OnClickListener {
    /**
     * Intent extra key; when it is missing, the music list is used by default.
     */
    public static final String CHOOSE_CUSTOM_RINGTONE_TYPE = "CHOOSE_CUSTOM_RINGTONE_TYPE";
    public static final int CHOOSE_CUSTOM_RINGTONE_TYPE_MUSIC = 1;
    public static final int CHOOSE_CUSTOM_RINGTONE_TYPE_RINGTONE = 2;
    private static final String screenTag = "ChooseCustomRingtoneActivity";
    private ListView mAudioLv;
    private NotificationRingtoneAdapter mAdapter;
    private ArrayList<AudioResourceForNotification> mAudioResourcesList;
    /**
     * Holds the ordinal of an AudioResourcesType value, and initUI compares it by ordinal.
     */
    private int mType;

    private String mGroupOrUserId;
    /**
     * Stays -1 when the RINGTONE_TYPE extra is absent and no id/group override applies.
     */
    private int mRingtoneType;
    private int mIsGroup;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_notification_custom_ringtone);
        GaTracker.getInstance().trackScreen(screenTag);
        // Must run before initUI, which reads mType, mRingtoneType, mGroupOrUserId and mIsGroup.
        getIntentData();

        initUI();
    }

    private void getIntentData() {
        mGroupOrUserId = getIntent().getStringExtra("GROUP_OR_USER_Id");
        mRingtoneType = getIntent().getIntExtra("RINGTONE_TYPE", -1);
        mIsGroup = getIntent().getIntExtra("is_group", -1);

        // A non-empty id with an is_group flag overrides RINGTONE_TYPE: 2 when mIsGroup is 1,
        // otherwise 1.
        if (mGroupOrUserId != null && !mGroupOrUserId.isEmpty() && mIsGroup != -1) {
            if (mIsGroup == 1) {
                mRingtoneType = 2;
            } else {
                mRingtoneType = 1;
            }
        }

        // Only the value 1, or the missing extra, selects music; any other value, such as 2,
        // selects the ringtone list.
        if (getIntent().getIntExtra(CHOOSE_CUSTOM_RINGTONE_TYPE, CHOOSE_CUSTOM_RINGTONE_TYPE_MUSIC) == CHOOSE_CUSTOM_RINGTONE_TYPE_MUSIC) {
            mType = AudioResourceForNotification.AudioResourcesType.CustomMusic.ordinal();
            mAudioResourcesList = MoreNotificationRingtoneMgr.getCustomMusicList(this);
        } else {
            mType = AudioResourceForNotification.AudioResourcesType.CustomRingtone.ordinal();
            mAudioResourcesList = MoreNotificationRingtoneMgr.getCustomRingtoneList(this);
        }
    }

    private void initUI(){
        // The title text follows the same type choice made in getIntentData.
        if(mType == AudioResourceForNotification.AudioResourcesType.CustomMusic.ordinal()){
            ((TextView)findViewById(R.id.more_notification_custom_title)).setText(getString(R.string.more_notification_custom_music));
        }else{
            ((TextView)findViewById(R.id.more_notification_custom_title)).setText(getString(R.string.more_notification_ringtone));
        }
        ((LinearLayout) findViewById(R.id.more_notification_ringtone_back)).setOnClickListener(this);
        mAudioLv = (ListView) findViewById(R.id.lv_ringtone);
        // The adapter gets the raw intent values, so mIsGroup may be -1 and mGroupOrUserId may be
        // null.
        mAdapter = new NotificationRingtoneAdapter(ChooseCustomRingtoneActivity.this, mRingtoneType, mType, mGroupOrUserId, mIsGroup);
        mAudioLv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_notification_ringtone_back) {
            finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter is assigned in initUI during onCreate, so it is set by the time the activity is
        // destroyed.
        mAdapter.release();
    }


}
