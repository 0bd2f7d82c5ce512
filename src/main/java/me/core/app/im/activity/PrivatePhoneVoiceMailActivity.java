package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;

/**
 * Voicemail of the number under "PrivatePhoneItemOfMine": on or off, and the default or the
 * automatic greeting. A caller waiting for a result gets the edited item back; otherwise leaving
 * saves it.
 */
public class PrivatePhoneVoiceMailActivity extends DTActivity {
    private PrivatePhoneItemOfMine item;
    private CheckBox mUse;
    private CheckBox mDefaultGreeting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (PrivatePhoneItemOfMine) getIntent().getSerializableExtra("PrivatePhoneItemOfMine");
        if (item == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_private_phone_voicemail);
        mUse = (CheckBox) findViewById(R.id.private_voicemail_use);
        mDefaultGreeting = (CheckBox) findViewById(R.id.private_voicemail_default_greeting);
        mUse.setChecked(item.getUseVoicemail() == 1);
        mDefaultGreeting.setChecked(item.defaultGreetings == 1);
        findViewById(R.id.private_voicemail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBackPressed();
            }
        });
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                item.useVoicemail = mUse.isChecked() ? 1 : 0;
                item.defaultGreetings = mDefaultGreeting.isChecked() ? 1 : 0;
                if (getCallingActivity() == null) {
                    PrivatePhoneNumberManager.getInstance().updatePhoneNumberSettingWithTag(item, 100);
                } else {
                    Intent data = new Intent();
                    data.putExtra("PrivatePhoneItemOfMine", item);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }
}
