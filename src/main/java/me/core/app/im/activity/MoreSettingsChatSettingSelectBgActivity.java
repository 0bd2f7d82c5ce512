/*
 * Lets the user pick a chat background from a grid and hands the choice back to the caller through
 * AccountManager2. Grid position 0 means no background (ID -1); any other position maps to the
 * manager index one lower. A background without a local file needs a confirmed download. The
 * download runs in ChatBgPrepareTask, which reports to mHandler with DOWN_OK or TIME_OUT, while a
 * delayed TIME_OUT acts as a watchdog. A failure puts the selection back to lastID. Done saves the
 * background map, stores the selected ID and its path, and returns RESULT_OK.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.InputStream;

import app.conversation.Conversation;
import app.dialog.CustomDialog;
import app.stats.GaTracker;
import me.core.app.im.adapter.ChatBgSelectAdapter;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ChatBackgroundManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.ToolsForImage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class MoreSettingsChatSettingSelectBgActivity extends DTActivity implements View.OnClickListener{
	private static final String tag = "MoreSettingsChatSettingSelectBgActivity";

	/**
	 * Values of activityStatus: onStart sets START and onDestroy sets DESTROY. TIME_OUT only
	 * touches the grid and shows its dialog while the status is START.
	 */
	public static final int START = 0;
	public static final int DESTROY = 1;
	
	private int activityStatus = START;
	
	private DTActivity activity;
	/**
	 * -1 is the no-background tile; any other value is a manager index equal to grid position
	 * minus one.
	 */
	private int currentID = -1; //是全局的currentID
	/**
	 * This holds the selection to fall back to when a download fails, so TIME_OUT can restore it.
	 */
	private int lastID = -1;	//用于备份currentID
	private LinearLayout backBtn;
	private LinearLayout doneBtn;
	private GridView gridview;
	private ChatBgSelectAdapter mAdapter;

	private ChatBgPrepareTask prepareTask;
	
	private Conversation conversation;

	/**
	 * Message codes for mHandler. TIME_OUT is both the delayed watchdog and the failure signal
	 * sent by the task.
	 */
	private final int TIME_OUT = 1;
	private final int DOWN_OK = 2;
	private final int DOWN_START = 3;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				TZLog.d(tag, "TIME_OUT..." + "activityStatus=" + activityStatus);
				// Clears any still-pending watchdog, so a failure already reported by the task
				// does not produce a second dialog later.
				mHandler.removeMessages(TIME_OUT);
				// The selection is reverted even after destroy; only the UI update is skipped.
				currentID = lastID;
				if (activityStatus == START) {
					mAdapter.setSelected(currentID);
					mAdapter.notifyDataSetChanged();
					DialogUtil.ShowDialogForDownChatBgFailed(activity);
				}
				break;
			case DOWN_OK:
				TZLog.d(tag, "DOWN_OK...");
				// Cancels the watchdog so a finished download is not reverted later.
				mHandler.removeMessages(TIME_OUT);
				mAdapter.setSelected(currentID);
				mAdapter.notifyDataSetChanged();
				break;
			case DOWN_START:
				// Highlights the chosen tile before its download finishes; a later TIME_OUT moves
				// the highlight back.
				mAdapter.setSelected(currentID);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	private AdapterView.OnItemClickListener gridviewListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			doneBtn.setEnabled(true);
			// Both IDs become -1, so a later failed download falls back to no background.
			if (position == 0) {
				currentID = -1;
				lastID = currentID;
				mAdapter.setSelected(currentID);
				mAdapter.notifyDataSetChanged();
			} else {
				final int index = position - 1;

				String path = ChatBackgroundManager.getInstance().getBackground(
						index);
				// A null or empty path, or one starting with keySeparator, means the image is not
				// stored locally and must be downloaded first.
				if (path == null || path.isEmpty()
						|| path.startsWith(ChatBackgroundManager.getInstance().keySeparator)) {

					final CustomDialog dialog = DialogUtil
							.ShowDialogForDownChatBg(activity);
					// Returning here happens before Done is disabled, so Done stays enabled.
					if (dialog == null) {
						return;
					}
					dialog.getBuilder().getPositiveButton()
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
									// Offline: the selection is left unchanged and only the
									// failure dialog is shown.
									if (!DTApplication.getInstance().getNetworkMonitor().isNetworkConnected()) {
										DialogUtil.ShowDialogForDownChatBgFailed(activity);
										doneBtn.setEnabled(true);
									} else {
										// The current ID is backed up before it is replaced, so
										// that TIME_OUT can restore it.
										lastID = currentID;
										currentID = index;
										mHandler.sendEmptyMessage(DOWN_START);
										
										// Watchdog: if neither DOWN_OK nor a task TIME_OUT arrives
										// within Global.TimeOut, this message restores lastID.
										mHandler.sendEmptyMessageDelayed(TIME_OUT, Global.TimeOut);
										prepareTask = new ChatBgPrepareTask();
										// The index travels as a string; tapping grid position 3,
										// for example, sends "2".
										prepareTask.execute(index+"", null, null);
									}
								}
							});

					dialog.getBuilder().getNegativeButton()
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
									doneBtn.setEnabled(true);
								}
							});
					
					// Done stays disabled while the download prompt is open. Cancel, an offline
					// failure or the finished task enables it again.
					doneBtn.setEnabled(false);
				} else {
					// The image is already local, so lastID moves too; there is no download that
					// could fail and need a fallback.
					currentID = index;
					lastID = currentID;
					mAdapter.setSelected(currentID);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_menu_setting_bg_select);
		this.activity = this;
		GaTracker.getInstance().trackScreen("MoreSettingsChatSettingSelectBgActivity");
		initUI();
		setListener();
	}

	/**
	 * Opens the picker for a result. Done sets RESULT_OK; Back finishes without setting any
	 * result.
	 */
	public static void start(Activity activity, int requestCode) {
		ChatBackgroundManager.getInstance();
		TZLog.d(tag, "start function");
		Intent intent = new Intent(activity,
				MoreSettingsChatSettingSelectBgActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	public void initUI() {
		backBtn = (LinearLayout) findViewById(R.id.chat_setting_bg_select_back);
		doneBtn = (LinearLayout) findViewById(R.id.chat_setting_bg_select_done);
		gridview = (GridView) findViewById(R.id.chat_setting_bg_select_gridView);
	}

	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.chat_setting_bg_select_back) {
			//保存已经下载好的背景文件路径
			ChatBackgroundManager.getInstance().saveBackgroundMap();
			finish();
		} else if (viewId == R.id.chat_setting_bg_select_done) {
			// set the return result,currentID is a global ID
			TZLog.d(tag, "done...currentID="+currentID);
			TZLog.d(tag, "done...path="+ChatBackgroundManager.getInstance().getBackground(Integer.valueOf(currentID)));
			ChatBackgroundManager.getInstance().saveBackgroundMap();
			
			// Callers read the choice from AccountManager2: the ID through setPendingCallState and
			// the path through setDownloadUrl. The result intent carries no data.
			AccountManager2.getInstance().setPendingCallState(currentID);
			AccountManager2.getInstance().setDownloadUrl(ChatBackgroundManager.getInstance().getBackground(currentID));
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void setListener() {
		backBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		// Starts from the selection saved earlier, so the grid opens with it highlighted.
		currentID = AccountManager2.getInstance().getPendingCallState();
		mAdapter = new ChatBgSelectAdapter(activity);
		mAdapter.setSelected(currentID);
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(gridviewListener);
	}

	@Override
	public void onStart() {
		activityStatus = START;
		TZLog.d(tag, "onStart..."+"activityStatus="+activityStatus);
		super.onStart();
	}

	@Override
	public void onDestroy() {
		activityStatus = DESTROY;
		TZLog.d(tag, "onDestroy..."+"activityStatus="+activityStatus);
		// Cancels a download still in progress when the screen is destroyed.
		if(prepareTask != null && prepareTask.getStatus() !=AsyncTask.Status.FINISHED){
			prepareTask.cancel(true);
		}
		super.onDestroy();
		// Drops a pending watchdog so that it cannot fire after destroy.
		mHandler.removeMessages(TIME_OUT);
	}
	
	public class ChatBgPrepareTask extends AsyncTask<String, Void, Void> {

		@Override
		public Void doInBackground(String... params) {

			try {
				// Remote files are numbered from 1. For example, "2" gives index 2 and id 3, so
				// the URL ends in "3.jpg", the file path is built from "3", and the path is stored
				// under index 2.
				int index = Integer.parseInt(params[0]);
				int id = index + 1;
				String url = ChatBackgroundManager.getInstance().getBackgroundUrlForScreen();
				url = url + id + ".jpg";
				TZLog.d(tag, "url=" + url);
				InputStream stream = null;
				stream = ToolsForImage.UrlAsByte(url);

				if (stream != null) {
					String filePath = ChatBackgroundManager.getInstance().getBackgroundFilePath(id+"");
					TZLog.d(tag, "Task...filePath=" + filePath);
					Bitmap bitmap = null;

					bitmap = BitmapFactory.decodeStream(stream);
					
					if (bitmap != null) {
						// The bitmap is resized to Global.WidthPixels by Global.HeightPixels. Only
						// a successful save records the path and sends DOWN_OK.
						boolean isSave = ToolsForImage.ReSizeBitmapForChatBg(
								filePath, bitmap, Global.WidthPixels,
								Global.HeightPixels);
						if (isSave) {
							ChatBackgroundManager.getInstance().setBackground(
									index, filePath);
							mHandler.sendEmptyMessage(DOWN_OK);
						}else{
							TZLog.d(tag, "...isSave=flase");
							mHandler.sendEmptyMessage(TIME_OUT);
						}
					}else{
						TZLog.d(tag, "...bitmap=null");
						mHandler.sendEmptyMessage(TIME_OUT);
					}

				} else {
					TZLog.d(tag, "...InputStream...result=null");
					mHandler.sendEmptyMessage(TIME_OUT);
				}
			} catch (Exception e) {
				TZLog.d(tag, "SettingPrepareTask...Exception...");
				e.printStackTrace();
				mHandler.sendEmptyMessage(TIME_OUT);
			}catch(OutOfMemoryError e){
				TZLog.e(tag, "SettingPrepareTask...OutOfMemoryError...");
				e.printStackTrace();
			}
			TZLog.d(tag, "SettingPrepareTask...exit");
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Done is re-enabled after the run, whatever the outcome.
			doneBtn.setEnabled(true);
		}

	}
}
