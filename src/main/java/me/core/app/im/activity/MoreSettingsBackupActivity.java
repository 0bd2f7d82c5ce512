/*
 * Shows the chat-backup screen with backup, restore and erase rows, plus the remaining space and
 * the recent backup and restore times. Every action first needs a storage root URL. It is read
 * from SharedPreferencesUtilForBackup or requested from the server, and replies arrive through
 * EventBus handlers; when the server returns none, a new URL is created and registered. Worker
 * threads list or delete the stored files through TpClient and post the results to a Handler,
 * whose handleMessage updates the views. Backup is gated on having data, a root URL and a
 * non-empty last sound key, while restore and erase are gated only on the root URL.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stats.GaTracker;

import app.callhistory.CallHistoryManager;

import app.dialog.CustomDialog;

import me.core.app.im.datatype.DTGetSpaceUrlCmd;
import me.core.app.im.datatype.DTGetSpaceUrlResponse;
import me.core.app.im.datatype.DTSetSpaceUrlCmd;
import me.core.app.im.event.BackupInfoEvent;
import me.core.app.im.event.GetSpaceUrlEvent;
import me.core.app.im.event.SetSpaceUrlEvent;
import me.core.app.im.manager.BackupFileInfoManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BackupUtil;
import me.core.app.im.util.BindType;
import me.core.app.im.util.SharedPreferencesUtilForBackup;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreSettingsBackupActivity extends DTActivity implements View.OnClickListener, Handler.Callback {

	private static final String tag = "MoreSettingsBackupActivity";
	/**
	 * Bundle key that carries the newest backup timestamp from getUsedSizeAndRefresh to
	 * handleMessage.
	 */
	private static final String RECENT_BACKUP_TIME = "recent_backup_time";
	/**
	 * Identifies the password-setup result in onActivityResult.
	 */
	private static final int SET_PASSWORD_REQUEST_CODE = 11;

	/**
	 * Handler message codes: REFRESH_UI reports a deletion and REFRESH_QUERY_UI carries the
	 * listing totals.
	 */
	private static final int REFRESH_UI = 1;
	private static final int REFRESH_QUERY_UI = 2;
	private LinearLayout back;
	private LinearLayout backup;
	private LinearLayout restore;
	private LinearLayout erase;
	/**
	 * Set when any listed file key contains ".DS".
	 */
	private boolean hasRestore = false;
	private TextView restSizeTV;
	/**
	 * Storage root URL; null or empty means unknown, and checkIfToShowNetworkFailedDialog then
	 * blocks restore, erase and backup.
	 */
	private String rootUrl;
	/**
	 * Remaining space, computed in handleMessage as 300 minus the used megabytes; it is 0 until
	 * the first listing completes.
	 */
	private int restSize = 0;
	private TextView restoreTip;
	private TextView backupTip;
	/**
	 * Created during construction with this activity as its callback, so worker threads can hand
	 * results back to handleMessage on the thread that built the activity.
	 */
	private Handler handler = new Handler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_backup);
		GaTracker.getInstance().trackScreen(tag);

		EventBus.getDefault().register(this);
		initViews();
		// Without a network connection it stops after setting up views, and rootUrl stays null. As
		// a result, restore, erase and backup (when there is data) show the network error dialog.
		if (!ToolsForConnect.CheckHasNetwork(this)) {
			return;
		} else {
			rootUrl = SharedPreferencesUtilForBackup.getSpaceUrl();
			// A cached URL skips the server round trip and goes straight to the file listing on a
			// worker thread. Otherwise getSpaceUrl is sent, and handleGetSpaceUrlEvent continues
			// the flow.
			if (rootUrl == null || "".equals(rootUrl)) {
				DTGetSpaceUrlCmd getSpaceUrlCmd = new DTGetSpaceUrlCmd();
				TpClient.getInstance().getSpaceUrl(getSpaceUrlCmd);
				showWaitingDialog(R.string.wait);
			} else {
				new Thread() {

					@Override
					public void run() {
						runGetUsedSize(MoreSettingsBackupActivity.this);
					}
				}.start();
			}

		}

	}

	private void initViews() {
		back = (LinearLayout) findViewById(R.id.more_backup_back);
		back.setOnClickListener(this);
		backup = (LinearLayout) findViewById(R.id.more_backup_backup_item);
		backup.setOnClickListener(this);
		restore = (LinearLayout) findViewById(R.id.more_backup_restore_item);
		restore.setOnClickListener(this);
		erase = (LinearLayout) findViewById(R.id.more_backup_erase_item);
		erase.setOnClickListener(this);
		restSizeTV = (TextView) findViewById(R.id.more_backup_rest_size);
		restoreTip = (TextView) findViewById(R.id.more_backup_restore_text_tip);
		backupTip = (TextView) findViewById(R.id.more_backup_backup_text_tip);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSetSpaceUrlEvent(SetSpaceUrlEvent setSpaceUrlEvent) {
		// Reply to setRootUrl. Only a result of 1 stores rootUrl, so after a failed registration
		// nothing is cached and the next visit asks the server again.
		DTRestCallBase resp = setSpaceUrlEvent.response;
		dismissWaitingDialog();
		if (resp.getResult() == 1) {
			TZLog.d(tag, "set url success...");
			SharedPreferencesUtilForBackup.saveSpaceUrl(rootUrl);
		} else {
			TZLog.d(tag, "set url failed...");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleGetSpaceUrlEvent(GetSpaceUrlEvent getSpaceUrlEvent) {
		DTGetSpaceUrlResponse response = getSpaceUrlEvent.response;
		// A result of 1 means success; any other result finishes the screen, because no root URL
		// is available.
		if (response.getResult() == 1) {
			TZLog.d(tag, "get url success... " + getSpaceUrlEvent.response.spaceUrl);
			rootUrl = response.spaceUrl;
			new Thread() {
				@Override
				public void run() {
					final String url = getRootUrlOf(MoreSettingsBackupActivity.this);
					// A non-empty server URL is cached as it is; an empty one means no space
					// exists yet.
					if (url != null && !url.isEmpty()) {
						dismissWaitingDialog();
						SharedPreferencesUtilForBackup.saveSpaceUrl(rootUrl);
					} else {
						// no space yet: create a root url and register it with the server
						assignRootUrl(MoreSettingsBackupActivity.this, TpClient.getInstance().createStorageSpaceRootUrl(DtAppInfo.getInstance().getUserIdValue()));
						// The registration result arrives later in handleSetSpaceUrlEvent, but the
						// listing below runs at once with the new URL.
						runSetRootUrl(MoreSettingsBackupActivity.this, getRootUrlOf(MoreSettingsBackupActivity.this));
					}
					runGetUsedSize(MoreSettingsBackupActivity.this);
				}
			}.start();
		} else {
			dismissWaitingDialog();
			TZLog.d(tag, "get url failed...");
			finish();
		}
	}

	/**
	 * These static helpers let the anonymous threads and listeners reach private members through
	 * an explicit activity reference.
	 */
	public static void assignRootUrl(MoreSettingsBackupActivity moreSettingsBackupActivity, String createStorageSpaceRootUrl) {
		moreSettingsBackupActivity.rootUrl = createStorageSpaceRootUrl;
	}

	public static void runSetRootUrl(MoreSettingsBackupActivity moreSettingsBackupActivity, String rootUrlOf) {
		moreSettingsBackupActivity.setRootUrl(rootUrlOf);
	}

	public static void runGetUsedSize(MoreSettingsBackupActivity moreSettingsBackupActivity) {
		moreSettingsBackupActivity.getUsedSizeAndRefresh();

	}

	public static void runDeleteFiles(MoreSettingsBackupActivity moreSettingsBackupActivity) {
		moreSettingsBackupActivity.deleteFilesAndRefresh();
	}

	public static String getRootUrlOf(MoreSettingsBackupActivity moreSettingsBackupActivity) {
		return moreSettingsBackupActivity.rootUrl;
	}

	private void setRootUrl(String rootUrl) {// set root url
		DTSetSpaceUrlCmd setSpaceUrlCmd = new DTSetSpaceUrlCmd();
		setSpaceUrlCmd.rootUrl = rootUrl;
		TpClient.getInstance().setSpaceUrl(setSpaceUrlCmd);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.more_backup_back) {// more_settings_back
			finish();
		} else if (id == R.id.more_backup_backup_item) {// more_backup_backup_item
			// Backup is offered only if there is at least one conversation or call-history item.
			// Otherwise a no-data dialog appears, and the root URL is never checked.
			if (BackupUtil.collectConversationByType().size() != 0 || CallHistoryManager.getInstance().getHistoryItems().size() != 0) {
				if (checkIfToShowNetworkFailedDialog()) {
					return;
				}

				// An empty last sound key is treated as no password set, so the setup prompt
				// appears instead of the confirmation.
				String soundKey = NotificationSettings.getInstance().getLastSoundKey();
				if (soundKey == null || soundKey.isEmpty()) {
					showNeedSetupPasswordDialog();
				} else {
					showConfirmBackupDialog();
				}
			} else {
				showNoMessagesDialog();
			}
		} else if (id == R.id.more_backup_restore_item) {// more_backup_restore_item
			if (!checkIfToShowNetworkFailedDialog()) {
				Intent intent = new Intent(this, RestoreListActivity.class);
				startActivity(intent);
			}
		} else if (id == R.id.more_backup_erase_item) {// more_backup_erase_item
			if (!checkIfToShowNetworkFailedDialog()) {
				showDeleteStorageDialog();
			}
		}
	}

	/**
	 * Returns true after showing the error dialog when no root URL is known; callers go on only
	 * when it returns false.
	 */
	private boolean checkIfToShowNetworkFailedDialog() {
		if (rootUrl == null || rootUrl.isEmpty()) {
			showNetworkFailedDialog();
			return true;
		}
		return false;
	}

	/**
	 * Runs on a worker thread; the success flag travels as arg1 (1 or 0) in a REFRESH_UI message.
	 */
	private void deleteFilesAndRefresh() {
		boolean isSucess = TpClient.getInstance().deleteStorageFiles(DtAppInfo.getInstance().getUserIdValue(), rootUrl, BackupUtil.BACKUP_ROOT_DIR);
		Message msg = handler.obtainMessage();
		msg.arg1 = isSucess ? 1 : 0;
		msg.what = REFRESH_UI;
		handler.sendMessage(msg);
	}

	/**
	 * Lists the files under BACKUP_ROOT_DIR, sums the sizes of non-directory entries and takes the
	 * largest numeric second path segment as the newest backup time. Both are posted in a
	 * REFRESH_QUERY_UI message, and a null listing still posts size 0 and time 0.
	 */
	private void getUsedSizeAndRefresh() {
		TZLog.i(tag, "begin getBackupFileInfo rootUrl is " + rootUrl);
		BackupFileInfo[] requiredBackupFiles = TpClient.getInstance().createListRequest(DtAppInfo.getInstance().getUserIdValue(), rootUrl, BackupUtil.BACKUP_ROOT_DIR);
		int size = 0;
		long recentBackupTime = 0;
		if (requiredBackupFiles != null) {
			for (BackupFileInfo backupFileInfo : requiredBackupFiles) {
				TZLog.d(tag, "file info..." + (backupFileInfo == null ? "null" : backupFileInfo.toString()));
				if (backupFileInfo != null && "file path..." + backupFileInfo.key != null) {
					TZLog.d(tag, "null" == null ? "null" : backupFileInfo.key);
					String key = backupFileInfo.key;
					if (key != null) {
						if (!backupFileInfo.isDir) {
							// The sum is kept as an int because it travels as Message.arg1.
							size += backupFileInfo.size;
						}
						if (key.contains(".DS")) {
							hasRestore = true;
						}
						// The key's second '/' segment must be numeric: for "a/12345/b.db",
						// timeSplit[1] is "12345". Long.parseLong throws when that segment is
						// missing or not a number.
						String[] timeSplit = backupFileInfo.key.split("\\/");
						long backupTime = Long.parseLong(timeSplit[1]);
						if (recentBackupTime < backupTime) {
							recentBackupTime = backupTime;
						}
					}

				}
			}
		}
		Message msg = handler.obtainMessage();
		msg.arg1 = size;
		Bundle bundle = new Bundle();
		bundle.putLong(RECENT_BACKUP_TIME, recentBackupTime);
		msg.setData(bundle);
		msg.what = REFRESH_QUERY_UI;
		handler.sendMessage(msg);
		// After the UI refresh is queued, this publishes the raw listing to BackupFileInfoManager,
		// marks the info as fetched and posts BackupInfoEvent for other subscribers.
		BackupFileInfoManager.getInstance().setBackupFiles(requiredBackupFiles);
		SharedPreferencesUtilForBackup.setIsGetBackupInfo(true);
		EventBus.getDefault().post(new BackupInfoEvent());
	}

	private void showNoBindDialog() {
		CustomDialog.createOneButtonDialog(this, getResources().getString(R.string.more_setup_password), getResources().getString(R.string.more_setup_password_bind_tip), null, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private void showDeleteStorageDialog() {
		// Confirming runs the delete and then the re-list on one worker thread, in that order, so
		// the refreshed size reflects the deletion. Each step posts a handler message that closes
		// the waiting dialog.
		CustomDialog.createTwoButtonDialog(this, getString(R.string.warning), getString(R.string.more_backup_delete_dialog_message), null, getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showWaitingDialog(R.string.wait);
				new Thread() {
					public void run() {
						runDeleteFiles(MoreSettingsBackupActivity.this);
						runGetUsedSize(MoreSettingsBackupActivity.this);
					};
				}.start();

			}
		}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private void showConfirmBackupDialog() {
		CustomDialog.createTwoButtonDialog(this, getString(R.string.more_backup_backup_chat_history), getString(R.string.more_backup_confirm_backup_dialog_message), null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// BackupAndRestoreDetailActivity receives the mode in start_type and the storage
				// location in root_url.
				Intent intent = new Intent(MoreSettingsBackupActivity.this, BackupAndRestoreDetailActivity.class);
				intent.putExtra("start_type", "start_for_backup");
				intent.putExtra("root_url", getRootUrlOf(MoreSettingsBackupActivity.this));
				startActivity(intent);

			}
		});
	}

	private void showNetworkFailedDialog() {
		CustomDialog.createOneButtonDialog(this, getString(R.string.warning), getString(R.string.more_backup_network_error), null, getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private void showNoMessagesDialog() {
		CustomDialog.createOneButtonDialog(this, getString(R.string.warning), getString(R.string.more_backup_no_data_notify), null, getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private void showNeedSetupPasswordDialog() {
		CustomDialog.createTwoButtonDialog(this, getString(R.string.warning), getString(R.string.more_backup_notify_setup_password), null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Setting a password requires getSendCount() to equal BindType.BINDED; otherwise
				// the bind-tip dialog is shown.
				if (DtAppInfo.getInstance().getSendCount() == BindType.BINDED) {
					Intent intent = new Intent(MoreSettingsBackupActivity.this, MoreSetupPasswordActivity.class);
					intent.putExtra("type", "backupSetup");
					startActivityForResult(intent, SET_PASSWORD_REQUEST_CODE);
				} else {
					runShowNoBindDialog(MoreSettingsBackupActivity.this);
				}
			}
		});
	}

	public static void runShowNoBindDialog(MoreSettingsBackupActivity moreSettingsBackupActivity) {
		moreSettingsBackupActivity.showNoBindDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful password setup goes straight on to backup, and this path also passes
		// restSize as rest_size.
		if (requestCode == SET_PASSWORD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(MoreSettingsBackupActivity.this, BackupAndRestoreDetailActivity.class);
			intent.putExtra("start_type", "start_for_backup");
			intent.putExtra("root_url", rootUrl);
			intent.putExtra("rest_size", restSize);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The isRegistered check keeps unregister from running when this activity is not
		// registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the stored timestamps; a stored 0 leaves the tip text from the layout unchanged.
		long backupTime = SharedPreferencesUtilForBackup.getRecentRestoreTime();
		if (backupTime != 0) {
			restoreTip.setText(getString(R.string.more_backup_recent_restore, ToolsForTime.GetSystemTimeForShort(backupTime)));
		}

		backupTime = SharedPreferencesUtilForBackup.getRecentBackupTime();
		if (backupTime != 0) {
			backupTip.setText(getString(R.string.more_backup_recent_backup, ToolsForTime.GetSystemTimeForShort(backupTime)));
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
		// The fetched flag is cleared before the re-list, so backup info counts as stale until
		// getUsedSizeAndRefresh sets the flag again.
		SharedPreferencesUtilForBackup.setIsGetBackupInfo(false);
		new Thread() {
			public void run() {
				runGetUsedSize(MoreSettingsBackupActivity.this);
			};
		}.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case REFRESH_UI:

			dismissWaitingDialog();
			if (msg.arg1 == 1) {
				TZLog.d(tag, "delete files success");
			} else {
				TZLog.d(tag, "delete files failed");
			}
			break;
		case REFRESH_QUERY_UI:
			dismissWaitingDialog();
			int usedSize = msg.arg1;
			// Converts bytes to whole megabytes, rounding down, except that any non-zero amount
			// under 1 MB counts as 1. For example, 500 bytes gives 1, and 5,500,000 bytes gives 5.
			int mb = usedSize / 1024 / 1024;
			if (mb == 0 && usedSize > 0) {
				mb = 1;
			}

			// With nothing stored, erase is hidden and restore keeps its current visibility; with
			// data, both rows are shown.
			if (msg.arg1 == 0) {
				erase.setVisibility(View.GONE);
			} else {
				restore.setVisibility(View.VISIBLE);
				erase.setVisibility(View.VISIBLE);
			}
			// For example, mb 5 gives restSize 295, which is saved here and later passed to the
			// detail screen as rest_size.
			restSize = 300 - mb;

			long recentBackupTime = msg.getData().getLong(RECENT_BACKUP_TIME);
			if (recentBackupTime > 0) {
				backupTip.setText(getString(R.string.more_backup_recent_backup, ToolsForTime.GetSystemTimeForShort(msg.getData().getLong(RECENT_BACKUP_TIME))));
			}
			SharedPreferencesUtilForBackup.saveSpaceSize(restSize);
			break;

		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

}
