/*
 * Forwards headset plug-in and plug-out events to three audio users: push-to-talk, the voicemail
 * player and the SMS voice player.
 */
package me.core.app.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sms.recorder.SmsVoicePlayManager;

import me.core.app.im.ptt.PushToTalkManager;
import me.syvovik.app.im.log.TZLog;

import voicemail.VoicemailPlayer;

public class HandsetPlugReceiver extends BroadcastReceiver {

    private static final String TAG = "HandsetPlugReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The logs treat 0 as unplugged and 1 as plugged in. The default of 4, used when the extra
        // is missing, matches neither branch, and neither does any other value, so nothing is
        // forwarded.
        int state = intent.getIntExtra("state", 4);
        if (state == 0) {
            TZLog.d(TAG, String.format("headset plug out"));
            PushToTalkManager.getInstance().onHeadsetDisconnected();
            // Plug-out calls the voicemail player's Alt method, while plug-in calls the plain one.
            VoicemailPlayer.getInstance().notifyHandsetPlugChangedAlt();
            SmsVoicePlayManager.getInstance().onHandsetPlugOut();
        } else if (state == 1) {
            TZLog.d(TAG, String.format("headset plug in"));
            PushToTalkManager.getInstance().onHeadsetConnected();
            VoicemailPlayer.getInstance().notifyHandsetPlugChanged();
            SmsVoicePlayManager.getInstance().onHandsetPlugIn();
        }
    }

}
