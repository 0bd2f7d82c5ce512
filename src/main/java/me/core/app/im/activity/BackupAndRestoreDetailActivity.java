/*
 * Runs one backup of chat and call history to remote storage, or one restore from it, on a worker
 * thread while this screen shows progress. A backup collects conversations and call records,
 * writes them as JSON into two files under SDCardUtil.BackupPath, zips that folder into one
 * archive named by backupTime, splits an archive over 512000 bytes and uploads each piece plus a
 * ".DS" marker under BACKUP_ROOT_DIR/backupTime/. A restore lists the remote files, downloads them
 * into the same folder, merges and unzips them, and inserts conversations, messages and call
 * records into the local database. The worker threads and the UI share the isCanceled and isPaused
 * flags, which the steps poll between units of work, and progress goes back to the main thread as
 * Handler messages. Shared-preference resume flags and file indexes let an interrupted run
 * continue from the file it was on.
 */
package me.core.app.im.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.callhistory.CallHistoryManager;
import app.callhistory.db.CallHistoryDbUtil;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationMember;
import app.dialog.CustomDialog;
import app.stats.GaTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.call.CallManager;
import me.core.app.im.cdn.NewS3FileUploader;
import me.core.app.im.cdn.S3FileDownloader;
import me.core.app.im.datatype.backup.CallForBackup;
import me.core.app.im.datatype.backup.ConversationForBackup;
import me.core.app.im.datatype.backup.MessageForBackup;
import me.core.app.im.event.GetHybridGroupInfoEvent;
import me.core.app.im.event.SetSpaceUrlEvent;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BackupUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.FileUtil;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SharedPreferencesUtilForBackup;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.util.ZipUtil;
import me.core.app.im.view.RoundProgressBar;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import net.lingala.zip4j.exception.ZipException;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Handler.Callback for its own handler, so worker threads report progress through
 * messages handled on the main thread, and as the click listener for the back and cancel layouts.
 */
public class BackupAndRestoreDetailActivity extends DTActivity implements Handler.Callback, View.OnClickListener {
    private static final String tag = "BackupAndRestoreDetailActivity";
    /**
     * Values of the START_TYPE extra; startType is compared against these to choose the backup or
     * the restore path everywhere.
     */
    public static final String START_FOR_BACKUP = "start_for_backup";
    public static final String START_FOR_RESTORE = "start_for_restore";
    public static final String START_TYPE = "start_type";
    /**
     * Intent extra keys read once in getIntentData.
     */
    public static final String ROOT_URL= "root_url";
    public static final String RESTORE_DIR= "restore_dir";
    public static final String REST_SIZE= "rest_size";
    public static final String NEED_TO_RESUME= "need_to_resume";
    /**
     * Message codes posted by worker threads and switched on in handleMessage.
     */
    public static final int REFRESH_UI_LOCAL = 1;
    public static final int REFRESH_UI_UPLOAD = 2;
    public static final int REFRESH_UI_DOWNLOAD = 3;
    public static final int REFRESH_UI_UPLOAD_COMPLETE = 4;
    public static final int REFRESH_UI_DOWNLOAD_COMPLETE = 5;
    public static final int BACKUP_OR_RESTORE_FAILED = 6;

    /**
     * Timestamp naming the archive, its pieces and the remote folder; a resumed backup reloads it
     * from preferences instead of taking a new one.
     */
    private long backupTime;
    /**
     * Number of entries in the backup folder when uploading starts; handleMessage divides the
     * upload range by it.
     */
    private int upLoadFileCount = 0;
    private String startType;
    private String rootUrl;
    private String restoreDir;
    /**
     * Remaining-space value from preferences, shown in the third note only when it is zero or
     * more.
     */
    private int restSize;
    /**
     * True while a worker thread runs; decides whether back asks for confirmation and whether
     * onDestroy empties the local folder itself.
     */
    private boolean isBackupOrRestore = false;
    /**
     * Set only when the user confirms cancelling; makes every step return early and causes local
     * and remote cleanup.
     */
    private boolean isCanceled;
    /**
     * Set on disconnect, on a failed step, on a cancelled transfer or during a call; stops the
     * loops but keeps the resume state so the run can continue.
     */
    private boolean isPaused;
    /**
     * Marks a pause made by onStop during a call, so that onRestart, and not the network receiver,
     * offers to resume.
     */
    private boolean isPausedFromCall = false;
    /**
     * From the intent; when false a restore ignores the saved resume index and starts from the
     * first file.
     */
    private boolean needToResume = true;
    private Toast toast;
    private CustomDialog dialog;
    /**
     * The transfer currently running, kept so stopUploadOrDownLoad can cancel it from the main
     * thread.
     */
    private S3FileDownloader s3FileDownloader;
    private NewS3FileUploader newS3FileUploader;
    private LinearLayout back;
    private LinearLayout note;
    private TextView title;
    private TextView tip;
    private TextView content;
    private RoundProgressBar progress;
    private LinearLayout cancel;
    private TextView cancelText;
    private TextView moreBackupNote3;
    /**
     * Filled by BackupUtil.collectMessagesByConversation while messages are written, then read by
     * copyResourceToBackup.
     */
    private ArrayList<String> imageFilePath = new ArrayList<String>();
    private ArrayList<String> voiceFilePath = new ArrayList<String>();
    /**
     * Loaded at the start of a fresh backup; their combined size is the denominator of the local
     * progress phase.
     */
    private ArrayList<Conversation> conversations = new ArrayList<Conversation>();
    private ArrayList<CallRecord> callList = new ArrayList<CallRecord>();

    /**
     * Created with the activity on the main thread, so its messages run handleMessage there and
     * may touch views.
     */
    private Handler handler = new Handler(this);

