/*
 * Runs the call-recordings screen: it requests the user's recording list from the server, shows
 * cached recordings in a list, and plays, buys, forwards and deletes them. Server replies arrive
 * through UiEventDispatcher codes 1536–1538. Playback and processing broadcasts are turned into
 * Handler messages, so row updates run on the Handler's thread. Each recording whose files are
 * missing goes through a three-stage chain: parseM3U8, then parseKey, then downloadMp3. The chain
 * ends in toNextParseURLForTask, which starts the next incomplete item. The shared activityStatus
 * flag decides whether dialogs may still be shown once the screen is being destroyed.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.stats.GaTracker;
import app.callhistory.CallHistoryManager;
import app.dialog.CustomDialog;
import callrecording.CallRecordingDataManager;
import callrecording.CallRecordingDatabase;
import callrecording.CallRecordingDialogs;
import callrecording.CallRecordingMgr;
import callrecording.CallRecordingPlayMgr;
import callrecording.ProcessingTimeoutTracker;
import callrecording.RecordingPositionComparator;
import callrecording.RecordingUtil;

import me.core.app.im.adapter.CallRecordingsAdapter;
import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.datatype.DTForwardCallRecordingCmd;
import me.core.app.im.event.CallRecordingDownloadFailedEvent;
import me.core.app.im.event.CallRecordingDownloadedEvent;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.CallRecordingDownloadPool;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTBuyUserCallRecordingResponse;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.syvovik.app.im.datatype.DTGetUserCallRecordingsResponse;
import me.syvovik.app.im.datatype.DTResignCallRecordingURLResponse;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

/**
 * Serves as its own listener for all three CallRecordingMgr stages, so each completed stage calls
 * back into this activity to launch the next one.
 */
