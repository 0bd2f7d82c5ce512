package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.core.app.im.event.VoiceActivateEvent;
import me.core.app.im.manager.VoiceActivationManager;
import me.elrania.app.im.core.R;

/**
 * Shown while the number is verified by an incoming call; closes when the voice activation ends,
 * or when the call window ActivationManager opens with the call request (its call listener timer)
 * has passed. Cancel stops waiting for the call.
 */
public class VerifyPhoneNumberActivity extends DTActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_number);
        ((TextView) findViewById(R.id.verify_phone_number_tip)).setText(R.string.verify_phone_number_by_call_tip);
        findViewById(R.id.verify_phone_number_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceActivationManager.getInstance().stopVoiceActivation();
                finish();
            }
        });
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoiceActivateEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
