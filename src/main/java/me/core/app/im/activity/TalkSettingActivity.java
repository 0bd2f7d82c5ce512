package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.talk.TalkManager;
import me.elrania.app.im.core.R;

/**
 * Walkie-talkie settings: background mode, night mode and the talk ringtones.
 */
public class TalkSettingActivity extends DTActivity implements View.OnClickListener {
    private CheckBox mBgMode;
    private CheckBox mNightMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_setting);
        mBgMode = (CheckBox) findViewById(R.id.talk_setting_bg_mode);
        mNightMode = (CheckBox) findViewById(R.id.talk_setting_night_mode);
        mBgMode.setChecked(TalkManager.getInstance().isBackgroundMode());
        mNightMode.setChecked(TalkManager.getInstance().isBackgroundNightMode());
        mBgMode.setOnClickListener(this);
        mNightMode.setOnClickListener(this);
        findViewById(R.id.talk_setting_back).setOnClickListener(this);
        findViewById(R.id.talk_setting_ringtone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.talk_setting_bg_mode) {
            TalkManager.getInstance().setTalkBackgroundMode(mBgMode.isChecked());
        } else if (id == R.id.talk_setting_night_mode) {
            TalkManager.getInstance().setTalkBackgroundNightMode(mNightMode.isChecked());
        } else if (id == R.id.talk_setting_ringtone) {
            startActivity(new Intent(this, TalkRingtoneSettingActivity.class));
        } else {
            finish();
        }
    }
}
