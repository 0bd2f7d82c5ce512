/*
 * Lists the user's cloud chat-history backups and lets them restore one or delete one or several.
 * onCreate reads a fetched flag, the cached backup array from BackupFileInfoManager and the space
 * URL from preferences. If the flag is unset, it shows a waiting dialog until a BackupInfoEvent
 * arrives on the main thread. getBackupFileInfos filters and annotates entries into backupFiles,
 * and handleMessage pushes that list into the adapter and sets which views show. Delete work runs
 * on background threads and posts a message back to the handler, so adapter and view updates stay
 * on the main thread.
 */
package me.core.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.dialog.CustomDialog;
import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import me.core.app.im.adapter.BackupRestoreAdapter;
import me.core.app.im.event.BackupInfoEvent;
import me.core.app.im.manager.BackupFileInfoManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferencesUtilForBackup;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class RestoreListActivity extends DTActivity implements Handler.Callback, View.OnClickListener{
	
	private static final String tag = "RestoreListActivity";
	
	private ListView restoreList;
	private LinearLayout back;
	/**
	 * Toggles edit mode, in which taps select items for deletion instead of opening a restore.
	 */
	private LinearLayout earse;
	private ImageButton earseBtn;
	/**
	 * Deletes the selected items; it is shown only in edit mode while the list is non-empty.
	 */
	private LinearLayout delete;
	private RelativeLayout noBackup;
	
	private BackupRestoreAdapter adapter;
	
	/**
	 * Raw array from BackupFileInfoManager; null is allowed and yields an empty list.
	 */
	private BackupFileInfo[] backupFileInfos;
	/**
	 * Filtered, annotated entries that the adapter displays; deletes remove entries from here.
	 */
	private ArrayList<BackupFileInfo> backupFiles = new ArrayList<BackupFileInfo>();
	/**
	 * Items selected in edit mode, kept in step with the adapter's selection flags.
	 */
	private ArrayList<BackupFileInfo> deleteFiles = new ArrayList<BackupFileInfo>();
	/**
	 * Storage root passed to every delete call and to the restore screen; onCreate loads it from
	 * preferences.
	 */
	private String rootUrl;
	private boolean isGetBackupInfo;
	
	/**
	 * Built with this activity as its callback, so every posted message is handled by
	 * handleMessage on the thread that created the activity.
	 */
	private Handler handler = new Handler(this);
	
	private final static int REFRESH_UI = 1;
	private final static int REFRESH_DELETE_UI = 2;
	public final static String ROOT_URL = "root_url";
	
	/**
	 * When backup info has not been fetched yet, this only shows the waiting dialog, and
	 * handleBackupInfoEvent builds the list later. Otherwise it builds the list from the cached
	 * array at once.
	 */
	private void initBackupFileInfos(){
		if(!isGetBackupInfo){
			showWaitingDialog(R.string.wait);
			return;
		}
		
		getBackupFileInfos(backupFileInfos);
		handler.sendEmptyMessage(REFRESH_UI);
		
	}
	/**
	 * Rebuilds backupFiles from scratch, giving each kept entry a display name, a creation time
	 * and the days left before the 30-day limit. For example, a backup made 5 days and 3 hours ago
	 * gets 5 whole days elapsed, so lifeTime is "25".
	 */
	private void getBackupFileInfos(BackupFileInfo[] backupfileinfos){
		backupFiles.clear();
		TZLog.d(tag, "backupFileInfos is " + backupfileinfos + " rootUrl is " + rootUrl);
	
		if(backupfileinfos != null){
			for(BackupFileInfo backupfile : backupfileinfos){
				TZLog.d(tag, "backup file info..." + backupfile.toString());
				// The second "/"-separated segment of the key is read as the creation time in
				// milliseconds; a key with fewer segments, or a non-numeric segment, throws here.
				String[] keys = backupfile.key.split("\\/");			
				long time = Long.parseLong(keys[1]);
				backupfile.name = ToolsForTime.GetSystemTimeForShort(time);
				// Adds the offset from getInviteFlow to the device clock before measuring the
				// backup's age.
				long currentTime = System.currentTimeMillis() + DtAppInfo.getInstance().getInviteFlow();
				long lifeTime = currentTime - time;
				// Integer division truncates to whole elapsed days, so partial days do not count.
				lifeTime = lifeTime / 24 / 60 /60 /1000;
				// days left out of a 30 day retention period
				lifeTime = 30 - lifeTime;
				backupfile.lifeTime = String.valueOf(lifeTime);
				backupfile.time = time;
				// Keeps only ".DS" keys with days still left; a backup exactly 30 whole days old
				// gets 0 and is dropped.
				if(backupfile.key.contains(".DS") && Integer.valueOf(backupfile.lifeTime).intValue() > 0){
					backupFiles.add(backupfile);
				}
			}
		}
	}

	
	/**
	 * Overwrites rootUrl with the ROOT_URL extra of the launching intent.
	 */
	private void getIntentData(){
		rootUrl = getIntent().getStringExtra(ROOT_URL);
	}
	
	/**
	 * Binds the views and the adapter; by default, tapping an item asks to restore it.
	 */
	private void initViews(){
		restoreList = (ListView)findViewById(R.id.restore_list_listview);
		back = (LinearLayout)findViewById(R.id.restore_list_back);
		back.setOnClickListener(this);
		earse = (LinearLayout)findViewById(R.id.restore_list_erase);
		earse.setOnClickListener(this);
		earseBtn = (ImageButton)findViewById(R.id.restore_list_erase_btn);
		delete = (LinearLayout)findViewById(R.id.restore_list_delete_btn);
		delete.setOnClickListener(this);
		noBackup = (RelativeLayout)findViewById(R.id.no_backup_history);
		adapter = new BackupRestoreAdapter(RestoreListActivity.this);
		restoreList.setAdapter(adapter);		
		restoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			  
	    	@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				BackupFileInfo backupFile = (BackupFileInfo)adapter.getItem(position);
				showConfirmRestoreDialog(backupFile);
			}
	      });
		// Long press offers a single-item delete that does not touch the edit-mode selection in
		// deleteFiles. It consumes the press, so the tap handler does not run as well.
		restoreList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {				
				final BackupFileInfo backFileInfo = (BackupFileInfo)adapter.getItem(position);
				CustomDialog.Builder builder= new CustomDialog.Builder(RestoreListActivity.this);	
				builder.setTitle(RestoreListActivity.this.getString(R.string.more_backup_restore_delete));
				builder.setItems(new String[]{RestoreListActivity.this.getString(R.string.delete)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							showDeleteStorageSingleDialog(backFileInfo);
							break;

						default:
							break;
						}
						
					}
				}).createAndShow().setCanceledOnTouchOutside(true);
				return true;
			}
		});
		
	}
	
	/**
	 * Puts back the tap-to-restore behaviour when edit mode ends; setting a new listener replaces
	 * the selection listener, since the ListView keeps only one.
	 */
	private void setListener(){
		restoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    	@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					BackupFileInfo backupFile = (BackupFileInfo)adapter.getItem(position);
					showConfirmRestoreDialog(backupFile);
				}
		      });
	}
	
	/**
	 * In edit mode, a tap flips the item's selection in both the adapter and deleteFiles, so the
	 * delete button acts on exactly what is highlighted.
	 */
	private void setSelectListener(){
		restoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		  
	    	@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				BackupFileInfo backupFile = (BackupFileInfo)adapter.getItem(position);
				if(adapter.isItemSelected(position)){
					adapter.setItemSelected(position, false);
					deleteFiles.remove(backupFile);
				}else{
					adapter.setItemSelected(position, true);
					deleteFiles.add(backupFile);
				}
				adapter.notifyDataSetChanged();
			}
	      });
	}
	
	/**
	 * On Yes, opens BackupAndRestoreDetailActivity in restore mode, passing the backup's key as
	 * the directory to restore, the storage root, and no resume.
	 */
	private void showConfirmRestoreDialog(final BackupFileInfo backupFile){
		CustomDialog.createTwoButtonDialog(RestoreListActivity.this,
			getString(R.string.more_backup_restore_chat_history),
			getString(R.string.more_backup_confirm_restore_dialog_message),
			null,
			getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			},
			getString(R.string.yes),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(RestoreListActivity.this, BackupAndRestoreDetailActivity.class);
					intent.putExtra("start_type", "start_for_restore");
					intent.putExtra(ROOT_URL, rootUrl);
					intent.putExtra("restore_dir", backupFile.key);
					intent.putExtra("need_to_resume", false);
					startActivity(intent);
				}
			});	
	}
	
	/**
	 * Shown when the delete button is pressed with nothing selected.
	 */
	private void showDeleteErrorDialog(){
		CustomDialog.createOneButtonDialog(RestoreListActivity.this,
			getString(R.string.wrong),
			getResources().getString(R.string.more_backup_restore_error),
			null,
			getResources().getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});	
	}

	/**
	 * The caller picks the message resource by selection count. On OK, a background thread deletes
	 * each selected backup in turn and then posts REFRESH_DELETE_UI.
	 */
	private void showDeleteStorageDialog(int message){
		
		CustomDialog.createTwoButtonDialog(RestoreListActivity.this, 
			getString(R.string.more_backup_restore_delete), 
			getString(message),
			null,
			getString(R.string.ok), 
			new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showWaitingDialog(R.string.wait);
					new Thread(){
						public void run(){
							for(final BackupFileInfo info : deleteFiles){
								// Every ".DS" is removed from the key before it is passed to
								// deleteStorageFiles.
								String key = info.key.replace(".DS", "");
								boolean success = TpClient.getInstance().
										deleteStorageFiles(DtAppInfo.getInstance().getUserIdValue(), rootUrl, key);
								if(success){
									for(BackupFileInfo backupFile : backupFiles){
										// Matches on both key and lastModified; a failed delete
										// leaves its entry in the list.
										if(info.key.equals(backupFile.key) && info.lastModified.equals(backupFile.lastModified)){
											backupFiles.remove(backupFile);
											// Stops at the first match, so each deleted file
											// removes one list entry.
											break;
										}
									}
								}
							}
							// Posted whatever the results, so the waiting dialog is always
							// dismissed and the list redrawn.
							handler.sendEmptyMessage(REFRESH_DELETE_UI);
						}
					}.start();
				}
			}, 
			getString(R.string.cancel), 
			new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
				}
			});	
	}
	/**
	 * Single-item version of the delete flow, reached from the long-press menu; it ignores
	 * deleteFiles.
	 */
	private void showDeleteStorageSingleDialog(final BackupFileInfo backupFile){	
		CustomDialog.createTwoButtonDialog(RestoreListActivity.this, 
			getString(R.string.more_backup_restore_delete), 
			getString(R.string.more_backup_delete_dialog_message_1),
			null,
			getString(R.string.ok), 
			new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showWaitingDialog(R.string.wait);
					new Thread(){
						public void run(){
							String key = backupFile.key.replace(".DS", "");
							boolean success = TpClient.getInstance().
									deleteStorageFiles(DtAppInfo.getInstance().getUserIdValue(), rootUrl, key);
							if(success){
								for(BackupFileInfo info : backupFiles){
									if(backupFile.key.equals(info.key) && backupFile.lastModified.equals(info.lastModified)){
										backupFiles.remove(info);
										break;
									}
								}
							}
							handler.sendEmptyMessage(REFRESH_DELETE_UI);
						}
					}.start();
				}
			}, 
			getString(R.string.cancel), 
			new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
				}
			});	
	}
	
	/**
	 * Views and the adapter are set up before initBackupFileInfos, because that call can post
	 * REFRESH_UI, and handleMessage uses both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore_list);
		GaTracker.getInstance().trackScreen("RestoreListActivity");
		EventBus.getDefault().register(this);
		initViews();
		isGetBackupInfo = SharedPreferencesUtilForBackup.getIsGetBackupInfo();
		backupFileInfos = BackupFileInfoManager.getInstance().getBackupFiles();
		rootUrl = SharedPreferencesUtilForBackup.getSpaceUrl();
		initBackupFileInfos();		
	}
	
	/**
	 * Unregisters only when registered, so the EventBus call is not made for an activity that is
	 * not subscribed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Both refresh codes dismiss the waiting dialog and give the adapter the current list; only
	 * REFRESH_UI also sets rootUrl as the keyword. Any code then reaches the visibility rules:
	 * with an empty list, only the no-backup view shows; otherwise the list and the erase toggle
	 * show, and the delete button shows only in edit mode.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case REFRESH_UI:
			dismissWaitingDialog();
			adapter.setKeyword(rootUrl);
			adapter.setFileList(backupFiles);
			adapter.notifyDataSetChanged();
			break;
		case REFRESH_DELETE_UI:
			dismissWaitingDialog();
			adapter.setFileList(backupFiles);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		if(backupFiles.size() == 0){
			noBackup.setVisibility(View.VISIBLE);
			earse.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			restoreList.setVisibility(View.GONE);
		}else{
			noBackup.setVisibility(View.GONE);
			earse.setVisibility(View.VISIBLE);
			if(adapter.isEditMode()){
				delete.setVisibility(View.VISIBLE);
			}else{
				delete.setVisibility(View.GONE);
			}			
			restoreList.setVisibility(View.VISIBLE);			
		}
		return false;
	}

	/**
	 * Back finishes the screen. Erase toggles edit mode and swaps the item-click listener to
	 * match. Delete picks the singular message for one selected item, the plural one for more, and
	 * the error dialog for none.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.restore_list_back){
			finish();
		}else if(id == R.id.restore_list_erase){
			if(adapter.isEditMode()){
				delete.setVisibility(View.GONE);
				adapter.setEditMode(false);
				setListener();
			}else{
				delete.setVisibility(View.VISIBLE);
				adapter.setEditMode(true);
				setSelectListener();
			}
			adapter.notifyDataSetChanged();
		}else if(id == R.id.restore_list_delete_btn){
			if(deleteFiles.size() > 0){
				if(deleteFiles.size() == 1){
					showDeleteStorageDialog(R.string.more_backup_delete_dialog_message_1);
				}else{
					showDeleteStorageDialog(R.string.more_backup_delete_dialog_message_2);
				}				
			}else{
				showDeleteErrorDialog();
			}			
		}
		
	}
	
	 /**
	  * Runs on the main thread when fresh backup info arrives: it re-reads the array, rebuilds the
	  * list, posts REFRESH_UI and closes the waiting dialog opened by initBackupFileInfos.
	  */
	 @Subscribe(threadMode = ThreadMode.MAIN)
	 public void handleBackupInfoEvent(BackupInfoEvent event) {
		 backupFileInfos = BackupFileInfoManager.getInstance().getBackupFiles();
		 getBackupFileInfos(backupFileInfos);
		 handler.sendEmptyMessage(RestoreListActivity.REFRESH_UI);
		 dismissWaitingDialog();
	}
	
	
}
