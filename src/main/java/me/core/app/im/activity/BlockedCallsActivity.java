/*
 * Shows the stored blocked incoming calls in an expandable list grouped by day, and lets the user
 * clear them or call a number back. onCreate registers a receiver, binds the views and starts a
 * background load through BlockCallManager. When the load finishes, a handler message runs
 * inflateListView, which rebuilds the shared groupList and childList that the adapter reads. A
 * refresh broadcast repeats the load. The clear flow shows a waiting dialog, asks the manager to
 * clear, and closes the screen when the completion broadcast arrives. Tapping a call opens a
 * caller-ID chooser, then starts the call once call privilege is ensured.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.stats.GaTracker;
import app.callhistory.db.ContactDbManager;
import app.dialog.CustomDialog;
import app.dialog3.DialogFactory;
import me.core.app.im.adapter.BlockedCallsAdapter;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.datatype.DTBlockCallType;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.BlockCallManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class BlockedCallsActivity extends DTActivity implements View.OnClickListener {

	private static final String TAG = "BlockedCallsActivity";
	
    private DTActivity mActivity;
    private LinearLayout mBackLayout;
    private LinearLayout mClearLayout;
    private LinearLayout mLoadingLayout;
    private ExpandableListView mListView;
    private BlockedCallsAdapter mAdapter;
    
    /**
     * Message code that inflateViews posts after the background load; mHandler turns it into a
     * list rebuild.
     */
    private final int REFRESH_LIST = 1;
    
    /**
     * On the first build, five or fewer day groups are all expanded; with six or more, every group
     * starts collapsed.
     */
    private final int DEFAULT_EXPANDED_DAYS = 5;
	/**
	 * One day label per group; groupList index i matches childList index i. Both lists go to the
	 * adapter once and are then refilled in place.
	 */
	public List<String> groupList = new ArrayList<String>();
	public List<List<DTBlockCallType>> childList = new ArrayList<List<DTBlockCallType>>();

	
    /**
     * Built without an explicit Looper, so it runs on the thread that creates the activity and can
     * safely touch views in inflateListView.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				inflateListView();
				break;
			}
		};
	};
	
    /**
     * Only the "yes" button runs handleClear; "no" just dismisses the dialog.
     */
    private void clickOnClear() {
        CustomDialog.createTwoButtonDialog(mActivity, 
        		mActivity.getString(R.string.clear_blocked_calls_record_title), 
        		mActivity.getString(R.string.clear_blocked_calls_record_tip), 
        		null, 
        		mActivity.getString(R.string.yes), 
        		new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handleClear();
					}
				}, 
        		mActivity.getString(R.string.no), 
        		new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
    }
    
    private void handleClear() {
        GaTracker.getInstance().sendRoutedEvent("blocked_calls", "blocked_calls_detail_clear", null, 0L);
        
        // The waiting dialog stays up until the receiver gets CLEAR_BLOCKED_CALLS_RECORD_COMPLETE,
        // which dismisses it and finishes the activity.
        showWaitingDialog(R.string.wait);
        BlockCallManager.getInstance().clearAllBlockedCalls();
    }
    
	private void inflateListView(){
		// Calls are bucketed by the date string from ToolsForTime.getSystemDate. For example,
		// calls at 09:00 and 18:00 on the same day share one key holding a list of two.
		Map<String, List<DTBlockCallType>> tmpChildList = new HashMap<String, List<DTBlockCallType>>();
		
		ArrayList<DTBlockCallType> blockedCallList = BlockCallManager.getInstance().getBlockedCallList();
        // A null or empty list leaves the map empty. The list then shows no groups, but the
        // loading view is still hidden.
        if (blockedCallList != null && blockedCallList.size() > 0) {
    		for (DTBlockCallType item : blockedCallList) {
    			long cTime = item.getCallTime();
    			
    			String sysTime = ToolsForTime.getSystemDate(new Date(cTime));
    			if (tmpChildList.containsKey(sysTime)) {
    				// This cast holds because every value put into the map is an ArrayList created
    				// just below.
    				ArrayList<DTBlockCallType> callList = (ArrayList<DTBlockCallType>) tmpChildList.get(sysTime);
    				callList.add(item);
    				continue;
    			}
    			
    			ArrayList<DTBlockCallType> newCallList = new ArrayList<DTBlockCallType>();
    			newCallList.add(item);
    			tmpChildList.put(sysTime, newCallList);
    		}
        }
		
		// The lists are cleared rather than replaced because the adapter keeps these same
		// instances and sees the new contents after notifyDataSetChanged.
		groupList.clear();
		childList.clear();
		// 将map中数据读出
		Set<Map.Entry<String, List<DTBlockCallType>>> entrySet = tmpChildList
				.entrySet();
		if (entrySet.size() > 0) {
			// HashMap iteration order is unspecified, so the order of day groups is not tied to
			// their dates.
			for (Map.Entry<String, List<DTBlockCallType>> entry : entrySet) {
				String group = entry.getKey();
				groupList.add(group);
				ArrayList<DTBlockCallType> child = (ArrayList<DTBlockCallType>) entry
						.getValue();
				childList.add(child);
			}
		}
		
		mLoadingLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		if (mAdapter == null) {
			mAdapter = new BlockedCallsAdapter(this, groupList, childList);
			mListView.setAdapter(mAdapter);
			// 当分组数小于等于5个时，默认全部展开
			if (groupList.size() <= DEFAULT_EXPANDED_DAYS) {
				for (int i = 0; i < groupList.size(); i++) {
					mListView.expandGroup(i);
				}
			}
		} else {
			mAdapter.notifyDataSetChanged();
			// On later rebuilds the existing expansion state is kept. Only group 0 is expanded,
			// and only when it holds exactly one call.
			if (groupList.size() > 0 && mAdapter.getChildrenCount(0) == 1) {
				mListView.expandGroup(0);
			}
		}
		// A new listener is set on every rebuild and replaces the previous one.
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				TZLog.i(TAG, "onChildClick");
				DTBlockCallType call = (DTBlockCallType) parent
						.getExpandableListAdapter().getChild(groupPosition,
								childPosition);
				if (call != null) {
					GaTracker.getInstance().sendRoutedEvent("blocked_calls", "blocked_calls_detail_click", null, 0L);

					String number = call.getCallerNumber();
					// A call whose caller number is this value, the same value the chooser
					// substitutes for the anonymous option, is consumed with no further action.
					if ("99999999999".equals(number)) {
						return true;
					}

					ContactListItemModel contact = ContactDbManager
							.getLocalContactByPhoneNumber(number);
					clickOnItem(number, contact);
				}
				return true;
			}
		});
	}
    
    //监听被拦截电话记录的广播接收器----------------[Start]------------------------------------
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			
			// A refresh broadcast reloads in the background. Clear completion closes the screen.
			if (BroadcastAction.REFRESH_BLOCKED_CALLS_RECORD.equals(intent.getAction())) {
				inflateViews();
			} else if (BroadcastAction.CLEAR_BLOCKED_CALLS_RECORD_COMPLETE.equals(intent.getAction())) {
			    dismissWaitingDialog();
			    finish();
			}
		}
	};
    
    //监听被拦截电话记录的广播接收器----------------[End]------------------------------------
	
	private void clickOnItem(final String number,
			final ContactListItemModel model) {
		TZLog.i(TAG, "clickOnItem");
		// The caller-ID options are the usable private numbers, then the two DtAppInfo values when
		// non-empty, and always the anonymous label last. For example, two private numbers with
		// both extras empty give three entries, and which = 2 picks anonymous. list and names
		// share indexes, so the raw number is chosen while its formatted form is shown.
		final List<String> list = new ArrayList<String>();
		list.addAll(PrivatePhoneDataManager.getInstance()
				.getUsablePhoneNumbers());
		String prePhoneNumber = DtAppInfo.getInstance().getPendingAdInfo();
		if (!org.apache.commons.lang.StringUtils.isEmpty(prePhoneNumber)) {
			list.add(prePhoneNumber);
		}
		String mobiInfo = DtAppInfo.getInstance().getAdwordsCampaign();
		if (!org.apache.commons.lang.StringUtils.isEmpty(mobiInfo)) {
			list.add(mobiInfo);
		}
		list.add(mActivity.getString(R.string.anonymous));

		final String[] names = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			names[i] = DtUtil.getFormatedPrivatePhoneNumber(list.get(i));
		}
		DialogFactory.showDialog(mActivity, mActivity.getResources().getString(
				R.string.callerid_title), mActivity.getResources().getString(
				R.string.which_number_to_see), names, null,
				new DialogFactory.ItemClickListener() {
					@Override
					public void onClick(int which) {
						// Ignores any index outside the displayed names.
						if (which < names.length) {
							String callerId = list.get(which);
							if (mActivity.getString(R.string.anonymous).equals(
									callerId)) {
								// The anonymous label is replaced by this fixed caller-ID value
								// before the call starts.
								callerId = "99999999999";
							}
							final String callerId2 = callerId;
							// The Runnable runs only once privilege is ensured. The caller ID is
							// set just around startCheapCall and reset to null, so later calls do
							// not inherit it.
							CallPurchaseHelper.ensureCallPrivilege(mActivity,
									new Runnable() {
										@Override
										public void run() {
											PSTNCallManager.getInstance()
													.setCallerId(callerId2);
											CallStarter.startCheapCall(
													mActivity, number, model);
											PSTNCallManager.getInstance()
													.setCallerId(null);
										}
									});
						}
					}
				});
	}
    
    private void inflateViews() {
   		// Loading runs off the main thread. onPostExecute then posts REFRESH_LIST, so
   		// inflateListView reads the freshly loaded list from the manager.
   		new AsyncTask<Void, Void, Void>(){
			public void sendRefreshMessage(Void result) {
				mHandler.sendEmptyMessage(REFRESH_LIST);
			}
				
			@Override
			public Void doInBackground(Void... params) {
                BlockCallManager.getInstance().loadBlockedCalls();
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				sendRefreshMessage(result);
			}
		}.execute();
    }
	
    //View相关方法----------------[Start]------------------------------------
    private void initViews() {
        mBackLayout = (LinearLayout)this.findViewById(R.id.blocked_calls_back);
        mClearLayout = (LinearLayout)this.findViewById(R.id.blocked_calls_clear);
        mLoadingLayout = (LinearLayout)this.findViewById(R.id.blocked_calls_loading);
        mListView = (ExpandableListView)this.findViewById(R.id.blocked_calls_listview);
    } 
    
    private void setListeners() {
        mBackLayout.setOnClickListener(this);
        mClearLayout.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.blocked_calls_back) {
            finish();
        } else if (id == R.id.blocked_calls_clear) {
            clickOnClear();
        }
    }
    //View相关方法----------------[End]------------------------------------
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blocked_calls_activity);
		// Kept as the context for dialogs, strings and call starts in the listeners.
		mActivity = this;
		GaTracker.getInstance().trackScreen("BlockedCallsActivity");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastAction.REFRESH_BLOCKED_CALLS_RECORD);
		intentFilter.addAction(BroadcastAction.CLEAR_BLOCKED_CALLS_RECORD_COMPLETE);
		// The receiver is registered before the first load starts, so broadcasts sent while that
		// load runs are received.
		registerReceiver(broadcastReceiver, intentFilter);

		initViews();
		setListeners();

		inflateViews();
		GaTracker.getInstance().sendRoutedEvent("blocked_calls", "blocked_calls_detail_page", null, 0L);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        mActivity = null;
		unregisterReceiver(broadcastReceiver);
		// Drops the manager's loaded list when the screen closes, so the next opening loads it
		// again.
		BlockCallManager.getInstance().setBlockedCalls(null);
	}

}
