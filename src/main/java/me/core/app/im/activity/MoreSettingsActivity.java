/*
 * Shows the more-settings menu, where each row opens another settings screen and the clear-history
 * row shows the combined size of stored messages and temporary files. onCreate binds the views and
 * listeners and registers with EventBus, and onDestroy unregisters. Each onResume starts a new
 * size measurement, refreshes the backup badge and sets the call-setting row's visibility. Two
 * sources feed the size label: handleGetMessageSizeEvent sets the message total and a background
 * task sets the temporary-file total. Each of them then calls displayMessageSize, which shows the
 * sum of both.
 */
package me.core.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stats.GaTracker;

import app.dialog.CustomDialog;

import me.core.app.im.call.CallManager;
import me.core.app.im.event.GetMessageSizeEvent;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DTClearCache;
import me.core.app.im.util.SharedPreferencesUtilForBackup;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreSettingsActivity extends DTActivity implements View.OnClickListener {
    
    private static final String screenTag = "MoreSettingsActivity";
    private RelativeLayout mMoreDetailPrivacy;
    private RelativeLayout mMoreDetailChatSettings;
    private RelativeLayout mMoreDetailCallSetting;
    private View mMoreDetailCallSettingDivLine;
    private RelativeLayout mMoreDetailNotificationSetting;
    private RelativeLayout mMoreDetailUsageSetting;
    private RelativeLayout mMoreDetailClearHistorySetting;
    private RelativeLayout mMoreDetailLanguage;
    private TextView mMoreClearSizeTV;
    
    private RelativeLayout mMoreDetailBackupSetting;
    
    private LinearLayout mBackLayout;
    
    /**
     * Sum of the video, photo, voice and chat sizes from the last GetMessageSizeEvent; it stays 0
     * until one arrives.
     */
    private long mMessagesSize = 0;
    /**
     * Temporary-file total from the last background measurement; it is 0 until the first task
     * finishes.
     */
    private long mTempFileSize = 0;
    
    /**
     * New-feature badge on the backup row, hidden by refreshBadge once the backup row has been
     * clicked.
     */
    private ImageView backupFeature;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_settings_detail);
        GaTracker.getInstance().trackScreen(screenTag);
        mBackLayout = (LinearLayout)findViewById(R.id.more_settings_back);
        mMoreDetailPrivacy = (RelativeLayout)findViewById(R.id.more_settings_privacy);
        mMoreDetailCallSetting = (RelativeLayout)findViewById(R.id.more_settings_call_setting);
        mMoreDetailCallSettingDivLine = (View)findViewById(R.id.more_settings_call_setting_div_line);
        mMoreDetailChatSettings = (RelativeLayout)findViewById(R.id.more_settings_chat_settings);
        mMoreDetailNotificationSetting = (RelativeLayout)findViewById(R.id.more_settings_notification_first);
        mMoreDetailUsageSetting = (RelativeLayout)findViewById(R.id.more_settings_usage);
        mMoreDetailClearHistorySetting = (RelativeLayout)findViewById(R.id.more_settings_clear);
        /*************backup*************/
        mMoreDetailBackupSetting = (RelativeLayout)findViewById(R.id.more_settings_backup);
        mMoreClearSizeTV = (TextView)findViewById(R.id.more_settings_clear_size);
        mMoreDetailLanguage = (RelativeLayout) findViewById(R.id.more_settings_language);
        backupFeature = (ImageView) findViewById(R.id.more_settings_backup_new_feature);
        setListenerForSettings();
        
        // Registered here and unregistered in onDestroy, so handleGetMessageSizeEvent only runs
        // while this activity exists.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so both sizes are measured again after returning from any
        // sub-screen.
        getAllMessagesSizeAsync();
        refreshBadge();
        // isShowCallerid returns true, so the call-setting row and its divider are shown; both
        // branches always change the row and its divider together.
        if (isShowCallerid()) {
            mMoreDetailCallSetting.setVisibility(View.VISIBLE);
            mMoreDetailCallSettingDivLine.setVisibility(View.VISIBLE);
        } else {
            mMoreDetailCallSetting.setVisibility(View.GONE);
            mMoreDetailCallSettingDivLine.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    private void getAllMessagesSizeAsync() {
        // Only starts the message-size measurement and returns nothing here; mMessagesSize is set
        // only in handleGetMessageSizeEvent.
        ToolsForMessage.getMessageSize();
        // doInBackground measures the temporary files, then onPostExecute redraws the label with
        // whatever message total has arrived so far. Because of this the two totals can land in
        // either order.
        AsyncTask<Integer, Void, Void> getTempFileSize = new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... params) {
                MoreSettingsActivity.setTempFileSize(MoreSettingsActivity.this, DTClearCache.getTemporaryFilesSize());
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                MoreSettingsActivity.refreshMessageSize(MoreSettingsActivity.this);
            }
        };
        getTempFileSize.execute(null, null, null);
    }
    
    /**
     * Static helpers let the anonymous task read and write this activity's private state through
     * an explicit reference.
     */
    public static void setTempFileSize(MoreSettingsActivity activity, long tempFileSize) {
        activity.mTempFileSize = tempFileSize;
    }
    
    public static void refreshMessageSize(MoreSettingsActivity activity) {
        activity.displayMessageSize();
    }
    
    private void displayMessageSize() {
        // For example, 3,000,000 message bytes plus 0 temporary bytes gives 3,000,000, which
        // FormatFileSize renders. A sum of 0 hides the label instead of showing a zero size.
        long size = mMessagesSize + mTempFileSize;
        if (size == 0) {
            mMoreClearSizeTV.setVisibility(View.GONE);
        } else {
            if (mMoreClearSizeTV != null) {
                mMoreClearSizeTV.setVisibility(View.VISIBLE);
                mMoreClearSizeTV.setText(ToolsForAll.FormatFileSize(size));
            }
        }
    }
    
    private void setListenerForSettings() {
        mBackLayout.setOnClickListener(this);
        mMoreDetailPrivacy.setOnClickListener(this);
        mMoreDetailCallSetting.setOnClickListener(this);
        mMoreDetailChatSettings.setOnClickListener(this);
        mMoreDetailNotificationSetting.setOnClickListener(this);
        mMoreDetailUsageSetting.setOnClickListener(this);
        mMoreDetailClearHistorySetting.setOnClickListener(this);
        
        mMoreDetailLanguage.setOnClickListener(this);
        /*************backup*************/
        mMoreDetailBackupSetting.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        // Each branch opens one sub-screen with an explicit Intent; the back row finishes this
        // activity.
        int id = view.getId();
        if (id == R.id.more_settings_back) {// more_settings_back
            finish();
        } else if (id == R.id.more_settings_privacy) {// more_settings_privacy
            Intent intent = new Intent();
            intent.setClass(this, MoreSettingsPrivacyActivity.class);
            startActivity(intent);
        } else if (id == R.id.more_settings_call_setting) {// more_settings_call_setting
            Intent intent = new Intent();
            intent.setClass(this, MoreCallSettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.more_settings_chat_settings) {// more_settings_chat_settings
            Intent intent = new Intent();
            intent.setClass(this, MoreSettingsGlobalChatSettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.more_settings_notification_first) {// more_settings_notification_first
            Intent intent = new Intent();
            intent.setClass(this, NotificationSettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.more_settings_usage) {// more_settings_usage
            Intent intent = new Intent();
            intent.setClass(this, MoreSettingsUsageActivity.class);
            startActivity(intent);
        } else if (id == R.id.more_settings_clear) {// more_settings_clear
            Intent intent = new Intent();
            intent.setClass(this, MoreSettingsClearActivity.class);
            startActivity(intent);
        } else if (id == R.id.more_settings_language) {
            Intent intent = new Intent();
            intent.setClass(this, MoreSettingsLanguageActivity.class);
            startActivity(intent);
        } else if (id == R.id.more_settings_backup) {
            // Backup needs a logged-in network connection; when CheckNetworkStatusForLogined
            // returns false, this click does nothing more here.
            if (ToolsForConnect.CheckNetworkStatusForLogined(this)) {
                if (CallManager.getInstance().getCurrentCall() == null) {//if no call is in progress
                    // Recording the click makes refreshBadge hide the new-feature badge on the
                    // next resume.
                    SharedPreferencesUtilForBackup.setIsClickBackup(true);//click backup
                    Intent intent = new Intent(MoreSettingsActivity.this,MoreSettingsBackupActivity.class);
                    startActivity(intent);
                } else {//if current calling
                    // During a call, backup is refused with a one-button warning dialog whose OK
                    // button only dismisses it.
                    String content = getString(R.string.more_backup_can_not_backup_or_restore_in_call);
                    CustomDialog.createOneButtonDialog(this, getString(R.string.warning), content, null, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Delivered on the main thread, so views can be updated directly. The four category sizes are
     * summed and replace any earlier total, e.g. 100 + 200 + 50 + 650 = 1000 bytes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetMessageSizeEvent(GetMessageSizeEvent getMessageSizeEvent) {
        mMessagesSize = getMessageSizeEvent.mVideoMessageSize + getMessageSizeEvent.mPhotoMessageSize + getMessageSizeEvent.mVoiceMessageSize + getMessageSizeEvent.mChatMessageSize;
        displayMessageSize();
    }
    
    private boolean isShowCallerid() {
        return true;
    }
    
    /**
     * Reads the click flag that onClick stores for the backup row; once it is true, the badge
     * stays hidden.
     */
    private void refreshBadge() {
        boolean isClickBackup = SharedPreferencesUtilForBackup.getIsClickBackup();
        if(isClickBackup){
            backupFeature.setVisibility(View.GONE);
        }else{
            backupFeature.setVisibility(View.VISIBLE);
        }
    }
}
