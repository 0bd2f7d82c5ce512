package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.elrania.app.im.core.R;

/**
 * Chat settings for all chats: the chat background and the advanced settings.
 */
public class MoreSettingsGlobalChatSettingActivity extends DTActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_settings_chat_settings);
        findViewById(R.id.chat_settings_back).setOnClickListener(this);
        findViewById(R.id.chat_settings_background).setOnClickListener(this);
        findViewById(R.id.chat_settings_advanced).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_settings_background) {
            startActivity(new Intent(this, MoreSettingsChatSettingSelectBgActivity.class));
        } else if (id == R.id.chat_settings_advanced) {
            startActivity(new Intent(this, MoreSettingsChatSettingAdvancedSettingsActivity.class));
        } else {
            finish();
        }
    }
}
