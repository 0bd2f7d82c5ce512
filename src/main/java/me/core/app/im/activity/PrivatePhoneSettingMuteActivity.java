package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;

/**
 * Call and message blocking of the number under "PrivatePhoneItemOfMine": blocking all but the
 * allowed numbers (setting bit 1), blocking strangers, callers not in the contacts (bit 2),
 * blocking the listed numbers (bit 4), and what a blocked call
 * gets: voicemail (handle 1), silence (2) or rejection (3). A caller waiting for a result gets the
 * edited item back; leaving saves it when none waits or when opened from SMS or records.
 */
public class PrivatePhoneSettingMuteActivity extends DTActivity implements View.OnClickListener {
    private static final int REQUEST_NUMBER_LIST = 1;
    private PrivatePhoneItemOfMine item;
    private CheckBox mWhiteListCheck;
    private CheckBox mStrangerCheck;
    private CheckBox mBlockListCheck;
    private RadioGroup mHandle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (PrivatePhoneItemOfMine) getIntent().getSerializableExtra("PrivatePhoneItemOfMine");
        if (item == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_private_phone_setting_mute);
        mWhiteListCheck = (CheckBox) findViewById(R.id.private_setting_mute_whitelist_check);
        mStrangerCheck = (CheckBox) findViewById(R.id.private_setting_mute_stranger_check);
        mBlockListCheck = (CheckBox) findViewById(R.id.private_setting_mute_blocklist_check);
        mHandle = (RadioGroup) findViewById(R.id.private_setting_mute_handle);
        findViewById(R.id.private_setting_mute_tip).setVisibility(getIntent().getBooleanExtra("FromSmsOrRecords", false) && !PrivatePhoneHelper.hasVoicemail(item) ? View.VISIBLE : View.GONE);
        // Block all but allowed (1) stands alone: ticking it unticks the other two, ticking either unticks it.
        CompoundButton.OnCheckedChangeListener alone = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked && button == mWhiteListCheck) {
                    mStrangerCheck.setChecked(false);
                    mBlockListCheck.setChecked(false);
                } else if (checked) {
                    mWhiteListCheck.setChecked(false);
                }
            }
        };
        mWhiteListCheck.setOnCheckedChangeListener(alone);
        mStrangerCheck.setOnCheckedChangeListener(alone);
        mBlockListCheck.setOnCheckedChangeListener(alone);
        mStrangerCheck.setChecked((item.getCallBlockSetting() & 2) != 0);
        mBlockListCheck.setChecked((item.getCallBlockSetting() & 4) != 0);
        mWhiteListCheck.setChecked((item.getCallBlockSetting() & 1) != 0);
        int handle = item.getCallBlockHandle();
        mHandle.check(handle == 2 ? R.id.private_setting_mute_silent : handle == 3 ? R.id.private_setting_mute_reject : R.id.private_setting_mute_voicemail);
        findViewById(R.id.private_setting_mute_back).setOnClickListener(this);
        findViewById(R.id.private_setting_mute_whitelist).setOnClickListener(this);
        findViewById(R.id.private_setting_mute_blocklist).setOnClickListener(this);
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                readSettings();
                // Opened from SMS or records (Block, Unblock), the caller saves nothing: this screen saves.
                if (getCallingActivity() == null || getIntent().getBooleanExtra("FromSmsOrRecords", false)) {
                    // As PrivatePhoneSettingActivity and ChatSettingsActivity save: a non-zero setting with handle 1 or 2 turns voicemail on.
                    if (item.getCallBlockSetting() != 0 && (item.getCallBlockHandle() == 1 || item.getCallBlockHandle() == 2)) {
                        item.useVoicemail = 1;
                    }
                    PrivatePhoneNumberManager.getInstance().updatePhoneNumberSettingWithTag(item, 100);
                }
                if (getCallingActivity() != null) {
                    Intent data = new Intent();
                    data.putExtra("PrivatePhoneItemOfMine", item);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }

    private void readSettings() {
        int setting = item.getCallBlockSetting() & ~7;
        if (mWhiteListCheck.isChecked()) {
            setting |= 1;
        }
        if (mStrangerCheck.isChecked()) {
            setting |= 2;
        }
        if (mBlockListCheck.isChecked()) {
            setting |= 4;
        }
        item.callBlockSetting = setting;
        item.useBlock = setting != 0 ? 1 : 0;
        int checked = mHandle.getCheckedRadioButtonId();
        item.callBlockHandle = checked == R.id.private_setting_mute_silent ? 2 : checked == R.id.private_setting_mute_reject ? 3 : 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.private_setting_mute_back) {
            dispatchBackPressed();
            return;
        }
        readSettings();
        Intent intent = new Intent(this, PrivatePhoneSettingBlockNumbersActivity.class);
        intent.putExtra("PrivatePhoneItemOfMine", item);
        intent.putExtra(PrivatePhoneSettingBlockNumbersActivity.INTENT_SHOW_BLOCK_TYPE, id == R.id.private_setting_mute_whitelist
                ? PrivatePhoneSettingBlockNumbersActivity.WHITE_LIST : PrivatePhoneSettingBlockNumbersActivity.BLOCK_LIST);
        startActivityForResult(intent, REQUEST_NUMBER_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NUMBER_LIST && resultCode == RESULT_OK && data != null
                && data.getSerializableExtra("PrivatePhoneItemOfMine") != null) {
            item = (PrivatePhoneItemOfMine) data.getSerializableExtra("PrivatePhoneItemOfMine");
        }
    }
}
