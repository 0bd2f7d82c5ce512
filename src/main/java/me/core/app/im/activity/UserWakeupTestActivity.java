package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import me.core.app.im.userwakeup.UserWakeUpPushReceiver;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.elrania.app.im.core.R;

/**
 * Test screen of the wake-up pushes: can treat the user as a US user and fires the wake-up check
 * at once.
 */
public class UserWakeupTestActivity extends DTActivity implements View.OnClickListener {
    private CheckBox mUsUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_wakeup_test);
        mUsUser = (CheckBox) findViewById(R.id.user_wakeup_test_us);
        mUsUser.setChecked(SharedPreferencesUtilUserWakeUp.getUserWakeupTestSelectedCountryCode() == 1);
        mUsUser.setOnClickListener(this);
        findViewById(R.id.user_wakeup_test_trigger).setOnClickListener(this);
        findViewById(R.id.user_wakeup_test_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_wakeup_test_us) {
            SharedPreferencesUtilUserWakeUp.setUserWakeupTestSelectedCountryCode(mUsUser.isChecked() ? 1 : 0);
        } else if (id == R.id.user_wakeup_test_trigger) {
            sendBroadcast(new Intent(this, UserWakeUpPushReceiver.class));
        } else {
            finish();
        }
    }
}
