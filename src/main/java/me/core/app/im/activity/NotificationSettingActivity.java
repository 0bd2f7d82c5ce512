package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.elrania.app.im.core.R;

/**
 * Notification settings: the ringtones of messages, group messages and calls, each chosen on the
 * ringtone screen.
 */
public class NotificationSettingActivity extends DTActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        findViewById(R.id.notification_setting_back).setOnClickListener(this);
        findViewById(R.id.notification_setting_message).setOnClickListener(this);
        findViewById(R.id.notification_setting_group).setOnClickListener(this);
        findViewById(R.id.notification_setting_call).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.notification_setting_back) {
            finish();
            return;
        }
        Intent intent = new Intent(this, ChooseRingtoneActivity.class);
        // Ringtone types: 1 messages, 2 group messages, 3 calls.
        intent.putExtra("RINGTONE_TYPE", id == R.id.notification_setting_call ? 3 : id == R.id.notification_setting_group ? 2 : 1);
        intent.putExtra("ringtone_setting_name", ((TextView) v).getText().toString());
        startActivity(intent);
    }
}
