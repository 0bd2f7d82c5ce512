/*
 * Shows four chat media switches, each loaded from SharedPreferenceUtilVariousStatus and written
 * back to it the moment it is toggled, so the screen has no save step. onCreate reports the screen
 * to GaTracker and then builds the view. The stored values are applied before any listener is
 * attached. Toggling auto delete also refreshes database flags, and switching it off cancels the
 * auto-delete alarm. The back row just finishes the activity.
 */
package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import alarm.schedule.AutoDeleteAlarmManager;
import app.callhistory.db.DatabaseHelper;
import app.stats.GaTracker;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.elrania.app.im.core.R;

public class MoreSettingsChatSettingAdvancedSettingsActivity extends DTActivity implements View.OnClickListener {
    private ToggleButton mPhotoQualityTB;// Send high quality photos
    private ToggleButton mAutoSaveIncomingMediaTB;// Auto save incoming media
    private ToggleButton mAutoDownloadVideoOn3GTB;// Auto download video via 3g
    private ToggleButton mAutoDeleteVideoVoiceTB;// Auto delete videos and voices
    private LinearLayout mBackupLayout;
    /**
     * Screen name reported to GaTracker when the activity is created.
     */
    private static final String screenTag = "MoreSettingsChatSettingAdvancedSettingsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_settings_chat_setting_advanced_settings);

        GaTracker.getInstance().trackScreen(screenTag);
		initView();
	}

	private void initView() {
		mBackupLayout = (LinearLayout) findViewById(R.id.more_settings_chat_setting_advanced_setting_back);
		mPhotoQualityTB = (ToggleButton) findViewById(R.id.more_settings_set_highquality_photo_toggleButton);
		mAutoSaveIncomingMediaTB = (ToggleButton) findViewById(R.id.more_settings_auto_save_media_toggleButton);
		mAutoDownloadVideoOn3GTB = (ToggleButton) findViewById(R.id.more_settings_auto_download_3g_toggleButton);
		mAutoDeleteVideoVoiceTB = (ToggleButton) findViewById(R.id.more_settings_clear_auto_delete_toggleButton);

		// These states are set before the listeners below are attached. Loading the saved values
		// therefore does not write them back, refresh database flags or cancel the alarm.
		mPhotoQualityTB.setChecked(SharedPreferenceUtilVariousStatus.getHighQualityPhotosStatus());
        mAutoSaveIncomingMediaTB.setChecked(SharedPreferenceUtilVariousStatus.getAutoSaveIncomingMediaStatus());
        mAutoDownloadVideoOn3GTB.setChecked(SharedPreferenceUtilVariousStatus.getAutoDownloadVideoOn3GStatus());
        mAutoDeleteVideoVoiceTB.setChecked(SharedPreferenceUtilVariousStatus.getAutoDeleteVideoVoiceStatus());

		mBackupLayout.setOnClickListener(this);		
		mPhotoQualityTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton ct, boolean checked) {
				// The activity keeps no copy of the state, so whatever was toggled persists
				// however the user leaves.
				mPhotoQualityTB.setChecked(checked);				
				SharedPreferenceUtilVariousStatus.setSendHighQualityPhotosStatus(checked);
			}
		});
		
		mAutoSaveIncomingMediaTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton ct, boolean checked) {
				mAutoSaveIncomingMediaTB.setChecked(checked);				
				SharedPreferenceUtilVariousStatus.setAutoSaveIncomingMediaStatus(checked);
			}
		});
		
		mAutoDownloadVideoOn3GTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton ct, boolean checked) {
				mAutoDownloadVideoOn3GTB.setChecked(checked);
				SharedPreferenceUtilVariousStatus.setAutoDownloadVideoOn3GStatus(checked);
			}
		});
		mAutoDeleteVideoVoiceTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton ct, boolean checked) {
				mAutoDeleteVideoVoiceTB.setChecked(checked);
				// The new flag is saved first. The database flags are then refreshed whether the
				// switch went on or off.
				SharedPreferenceUtilVariousStatus.setAutoDeleteVideoVoiceStatus(checked);
				DatabaseHelper.getInstance().updateAutoDeleteFlags();						
				// Only switching off touches the alarm; switching on schedules nothing from here.
				if (!checked) {
					AutoDeleteAlarmManager.getInstance().cancelAutoDelete(MoreSettingsChatSettingAdvancedSettingsActivity.this);
				}
			}
		});
	}
	
	public void onClick(View v) {
		// Only the back row has this activity as its click listener.
		if (v.getId() == R.id.more_settings_chat_setting_advanced_setting_back) {
			finish();
		}
	}
}
