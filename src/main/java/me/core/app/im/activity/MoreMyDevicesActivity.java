/*
 * Lists the account's activated devices, oldest activation first, and drives deactivation of this
 * device. onCreate shows the cached list, asks TpClient for a fresh one, and registers for UI
 * events, a balance broadcast, EventBus and DeactivateManager results, all of which onDestroy
 * undoes. Deactivating self is a chain of asynchronous steps linked by three boolean flags: a
 * fresh list is fetched, a lone device's balance is fetched and checked, and dialogs then lead to
 * MoreDeactivateConfirmActivity or to a deactiveSelf request. Removal of another device arrives
 * through onDeactivateSpecifiedDeviceResult, which drops it from the list and redraws.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.stats.GaTracker;
import app.dialog.CustomDialog;
import me.core.app.im.adapter.DeviceListAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.datatype.DTDeactiveSelf;
import me.core.app.im.manager.DeactivateDeviceListener;
import me.core.app.im.manager.DeactivateManager;
import me.core.app.im.manager.WalkieTalkieManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTDeactivResponse;
import me.syvovik.app.im.datatype.DTDeviceElement;
import me.syvovik.app.im.datatype.DTGetDeviceListResponse;
import me.syvovik.app.im.log.TZLog;
import app.analytics.core.base.tracker.EventTracker;

public class MoreMyDevicesActivity extends DTActivity implements View.OnClickListener,UiEventListener,DeactivateDeviceListener{
	private static String tag = "MoreMyDevicesActivity";
	private ListView devicesListView;
	private LinearLayout mBackLayout;
	private LinearLayout mFootView;
	private LinearLayout mDeactivateSelfLayout;
	/**
	 * Set once a balance broadcast has arrived during a deactivation; while it is true,
	 * deactivateCurrentDevice skips the balance request and goes straight to the credit check.
	 */
	private boolean getBalanceBack = false;
	/**
	 * True only while a balance request made by deactivateCurrentDevice is outstanding; the
	 * receiver ignores balance broadcasts unless it is set, and the timeout clears it.
	 */
	private boolean startGetBalance = false;
	/**
	 * Marks that the next device list response belongs to a deactivate-self tap, so
	 * handleGetDeviceListResponse continues into deactivateCurrentDevice instead of only
	 * redrawing; that handler or the waiting dialog's timeout clears it.
	 */
	private boolean mGetDeviceListForDeactiveSelf = false;
	private DeviceListAdapter devicesAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaTracker.getInstance().trackScreen(MoreMyDevicesActivity.tag);

		setContentView(R.layout.more_myaccount_mydevice);

		initMoreMyDevice();
		setListenerForMyDevice(WalkieTalkieManager.getInstance().getList());
		// These are the two event types that handleEvent turns into the device list response and
		// the deactivation response.
		UiEventDispatcher.getInstance().registerListener(1027, this);
		UiEventDispatcher.getInstance().registerListener(512, this);
		// The cached list from WalkieTalkieManager stays on screen until this response arrives.
		TpClient.getInstance().getDeviceList();
		DeactivateManager.getInstance().addListener(this);
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(BroadcastAction.GET_BALANCE_SUCCESS);
		this.registerReceiver(mBroadcastReceiver, localIntentFilter);
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
		EventTracker.INSTANCE.trackNonEmptyEvent("deactivetePage");

	}

	
	 /**
	  * Continues a pending single-device deactivation when the balance arrives; clearing
	  * startGetBalance first makes a repeated broadcast a no-op, and setting getBalanceBack lets
	  * later attempts skip the balance request.
	  */
	 private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		 
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	if(BroadcastAction.GET_BALANCE_SUCCESS.equals(intent.getAction())){

	    			TZLog.i(tag, " receive get balance notification startGetBalance " +startGetBalance);

					if(startGetBalance){
	    				startGetBalance =false;
						getBalanceBack = true;
	    				deactivateSingleDevice();
	    			}
	        	}
	          }
	    };

	/**
	 * Built as a non-selectable header (isSelectable is false in addHeaderView), so tapping the
	 * explanation does nothing.
	 */
	public View getHeaderView() {

		LinearLayout sampleView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sample_text_view, null);
		TextView samplrText = (TextView) sampleView.findViewById(R.id.textview);
		samplrText.setText(R.string.more_myaccount_mydevice_info);

		return sampleView;
	}

	private void initMoreMyDevice(){
		mBackLayout = (LinearLayout)findViewById(R.id.more_myaccount_device_back);
		devicesListView = (ListView)findViewById(R.id.more_myaccount_devices);
		// Header and footer are added here, before setListenerForMyDevice sets the adapter, which
		// older Android versions require.
		devicesListView.addHeaderView(getHeaderView(),null,false);
		LayoutInflater inflate = LayoutInflater.from(this);
		mFootView = (LinearLayout)inflate.inflate(R.layout.more_myaccount_mydevice_lv_footview, null);
		devicesListView.addFooterView(mFootView);
		// The deactivate-self row lives in the footer, so it scrolls with the list and sits below
		// the last device.
		mDeactivateSelfLayout = (LinearLayout)mFootView.findViewById(R.id.more_myaccount_mydevice_deactivate_self_layout);
		mDeactivateSelfLayout.setOnClickListener(this);
	}

	/**
	 * Shared by the cached list at startup, each fresh server list and the removal of another
	 * device; the adapter is created once and afterwards only reloaded.
	 */
	private void setListenerForMyDevice(ArrayList<DTDeviceElement> devicesAlreadyActived){
		mBackLayout.setOnClickListener(this);
		// Sorts the caller's list in place, including the list obtained from
		// WalkieTalkieManager.
		Collections.sort(devicesAlreadyActived,mComparatorDevice);
		if(devicesAdapter == null){
			devicesAdapter =new DeviceListAdapter(this);
			devicesAdapter.loadDevices(devicesAlreadyActived);
			devicesListView.setAdapter(devicesAdapter);
		}else{
			devicesAdapter.loadDevices(devicesAlreadyActived);
			devicesAdapter.notifyDataSetChanged();
		}
		/* Hidden when two or more devices are listed */
		if(devicesAdapter.getCount() >= 2) {
			mFootView.findViewById(R.id.more_myaccount_mydevice_rela_1).setVisibility(View.GONE);
		} else {
			mFootView.findViewById(R.id.more_myaccount_mydevice_rela_1).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id ==R.id.more_myaccount_device_back) {
			finish();
		}else if(id == R.id.more_myaccount_mydevice_deactivate_self_layout){
			// Both gates return without requesting anything: no network, or an ongoing call, which
			// gets its own dialog instead.
			if (!ToolsForConnect.CheckNetworkStatus(this)){
				return;
			}
			EventTracker.INSTANCE.trackNonEmptyEvent("deactiveteClick");
			if ( CallManager.getInstance().getCurrentCall() != null){
				DeactivateManager.showDeactivateInCallDialog(this);
				return;
			}

			TZLog.d(tag, " getDeviceList more account");
			GaTracker.getInstance().sendRoutedEvent("deactivate", "click_deactive_self", null, 0);
			// Raised before the request so that the list response continues into
			// deactivateCurrentDevice; the timeout clears it, so a late response only redraws the
			// list.
			mGetDeviceListForDeactiveSelf = true;
			TpClient.getInstance().getDeviceList();
			showWaitingDialog(R.string.wait, new TimeoutCallback(){

				@Override
				public void onTimeout() {
					mGetDeviceListForDeactiveSelf = false;
					TZLog.i(tag, "getDeviceList onTimeout");
					DeactivateManager.showDeactivateFailedDialog();
				}
				
			});
		}
	}

	/**
	 * Holds the latest server list; it is replaced only when a successful response carries a
	 * non-null list, so otherwise the previous contents stay.
	 */
	private ArrayList<DTDeviceElement>	devicesAlreadyActived	= new ArrayList<DTDeviceElement>();

	private Comparator<DTDeviceElement>	mComparatorDevice		= new Comparator<DTDeviceElement>() {

		public int compare(DTDeviceElement object1, DTDeviceElement object2) {

			return compareDevices(object1, object2);
		}

		// Comparing boxed Longs avoids the overflow that subtracting two longs could hit; for
		// example, times 100 and 250 give a negative result, so 100 comes first, and
		// Collections.sort is stable, so equal times keep their order.
		public int compareDevices(DTDeviceElement element1, DTDeviceElement element2) {
			// ascending order by activatedTime
			return Long.valueOf(element1.activatedTime).compareTo(Long.valueOf(element2.activatedTime));
		}
	};

	@Override
	public void handleEvent(int type, Object param) {
		switch (type) {
			case 1027: {
				handleGetDeviceListResponse((DTGetDeviceListResponse) param);
				break;
			}
			case 512:{
				handleDeactiveResponse((DTDeactivResponse)param);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void handleRefreshUI(int type, Object param) {
		
	}

	private void handleGetDeviceListResponse(DTGetDeviceListResponse rsp){
		// Every response dismisses the waiting dialog, including the plain refresh started in
		// onCreate.
		dismissWaitingDialog();

		// A nonzero error code is only logged: the list, the cache and a pending deactivate-self
		// flag all stay as they were.
		if (rsp.getErrCode() == 0){
			
			if (rsp.aDevicesAlreadyActived != null) {
				devicesAlreadyActived.clear();
				devicesAlreadyActived.addAll(rsp.aDevicesAlreadyActived);
			}
	
			if (devicesAlreadyActived != null) {
				TZLog.i(tag, "handleGetDeviceListResponse device count = " + devicesAlreadyActived.size() + " is deactiving device " + mGetDeviceListForDeactiveSelf);
				// Writing the fresh list back to WalkieTalkieManager means the next opening of
				// this screen starts from it.
				WalkieTalkieManager.getInstance().setList(devicesAlreadyActived);
				setListenerForMyDevice(devicesAlreadyActived);
				if (mGetDeviceListForDeactiveSelf) {
					TZLog.i(tag, "handleGetDeviceListResponse is deactiving current device");
					deactivateCurrentDevice();
					mGetDeviceListForDeactiveSelf = false;
				}
			}

		}else{
			TZLog.e(tag, "handleGetDeviceListResponse failed "+rsp.getErrCode()+" errorReason " + rsp.getReason());
		}

	}

	private void deactivateCurrentDevice(){
		dismissWaitingDialog();
		int deviceCount;
		// The device count comes from the list just received. A value of 1 goes through the
		// balance check, above 1 shows the not-last-device dialog, and zero or below does nothing.
		deviceCount = devicesAlreadyActived.size();
		TZLog.i(tag, "deactivateCurrentDevice device count" + deviceCount + " get balance back " + getBalanceBack);

		// With a single device the credit is checked first; the balance is fetched from the server
		// unless a balance broadcast already arrived during an earlier attempt.
		if (deviceCount == 1) {
			if (getBalanceBack){
				deactivateSingleDevice();
			}else{
				TpClient.getInstance().getMyBalance();
				startGetBalance = true;
				showWaitingDialog(R.string.wait, new TimeoutCallback() {
					@Override
					public void onTimeout() {
						TZLog.i(tag, " get balance time out");
						startGetBalance = false;
						DeactivateManager.showDeactivateFailedDialog();
					}
				});
			}
		} else if (deviceCount > 1) {
			createDeactiveDialogNotLastDevice();
		} 
	}

	private void deactivateSingleDevice() {
		
		dismissWaitingDialog();
		float credit;
		credit = ToolsForCallRate.GetCreditForFloat(AccountManager2.getInstance().getFontScale());
		TZLog.i(tag, "deactiveCurrentDevice balance = " + credit);

		// For example, a credit of 12.5 with no expired private number shows the warning dialog,
		// while a credit of 30.0, or any credit when an expired private number exists, opens
		// MoreDeactivateConfirmActivity directly.
		if ((Float.compare(credit, 30) < 0) && !PrivatePhoneNumberManager.getInstance().hasExpiredPrivateNumber()) {
			showDeactivateWarningTip();
		} else {
			toDeactivateAccountActivity();
		}
	}
	
	private void showNoDeacviteDialog(float balance){
		CustomDialog.createOneButtonDialog(this, getString(R.string.deactive_no_title), getString(R.string.deactive_no_content ,balance),
				null, getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	
	private void  deactiveDevice(){
		if ( !ToolsForConnect.CheckNetworkStatus(this)){
			return;
		}
		TZLog.i(tag, "Deactive device");
		// The credit is truncated to an int for the log and the tracking label, so 29.9 becomes 29
		// and the label reads count-balance-id, such as 1-29-followed by the account id.
		int baloance =(int) ToolsForCallRate.GetCreditForFloat(AccountManager2.getInstance().getFontScale());
		TZLog.i(tag, "Deactive device balance = " + baloance + " devicecount = " + devicesAlreadyActived.size());
		GaTracker.getInstance().sendRoutedEvent("deactivate", "deactive_self_request",devicesAlreadyActived.size()+"-"+baloance+"-"+AccountManager2.getInstance().getElraniaId() ,0);
		// show deactiving dialog
		showWaitingDeactiveProgressDialog();
		
		
		//deactive myself
		DTDeactiveSelf deactive = new DTDeactiveSelf();
		TpClient.getInstance().deactiveSelf(deactive);
	}
	
	private void handleDeactiveResponse(DTDeactivResponse response) {
		
		TZLog.i(tag, "handleDeactiveResponse errorCode " + response.getErrCode());
		GaTracker.getInstance().sendRoutedEvent("deactivate", "deactive_self_response",""+ response.getErrCode(), 0);
		dismissWaitingDialog();
		// A zero code hands over to DeactivateManager.deactivateMyself; any other code shows the
		// shared failure dialog.
		if(response.getErrCode()==0){
			
			DeactivateManager.deactivateMyself();
			
		} else {
			TZLog.e(tag, String.format("deactive failed!, errorCode=%d", response.getErrCode()));
			DeactivateManager.showDeactivateFailedDialog();
		}
	}

	private void toDeactivateAccountActivity() {
		startActivity(new Intent(this, MoreDeactivateConfirmActivity.class));
	}
	
	/**
	 * Reached when the last device's credit is under 30; OK opens a second confirmation in
	 * deactivateConfirm before any request is sent, so two confirmations are needed.
	 */
	private void showDeactivateWarningTip(){
		CustomDialog.createTwoButtonDialog(this, getString(R.string.warning), getString(R.string.more_warning_deactivate), null,
				getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						deactivateConfirm();
					}
				});
	}
	
	private void deactivateConfirm(){
		if (!ToolsForConnect.CheckNetworkStatus(this)){
			return;
		}
		CustomDialog.createTwoButtonDialog(this,getString(R.string.more_warning_deactivate_confirm_title), getString(R.string.more_warning_deactivate_confirm), null,	getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						GaTracker.getInstance().sendRoutedEvent("deactivate", "deactive_last_device",null ,0);
						
						deactiveDevice();
					}
				});
	}
	
	/**
	 * Shown when more than one device is active; a single OK sends the deactivation without the
	 * balance check used for the last device.
	 */
	private void createDeactiveDialogNotLastDevice() {

		CustomDialog.createTwoButtonDialog(this, getString(R.string.warning), getString(R.string.deactive_not_last_content), null,
				getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						GaTracker.getInstance().sendRoutedEvent("deactivate", "deactive_not_last_device",
								AccountManager2.getInstance().getElraniaId(), 0);
						deactiveDevice();
					}
				});
	}
	
	private void showWaitingDeactiveProgressDialog() {

		// Waits up to 30 seconds (30 * 1000 ms) for handleDeactiveResponse to dismiss it. On
		// timeout, the positive button of the timeout dialog is rebound to retry deactiveDevice,
		// and nothing is shown if DeactivateManager returns no dialog.
		showWaitingDialog(30 * 1000, R.string.deactivating, new TimeoutCallback() {

			@Override
			public void onTimeout() {
				CustomDialog dialog = DeactivateManager.buildDeactivateTimeoutDialog();
				if (dialog == null) {
					return;
				}
				// retry the deactivation from the timeout dialog
				dialog.getBuilder().getPositiveButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						deactiveDevice();
					}
				});
			}
		});
	}

	@Override
	public void onDeactivateSpecifiedDeviceResult(boolean isSuccessful) {
		TZLog.i(tag, "onDeactivateSpecifiedDeviceResult, isSuccessful:" + isSuccessful);
		if (isSuccessful) {
			// The adapter remembers which other device the user asked to remove; only that id is
			// dropped, and a null id leaves both the list and the server untouched.
			String deviceId = devicesAdapter.getPendingDeviceId();
			if (deviceId != null) {
				if (devicesAlreadyActived != null) {
					for (DTDeviceElement dte : devicesAlreadyActived) {
						if (deviceId.equals(dte.deviceId)) {
							// Breaking right after remove stops the for-each loop from stepping
							// over a modified list, which would throw
							// ConcurrentModificationException.
							devicesAlreadyActived.remove(dte);
							break;
						}
					}
				}
				if (devicesAlreadyActived != null) {
					setListenerForMyDevice(devicesAlreadyActived);
				}

				TpClient.getInstance().informMySpecificDeviceDeactivation(deviceId);
			}
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		// Undoes each registration made in onCreate; unregisterReceiver throws if
		// mBroadcastReceiver was never registered, so this relies on onCreate having completed.
		DeactivateManager.getInstance().removeListener(this);
		UiEventDispatcher.getInstance().unregisterListener(this);
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
		unregisterReceiver(mBroadcastReceiver);
		TZLog.i(tag, "onDestory...");
	}
}