public class CallRecordingsActivity extends DTActivity implements UiEventListener, View.OnClickListener,
		CallRecordingMgr.ParseM3U8Listener, CallRecordingMgr.ParseKeyListener, CallRecordingMgr.DownMP3Listener {

	/**
	 * Used both as the log tag and as the screen name sent to GaTracker.
	 */
	private static String tag = "CallRecordingsActivity";
	/**
	 * Bundle key under which sendMessageForHandler stores one of the TYPE_ codes below for
	 * refreshForListItem.
	 */
	private static final String TYPE = "Type";

	/**
	 * TYPE_ codes select the branch in refreshForListItem; TYPE_RESUME has no case there, so it
	 * only redraws the row.
	 */
	private static final int TYPE_PROCESSING_CAN_PLAY = 0;
	private static final int TYPE_PLAY_END = 1;
	private static final int TYPE_OLD_PLAY_STOP = 2;
	private static final int TYPE_BUY_OR_SIGN = 3;
	private static final int TYPE_RESUME = 4;

	/**
	 * Menu info captured when the context menu is built; onContextItemSelected falls back to it
	 * when the MenuItem carries none.
	 */
	private AdapterView.AdapterContextMenuInfo selectedMenuInfo = null; 

	private LinearLayout mBackLayout;
	private RelativeLayout mListLayout;
	private CallRecordingsAdapter adapter;
	private ListView listView;
	private LinearLayout noDataLayout;
	private Activity mActivity;

	/**
	 * Message.what codes for mHandler; REFRESH_LIST_ITEM carries ItemId and Type,
	 * REFRESH_PROGRESS_UI carries ItemId and Progress.
	 */
	private final int REFRESH_LIST_UI = 2;
	private final int REFRESH_LIST_ITEM = 3;
	private final int REFRESH_PROGRESS_UI = 5;
	/**
	 * START and DESTROY are the two values of activityStatus; FORWARD_REQUEST_CODE is matched in
	 * onActivityResult.
	 */
	public static final int START = 0;
	public static final int DESTROY = 1;
	public static final int FORWARD_REQUEST_CODE = 123;

	/**
	 * Set to START in onStart and to DESTROY in onDestroy; onStop leaves it unchanged, so dialogs
	 * can still appear while the screen is stopped but not yet destroyed.
	 */
	private int activityStatus = START; // 0:start ; 1:destroy
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
	 * every list refresh posted here runs on that thread.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_LIST_UI:
					setListenerForList();
					break;
				case REFRESH_LIST_ITEM: {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						long id = bundle.getLong("ItemId");
						int type = bundle.getInt(TYPE);
						refreshForListItem(id, type);
					}
					break;
				}
				case REFRESH_PROGRESS_UI: {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						int progress = bundle.getInt("Progress");
						long id = bundle.getLong("ItemId");
						refreshProgress(id, progress);
					}
					break;
				}
			}
		}
	};

	/**
	 * Receives progress, play-state and database-read broadcasts and forwards most of them to
	 * mHandler instead of touching views directly; missing ItemId or Progress extras default to 0.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastAction.CALL_RECORDING_REFRESH_PROGRESS)
					|| intent.getAction().equals(BroadcastAction.CALL_RECORDING_REFRESH_PROGRESS_PREPARE_NEXT)) {
				int progress = intent.getIntExtra("Progress", 0);
				long id = intent.getLongExtra("ItemId", 0);

				Bundle bundle = new Bundle();
				bundle.putInt("Progress", progress);
				bundle.putLong("ItemId", id);
				Message message = new Message();
				message.setData(bundle);
				message.what = REFRESH_PROGRESS_UI;
				mHandler.sendMessage(message);
			} else if (intent.getAction().equals(BroadcastAction.CALL_RECORDING_REFRESH_PLAY_END)) {
				long id = intent.getLongExtra("ItemId", 0);
				sendMessageForHandler(id, TYPE_PLAY_END);
			} else if (intent.getAction().equals(BroadcastAction.CALL_RECORDING_REFRESH_OLD_PLAY_STOP)) {
				long id = intent.getLongExtra("ItemId", 0);
				sendMessageForHandler(id, TYPE_OLD_PLAY_STOP);
			} else if (intent.getAction().equals(BroadcastAction.READ_RECORDING_DB_INIT)) {
				TZLog.i(tag, "mBroadcastReceiver...READ_RECORDING_DB_INIT");
				setListenerForList();
			} else if (intent.getAction().equals(BroadcastAction.READ_RECORDING_DB_REREAD)) {
				TZLog.i(tag, "mBroadcastReceiver...READ_RECORDING_DB_REREAD");
				dismissWaitProgressDialog();
				mHandler.sendEmptyMessage(REFRESH_LIST_UI);
			} else if (intent.getAction().equals(BroadcastAction.CALL_RECORDING_PROCESSING_TIMEOUT)) {
				long id = intent.getLongExtra("ItemId", 0);
				sendMessageForHandler(id, TYPE_BUY_OR_SIGN);
			} else if (intent.getAction().equals(BroadcastAction.CALL_RECORDING_PROCESSING_CAN_PLAY)) {
				long id = intent.getLongExtra("ItemId", 0);
				// The timeout is cleared before the row is refreshed, so an item that became
				// playable is no longer treated as timed out.
				ProcessingTimeoutTracker.removeTimeout(String.valueOf(id));
				sendMessageForHandler(id, TYPE_PROCESSING_CAN_PLAY);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TZLog.i(tag, "onCreate...");
		setContentView(R.layout.activity_call_recordings);
		adjustResize(this);
		
		mActivity = this;

		GaTracker.getInstance().trackScreen(tag);
		GaTracker.getInstance().sendEvent("call_recordings", "call_recordings_view", null, 0L);

		// The three codes are the list, buy and resign-URL responses handled in handleEvent;
		// onDestroy removes this listener with one call.
		UiEventDispatcher.getInstance().registerListener(1536, this);
		UiEventDispatcher.getInstance().registerListener(1537, this);
		UiEventDispatcher.getInstance().registerListener(1538, this);

		// Each action gets its own filter on the same receiver; the single unregisterReceiver in
		// onDestroy removes all eight registrations.
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.CALL_RECORDING_REFRESH_PROGRESS));
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.CALL_RECORDING_REFRESH_PROGRESS_PREPARE_NEXT));
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.CALL_RECORDING_REFRESH_OLD_PLAY_STOP));
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.CALL_RECORDING_REFRESH_PLAY_END));
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.CALL_RECORDING_PROCESSING_TIMEOUT));
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.CALL_RECORDING_PROCESSING_CAN_PLAY));
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.READ_RECORDING_DB_INIT));
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.READ_RECORDING_DB_REREAD));

		// Must run before anything that touches mListLayout, listView or noDataLayout, including
		// the broadcast-driven setListenerForList.
		initView();

		CallRecordingDataManager.getInstance().readRecordingsFromDb(1);
		CallRecordingPlayMgr.getRecordingMgr().initPlayer();

		// activityStatus starts as START from its initializer, so this request passes its status
		// check even though onStart has not run yet.
		requestCallRecordingList();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		// Marked before super.onDestroy so late callbacks see DESTROY and skip dialogs and
		// pipeline work.
		activityStatus = DESTROY;
		super.onDestroy();
		TZLog.i(tag, "onDestory...");

		CallRecordingPlayMgr.getRecordingMgr().release();
		this.unregisterReceiver(mBroadcastReceiver);
		// Pending refresh messages are dropped so none of them rebinds rows after the views are
		// gone.
		mHandler.removeMessages(REFRESH_LIST_UI);
		mHandler.removeMessages(REFRESH_LIST_ITEM);
		mHandler.removeMessages(REFRESH_PROGRESS_UI);
		UiEventDispatcher.getInstance().unregisterListener(this);
		CallRecordingDataManager.getInstance().clearCache();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onPause() {
		// Playback is paused before the framework's own pause handling runs.
		CallRecordingPlayMgr.getRecordingMgr().pausePlaying();
		super.onPause();
		TZLog.i(tag, "onPause...");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TZLog.i(tag, "onResume...");
		
		// Redraws the row of whatever item the player still holds; TYPE_RESUME falls into the
		// default branch, so only refreshViewItem runs.
		DTCallRecording item = CallRecordingPlayMgr.getRecordingMgr().getCurrentItem();
		if (item != null) {
			sendMessageForHandler(item.recordingId, TYPE_RESUME);
		}
	}

	@Override
	public void onStart() {
		activityStatus = START;
		super.onStart();
		TZLog.i(tag, "onStart...");
		// Re-attached on every start; setting the same listener again simply replaces it.
		setListener();
	}

	@Override
	public void onStop() {
		super.onStop();
		TZLog.i(tag, "onStop...");

		CallRecordingPlayMgr.getRecordingMgr().resetPlayer();
	}

	/**
	 * Required by UiEventListener; all work for this screen happens in handleEvent.
	 */
	@Override
	public void handleRefreshUI(int eventType, Object data) {
	}

	@Override
	public void handleEvent(int event, Object data) {

		switch (event) {
		// List response. On a null response or a non-zero error code, only the purchase-guide
		// check runs. When recordings is null, the list is rebuilt from the data manager's cache.
		// In every case checkGuidePurchase decides from the cached list whether to show the plan
		// guide.
		case 1536: {
			GaTracker.getInstance().sendEvent("call_recordings", "call_recordings_get_list_response", null, 0L);
			dismissWaitProgressDialog();
			DTGetUserCallRecordingsResponse getRecordingsResponse = (DTGetUserCallRecordingsResponse) data;
			if (getRecordingsResponse == null || getRecordingsResponse.getErrCode() != 0) {
				dismissWaitProgressDialog();
				checkGuidePurchase();
				break;
			}

			if (getRecordingsResponse.recordings == null) {
				TZLog.i(tag, "ListResponse...lists == null");
				dismissWaitProgressDialog();
				mHandler.sendEmptyMessage(REFRESH_LIST_UI);
			}
			checkGuidePurchase();
			break;
		}
		// Buy response. Only result 1 with a paid recordInfo updates anything. The list and
		// download work happen even after destroy; only the dialogs depend on activityStatus.
		case 1537: {
			GaTracker.getInstance().sendEvent("call_recordings", "call_recordings_buy_record_response", null, 0L);
			dismissWaitProgressDialog();
			DTBuyUserCallRecordingResponse buyResponse = (DTBuyUserCallRecordingResponse) data;
			if (buyResponse == null) {
				break;
			}
			TZLog.i(tag, "BuyResponse...result=" + buyResponse.result + "; errCode=" + buyResponse.getErrCode());
			if (buyResponse.result == 1) {
				final DTCallRecording recordItem = buyResponse.recordInfo;
				if (recordItem == null || !recordItem.isPaid) {
					TZLog.i(tag, "BuyResponse...recordInfo == null");
					break;
				}
				// Uses the same 60 threshold as refreshForPlayEnd, which caps unpaid progress at
				// 60. For example, a duration of 45 keeps the existing item's segments and state
				// through updateForBuy. A duration of 120 rebuilds the item through downloadNewMP3
				// and fetches its files again.
				if (recordItem.duration <= 60) {
					updateForBuy(recordItem, buyResponse.userId, "BuyResponse");
				} else {
					downloadNewMP3(recordItem, buyResponse.userId, "BuyResponse");
				}
				if (activityStatus != START) {
					break;
				}
				CallRecordingDialogs.showBuyOkDialog(this);

	            // Sent only after the success dialog, so a buy completed while the screen is
	            // destroyed skips both.
	            UtilSecretary.sendSecretaryForDeductedCredits(String.valueOf(recordItem.recordingId));
			} else {
				int errCode = buyResponse.getErrCode();
				GaTracker.getInstance().sendEvent("call_recordings", "call_recordings_error", "Buy ErrCode", errCode);
				if (activityStatus != START) {
					break;
				}
				// Error code 431 gets the low-balance dialog; any other failure code gets the
				// generic buy-error dialog.
				if (errCode == 431) {
					CallRecordingDialogs.showLowBalanceDialog(this);
				} else {
					CallRecordingDialogs.showBuyErrorDialog(this);
				}
			}
			break;
		}
		// Resign response: a successful reply replaces the stored recording and restarts its
		// download, whatever its duration.
		case 1538: {
			GaTracker.getInstance().sendEvent("call_recordings", "call_recordings_resign_url_response", null, 0L);
			DTResignCallRecordingURLResponse resignResponse = (DTResignCallRecordingURLResponse) data;
			if (resignResponse == null) {
				break;
			}

			TZLog.i(tag, "ResignResponse result=" + resignResponse.result + "; errCode=" + resignResponse.getErrCode());
			if (resignResponse.result == 1) {
				final DTCallRecording recordItem = resignResponse.recordInfo;
				if (recordItem == null) {
					TZLog.i(tag, "ResignResponse...recordInfo == null");
					break;
				}
				TZLog.i(tag, "ResignResponse...id=" + recordItem.recordingId + "; status=" + recordItem.status);
				downloadNewMP3(recordItem, resignResponse.userId, "ResignResponse");
			} else {
				GaTracker.getInstance().sendEvent("call_recordings", "call_recordings_error", "Resign ErrCode", resignResponse.getErrCode());
			}
			break;
		}
		}
	}

	/**
	 * First stage completion. An empty or null model list means nothing can be fetched, so the
	 * chain moves on to the next incomplete recording instead of stalling.
	 */
	@Override
	public void onCompleteForParseM3U8Task(CallRecordingItem curItem) {
		if (curItem == null) {
			return;
		}
		List<RecordingModel> lists = curItem.getModelList();
		if (lists == null || lists.size() <= 0) {
			TZLog.i(tag, "ParseM3U8...lists=null...id=" + curItem.recordingId);
			toNextParseURLForTask(curItem.recordingId);
			return;
		}

		// Passes this as listener, so onCompleteForParseKeyTask receives the same item next.
		CallRecordingMgr.getInstance().parseKey(curItem, this);
	}

	@Override
	public void onCompleteForParseKeyTask(CallRecordingItem curItem) {
		if (curItem == null) {
			return;
		}
		List<RecordingModel> lists = curItem.getModelList();
		if (lists == null || lists.size() <= 0) {
			TZLog.i(tag, "ParseKeyTask...lists=null...id=" + curItem.recordingId);
			toNextParseURLForTask(curItem.recordingId);
			return;
		}

		// Passes this as listener, so onCompleteForDownMP3Task ends the chain for this item.
		CallRecordingMgr.getInstance().downloadMp3(curItem, this);
	}

	/**
	 * Final stage. When every file is present, the item's timeout is cleared and its models are
	 * sorted by position before insertAnchors stores them. This means stored anchors follow
	 * playback order. The item's progress is reset to 0 and its row redrawn.
	 */
	@Override
	public void onCompleteForDownMP3Task(CallRecordingItem curItem) {
		if (curItem == null) {
			return;
		}

		if (RecordingUtil.allFilesExist(curItem)) {
			ProcessingTimeoutTracker.removeTimeout(String.valueOf(curItem.recordingId));
			Collections.sort(curItem.getModelList(), new RecordingPositionComparator());
			
			curItem.setProgress(0);
			if (adapter != null && activityStatus == START) {
				int pos = adapter.findPositionByRecordingId(curItem.recordingId);
				TZLog.i(tag, "DownMP3Task...exit...pos=" + pos);
				if (pos > -1) {
					refreshViewItem(pos);
				}
			}
			CallRecordingDatabase.insertAnchors(curItem.getModelList(), curItem.recordingId);
			TZLog.i(tag, "DownMP3Task...exit...id=" + curItem.recordingId);
		} else {
			TZLog.i(tag, "DownMP3Task...isShowBtnLayout() = false...id=" + curItem.recordingId);
		}
		// Runs whether or not the download completed, so one failing recording never blocks the
		// rest of the queue.
		toNextParseURLForTask(curItem.recordingId);
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.recordings_back);
		noDataLayout = (LinearLayout) findViewById(R.id.recordings_no_data_layout);
		mListLayout = (RelativeLayout) findViewById(R.id.recordings_list_layout);
		listView = (ListView) findViewById(R.id.recordings_list);
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
	}

	/**
	 * Rebuilds the list from the data manager's cache, or shows the empty layout. Each item whose
	 * files are incomplete has its timeout removed and then added again, which restarts its
	 * tracking. parseRecordingUrl(0) is called even when the list is empty.
	 */
	private void setListenerForList() {
		ArrayList<CallRecordingItem> lists = CallRecordingDataManager.getInstance().getRecordingList();
		if (lists == null || lists.size() <= 0) {
			TZLog.i(tag, "setListenerForList...NoData");
			mListLayout.setVisibility(View.GONE);
			showNoDataLayout();
		} else {
			TZLog.i(tag, "setListenerForList...listData=" + lists.size());
			goneNoDataLayout();
			showOfferList(lists);
			int len = lists.size();
			for (int i = 0; i < len; i++) {
				CallRecordingItem curItem = lists.get(i);
				boolean isUnZip = RecordingUtil.allFilesExist(curItem);
				if (!isUnZip) {
					String id = String.valueOf(curItem.recordingId);
					TZLog.d(tag, "timeout...i=" + i + "; id=" + curItem.recordingId);
					ProcessingTimeoutTracker.removeTimeout(id);
					ProcessingTimeoutTracker.addTimeout(id);
				} else {
					TZLog.d(tag, "timeout...no...i=" + i + "; id=" + curItem.recordingId);
				}
			}
		}

		CallRecordingMgr.getInstance().parseRecordingUrl(0);
	}

	/**
	 * Wraps an item id and a TYPE_ code as a REFRESH_LIST_ITEM message, so callers on any thread
	 * get the row update on mHandler's thread.
	 */
	private void sendMessageForHandler(long id, int type) {
		Bundle bundle = new Bundle();
		bundle.putLong("ItemId", id);
		bundle.putInt(TYPE, type);
		Message message = new Message();
		message.setData(bundle);
		message.what = REFRESH_LIST_ITEM;
		mHandler.sendMessage(message);
	}

	/**
	 * Maps a recording id to its adapter position and applies the state change for the given TYPE_
	 * code. The row is redrawn for every type, including unknown ones. An
	 * IndexOutOfBoundsException from getItem is swallowed, which leaves the row unchanged.
	 */
	private void refreshForListItem(long itemId, int type) {
		if (adapter == null) {
			return;
		}

		int pos = adapter.findPositionByRecordingId(itemId);
		if (pos <= -1) {
			return;
		}
		try {
			CallRecordingItem curItem = adapter.getItem(pos);
			if (curItem == null) {
				return;
			}

			switch (type) {
				case TYPE_PROCESSING_CAN_PLAY:
					refreshCanPlay(curItem);
					break;
				case TYPE_PLAY_END:
					refreshForPlayEnd(curItem, itemId);
					break;
				case TYPE_OLD_PLAY_STOP:
					// Moves the player's index back to 0 and clears this item's progress and
					// playing flag, because another recording took over playback.
					CallRecordingPlayMgr.getRecordingMgr().setCurrentIndex(0);
					curItem.setProgress(0);
					curItem.setPlaying(false);
					break;
				case TYPE_BUY_OR_SIGN:
					curItem.setProgress(0);
					curItem.setPlaying(false);
					break;
				default:
					break;
			}
			refreshViewItem(pos);
		} catch (IndexOutOfBoundsException e) {
			
		} 
	}

	/**
	 * Status 1 is written to the item, the database and the cached record; if the cache lacks the
	 * record, the item is added instead. This must happen before parseURLForTask, which returns
	 * false for status 0.
	 */
	private void refreshCanPlay(CallRecordingItem curItem) {
		curItem.status = 1;

		String id = String.valueOf(curItem.recordingId);
		CallRecordingDatabase.markRecordingComplete(id);
		DTCallRecording recordFromCache = CallRecordingDataManager.getInstance().getRecordingById(id);
		if (recordFromCache != null) {
			recordFromCache.status = 1;
		} else {
			CallRecordingDataManager.getInstance().addToList(curItem);
		}

		parseURLForTask(curItem);
	}

	/**
	 * Sets the final progress when playback ends. Paid items show their full duration. Unpaid
	 * items longer than 60 stop at 60 and offer the purchase dialog; for example, duration 90
	 * gives progress 60 plus the dialog. Unpaid items of 60 or less, such as 40, show progress 40.
	 */
	private void refreshForPlayEnd(CallRecordingItem curItem, long itemId) {
		CallRecordingPlayMgr.getRecordingMgr().setCurrentIndex(0);
		int duration = (int) curItem.duration;
		if (curItem.isPaid) {
			curItem.setProgress(duration);
		} else { 
			if (duration > 60) {
				curItem.setProgress(60);
				String price = ToolsForCallRate.GetPriceForCallRecording(curItem.price);
				if (activityStatus == START) {
					CallRecordingDialogs.showPurchaseDialog(this, price, String.valueOf(itemId));
				}
			} else {
				curItem.setProgress(duration);
			}
		}
		curItem.setPlaying(false);
	}

	/**
	 * Clamps broadcast progress to the item's duration, truncated to int. For example, duration
	 * 30.0 with progress 32 stores 30. Out-of-list ids and an IndexOutOfBoundsException are
	 * ignored.
	 */
	private void refreshProgress(long itemId, int progress) {
		if (adapter == null) {
			return;
		}
		int pos = adapter.findPositionByRecordingId(itemId);
		if (pos <= -1) {
			return;
		}
		try {
			CallRecordingItem curItem = adapter.getItem(pos);
			if (curItem == null) {
				return;
			}

			int duration = (int) curItem.duration;
			if (progress > duration) {
				progress = duration;
			}
			curItem.setProgress(progress);
			refreshViewItem(pos);
		} catch (IndexOutOfBoundsException e) {

		}
	}

	/**
	 * Rebinds a single visible row rather than the whole list. getChildAt takes an index among
	 * visible children, so with first visible 4 and pos 6 it reads child 2. An off-screen row
	 * returns null and is skipped. A negative pos falls back to notifyDataSetChanged.
	 */
	public void refreshViewItem(int pos) {
		if (adapter == null || listView == null) {
			return;
		}
		if (pos > -1) {
			int first = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(pos - first);
			if (v != null) {
				adapter.bindRow(v, null, pos);
			}
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void showNoDataLayout() {
		mListLayout.setVisibility(View.GONE);

		// Adds the empty-state page into noDataLayout before its three text views are looked up.
		Tools.AddPageView(this, R.id.recordings_no_data_layout, R.layout.activity_call_recordings_no_data);
		TextView tapPlaceTV = (TextView) noDataLayout.findViewById(R.id.no_data_tap_place);
		TextView tapTV = (TextView) noDataLayout.findViewById(R.id.no_data_tap);
		TextView tapListenTV = (TextView) noDataLayout.findViewById(R.id.no_data_tap_listen);

		String language = Locale.getDefault().getLanguage();
		// For French, each of the three texts is shrunk by 6 pixels from its current size.
		if (language.equalsIgnoreCase("fr")) {
			tapPlaceTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, tapPlaceTV.getTextSize() - 6);
			tapTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, tapTV.getTextSize() - 6);
			tapListenTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, tapListenTV.getTextSize() - 6);
		}

		noDataLayout.setVisibility(View.VISIBLE);

		// In the empty state, the how-to section is shown and the record section hidden.
		LinearLayout noDataHow = (LinearLayout) findViewById(R.id.no_data_top_how);
		LinearLayout noDataRecord = (LinearLayout) findViewById(R.id.no_data_top_record);
		noDataHow.setVisibility(View.VISIBLE);
		noDataRecord.setVisibility(View.GONE);
	}

	private void goneNoDataLayout() {
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the given items. The adapter is created on the first call; later calls swap in the new
	 * items and notify. Both the long-click and context-menu listeners are set again on each call,
	 * replacing the previous ones.
	 */
	public void showOfferList(final ArrayList<CallRecordingItem> data) {
		if (data == null || data.size() <= 0) {
			mListLayout.setVisibility(View.GONE);
			return;
		}
		mListLayout.setVisibility(View.VISIBLE);
		if (adapter == null) {
			adapter = new CallRecordingsAdapter(this, data);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(data);
			adapter.notifyDataSetChanged();
		}

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				String delete = mActivity.getResources().getString(R.string.delete);
				String cancel = mActivity.getResources().getString(R.string.cancel);
				final String[] items = new String[]{delete, cancel};
				// A missing item still returns true, so the long press is consumed and no context
				// menu follows.
				final CallRecordingItem item = adapter.getItem(position);
				if (item == null) {
					return true;
				}
				String title = RecordingUtil.getCallerDisplayName(item.getUserId(), item.phoneNum);
				new CustomDialog.Builder(mActivity)
						.setTitle(title)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								String action = items[which];
								// The chosen label is compared with the delete string, so index 0
								// deletes and index 1 only dismisses. A recording that is playing
								// is refused with an error dialog.
								if (delete.equals(action) && item != null) {
									if (item.isPlaying()) {
										if (activityStatus == START) {
											CallRecordingDialogs.showDeleteErrorDialog();
										}
									} else {
										deletePstnCallRecording(item);
									}
								}
							}
						}).createAndShow().setCanceledOnTouchOutside(true);
				return true;
			}
		});

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				// Item ids 1 and 2 are the delete and cancel cases in onContextItemSelected.
				contextMenu.add(0, 1, 0, R.string.delete);
				contextMenu.add(0, 2, 0, R.string.cancel);
				selectedMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
			}
		});
	}

	/**
	 * Asks the server for the recording list; the reply comes back as event 1536 in handleEvent.
	 * It does nothing when the screen is destroyed or the network check fails. Otherwise it shows
	 * the waiting dialog first, so the list response can dismiss it.
	 */
	public void requestCallRecordingList() {
		if (activityStatus != START) {
			TZLog.d(tag, "requestCallRecordingList activity is finishing");
			return;
		}
		boolean isConnected = ToolsForConnect
				.CheckNetworkStatusForLogined(CallRecordingsActivity.this);
		if (!isConnected) {
			return;
		}
		try {
			showWaitProgressDialog();
			GaTracker.getInstance().sendEvent("call_recordings", "call_recordings_get_list", null, 0L);
			TZLog.i(tag, "request user call recordings");
			TpClient.getInstance().getUserCallRecordings();
		} catch (Exception e) {
			// Any exception from the request is reported through Preconditions and logged with its
			// full stack trace.
			Preconditions.checkState("requestCallRecordingList Exception occured", false);
			TZLog.e(tag, "requestCallRecordingList exception = " + ExceptionUtils.getFullStackTrace(e));
		}
	}

	/**
	 * Sends a forward command only when all four fields are non-empty. The description gets two
	 * fixed paragraphs appended, each separated by a blank line. Its newlines then become <br>,
	 * and the result is URL-encoded as UTF-8. For example, "Hi" with paragraphs A and B becomes
	 * "Hi<br><br>A<br><br>B", which is sent as "Hi%3Cbr%3E%3Cbr%3EA%3Cbr%3E%3Cbr%3EB".
	 */
	public void requestForwardCallRecording(String recordID, String mails, String title, String desc) {
		if (recordID == null || recordID.isEmpty()) {
			TZLog.i(tag, "requestForwardCallRecording...recordID == null");
			return;
		}
		if (mails == null || mails.isEmpty()) {
			TZLog.i(tag, "requestForwardCallRecording...mails == null");
			return;
		}
		if (title == null || title.isEmpty()) {
			TZLog.i(tag, "requestForwardCallRecording...title == null");
			return;
		}
		if (desc == null || desc.isEmpty()) {
			TZLog.i(tag, "requestForwardCallRecording...content == null");
			return;
		}
		try {
			desc = String.format("%s\n\n%s\n\n%s", desc, getString(R.string.record_forward_best), getString(R.string.record_forward_disclaimer));
			desc = desc.replaceAll("\n", "<br>");
			desc = URLEncoder.encode(desc, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		boolean isConnected = ToolsForConnect.CheckNetworkStatusForLogined(CallRecordingsActivity.this);
		if (!isConnected) {
			return;
		}
		TZLog.i(tag, "requestForwardCallRecording...start");
		GaTracker.getInstance().sendEvent("call_recordings", "call_recordings_forward", null, 0L);
		DTForwardCallRecordingCmd cmd = new DTForwardCallRecordingCmd();
		cmd.recordID = recordID;
		cmd.mails = mails;
		cmd.title = title;
		cmd.content = desc;
		TpClient.getInstance().forwardCallRecording(cmd);
		// The forwarding dialog appears only while started; the command is sent either way.
		if (activityStatus == START) {
			CallRecordingDialogs.showForwardingDialog(this);
		}
	}

	/**
	 * Starts the parse-and-download chain for one item and returns true only when it was started.
	 * It returns false for a null item, for status 0, and when the data manager's
	 * isCanSignForSignLifeTime check fails.
	 */
	public boolean parseURLForTask(CallRecordingItem curItem) {
		if (curItem == null) {
			return false;
		}
		if (curItem.status == 0) {
			return false;
		}
		if (CallRecordingDataManager.isCanSignForSignLifeTime(curItem)) {
			TZLog.d(tag, "parseURLForTask...id=" + curItem.recordingId);
			CallRecordingMgr.getInstance().parseM3U8(curItem, this);
			return true;
		}
		return false;
	}

	/**
	 * Picks the next recording to process after callRecordId. It skips that id, items whose files
	 * all exist, and items with status 0 or below, then stops at the first item whose chain
	 * actually starts. For example, with A just finished, B at status 0 and C at status 1 with
	 * missing files, C is started. Iterating a copy keeps list changes made during the loop from
	 * affecting it.
	 */
	public void toNextParseURLForTask(long callRecordId) {
		if (activityStatus != START) {
			return;
		}

		TZLog.i(tag, "toNextParseURLForTask...recordingId=" + callRecordId);
		ArrayList<CallRecordingItem> lists = new ArrayList<>();
		lists.addAll(CallRecordingDataManager.getInstance().getRecordingList());
		int len = lists.size();

		TZLog.i(tag, "toNextParseURLForTask...listData=" + lists.size());
		for (int i = 0; i < len; i++) {
			CallRecordingItem curItem = lists.get(i);
			boolean isAllFileExist = RecordingUtil.allFilesExist(curItem);
			if (!isAllFileExist && callRecordId != curItem.recordingId) {
				TZLog.i(tag, "toNextParseURLForTask...status=" + curItem.status);
				if (curItem.status <= 0) {
					continue;
				}
				TZLog.i(tag, "toNextParseURLForTask...id=" + curItem.recordingId);
				if (parseURLForTask(curItem)) {
					break;
				}
			}
		}
	}

	/**
	 * Applies a purchase while keeping downloaded data. The database is updated first; if the
	 * recording is not cached, nothing else happens. Otherwise a new item carries over the old
	 * model list, progress, playing flag and timeout flag, and replaces the old one in the cache.
	 * The file check uses the old item, whose models the new item now shares.
	 */
	public void updateForBuy(DTCallRecording recordItem, long userId, String from) {
		long writeTime = System.currentTimeMillis();
		String id = String.valueOf(recordItem.recordingId);
		TZLog.i(tag, from + "...updateForBuy...RecordingId=" + id);

		CallRecordingDatabase.updateRecording(recordItem, userId, writeTime);
		CallRecordingItem curItem = CallRecordingDataManager.getInstance().getRecordingById(id);
		if (curItem == null) {
			return;
		}

		CallRecordingItem newItem = CallRecordingDataManager.getInstance()
				.createRecordingItem(recordItem, userId, writeTime);
		newItem.setModelList(curItem.getModelList());
		newItem.setProgress(curItem.getProgress());
		newItem.setPlaying(curItem.isPlaying());
		newItem.setProcessingTimeOut(curItem.isProcessingTimeOut());
		CallRecordingDataManager.getInstance().removeFromList(curItem);
		CallRecordingDataManager.getInstance().addToList(newItem);
		mHandler.sendEmptyMessage(REFRESH_LIST_UI);

		boolean isAllExist = RecordingUtil.allFilesExist(curItem);
		if (!isAllExist) {
			parseURLForTask(newItem);
		}
	}

	/**
	 * Replaces a recording from scratch: its database row is deleted and re-inserted. The cached
	 * item is swapped for a fresh one with no carried-over models, so its files are fetched again.
	 * parseURLForTask still refuses items with status 0.
	 */
	public void downloadNewMP3(DTCallRecording recordItem, long userId, String from) {
		long writeTime = System.currentTimeMillis();
		String id = String.valueOf(recordItem.recordingId);
		TZLog.i(tag, from + "...downloadNewMP3...RecordingId=" + id);

		CallRecordingDatabase.deleteRecording(id);
		CallRecordingDataManager.getInstance().insertRecordingToDb(recordItem, userId, writeTime);

		CallRecordingItem curItem = CallRecordingDataManager.getInstance().getRecordingById(id);
		if (curItem != null) {
			CallRecordingDataManager.getInstance().removeFromList(curItem);
		}

		CallRecordingItem newItem = CallRecordingDataManager.getInstance()
				.createRecordingItem(recordItem, userId, writeTime);
		CallRecordingDataManager.getInstance().addToList(newItem);
		mHandler.sendEmptyMessage(REFRESH_LIST_UI);

		parseURLForTask(newItem);
	}

	public void dismissWaitProgressDialog() {
		dismissWaitingDialog();
	}

	/**
	 * Shows the waiting dialog with a 30000 timeout only while started; on timeout, the
	 * network-error dialog appears only if the screen is still started.
	 */
	public void showWaitProgressDialog() {
		if (activityStatus == START) {
			showWaitingDialog(30000, R.string.wait, new TimeoutCallback() {
				@Override
				public void onTimeout() {
					if (activityStatus == START) {
						DialogUtil.ShowDialogForNetworkException();
					}
				}
			});
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Some MenuItems arrive without menu info, so the info captured in onCreateContextMenu is
		// used instead.
		AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (itemInfo == null) {
			itemInfo = selectedMenuInfo;
			TZLog.i(tag, "onContextItemSelected...itemInfo=null");
		}
		switch (item.getItemId()) {
			// Id 1 deletes the selected recording unless it is playing; id 2 only consumes the
			// selection. Other ids go to the superclass.
			case 1:
				if (itemInfo != null) {
					CallRecordingItem curItem = adapter.getItem(itemInfo.position);
					TZLog.i(tag, "onContextItemSelected...position=" + itemInfo.position);
					if (curItem != null) {
						if (curItem.isPlaying()) {
							if (activityStatus == START) {
								CallRecordingDialogs.showDeleteErrorDialog();
							}
						} else {
							deletePstnCallRecording(curItem);
						}
					}
				} else {
					TZLog.i(tag, "onContextItemSelected...itemInfo=null...");
				}
				return true;
			case 2:
				return true;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Deletes nothing while the network check fails. Otherwise the local row and cached item are
	 * removed and the list refreshed. The data manager is then told to delete the recording, and
	 * the call-history count is updated for the item's transaction id.
	 */
	private void deletePstnCallRecording(CallRecordingItem itemInfo) {
		boolean isConnected = ToolsForConnect.CheckNetworkStatusForLogined(this);
		if (!isConnected) {
			return;
		}
		String id = String.valueOf(itemInfo.recordingId);
		CallRecordingDatabase.deleteRecording(id);
		CallRecordingDataManager.getInstance().removeFromList(itemInfo);
		mHandler.sendEmptyMessage(REFRESH_LIST_UI);
		CallRecordingDataManager.getInstance().deleteRecording(id);
		CallHistoryManager.getInstance().updateRecordingCount(String.valueOf(itemInfo.transactionId));
	}

	/**
	 * Shows the unlimited-plan guide only when every condition holds: a current private number
	 * exists and the cached list is empty. The number must also be a new free US number with
	 * Google Play subscription billing supported and no unlimited plan subscribed. Code 3 is
	 * passed to the tracker both for the dialog being shown and for the clicks on it.
	 */
	private void checkGuidePurchase() {
		PrivatePhoneItemOfMine numberData = PrivatePhoneNumberManager.getInstance().getCurrentNumber();
		if (numberData == null) {
			return;
		}

		ArrayList<CallRecordingItem> lists = CallRecordingDataManager.getInstance().getRecordingList();
		if (lists.size() != 0) {
			return;
		}

		if (AdBuyPhoneNumberManager.getInstance().isUSNewFreeNumber(numberData.phoneNumber)
				&& AdBuyPhoneNumberManager.getInstance().isGPSubBillingSupport()) {
			if (!AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanSubscribed()) {
				PackageNumberTracker.INSTANCE.trackPackageGuideDialogShow(3);
				CustomDialog.createTwoButtonDialog(this,
						getString(R.string.callrecording_plan_guide),
						getString(R.string.callrecording_plan_guide_des),
						null,
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								PackageNumberTracker.INSTANCE.trackPackageGuideDialogClick(3, false);
							}
						},
						getString(R.string.get_now),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens the package purchase screen and records a positive click;
								// the cancel button records a negative one.
								PackagePurchaseActivity.start(CallRecordingsActivity.this, true);
								PackageNumberTracker.INSTANCE.trackPackageGuideDialogClick(3, true);
							}
						});
			}
		}
	}

	/**
	 * Runs on the main thread through EventBus. It redraws the finished recording's row only while
	 * the adapter exists and the screen is started. In every case it hands the cached record to
	 * the download pool to move on to the next download.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleCallRecordingDownloadedEvent(CallRecordingDownloadedEvent event) {
		long id = event.getRecordingId();
		if (adapter == null || activityStatus != START) {
			;
		} else {
			int pos = adapter.findPositionByRecordingId(id);
			TZLog.i(tag, "DownMP3Task...exit...pos=" + pos);
			if (pos > -1) {
				refreshViewItem(pos);
			}
		}


		//noinspection ConstantConditions
		CallRecordingDownloadPool.notifyDownloadNext(CallRecordingDataManager.
				getInstance().getRecordingById(String.valueOf(event.getRecordingId())));
	}

	/**
	 * A failed download also advances the pool, so one failure does not halt the remaining
	 * downloads.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleCallRecordingDownloadFailedEvent(CallRecordingDownloadFailedEvent event) {
		//noinspection ConstantConditions
		CallRecordingDownloadPool.notifyDownloadNext(
				CallRecordingDataManager.getInstance().getRecordingById(String.valueOf(event.getRecordingId()))
		);
	}

	/**
	 * The forward screen returns its fields as extras; requestForwardCallRecording drops the
	 * request if any of them is empty.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TZLog.i(tag, "onActivityResult...requestCode=" + requestCode + "; resultCode=" + resultCode);
		if (requestCode == FORWARD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			String recordID = data.getStringExtra("recordID");
			String mails = data.getStringExtra("mails");
			String title = data.getStringExtra("title");
			String content = data.getStringExtra("content");
			requestForwardCallRecording(recordID, mails, title, content);
		}
	}

	@Override
	public void onClick(View v) {
		// The back layout is the only view registered with this click listener, through
		// setListener.
		if (v.getId() == R.id.recordings_back) {
			finish();
		}
	}
}
