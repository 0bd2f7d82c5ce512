package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.elrania.app.im.core.R;

/**
 * Call settings hub: voicemail, call blocking and call forwarding, each applied to numbers picked
 * on the number list screen.
 */
public class MoreCallSettingActivity extends DTActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_call_setting);
        findViewById(R.id.more_call_setting_back).setOnClickListener(this);
        findViewById(R.id.more_call_setting_voicemail).setOnClickListener(this);
        findViewById(R.id.more_call_setting_block).setOnClickListener(this);
        findViewById(R.id.more_call_setting_forwarding).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_call_setting_back) {
            finish();
            return;
        }
        Intent intent = new Intent(this, MoreCallSettingNumberListActivity.class);
        intent.putExtra("AutoSetVoiceMail", id == R.id.more_call_setting_voicemail);
        intent.putExtra("AutoSetBlockCall", id == R.id.more_call_setting_block);
        intent.putExtra("AutoSetCallForward", id == R.id.more_call_setting_forwarding);
        startActivity(intent);
    }
}
