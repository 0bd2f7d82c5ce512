/*
 * Lets the user pick a chat background for one conversation from a grid, downloading any
 * background not yet stored on the device. start launches the activity for a result with the
 * conversation id, onCreate looks up that conversation, and setListener chooses the first
 * selection and wires the grid. A tapped cell either selects a stored background at once or, after
 * a confirm dialog, runs PrepareTask, which downloads, decodes, resizes and registers the image.
 * PrepareTask then reports to mHandler with DOWN_OK or TIME_OUT. currentID and lastID are shared
 * by the click handlers, the task and the handler, so a failed download can roll the selection
 * back. Done writes the chosen index and its file path into the conversation and returns
 * RESULT_OK.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.InputStream;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.dialog.CustomDialog;
import app.stats.GaTracker;
import me.core.app.im.adapter.ChatBackgroundAdapter;
import me.core.app.im.manager.ChatBackgroundManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.ToolsForImage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class MessageChatSettingSelectBgActivity extends DTActivity implements View.OnClickListener {

	private static final String tag = "MessageChatSettingSelectBgActivity";

	/**
	 * Intent extra key whose value is the conversation id.
	 */
	public static final String CHAT_SETTING_MODEL = "ChatSettingModel";

	public static final int START = 0;

	public static final int DESTROY = 1;

	private Conversation conversation;

	private LinearLayout backBtn;

	private LinearLayout doneBtn;

	private GridView gridview;

	private ChatBackgroundAdapter mAdapter;

	private String conId;

	private DTActivity activity;

	private PrepareTask prepareTask;

	/**
	 * Set to START in onStart and to DESTROY in onDestroy. TIME_OUT changes the grid and shows the
	 * failure dialog only while this is START.
	 */
	private int activityStatus = START;

	/**
	 * Background index passed to ChatBackgroundManager, where -1 means the first grid cell. Grid
	 * position p maps to index p-1, so position 3 gives index 2.
	 */
	private int currentID = -1;

	/**
	 * Selection restored by TIME_OUT when a download fails.
	 */
	private int lastID = -1;

	/**
	 * Sent both by the delayed timer and by PrepareTask on any failure.
	 */
	private final int TIME_OUT = 1;

	private final int DOWN_OK = 2;

	private final int DOWN_START = 3;

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT: {
				// download failed or timed out: go back to the previous selection
				TZLog.d(tag, "TIME_OUT...activityStatus=" + activityStatus);
				// Removes a pending timer, so a failure reported by the task and the later timer
				// do not roll back twice.
				mHandler.removeMessages(TIME_OUT);
				currentID = lastID;
				if (activityStatus == START) {
					mAdapter.setSelectedIndex(lastID);
					mAdapter.notifyDataSetChanged();
					DialogUtil.ShowDialogForDownChatBgFailed(activity);
				}
				break;
			}

			case DOWN_START: {
				mAdapter.setSelectedIndex(currentID);
				mAdapter.notifyDataSetChanged();
				break;
			}

			case DOWN_OK: {
				TZLog.d(tag, "DOWN_OK...");
				// Cancels the pending timer so it cannot undo a successful download later.
				mHandler.removeMessages(TIME_OUT);
				mAdapter.setSelectedIndex(currentID);
				mAdapter.notifyDataSetChanged();
				break;
			}

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	public void initUI() {
		backBtn = (LinearLayout) this.findViewById(R.id.chat_setting_bg_select_back);
		doneBtn = (LinearLayout) this.findViewById(R.id.chat_setting_bg_select_done);
		gridview = (GridView) this.findViewById(R.id.chat_setting_bg_select_gridView);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chat_setting_bg_select_back) {
			// Back saves the background map but leaves the conversation unchanged and sets no
			// result.
			ChatBackgroundManager.getInstance().saveBackgroundMap();
			finish();
		} else if (id == R.id.chat_setting_bg_select_done) {
			TZLog.d(tag, "done...currentID=" + currentID);

			ChatBackgroundManager.getInstance().saveBackgroundMap();
			// The reserved int stores the index and the reserved string stores that background's
			// file path.
			conversation.setReservedInt(currentID);
			String bgFile = ChatBackgroundManager.getInstance().getBackground(currentID);
			conversation.setReservedString(bgFile);
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	public static void start(Activity activity, String conId, int selectBgRequestCode) {
		
		ChatBackgroundManager.getInstance();
		
		Intent intent = new Intent(activity, MessageChatSettingSelectBgActivity.class);
		intent.putExtra(CHAT_SETTING_MODEL, conId);
		activity.startActivityForResult(intent, selectBgRequestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chat_menu_setting_bg_select);
		activity = this;
		GaTracker.getInstance().trackScreen("MessageChatSettingSelectBgActivity");
		Intent intent = getIntent();
		conId = intent.getStringExtra(CHAT_SETTING_MODEL);

		// A missing id or conversation finishes the activity before any view is wired, so
		// setListener never runs with a null conversation.
		if (conId == null || conId.isEmpty()) {
			TZLog.e(tag, "onStart conId is null or isEmpty");
			finish();
			return;
		}

		conversation = ConversationMgr.getInstance().getConversation(conId);
		if (conversation == null) {
			TZLog.e(tag, "onStart conversaiton is null");
			finish();
			return;
		}

		this.initUI();
		this.setListener();

	}

	@Override
	public void onDestroy() {
		activityStatus = DESTROY;
		TZLog.d(tag, "onDestroy...activityStatus=" + activityStatus);

		// Stops a download that is still running when the screen closes.
		if (prepareTask != null && prepareTask.getStatus() != AsyncTask.Status.FINISHED) {
			prepareTask.cancel(true);
		}

		super.onDestroy();

		// Drops the pending timer so it does not fire after destruction.
		mHandler.removeMessages(TIME_OUT);
	}

	@Override
	public void onStart() {
		activityStatus = START;
		TZLog.d(tag, "onStart...activityStatus=" + activityStatus);
		super.onStart();
	}

	public void setListener() {
		backBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);

		String filePath = conversation.getReservedString();
		conversation.getReservedInt();
		// With no stored file path, the first selection comes from DtAppInfo. Otherwise the
		// conversation's stored index is used.
		if (filePath == null || filePath.isEmpty()) {
			currentID = DtAppInfo.getInstance().getPendingCallState();
		}

		if (filePath != null && !filePath.isEmpty()) {
			currentID = conversation.getReservedInt();
		}

		mAdapter = new ChatBackgroundAdapter(activity);
		mAdapter.setSelectedIndex(currentID);
		gridview.setAdapter(mAdapter);

		gridview.setOnItemClickListener(gridviewListener);
	}

	private AdapterView.OnItemClickListener gridviewListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			doneBtn.setEnabled(true);
			// Position 0 clears the selection to -1 and needs no download.
			if (position == 0) {
				currentID = -1;
				lastID = currentID;
				mAdapter.setSelectedIndex(-1);
				mAdapter.notifyDataSetChanged();
			} else {
				final int ID = position - 1;
				String bgFile = ChatBackgroundManager.getInstance().getBackground(ID);
				// A download is offered when no file is recorded for this index or the recorded
				// value starts with keySeparator.
				if (bgFile == null || bgFile.isEmpty() || bgFile.startsWith(ChatBackgroundManager.keySeparator)) {
					final CustomDialog customDialog = DialogUtil.ShowDialogForDownChatBg(activity);
					// A null dialog returns early. Done stays enabled because it is only disabled
					// further down.
					if (customDialog == null) {
						return;
					}
					customDialog.getBuilder().getPositiveButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							customDialog.dismiss();

							// The network check runs before currentID changes, so going offline
							// needs no rollback.
							if (!DTApplication.getInstance().getNetworkMonitor().isReachable()) {
								DialogUtil.ShowDialogForDownChatBgFailed(activity);
								MessageChatSettingSelectBgActivity.this.doneBtn.setEnabled(true);
								return;
							}

							// Keeps the old selection for rollback, shows the new one at once
							// through DOWN_START, and arms a timeout of twice Global.TimeOut.
							lastID = currentID;
							currentID = ID;
							mHandler.sendEmptyMessage(DOWN_START);

							mHandler.sendEmptyMessageDelayed(TIME_OUT, Global.TimeOut * 2);

							prepareTask = (new PrepareTask());
							// The index travels as a string and doInBackground parses it back.
							prepareTask.execute(new String[] { "" + ID, null, null });
						}
					});
					customDialog.getBuilder().getNegativeButton().setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							customDialog.dismiss();
							MessageChatSettingSelectBgActivity.this.doneBtn.setEnabled(true);
						}
					});

					// Done stays disabled while the download dialog is open. Cancel, an offline
					// failure or the finished task re-enables it.
					MessageChatSettingSelectBgActivity.this.doneBtn.setEnabled(false);
				} else {
					// A stored background is selected directly. Setting lastID to the same value
					// makes it the rollback point for later failures.
					currentID = ID;
					lastID = currentID;
					mAdapter.setSelectedIndex(ID);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	public class PrepareTask extends AsyncTask<String, Integer, Void> {

		@Override
		public Void doInBackground(String... params) {
			try {
				int ID = Integer.parseInt(params[0]);
				// Remote picture numbers start at 1. Index 2 fetches base + "3.jpg" and is saved
				// under the file name "3".
				String picUrl = ChatBackgroundManager.getInstance().getBackgroundUrlForScreen() + (ID + 1) + ".jpg";
				TZLog.i(tag, "url=" + picUrl);
				String newUrl = DtUtil.getWebHost(picUrl);
				// When getWebHost returns an empty string, the original URL is used.
				if (org.apache.commons.lang.StringUtils.isEmpty(newUrl)) {
					newUrl = picUrl;
				}
				TZLog.i(tag, "new Url=" + newUrl);
				InputStream in = ToolsForImage.UrlAsByte(newUrl);
				if (in != null) {
					String path = ChatBackgroundManager.getInstance().getBackgroundFilePath("" + (ID + 1));
					TZLog.d(tag, "Task...filePath=" + path);
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					if (bitmap != null) {
						// Scales the bitmap to the screen size and writes it to path. Only after a
						// successful save is path registered for the index and DOWN_OK sent.
						boolean isSave = ToolsForImage.ReSizeBitmapForChatBg(path, bitmap, Global.WidthPixels,
								Global.HeightPixels);
						if (isSave) {
							ChatBackgroundManager.getInstance().setBackground(ID, path);
							mHandler.sendEmptyMessage(DOWN_OK);
						} else {
							TZLog.d(tag, "...isSave=flase");
							mHandler.sendEmptyMessage(TIME_OUT);
						}

					} else {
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
			} catch (OutOfMemoryError e) {
				TZLog.e(tag, "SettingPrepareTask...OutOfMemoryError...");
				e.printStackTrace();
			}
			TZLog.d(tag, "SettingPrepareTask...exit");
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Done is re-enabled when the task completes, whatever the result.
			MessageChatSettingSelectBgActivity.this.doneBtn.setEnabled(true);
		}

	}
}
