/*
 * Lists the three walkie-talkie sounds, for voice received, beep and invitation, with the name of
 * each current ringtone. Tapping a row opens ChooseRingtoneActivity for that sound. Every click
 * goes through gotoRingtoneSet, which handles back before the audio permission check. When access
 * is granted, the permission callback calls the method again. Labels are refreshed in onResume, so
 * a choice made in the ringtone picker shows on return.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.stats.GaTracker;
import app.talk.TalkManager;
import me.core.app.im.notification.CustomNotificationItem;
import me.core.app.im.notification.MoreNotificationRingtoneMgr;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;

public class TalkRingtoneSettingActivity extends DTActivity implements View.OnClickListener {

    private static final String screenTag = "TalkRingtoneSettingActivity";

    private TextView tvVoiceReceived;
    private TextView tvBeep;
    private TextView tvInvitation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_ringtone_setting);

        GaTracker.getInstance().trackScreen(screenTag);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    private void initView() {
        View vVoiceReceived = findViewById(R.id.v_voice_received);
        View vBeep = findViewById(R.id.v_beep);
        View vInvitation = findViewById(R.id.v_invitation);
        tvVoiceReceived = (TextView)findViewById(R.id.tv_ringtone_voice_received);
        tvBeep = (TextView)findViewById(R.id.tv_ringtone_beep);
        tvInvitation = (TextView)findViewById(R.id.tv_ringtone_invitation);
        View backBtn = findViewById(R.id.v_back);

        vVoiceReceived.setOnClickListener(this);
        vBeep.setOnClickListener(this);
        vInvitation.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * Static entry point used by the permission callback to call gotoRingtoneSet again with the
     * same view id.
     */
    public static void performRingtoneSet(final TalkRingtoneSettingActivity activity, final int id){
        activity.gotoRingtoneSet(id);
    }

    private void gotoRingtoneSet(final int id) {
        // Android 13 and later use READ_MEDIA_AUDIO, earlier versions READ_EXTERNAL_STORAGE. Every
        // click except back passes this check first.
        if (id == R.id.v_back) {
            finish();
            return;
        }
        // When runWithPermission returns false, the method stops here. The onSuccess callback
        // later repeats the whole method with the same id, and the permission check runs again. A
        // denial leads to no further action.
        if (!runWithPermission("ringtoneset", true, PermissionManager.isAndroid13OrLater() ? new String[]{android.Manifest.permission.READ_MEDIA_AUDIO} : new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult result) {
                TalkRingtoneSettingActivity.performRingtoneSet(TalkRingtoneSettingActivity.this, id);
            }

            @Override
            public void onFail(PermissionManager.PermissionResult result, boolean hasPermanentDenied) {

            }
        })) {
            return;
        }
        // RINGTONE_TYPE values 4, 5 and 6 are the same types updateView reads back through
        // getNotificationItemByType. Each row therefore writes and displays the same notification
        // entry.
        if (id == R.id.v_voice_received) {
            Intent i = new Intent(this, ChooseRingtoneActivity.class);
            i.putExtra("ringtone_setting_name", getString(R.string.talk_ringtone_voice_received));
            i.putExtra("RINGTONE_TYPE", 4);
            startActivity(i);
        } else if (id == R.id.v_beep) {
            Intent i = new Intent(this, ChooseRingtoneActivity.class);
            i.putExtra("ringtone_setting_name", getString(R.string.talk_ringtone_beep));
            i.putExtra("RINGTONE_TYPE", 5);
            startActivity(i);
        } else if (id == R.id.v_invitation) {
            Intent i = new Intent(this, ChooseRingtoneActivity.class);
            i.putExtra("ringtone_setting_name", getString(R.string.talk_ringtone_invitation));
            i.putExtra("RINGTONE_TYPE", 6);
            startActivity(i);
        } else if (id == R.id.v_back) {
            finish();
        }
    }

    private void updateView() {
        // A missing item leaves that label unchanged. Otherwise the label shows the system
        // ringtone name looked up from the position stored in the item.
        CustomNotificationItem receiveVoiceItem = TalkManager.getInstance().getNotificationItemByType(4);
        if (null!=receiveVoiceItem)
            tvVoiceReceived.setText(MoreNotificationRingtoneMgr.getSystemRingtoneName(receiveVoiceItem.audioResourceForNotification.mSystemAudioMetaData.position));
        CustomNotificationItem beepItem=TalkManager.getInstance().getNotificationItemByType(5);
        if (null!=beepItem)
            tvBeep.setText(MoreNotificationRingtoneMgr.getSystemRingtoneName(beepItem.audioResourceForNotification.mSystemAudioMetaData.position));
        CustomNotificationItem invitationItem=TalkManager.getInstance().getNotificationItemByType(6);
        if (null!=invitationItem)
            tvInvitation.setText(MoreNotificationRingtoneMgr.getSystemRingtoneName(invitationItem.audioResourceForNotification.mSystemAudioMetaData.position));
    }

    @Override
    public void onClick(View v) {
        gotoRingtoneSet(v.getId());
    }
}