    private PowerManager powerManager = null;
    /**
     * Screen-dim lock acquired in onResume and released in onPause, keeping the screen on while
     * the page is visible.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Resumes a paused run after login and pauses the running one on disconnect.
     */
    private BroadcastReceiver netWorkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.d(tag, "receive action is " + intent.getAction());
            // Only a run that was paused is restarted, and a new worker starts only when the
            // previous one has already exited; needToResume is forced on so a restore continues
            // from its saved index.
            if (intent.getAction().equals(BroadcastAction.APP_LOGIN_SUCCESS)) {
                if (isPaused) {
                    isPaused = false;
                    needToResume = true;
                    if(!isBackupOrRestore){
                        startBackupOrRestore();
                    }

                }
                TZLog.d(tag, "login success");
            } else if (intent.getAction().equals(BroadcastAction.APP_DISCONNECTED)) {
                TZLog.d(tag, "network disconnect");
                // The running worker sees isPaused at its next check and returns, keeping its
                // resume state; startBackupOrRestore then starts a new worker only if the network
                // checks it makes pass.
                isPaused = true;
                startBackupOrRestore();

            } else if (intent.getAction().equals(BroadcastAction.APP_CONNECTING)) {
            } else if (intent.getAction().equals(BroadcastAction.APP_LOGING)) {
            }
        }

    };

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        // getIntentData must run before initViews, which reads startType, restoreDir and restSize;
        // the wake lock is only created here and first acquired in onResume.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_backup_and_restore_detail);
        GaTracker.getInstance().trackScreen(tag);
        getIntentData();
        initViews();
        EventBus.getDefault().register(this);
        registerReceiver();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
        startBackupOrRestore();
        // System back behaves like the back button: confirm while a worker runs, otherwise close.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                if (isBackupOrRestore) {
                    showCancelDialog();
                } else {
                    finish();
                }
            }
        });
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void deleteTempFiles() {
        // Runs after splitting; the existing rule keeps archive pieces only, so upLoadFiles later
        // finds just the archive files of this run in the folder.
        if (isCanceled) {
            return;
        }
        File backup = new File(SDCardUtil.BackupPath);
        if (backup.listFiles() != null) {
            for (File file : backup.listFiles()) {
                // keep only the zipped .dat parts, drop the raw backup data and copied resources
                if (!file.getName().endsWith(".dat") || file.getName().equals("messages_backup.dat") || file.getName().equals("call_records_backup.dat")) {
                    file.delete();
                }
            }
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void onDestroy() {
        // Transfers are stopped before any deletion so no callback writes into a folder that is
        // being emptied.
        super.onDestroy();

        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        unregisterReceiver(netWorkStateReceiver);

        stopUploadOrDownLoad();

        // While a worker is still running, the worker's own cancel path deletes the local files
        // instead.
        if (!isBackupOrRestore) {
            deleteBackupFilesInLocal();
        }

        /**
         * 离开界面后，如果未完成备份，需要把已经备份的文件删掉
         */
        if (startType.equals(START_FOR_BACKUP) && isBackupOrRestore && isCanceled) {
            // The remote delete is a network call, so it runs on its own thread; it uses the
            // backupTime of the run that was cancelled.
            new Thread(){
                @Override
                public void run() {
                    deleteBackupFilesInS3Server();
                }
            }.start();
        }

        // Leaving a cancelled or paused run clears its resume flag, so the next time the page
        // opens the run starts again from the beginning.
        if (isCanceled || isPaused) {
            if (startType.equals(START_FOR_BACKUP)) {
                SharedPreferencesUtilForBackup.saveNeedToResume("back_resume", false);
            } else {
                SharedPreferencesUtilForBackup.saveNeedToResume("restore_resume", false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the acquire in onResume; each acquire needs a matching release.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        back = (LinearLayout) findViewById(R.id.backup_and_restore_detail_back);
        back.setOnClickListener(this);
        note = (LinearLayout) findViewById(R.id.backup_and_restore_detail_note_layout);

        tip = (TextView) findViewById(R.id.backup_and_restore_detail_tip);
        content = (TextView) findViewById(R.id.backup_and_restore_detail_content);
        title = (TextView) findViewById(R.id.backup_and_restore_detail_back_title);
        progress = (RoundProgressBar) findViewById(R.id.backup_and_restore_detail_progress);
        cancel = (LinearLayout) findViewById(R.id.backup_and_restore_detail_cancel_layout);
        cancel.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.backup_and_restore_detail_cancel_text);
        moreBackupNote3 = (TextView) findViewById(R.id.more_backup_note3);

        // The string is formatted with restSize even when the view is hidden; a negative value
        // only hides it.
        String moreBackupNote3Text = getString(R.string.more_backup_note3, restSize);
        moreBackupNote3.setText(moreBackupNote3Text);
        if (restSize >= 0) {
            moreBackupNote3.setVisibility(View.VISIBLE);
        } else {
            moreBackupNote3.setVisibility(View.GONE);
        }


        // Restore mode hides the backup note and swaps the title, tip and body texts.
        if (startType.equals(START_FOR_RESTORE)) {
            note.setVisibility(View.GONE);
            if (restoreDir != null) {
                // The second path segment is read as the backup timestamp; for
                // "root/1500000000000/part.dat" the time is "1500000000000", and the next line
                // trims restoreDir to "root/1500000000000/". A path already ending in "/" is left
                // unchanged by the trim.
                String time = this.restoreDir.split("\\/")[1];
                restoreDir = this.restoreDir.substring(0, restoreDir.lastIndexOf("/")) + "/";
                
                String restoreTip = getString(R.string.more_backup_restore_chat_history_tip, ToolsForTime.GetSystemTimeForShort(Long.parseLong(time)));
                tip.setText(restoreTip);
            } else {
                // Without a directory in the intent, the tip uses the restore time stored by an
                // earlier run.
                String restoreTip = getString(R.string.more_backup_restore_chat_history_tip, ToolsForTime.GetSystemTimeForShort(SharedPreferencesUtilForBackup.getBackupFileTime("restore_time")));
                tip.setText(restoreTip);
            }

            title.setText(R.string.more_backup_restore_chat_history);
            content.setText(R.string.more_backup_restore_chat_history_contect);
        }
    }

    private void getIntentData() {
        startType = getIntent().getStringExtra(START_TYPE);
        rootUrl = getIntent().getStringExtra(ROOT_URL);
        restoreDir = getIntent().getStringExtra(RESTORE_DIR);
        // needToResume defaults to true, so a restore resumes unless the caller disables it.
        needToResume = getIntent().getBooleanExtra(NEED_TO_RESUME, true);
        restSize = SharedPreferencesUtilForBackup.getSpaceSize();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons share the same rule: confirm while a worker runs, otherwise close.
        if (id == R.id.backup_and_restore_detail_back) {
            if (isBackupOrRestore) {
                showCancelDialog();
            } else {
                finish();
            }
        } else if (id == R.id.backup_and_restore_detail_cancel_layout) {
            if (isBackupOrRestore) {
                showCancelDialog();
            } else {
                finish();
            }
        }

    }

    private void showCancelDialog() {
        // An unknown startType leaves the message empty but still shows the dialog.
        String message = "";
        if (startType.equals(START_FOR_RESTORE)) {
            message = getString(R.string.more_backup_cancel_restore_dialog_message);
        } else if (startType.equals(START_FOR_BACKUP)) {
            message = getString(R.string.more_backup_cancel_backup_dialog_message);
        }

        CustomDialog.showConfirmDialog(this, getString(R.string.warning), message, null, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // isCanceled is set before finish so onDestroy and the worker thread both see the
                // cancel.
                isCanceled = true;
                finish();
            }
        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    private void showRestartDialog() {
        // Alert whose only button restarts the whole application through DtUtil.
        CustomDialog.showAlertDialog(this, getString(R.string.warning), getString(R.string.more_backup_restore_restart), null, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                DtUtil.restartApplication(BackupAndRestoreDetailActivity.this);
            }
        });
    }

    /**
     * Called from worker threads, so the failure is posted to the main thread; setting isPaused
     * first makes the running loops stop at their next check.
     */
    private void backupOrRestoreFailed() {
        isPaused = true;
        Message msg = handler.obtainMessage();
        msg.what = BACKUP_OR_RESTORE_FAILED;
        handler.sendMessage(msg);
    }

    private void  startBackupOrRestore(){
        // Also counts as Wi-Fi when the network is not reachable at all, so the mobile-data prompt
        // appears only on a reachable non-Wi-Fi network; the login check then decides whether
        // anything starts.
        boolean isWifi = DTApplication.getInstance().getNetworkMonitor().isReachableViaWifi() || !DTApplication.getInstance().getNetworkMonitor().isReachable();
        if(!isWifi) {
            String message = "";
            if (startType.equals(START_FOR_BACKUP)) {
                message = getString(R.string.more_backup_network_not_wifi_backup);
            } else if (startType.equals(START_FOR_RESTORE)) {
                message = getString(R.string.more_backup_network_not_wifi_restore);
            }
            // Reuses the dialog field so repeated calls, such as several disconnect broadcasts, do
            // not stack prompts.
            if (dialog == null || !dialog.isShowing()) {
                dialog = CustomDialog.showConfirmDialog(this, getString(R.string.warning), message, null, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Yes clears the pause and starts a worker only if ToolsForConnect still
                        // reports a logged-in network; No closes the page.
                        if (ToolsForConnect.CheckNetworkStatusForLogined(BackupAndRestoreDetailActivity.this)) {
                            isPaused = false;
                            if (startType.equals(START_FOR_BACKUP)) {
                                new BackupThread().start();
                            } else if (startType.equals(START_FOR_RESTORE)) {
                                new RestoreThread().start();
                            }
                        }
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
            }

        }else{
            // On Wi-Fi the worker starts at once; without a logged-in network nothing starts here.
            if (ToolsForConnect.CheckNetworkStatusForLogined(BackupAndRestoreDetailActivity.this)) {
                if (startType.equals(START_FOR_BACKUP)) {
                    new BackupThread().start();
                } else if (startType.equals(START_FOR_RESTORE)) {
                    new RestoreThread().start();
                }

            }
        }
    }

    /**
     * Collects, packs and uploads one backup; a resumed backup skips the packing and only uploads
     * the remaining pieces.
     */
    public class BackupThread extends Thread {
        public void run() {
            isBackupOrRestore = true;
            if (SharedPreferencesUtilForBackup.getNeedToResume("back_resume")) {
                // Resume keeps the earlier timestamp, so the pieces already in the folder and the
                // remote folder name still match.
                backupTime = SharedPreferencesUtilForBackup.getBackupFileTime("backup_time");
            } else {
                // A fresh backup stores its timestamp first so a later resume can find the same
                // files and remote folder.
                backupTime = System.currentTimeMillis();
                SharedPreferencesUtilForBackup.saveBackupFileTime("backup_time", backupTime);
                callList = CallHistoryDbUtil.getAllCallRecords();
                conversations = BackupUtil.collectConversationByType();

                /**
                 * 即没有通话历史也没有聊天历史时，不进行备份
                 */
                if (callList.size() == 0 && conversations.size() == 0) {
                    isBackupOrRestore = false;
                    return;
                }
                // Order matters: the folder must exist, leftovers of an earlier run are removed,
                // the raw files exist before appends, messages are written before copying because
                // writing fills the image and voice path lists, and zipping, splitting and pruning
                // follow in that order.
                createBackupDirectory();
                deleteBackupFilesInLocal();
                createMessageBackupFile();
                createCallBackupFile();
                writeMessageDataToFile();
                writeCallRecordDataToFile();
                copyResourceToBackup();
                zipFiles();
                splitFiles();
                deleteTempFiles();
            }
            // Marked resumable before uploading, so an interrupted upload is resumed on the next
            // run instead of packing again.
            SharedPreferencesUtilForBackup.saveNeedToResume("back_resume", true);
            upLoadFiles();

            //NOTE: 退出时 可能线程还在跑 所以对于 退出 需要进行一些操作，例如，收尾工作，删除云端文件等 已在onDestroy中进行
            if (isCanceled || isPaused) {
                TZLog.d(tag, "backup Thread ended because cancel or pause....");
                // A cancelled run removes its local files; a paused one keeps them and its
                // back_resume flag for the next attempt.
                if (isCanceled) {
                    deleteBackupFilesInLocal();
                }
                isBackupOrRestore = false;
                return;
            }
            // Success clears the resume flag and upload index so the next backup starts fresh.
            SharedPreferencesUtilForBackup.saveNeedToResume("back_resume", false);
            SharedPreferencesUtilForBackup.saveBackupIndex("backup", 0);
            deleteBackupFilesInLocal();
            isBackupOrRestore = false;
            if (!isPaused && !isCanceled) {
                handler.sendEmptyMessage(REFRESH_UI_UPLOAD_COMPLETE);
            }
            //记录最近一次备份成功的时间
            SharedPreferencesUtilForBackup.saveRecentBackupTime(backupTime);
            TZLog.d(tag, "backup Thread ended....");

        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void deleteBackupFilesInLocal() {
        File backup = new File(SDCardUtil.BackupPath);
        if (backup.listFiles() != null) {
            for (File file : backup.listFiles()) {
                file.delete();
            }
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void zipFiles() {
        if (isCanceled) {
            return;
        }
        // Over the size limit the user sees the limit dialog on the main thread and the run is
        // marked failed.
        if (!BackupUtil.canBackup()) {
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    showSizeLimitDialog(200);
                }
            });
            backupOrRestoreFailed();
            return;
        }

        File backup = new File(SDCardUtil.BackupPath);
        // The listing is taken before the archive is created, so the archive itself is never added
        // to itself.
        File[] files = backup.listFiles();
        if (files != null) {
            for (File file : files) {
                if (isCanceled) {
                    return;
                }
                try {
                    // Every file of the folder goes into one archive, backupTime.dat, passing the
                    // user id value as the third argument; a ZipException marks the run failed and
                    // stops zipping.
                    ZipUtil.zip(file.getAbsolutePath(), SDCardUtil.BackupPath + backupTime + ".dat", DtAppInfo.getInstance().getUserIdValue());
                } catch (ZipException e) {
                    backupOrRestoreFailed();
                    return;
                }
            }
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void copyResourceToBackup() {
        if (isCanceled) {
            return;
        }
        for (String item_path : imageFilePath) {
            if (isCanceled) {
                return;
            }
            File source_file = new File(item_path);
            if (source_file.exists()) {
                File dest_file = new File(SDCardUtil.BackupPath + source_file.getName());
                if (!dest_file.exists()) {
                    BackupUtil.nioTransferCopy(source_file, dest_file);
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        for (String item_path : voiceFilePath) {
            if (isCanceled) {
                return;
            }
            File source_file = new File(item_path);
            if (source_file.exists()) {
                File dest_file = new File(SDCardUtil.BackupPath + source_file.getName());
                if (!dest_file.exists()) {
                    BackupUtil.nioTransferCopy(source_file, dest_file);
                } else {
                    continue;
                }

            } else {
                continue;
            }
        }
    }

    private void createBackupDirectory() {
        if (isCanceled) {
            return;
        }
        // mkdirs also creates missing parent folders; its result is not checked.
        File dir = new File(SDCardUtil.BackupPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void createMessageBackupFile() {
        if (isCanceled) {
            return;
        }
        // Creates the empty raw message file if absent; a failure is only logged and the later
        // appends handle their own errors.
        File file = new File(SDCardUtil.BackupPath + "messages_backup.dat");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void createCallBackupFile() {
        if (isCanceled) {
            return;
        }
        // Same as the message file, for the raw call-record file.
        File file = new File(SDCardUtil.BackupPath + "call_records_backup.dat");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the JSON of all conversations in memory and appends it to the message file in one
     * write; restoreMessageDataToLocal splits the file on the six-character marker and drops any
     * text after the last marker.
     */
    private void writeMessageDataToFile() {
        if (isCanceled) {
            return;
        }
        StringBuilder messageStringBuilder = new StringBuilder();
        for (int i = 0; i < conversations.size(); i++) {
            if (isCanceled) {
                return;
            }
            String json = BackupUtil.collectMessagesByConversation(conversations.get(i), imageFilePath, voiceFilePath);
            Message msg = handler.obtainMessage();
            msg.what = REFRESH_UI_LOCAL;
            // arg1 is the conversation index; call records continue the count after all
            // conversations.
            msg.arg1 = i;
            handler.sendMessage(msg);

            if (json != null) {
                messageStringBuilder.append(json);
            }
        }
        addStringToFile(SDCardUtil.BackupPath + "messages_backup.dat", messageStringBuilder.toString());
    }

    private void writeCallRecordDataToFile() {
        if (isCanceled) {
            return;
        }

        // Writes the call records as JSON array chunks of 50, each followed by the marker, and a
        // last chunk without a marker. With 120 records two marked chunks of 50 are written as
        // they fill and the last 20 are written at the end.
        StringBuilder recordStringBuilder = new StringBuilder();
        int num = 0;
        recordStringBuilder.append("[");
        for (int i = 0; i < callList.size(); i++) {
            if (isCanceled) {
                return;
            }
            String json = BackupUtil.collectCallRecord(callList.get(i));
            Message msg = handler.obtainMessage();
            msg.what = REFRESH_UI_LOCAL;
            // Continues the local progress count after the conversations.
            msg.arg1 = conversations.size() + i;
            handler.sendMessage(msg);

            if (json != null) {
                num++;
                recordStringBuilder.append(json);
                if (num % 50 == 0) {
                    //去掉多余的逗号，加上"]"组装成jsonArray格式 以便解析。
                    recordStringBuilder.deleteCharAt(recordStringBuilder.toString().lastIndexOf(","));
                    //使用不会在json数据中出现的特殊字符分隔每50条数据
                    recordStringBuilder.append("]<!--!>");
                    //将生成的数据写入文件
                    addStringToFile(SDCardUtil.BackupPath + "call_records_backup.dat", recordStringBuilder.toString());
                    // The builder restarts with "[" for the next chunk of 50.
                    recordStringBuilder.setLength(0);
                    recordStringBuilder.append("[");
                }
            }
        }
        Message msg = handler.obtainMessage();
        msg.what = REFRESH_UI_LOCAL;
        // The final count equals the total, so handleMessage shows the full 10% of the local
        // phase.
        msg.arg1 = conversations.size() + callList.size();
        handler.sendMessage(msg);
        // When the record count is a multiple of 50, or zero, the builder holds only "[" and "[]"
        // is written; the index check keeps deleteCharAt off a missing comma.
        if (recordStringBuilder.toString().lastIndexOf(",") > 0) {
            recordStringBuilder.deleteCharAt(recordStringBuilder.toString().lastIndexOf(","));
        }
        addStringToFile(SDCardUtil.BackupPath + "call_records_backup.dat", recordStringBuilder + "]");
    }

    /**
     * Appends text to the end of the file as UTF-8, creating the file in "rw" mode if absent; the
     * file is closed in every case.
     */
    private void addStringToFile(String filePath, String string) {
        if (isCanceled) {
            return;
        }
        try {
            RandomAccessFile file = new RandomAccessFile(filePath, "rw");
            try {
                file.seek(file.length());
                file.write(string.getBytes("utf-8"));
            } finally {
                file.close();
            }
        } catch (IOException e) {
            // An I/O failure is logged and swallowed; the toast appears only when DtUtil reports
            // less than 512000 free, and the backup continues.
            if (DtUtil.getSDFreeSize() < 512000L) {
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BackupAndRestoreDetailActivity.this, R.string.more_backup_no_free_disk_size, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            e.printStackTrace();
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void splitFiles() {
        if (isCanceled) {
            return;
        }
        try {
            File splitFile = new File(SDCardUtil.BackupPath + backupTime + ".dat");
            if (splitFile.length() > 512000L) {
                // Piece size 512000 must match the value mergeFiles passes when a restore joins
                // the pieces.
                FileUtil.splitBySize(SDCardUtil.BackupPath + backupTime + ".dat", 512000);
                splitFile.delete();
            }
        } catch (IOException e) {
            if (DtUtil.getSDFreeSize() < 512000L) {
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BackupAndRestoreDetailActivity.this, R.string.more_backup_no_free_disk_size, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            e.printStackTrace();
        }
    }

    /**
     * Uploads, one after another, each file in the backup folder whose name contains backupTime,
     * starting at the saved index, and then the marker file.
     */
    private void upLoadFiles() {
        File backup = new File(SDCardUtil.BackupPath);
        if (backup.listFiles() != null) {
            // Counts every entry in the folder; this count is the divisor of the upload progress.
            upLoadFileCount = backup.listFiles().length;
            int index = SharedPreferencesUtilForBackup.getBackupIndex("backup");

            for (int i = index; i < upLoadFileCount; i++) {
                final File file = backup.listFiles()[i];
                // Only files named with the current backupTime are sent; other entries are skipped
                // but still counted.
                if (file.getName().contains(String.valueOf(backupTime))) {
                    final int fileNumber = i + 1;
                    // Checked before each file, so a cancel, pause or finishing activity stops the
                    // upload between files and the marker is not sent.
                    if (isCanceled || isFinishing() || isPaused) {
                        return;
                    }
                    // The index is saved before the upload, so an interrupted file is sent again
                    // on resume.
                    SharedPreferencesUtilForBackup.saveBackupIndex("backup", i);
                    // Remote key is BACKUP_ROOT_DIR + backupTime + "/" + file name, the layout the
                    // restore lists and the cancel path deletes.
                    NewS3FileUploader uploader = new NewS3FileUploader(file.getAbsolutePath(), rootUrl, BackupUtil.BACKUP_ROOT_DIR + backupTime + "/" + file.getName(), DtAppInfo.getInstance().getUserIdValue(), false);
                    newS3FileUploader = uploader;
                    uploader.setTransferFlags(7);
                    uploader.setListener(new NewS3FileUploader.UploadListener() {
                        @Override
                        public void onSuccess(String fileUrl) {
                            TZLog.d(tag, file.getName() + " : onComplete url..." + fileUrl);
                            Message msg = handler.obtainMessage();
                            msg.what = REFRESH_UI_UPLOAD;
                            msg.arg1 = fileNumber;
                            // Success reports 98 instead of 100 for the finished file.
                            msg.arg2 = 98;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onProgress(int percent) {
                            TZLog.d(tag, file.getName() + " : progress..." + percent);
                            Message msg = handler.obtainMessage();
                            msg.what = REFRESH_UI_UPLOAD;
                            msg.arg1 = fileNumber;
                            msg.arg2 = percent;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onCanceled() {
                            TZLog.d(tag, file.getName() + " : onCancel...");
                            // A cancelled transfer pauses the run so the loop exits at the next
                            // check and resume state is kept.
                            isPaused = true;
                            newS3FileUploader = null;
                        }
                    });

                    uploader.startUpload();
                    // After startUpload returns the listener is detached and the uploader reset,
                    // so late callbacks do not refresh this page.
                    uploader.setListener(null);
                    uploader.reset();
                }
            }
            upLoadFlagFile();
        }
    }

    /**
     * Writes "flag" into a ".DS" file once and uploads it next to the pieces with no listener, so
     * it reports no progress; the restore skips keys containing ".DS".
     */
    private void upLoadFlagFile() {
        if (isCanceled) {
            return;
        }
        File fileFlag = new File(SDCardUtil.BackupPath + ".DS");
        if (!fileFlag.exists()) {
            try {
                fileFlag.createNewFile();
                Writer writer = new FileWriter(fileFlag);
                writer.append("flag");
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        NewS3FileUploader uploader = new NewS3FileUploader(fileFlag.getAbsolutePath(), rootUrl, BackupUtil.BACKUP_ROOT_DIR + backupTime + File.separator + fileFlag.getName(), DtAppInfo.getInstance().getUserIdValue(), false);
        uploader.setTransferFlags(7);
        uploader.startUpload();
        uploader.setListener(null);
    }

    /**
     * Cancels whichever transfer is running and detaches its listener; called from onDestroy,
     * onStop and the failure message.
     */
    private void stopUploadOrDownLoad() {
        if (newS3FileUploader != null) {
            // A failed upload is not cancelled; its listener is still removed.
            if (!newS3FileUploader.isFailed()) {
                 newS3FileUploader.cancelTransfer();
            }
            newS3FileUploader.setListener(null);
        }

        if (s3FileDownloader != null) {
            S3FileDownloader downloader = s3FileDownloader; // stopDownload's onDownloadCanceled clears the field
            if(!s3FileDownloader.isCanceled()){
                s3FileDownloader.stopDownload();
            }
            downloader.setDownloaderListener(null);
        }
    }

    public class RestoreThread extends Thread {
        /**
         * Downloads the chosen backup, then merges, unzips and imports it; a cancel or pause
         * during download ends the thread before any import.
         */
        public void run() {
            TZLog.i(tag, "RestoreDataThread start ...");
            isBackupOrRestore = true;
            // Set before downloading so an interrupted restore can continue from the saved file
            // index.
            SharedPreferencesUtilForBackup.saveNeedToResume("restore_resume", true);
            getBackupFileInfosAndDownload(rootUrl);

            //NOTE: onDestroy keeps the local files while this thread runs, so a cancelled restore deletes
            // them here as onDestroy would; a paused one keeps them to resume.
            if (isCanceled || isPaused) {
                TZLog.d(tag, "restore Thread ended because cancel or pause....");
                if (isCanceled) {
                    deleteBackupFilesInLocal();
                }
                isBackupOrRestore = false;
                return;
            }

            // Download finished: index and resume flag are cleared before merging and importing.
            SharedPreferencesUtilForBackup.saveBackupIndex("restore", 0);
            SharedPreferencesUtilForBackup.saveNeedToResume("restore_resume", false);


            mergeFiles();

            String zipFilePath = "";
            ArrayList<File> datList = BackupUtil.getFilesBySuffix(SDCardUtil.BackupPath, ".dat");
            // Several .dat files are taken as pieces merged into backup.zip, a single .dat as a
            // whole archive, and with none the first .zip found is used.
            if (datList.size() > 1) {
                zipFilePath = SDCardUtil.BackupPath + "backup.zip";
            } else if (datList.size() == 1) {
                zipFilePath = datList.get(0).getAbsolutePath();
            } else if (datList.size() == 0) {
                ArrayList<File> zipList = BackupUtil.getFilesBySuffix(SDCardUtil.BackupPath, ".zip");
                if (zipList.size() > 0) {
                    zipFilePath = zipList.get(0).getAbsolutePath();
                }
            }

            // Without any archive the thread only clears its running flag; no completion message
            // is sent.
            if (zipFilePath != null && !zipFilePath.isEmpty()) {
                unZipFiles(zipFilePath);
                restoreMessageDataToLocal();
                restoreCallRecordDataToLocal();
                deleteBackupFilesInLocal();
                isBackupOrRestore = false;
                if (!isPaused && !isCanceled) {
                    handler.sendEmptyMessage(REFRESH_UI_DOWNLOAD_COMPLETE);
                }
                // The timestamp comes from the second segment of restoreDir, which a resumed
                // restore rebuilt from the saved time.
                SharedPreferencesUtilForBackup.saveRecentRestoreTime(Long.parseLong(restoreDir.split("\\/")[1]));
                TZLog.d(tag, "restore Thread ended....");
            }else{
                isBackupOrRestore = false;
            }
        }
    }

    private void mergeFiles() {
        try {
            // Joins the .dat pieces of the folder into backup.zip with the same 512000 piece size
            // used when splitting; errors are logged with a low-space toast.
            FileUtil.mergePartFiles(SDCardUtil.BackupPath, ".dat", 512000, SDCardUtil.BackupPath + "backup.zip");
        } catch (IOException e) {
            if (DtUtil.getSDFreeSize() < 512000L) {
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BackupAndRestoreDetailActivity.this, R.string.more_backup_no_free_disk_size, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            e.printStackTrace();
        }
    }

    /**
     * Extracts the archive with the user id value; on failure it shows the unzip error, adds a
     * low-space toast when free space is under 512000, and marks the run failed.
     */
    private void unZipFiles(String path) {
        if (isCanceled) {
            return;
        }

        try {
            ZipUtil.unzip(path, DtAppInfo.getInstance().getUserIdValue());
        } catch (ZipException e) {
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BackupAndRestoreDetailActivity.this, R.string.more_backup_unzip_error, Toast.LENGTH_SHORT).show();
                }
            });
            if (DtUtil.getSDFreeSize() < 512000L) {
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BackupAndRestoreDetailActivity.this, R.string.more_backup_no_free_disk_size, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            backupOrRestoreFailed();
            e.printStackTrace();
        }
    }

    /**
     * Reads the message file one character at a time, keeping the last six in a rolling window;
     * when the window equals the marker, the buffered text without it becomes one conversation.
     * For "{A}<!--!>{B}<!--!>" two conversations are inserted.
     */
    private void restoreMessageDataToLocal() {
        InputStreamReader inputStreamReader = null;
        FileInputStream inputStream = null;
        try {
            File file = new File(SDCardUtil.BackupPath + "messages_backup.dat");
            inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream);
            int ch;
            StringBuilder jsonStringBuilder = new StringBuilder();
            char[] lastSixChars = new char[6];
            while ((ch = inputStreamReader.read()) != -1) {
                if (isCanceled) {
                    // A cancel stops the import between characters; the finally block still closes
                    // both streams.
                    return;
                }
                moveCharArray(lastSixChars, (char) ch);
                jsonStringBuilder.append((char) ch);
                if (lastSixChars[0] == '<' &&
                        lastSixChars[1] == '!' && lastSixChars[2] == '-' &&
                        lastSixChars[3] == '-' && lastSixChars[4] == '!' &&
                        lastSixChars[5] == '>') {
                    String message = jsonStringBuilder.toString();
                    message = message.replace("<!--!>", "");
                    insertMessageToDB(message);
                    jsonStringBuilder.setLength(0);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Imports one conversation: updates or inserts the conversation, adds missing members, inserts
     * each message, then reloads the conversation in the conversation manager.
     */
    private void insertMessageToDB(final String json) {
        TZLog.i(tag, "message json..." + json);
        if (isCanceled) {
            return;
        }
        // Newlines are removed before parsing the JSON text.
        String tmpJson = json.replace("\n", "");
        try {
            ConversationForBackup conversationForBackup = new ConversationForBackup();
            conversationForBackup.fromJson(tmpJson);
            final Conversation conversation = BackupUtil.convertPublicConversationToLocal(conversationForBackup);
            TZLog.d(tag, "conversationId..." + conversation.getConversationId());
            //会话存在，就更新，不存在就插入数据库
            if (BackupUtil.isConversationExist(conversation)) {
                DatabaseHelper.getInstance().updateConversationGroupInfo(conversation);
            } else {
                DatabaseHelper.getInstance().insertConversation(conversation);
            }

            //成员不存在就添加
            ArrayList<ConversationMember> members = conversation.getMembers();
            if (members != null && conversation.getMembers().size() > 0) {
                for (ConversationMember member : conversation.getMembers()) {
                    if (!BackupUtil.isConversationMemberExist(member)) {
                        DatabaseHelper.getInstance().insertConversationManager(member);
                    }
                }
            }

            if (conversationForBackup.msgs != null) {
                for (int i = 0; i < conversationForBackup.msgs.size(); i++) {
                    if (isCanceled) {
                        return;
                    }
                    // Each message string goes through JSONObject and back before MessageForBackup
                    // parses it, under the conversation id of the local conversation.
                    JSONObject object = new JSONObject(conversationForBackup.msgs.get(i));
                    MessageForBackup messageForBackup = new MessageForBackup();
                    messageForBackup.fromJson(object.toString());
                    DTMessage message = BackupUtil.convertPublicMessageToLocal(messageForBackup, conversation.getConversationId());
                    DatabaseHelper.getInstance().insertMessage(message);
                }

            }
            // Posted to MainLooperThread so the conversation is queried there after its rows are
            // written.
            MainLooperThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ConversationManager.getInstance().queryConversation(conversation.getConversationId());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same marker scan as for messages, but each chunk is a JSON array of call records.
     */
    private void restoreCallRecordDataToLocal() {
        InputStreamReader inputStreamReader = null;
        FileInputStream inputStream = null;
        try {
            File file = new File(SDCardUtil.BackupPath + "call_records_backup.dat");
            inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream);
            int ch;
            StringBuilder jsonStringBuilder = new StringBuilder();
            char[] lastSixChars = new char[6];
            while ((ch = inputStreamReader.read()) != -1) {
                if (isCanceled) {
                    return;
                }
                moveCharArray(lastSixChars, (char) ch);
                jsonStringBuilder.append((char) ch);
                if (lastSixChars[0] == '<' &&
                        lastSixChars[1] == '!' && lastSixChars[2] == '-' &&
                        lastSixChars[3] == '-' && lastSixChars[4] == '!' &&
                        lastSixChars[5] == '>') {
                    String callJson = jsonStringBuilder.toString();
                    callJson = callJson.replace("<!--!>", "");
                    insertCallRecordToDB(callJson);
                    jsonStringBuilder.setLength(0);
                }

            }
            // the last chunk has no separator after it
            insertCallRecordToDB(jsonStringBuilder.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses one chunk as a JSON array and saves each record not already stored locally, without
     * syncing it.
     */
    private void insertCallRecordToDB(String json) {
        TZLog.i(tag, "call json..." + json);
        if (isCanceled) {
            return;
        }

        String tmpJson = json.replace("\n", "");
        try {
            JSONArray jsonArray = new JSONArray(tmpJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (isCanceled) {
                    return;
                }
                JSONObject object = jsonArray.getJSONObject(i);
                CallForBackup callForBackup = new CallForBackup();
                callForBackup.fromJson(object.toString());
                CallRecord callRecord = BackupUtil.convertPublicCallRecordToLocal(callForBackup);
                TZLog.d(tag, callRecord.jsonRepresentation().toString());
                // Records already present are skipped, so importing the same backup twice does not
                // duplicate calls.
                if (!BackupUtil.isCallRecordExist(callRecord)) {
                    CallHistoryManager.getInstance().saveCallRecordWithoutSync(callRecord);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shifts the window one place left and puts the new character last; the starting zero
     * characters never match '<', so no marker is found before six characters are read.
     */
    private void moveCharArray(char[] chars, char newChar) {
        chars[0] = chars[1];
        chars[1] = chars[2];
        chars[2] = chars[3];
        chars[3] = chars[4];
        chars[4] = chars[5];
        chars[5] = newChar;
    }

    /**
     * Lists the remote files of restoreDir and downloads them in order from the start or from the
     * saved index, saving the index before each file.
     */
    private void getBackupFileInfosAndDownload(String rootUrl) {
        int index = 0;
        boolean needToResumeFromLocal = SharedPreferencesUtilForBackup.getNeedToResume("restore_resume");
        // Resumes only when both the stored flag and the intent allow it; restoreDir is then
        // rebuilt from the saved time.
        if (needToResumeFromLocal && needToResume) {
            long time = SharedPreferencesUtilForBackup.getBackupFileTime("restore_time");
            restoreDir = BackupUtil.BACKUP_ROOT_DIR + String.valueOf(time) + "/";
            index = SharedPreferencesUtilForBackup.getBackupIndex("restore");
        }

        TpClient tpClient = TpClient.getInstance();
        BackupFileInfo[] backupFileInfos = tpClient.createListRequest(DtAppInfo.getInstance().getUserIdValue(), rootUrl, restoreDir);
        // A null listing downloads nothing; the thread then goes on with whatever is already in
        // the local folder.
        if (backupFileInfos != null) {
            SharedPreferencesUtilForBackup.saveBackupFileTime("restore_time", Long.parseLong(this.restoreDir.split("\\/")[1]));
            // Sizes of every listed file, the marker included, feed the overall download progress.
            int[] backupFilesLength = new int[backupFileInfos.length];
            for (int i = 0; i < backupFileInfos.length; i++) {
                backupFilesLength[i] = backupFileInfos[i].size;
            }
            for (int i = index; i < backupFileInfos.length; i++) {
                final BackupFileInfo tmpBackupFile = backupFileInfos[i];
                TZLog.i(tag, "backup file info..." + tmpBackupFile.toString());
                final String[] items = tmpBackupFile.key.split("\\/");
                String fileName = items[items.length - 1];

                if (isCanceled || isPaused) {
                    return;
                }
                // Saved before the download so an interrupted file is fetched again on resume;
                // ".DS" keys still advance the index.
                SharedPreferencesUtilForBackup.saveBackupIndex("restore", i);
                if (!tmpBackupFile.key.contains(".DS")) {
                    downLoadFile(fileName, this.rootUrl, tmpBackupFile.key, DtAppInfo.getInstance().getUserIdValue(), backupFilesLength, i);
                }
            }
        }
    }

    /**
     * Downloads one file into the backup folder and reports progress as bytes over the size of all
     * listed files.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void downLoadFile(final String fileName, String s3RootUrl, String keyName, String userId, final int[] backupFileSizes, final int index) {
        if (isCanceled) {
            return;
        }

        File backup = new File(SDCardUtil.BackupPath);
        if (!backup.exists()) {
            backup.mkdirs();
        }
        final File downLoadFile = new File(SDCardUtil.BackupPath + fileName);
        // An empty target file is created first; a failure is only logged.
        if (!downLoadFile.exists()) {
            try {
                downLoadFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        S3FileDownloader downloader = new S3FileDownloader(SDCardUtil.BackupPath + fileName, s3RootUrl, keyName, userId);
        s3FileDownloader = downloader;

        // Total of all listed sizes and the sum of those before this file. With sizes {500, 300,
        // 200} and index 1 at 50%, the bar max is 2000 and progress is 500 + 150 = 650.
        int allFilesSize = 0;
        for (int size : backupFileSizes) {
            allFilesSize += size;
        }
        int size = 0;
        for (int i = 0; i < index; i++) {
            size += backupFileSizes[i];
        }

        final int finalAllFilesSize = allFilesSize;
        final int finalSize = size;
        downloader.setDownloaderListener(new S3FileDownloader.DownloadListener2() {

            @Override
            public void onDownloadProgress(int progress) {
                TZLog.d(tag, fileName + " : progress..." + progress);
                Message message = handler.obtainMessage();
                message.what = REFRESH_UI_DOWNLOAD;
                // The extra 1000 keeps the bar short of full until the completion message sets it
                // to 100.
                message.arg1 = finalAllFilesSize + 1000;
                message.arg2 = finalSize + (int) (backupFileSizes[index] * (progress / 100f));
                handler.sendMessage(message);
            }

            @Override
            public void onDownloadComplete() {
                TZLog.d(tag, fileName + " : onComplete...");
                Message message = handler.obtainMessage();
                message.what = REFRESH_UI_DOWNLOAD;
                message.arg1 = finalAllFilesSize + 1000;
                message.arg2 = finalSize + backupFileSizes[index];
                handler.sendMessage(message);
            }

            @Override
            public void onDownloadCanceled() {
                TZLog.d(tag, fileName + " : onCancel...");
                // A cancelled download pauses the run so the file loop stops at the next check.
                isPaused = true;
                s3FileDownloader = null;
            }

        });

        // After startDownload returns the downloader is released and its listener and field
        // cleared.
        downloader.startDownload();
        downloader.release();
        downloader.setDownloaderListener(null);
        s3FileDownloader = null;
    }

    /**
     * Returns false, so Handler.handleMessage is also called after this callback.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case REFRESH_UI_LOCAL:
                progress.setMax(100);
                // Local work fills 0 to 10. With 30 conversations and 20 calls, arg1 = 35 gives
                // 350 / 50 = 7. The sum is never zero here because an empty history returns before
                // any message is sent.
                int localPercent = msg.arg1 * 10 / (callList.size() + conversations.size());
                TZLog.d(tag, "REFRESH_UI_LOCAL pgs..." + localPercent);
                progress.setProgress(localPercent);
                break;
            case REFRESH_UI_UPLOAD:
                progress.setMax(100);
                // Upload fills 10 to 100, split evenly in integer steps per file. With 3 files
                // each gets 30; file 2 at 50% gives 10 + 15 + 30 = 55. With 7 files each gets 12,
                // so the bar stops at 94 until the completion message.
                int uploadPercent = (int) (10 + (90 / upLoadFileCount) * (msg.arg2 / 100f) + ((90 / upLoadFileCount) * (msg.arg1 - 1)));
                TZLog.d(tag, "REFRESH_UI_UPLOAD pgs..." + uploadPercent);
                progress.setProgress(uploadPercent);
                break;
            case REFRESH_UI_DOWNLOAD:
                // Download progress uses raw byte sums as max and value.
                progress.setMax(msg.arg1);
                progress.setProgress(msg.arg2);
                break;
            case REFRESH_UI_UPLOAD_COMPLETE:
                progress.setProgress(100);
                toast = Toast.makeText(BackupAndRestoreDetailActivity.this, R.string.more_backup_upload_complete, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                cancel.setVisibility(View.INVISIBLE);
                break;
            case REFRESH_UI_DOWNLOAD_COMPLETE:
                progress.setMax(100);
                progress.setProgress(100);
                toast = Toast.makeText(BackupAndRestoreDetailActivity.this, R.string.more_backup_download_complete, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                cancel.setVisibility(View.INVISIBLE);
                break;
            case BACKUP_OR_RESTORE_FAILED:
                // Shows the failed text and stops any running transfer.
                progress.setText(getString(R.string.failed));
                stopUploadOrDownLoad();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Alert with the given limit formatted into its text.
     */
    private void showSizeLimitDialog(int sizelimit) {
        String message = getString(R.string.more_backup_max_file_size, sizelimit);
        CustomDialog.showAlertDialog(this, getString(R.string.warning), message, null, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

    }

    /**
     * Deletes the remote folder of the current backupTime, only while logged in; called on a
     * background thread from onDestroy.
     */
    private void deleteBackupFilesInS3Server() {
        if (AppConnectionManager.getInstance().isLoggedIn()) {
            String deleteUrl = BackupUtil.BACKUP_ROOT_DIR + backupTime + "/";
            TpClient.getInstance().deleteStorageFiles(DtAppInfo.getInstance().getUserIdValue(), rootUrl, deleteUrl);
        }
    }

    /**
     * Listens for four actions; only login success and disconnect cause any work.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastAction.APP_LOGIN_SUCCESS);
        intentFilter.addAction(BroadcastAction.APP_DISCONNECTED);
        intentFilter.addAction(BroadcastAction.APP_CONNECTING);
        intentFilter.addAction(BroadcastAction.APP_LOGING);
        registerReceiver(netWorkStateReceiver, intentFilter);

    }

    @Override
    public void onStop() {
        super.onStop();
        //当前有电话接入
        if (CallManager.getInstance().getCurrentCall() != null) {
            // Pauses and stops the transfer so the worker exits, and marks the pause as
            // call-caused for onRestart.
            isPaused = true;
            stopUploadOrDownLoad();
            isPausedFromCall = true;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        //当onRestart的时候，说明已经恢复前台，试库还是从后台切到前台的状态，当这个事件和isPausedFromCall同时设置的时候说明是挂机产生的事件
        if (isPaused && isPausedFromCall) {
            isPaused = false;
            isPausedFromCall = false;
            if (!isBackupOrRestore) {
                String message = "";
                if (startType.equals(START_FOR_BACKUP)) {
                    message = getString(R.string.more_backup_upload_notify);
                } else if (startType.equals(START_FOR_RESTORE)) {
                    message = getString(R.string.more_backup_download_notify);
                }
                CustomDialog.showConfirmDialog(this, getString(R.string.warning), message, null, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (startType.equals(START_FOR_BACKUP)) {
                            new BackupThread().start();
                        } else if (startType.equals(START_FOR_RESTORE)) {
                            new RestoreThread().start();
                        }
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSetSpaceUrlEvent(SetSpaceUrlEvent setSpaceUrlEvent) {
        DTRestCallBase restCallBase = setSpaceUrlEvent.response;
        this.dismissWaitingDialog();
        if (restCallBase.getResult() == 1) {
            TZLog.d(tag,"set url success...");
        } else {
            TZLog.d(tag,"set url failed...");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetHybridGroupInfoEvent(GetHybridGroupInfoEvent event) {
        SharedPreferencesUtilForBackup.deleteHybridGroupInfo(String.valueOf(event.groupId));
    }
}
