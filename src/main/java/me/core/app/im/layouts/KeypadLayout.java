/*
 * Drives the dial-pad screen: it binds the keypad views, turns key touches into DTMF tones and
 * digits, searches contacts as the number changes, and shows either the match list or a
 * remaining-credit line in the same slot. The number to call is the code label's digits joined to
 * the field text, as getDialNumber builds it. placeCall runs that pair through length, prefix and
 * per-country checks before dialNumber chooses an internet or service call. contactModel and
 * selectedNumber are shared state that pickers, typing and deletes set or clear, and search
 * results reach the views through uiHandler.
 */
package me.core.app.im.layouts;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import app.stats.GaTracker;
import app.stats.TrackingEvents;
import app.callhistory.CallHistoryManager;
import app.callhistory.db.ContactDbManager;
import app.contact2.DialInNumberManager;
import app.dialog.CallFailDialogUtil;
import app.dialog.CallFailedDialogHelper;
import app.dialog.CustomDialog;
import app.dialog.OverlayPermissionDialog;
import app.dialog3.DialogFactory;
import app.telbezo.views.GuideView;

import me.core.app.im.activity.CallTestActivity;
import me.core.app.im.activity.ChooseDinActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.IntroducingLocalCallCallActivity;
import me.core.app.im.activity.KeypadSelectContactActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.PhotoLookImageActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.activity.SelectCountryActivity;
import me.core.app.im.ad.AdManager;
import me.core.app.im.adapter.KeypadMatchContactSmallListAdapter;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallNumberInfo;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallRateInfo;
import me.core.app.im.call.CallStarter;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.call.PreCallNetworkTest;
import me.core.app.im.call.RateManager;
import me.core.app.im.database.ContactSearchManager;
import me.core.app.im.datatype.DTHdImageInfo;
import me.core.app.im.dialog.CreditCallPopupWindow;
import me.core.app.im.dialog.KeypadWarningDuplicateCountryCodeDialog;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.InviteContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.localcall.Switcher;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactListItemFinder;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.PhoneNumberInfoManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DTMFPlayer;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.DupCDPhoneNumberMgr;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.PhoneNumberUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.TelephonyUtil;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.UserIdentityCheckUtils;
import me.core.app.im.view.KeypadNumView;
import me.core.app.im.view.KeypadNumberTextView;
import me.core.app.im.view.KeypadNumberTextViewOperationListener;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class KeypadLayout extends BaseLayout implements KeypadBarListener, View.OnClickListener, AdapterView.OnItemClickListener {
	public final String logTag = "LayoutKeypad";

	/**
	 * Non-null while the too-long-number dialog from checkNumberLength is open, so repeated checks
	 * do not stack a second one; its OK button sets it back to null.
	 */
	public Dialog wrongNumberDialog;
	/**
	 * Together with keypadGuide, marks that the no-country-code guide is on screen;
	 * showNoCountryCodeGuide returns early while either is set, and both are cleared only by the
	 * dialog's button.
	 */
	public Dialog guideDialog;
	
	public ViewGroup keypadFirst;
	public TextView codeText;
	public TextView countryText;
	public TextView elraniaName;
	public ImageView elraniaPhoto;
	public KeypadNumberTextView contactNumText;
	public TextView disconnectText;
	public TextView contactNameText;
	public TextView contactNameView;
	public ImageView selectContactButton;
	public ListView resultListView;
	public KeypadMatchContactSmallListAdapter matchAdapter;
	public KeypadNumView keypadOne;
	public KeypadNumView keypadTwo;
	public KeypadNumView keypadThree;
	public KeypadNumView keypadFour;
	public KeypadNumView keypadFive;
	public KeypadNumView keypadSix;
	public KeypadNumView keypadSeven;
	public KeypadNumView keypadEight;
	public KeypadNumView keypadNine;
	public LinearLayout historyLayout;
	public KeypadNumView keypadZero;
	public ImageView deleteImage;
	public ImageView hideKeypadImage;
	public LinearLayout showHideLayout;
	public DTMFPlayer dtmfPlayer;
	public LinearLayout numbersLayout;
	public RelativeLayout creditsHintLayout;
	public LinearLayout smallMatchList;
	public LinearLayout hideKeypadLayout;
	public GestureDetector gestureDetector;
	public Switcher modeSwitcher;
	/**
	 * Contact behind the current number, or null for digits typed by hand. Typing, deleting and
	 * clearInput reset it to null. In placeCall a user id above 0 sends the call down the contact
	 * branch instead of the number checks.
	 */
	public ContactListItemModel contactModel = null;
	/**
	 * Number carried between placeCall, its dialogs and the refresh message. When the field is
	 * empty and this is set, the first call tap or a messageRefresh puts it back into the field
	 * and then clears it.
	 */
	public String selectedNumber;
	public View purchaseHintView;
	public GuideView keypadGuide;
	
	public CreditCallPopupWindow creditPopupWindow;
	/**
	 * Last text built by buildCreditText; onClick compares contactNameText with it to tell whether
	 * the label shows the credit line or a contact name.
	 */
	public String creditRemainText = "";
	
	public NetworkSignalBar signalHintView;
	public TextView qualityHintText;
	public LinearLayout signalContent;
	public Button missNumButton;
	public KeypadLayoutController host;
	
	/**
	 * Starts at -1; applyCountryCode and setCountryCode store the code they end up using, which
	 * may be remapped to 86, and persist it.
	 */
	public short countryCode = -1;
	/**
	 * Overwritten from preferences in bindViews right after initSwitchUi; the first mode change
	 * shows the intro screen and saves false so later launches skip it.
	 */
	public boolean firstTimeSwitch = true;
	/**
	 * Backing list handed to matchAdapter; refreshMatchList empties it before each new search.
	 */
	public ArrayList matchResults = new ArrayList<>();

	/**
	 * Written only by setTouchOffset when its followTouch argument is true; refreshMatchList reads
	 * touchX to decide which form of that call to make.
	 */
	public float touchX;
	public float touchY;

	/**
	 * Set by repeatRunnable once the delete key has been held long enough; the ACTION_UP handler
	 * in onTouch then skips its single delete and resets the flag.
	 */
	public boolean deleteLongPressed = false;
	/**
	 * Id of the view whose press scheduled repeatRunnable; cancelRepeat sets it back to 0, and
	 * only the delete key's id makes the runnable delete.
	 */
	public int repeatViewId = 0;
	public Runnable repeatRunnable = null;

	/**
	 * Debounce timer for paste and cut, created on the first such operation; scheduleTimer
	 * restarts it on each later one so refreshSearch runs once after a burst.
	 */
	public DTTimer repeatTimer;

	/**
	 * Message codes understood by uiHandler. messageSearchResult carries a SearchResult in obj,
	 * and messageSetText carries the replacement field text.
	 */
	public final int messageRebind = 1;
	public final int messageSearchResult = 2;
	public final int messageRefresh = 3;
	public final int messageSetText = 4;
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that built this layout. Search callbacks and the area-code dialog send their results here so
	 * that view changes happen on that one thread.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case messageRebind:
				rebindListeners();
				return;
			case messageSearchResult:{
				SearchResult sr = (SearchResult)(msg.obj);
				String currentText = contactNumText.getText().toString();
				// Matches are shown only if the field still has text and the search found
				// something. Otherwise the list gives way to the credit line, which is rebuilt
				// here and tagged true as credits.
				if(currentText.length()>0 && (sr.contacts.size()>0 || sr.otherMatches.size()>0)){
				    setContactNameVisible(false);
				    matchAdapter.applyMatches(sr.query, sr.contacts, sr.otherMatches);
					matchAdapter.notifyDataSetChanged();
					creditsHintLayout.setVisibility(View.GONE);
			    }else{
			    	showCreditsInfo();
			    	applyTouchOffset(false);
	    			creditRemainText = buildCreditText();
	    			contactNameText.setText(creditRemainText);
	    			contactNameText.setTag(true);
	    			contactNameText.setVisibility(View.VISIBLE);
	    			creditsHintLayout.setVisibility(View.VISIBLE);
			    }	
				// A visible contact name wins over the match list: the list and its hide control
				// are hidden again even after matches were applied above.
				if(contactNameView!= null && contactNameView.getVisibility() == View.VISIBLE){
		        	smallMatchList.setVisibility(View.GONE);
		            hideKeypadImage.setVisibility(View.GONE);
		            hideKeypadLayout.setClickable(false);
		        }
			}
				break;
			case messageRefresh:
				// Posted by postRefresh; puts a remembered selectedNumber back into an empty
				// field.
				restoreSelectedNumber();
				break;
			case messageSetText:{
                String text = (String) (msg.obj);
                contactNumText.setText(text);
                // Moves the cursor after the last character of the new text, so the next digit
                // goes at the end.
                contactNumText.setSelection(text.length());
			}
				break;
			}
		}
	};
	
	/**
	 * Handles touches on showHideLayout, which setResultListVisible shows only while the number
	 * pad is hidden. A confirmed tap or an upward fling brings the pad back.
	 */
	public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || e2 == null) {
				return false;
			}
			
            // Screen y grows downward, so a start point below the end point means an upward swipe.
            // Vertical speeds of 20 or less are ignored, and so are downward swipes.
            if(e1.getY() > e2.getY()){
            	if(Math.abs(velocityY)>20.0f){
			        setResultListVisible(true);
			        return true;
            	}
        	}
            
			return false;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			setResultListVisible(true);
			return true;
		}
	};

	/**
	 * bindViews must run first, since every other method reads the views it assigns. The
	 * phone-number info load is only started here and is not awaited.
	 */
	public KeypadLayout(MainElrania act, KeypadLayoutController keypadController, ViewGroup root) {
		this.activity = act;
		this.host = keypadController;

		bindViews(root);
		
		PhoneNumberInfoManager.getInstance().loadAllDataAsync();
	}
	
	/**
	 * messageRebind lands here; this layout has nothing to rebind, so the call has no effect.
	 */
	@Override
	public void rebindListeners() {	
	}

	/**
	 * Back does not close the keypad. The app is flagged as in the background, the whole task is
	 * moved behind others, and true tells the caller that the press was handled.
	 */
	@Override
	public boolean onBackPressed() {
		DTApplication.getInstance().setAppInBackground(true);
		activity.moveTaskToBack(true);
		return true;
	}
	
	/**
	 * Digits of the code label with the plus removed, so "+44" gives "44". The label's visibility
	 * is not checked, only its text.
	 */
	public final String getCountryCodeDigits() {
		return codeText.getText().toString().replace("+", "");
	}
	
	/**
	 * Stored codes of 0 or less, such as the -1 saved for "no code", leave the labels as
	 * initListeners set them.
	 */
	public final void restoreCountryCode() {
		int userSelectedCountryCode = SharedPreferencesUtil.readUserSelectedCountryCode();
		if(userSelectedCountryCode > 0) {
		    applyCountryCode((short)userSelectedCountryCode);
		}
	}
	
	/**
	 * The switcher's mode comes from isDisabled and its call status from isFirstOpen. The listener
	 * below reads firstTimeSwitch, which bindViews loads from preferences just after this call and
	 * so before any mode change.
	 */
	public void initSwitchUi() {
		bindSwitcher(true);
		
		TZLog.i(logTag, "initSwitchUI Is internet call " + DtAppInfo.getInstance().isFirstOpen());
		modeSwitcher.setMode(DtAppInfo.getInstance().isDisabled());
		modeSwitcher.setCallStatus(DtAppInfo.getInstance().isFirstOpen());
		modeSwitcher.setMyActionListener(new Switcher.ActionListener() {
			
			@Override
			public void onModeChanged() {
				// The intro screen is tied to the first mode change; the flag is cleared both in
				// memory and in preferences.
				if(firstTimeSwitch) {
					Intent intro = new Intent(activity, IntroducingLocalCallCallActivity.class);
					activity.startActivity(intro);
					firstTimeSwitch = false;
					SharedPreferencesUtil.saveIsFirstTimeSwitchFalse();
					GaTracker.getInstance().sendEvent("pstn_call", "local_call_switcher_action_switch", null, 0L);
				}
				
				if(!DtAppInfo.getInstance().hasPhoneNumber()) {
		            DialInNumberManager.requestDialInNum0();
		        }
				
				// Touch following is asked for only when the switch lands on internet calling
				// while a contact with a user id above 0 is picked.
				if(modeSwitcher.getIsInternetCallStatus() && contactModel!= null && contactModel.getUserId()>0){
					applyTouchOffset(true);
				}else{											
					applyTouchOffset(false);
				}
				
				// The invite total becomes 0 when isFirstOpen is set and 1 otherwise, and the
				// chosen call setting is then saved.
				if(DtAppInfo.getInstance().isFirstOpen()) {
					DtAppInfo.getInstance().setInviteTotal(0);
				}else {
					DtAppInfo.getInstance().setInviteTotal(1);
				}
				
				SharedPreferencesUtil.SaveCallSettingType();
			}

			@Override
			public void onHelpClicked() {
				Intent intro = new Intent(activity, IntroducingLocalCallCallActivity.class);
				activity.startActivity(intro);				
				GaTracker.getInstance().sendEvent("pstn_call", "local_call_switcher_action_help", null, 0L);
			}
		});
	}

	public final boolean isNumbersVisible() {
		return numbersLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides the purchase hint, then shows it again only if the balance looks low while the number
	 * pad is visible. Balance and call rate are both converted by the credit ratio and rounded to
	 * two decimals before they are compared.
	 */
	public final void updateCreditsPromo() {
		if (purchaseHintView != null) {
			purchaseHintView.setVisibility(View.GONE);
		}
		
		// After the user clicks the hint, setCreditsPopShown(true) below makes this method stop
		// here on later calls.
		if (AdManager.getInstance().isCreditsPopShown()) {
			return;
		}
		
		// A ratio of zero or less is the divisor in both conversions below, so the method stops
		// before using it.
		if (DtAppInfo.getInstance().getCreditRatio() <= 0.f) {
			return;
		}
		
		// Rounded to two decimals: a balance of 12.345 with ratio 2 gives round(617.25) / 100 =
		// 6.17 credits.
		float creditUsage = Math.round(DtAppInfo.getInstance().getBalance() * 100.0f / DtAppInfo.getInstance().getCreditRatio()) / 100.0f;
		
		CallNumberInfo info = PSTNCallManager.getInstance().getCallInfo();
		if (info == null) {
			return;
		}
		
		RateManager rm = RateManager.getInstance();
		// The rate lookup passes no callback and may return null. In that case creditLimit stays
		// 0, and only the first condition below can show the hint.
		CallRateInfo cri = rm.queryCallRateOfPhoneNumberWithCallback(info.getRegion(), null);
		float creditLimit = 0.0f;
		if (cri != null) {
			creditLimit = Math.round(cri.getRate() * 100.0f / DtAppInfo.getInstance().getCreditRatio()) / 100.0f;
		}
		// The limit is five times the per-call rate. A rate of 2.5 credits gives 12.5, so with 11
		// credits left the second branch shows the hint even though usage is above 10.
		creditLimit = creditLimit * 5.0f;
		
		if (creditUsage < 10 && isNumbersVisible()) {
			if (purchaseHintView == null) {
				createPurchaseHint();
			}
			
			if (purchaseHintView != null) {
				GaTracker.getInstance().trackStatusEvent("purchase_enhancement", TrackingEvents.callLowBalancePopShow);
				purchaseHintView.setVisibility(View.VISIBLE);
			}
			
		} else if (creditLimit >= 10 && creditUsage < creditLimit && isNumbersVisible()) {
			if (purchaseHintView == null) {
				createPurchaseHint();
			}
			
			if (purchaseHintView != null) {
				GaTracker.getInstance().trackStatusEvent("purchase_enhancement", TrackingEvents.callLowBalancePopShow);
				purchaseHintView.setVisibility(View.VISIBLE);
			}
		}		
		
		if (purchaseHintView != null) {
			purchaseHintView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					GaTracker.getInstance().trackClickEvent("purchase_enhancement", TrackingEvents.callLowBalancePopClickGetCredits);
					
					// Users with a stored successful payment type go straight to the purchase
					// screen; others get the credits screen, opened with the more-tab flag set.
					int paymentType = SharedPreferencesUtil.getPurchaseLastSuccessPaymentType();
					if(paymentType > 0) {
						Intent inva=new Intent(activity, PurchaseActivity.class);
						activity.startActivity(inva);
					}else{
						Bundle extras = new Bundle();
					    extras.putBoolean(GetCreditsActivity.LAUNCH_FROM_MORE_TAB, true);
						
						Intent k= new Intent(activity, GetCreditsActivity.class);
						k.putExtras(extras);
						activity.startActivity(k);
					}
					
					purchaseHintView.setVisibility(View.GONE);
					AdManager.getInstance().setCreditsPopShown(true);
				} 
			});
		}
	}

	/**
	 * placeCall is handed to CallPurchaseHelper.ensureCallPrivilege as the work to run. Without a
	 * current activity nothing happens at all.
	 */
	public final void startCallFromButton() {
		DTActivity act = DTApplication.getInstance().getCurrentActivity();
		if (act == null) {
			return;
		}

		Runnable r = new Runnable() {
			@Override
			public void run() {
				placeCall();
			}
		};

		CallPurchaseHelper.ensureCallPrivilege(act, r);
	}

	/**
	 * Checks the number in a fixed order, and each step that shows a dialog or waits for
	 * permission returns without calling. The order is: refill, '*' rejection, length cap, contact
	 * call, minimum length, missing country code, permission, short code-1 number, international
	 * prefix, duplicated country code, and the Mexico and Argentina leading digit. Only input that
	 * passes every step reaches dialNumber at the end.
	 */
	public final void placeCall() {
		TZLog.i(logTag, "call process onClickCallButton");
		
		// With an empty field, the first tap only puts the remembered number back and searches it,
		// so a second tap is needed to dial.
		if(contactNumText.length() == 0
				&& selectedNumber != null && !selectedNumber.isEmpty()) {
			contactNumText.setTextAndHideCursor(selectedNumber);
			contactNumText.setVisibility(View.VISIBLE);
			disconnectText.setVisibility(View.GONE);
			
			refreshSearch();
			
			selectedNumber = null;
			
			return;
		}
		
		// phoneNumber includes the code label's digits, while the field text read below does not.
		String phoneNumber = getDialNumber();
		final String countryCodeString = getCountryCodeDigits();
		
		DTActivity act = DTApplication.getInstance().getCurrentActivity();
		if (act == null) {
			return;
		}
		
		// From here selectedNumber holds the trimmed field text without the country code; the
		// dialogs below read and edit it.
		selectedNumber = contactNumText.getText().toString().trim();
		// The text watcher keeps '*' and '#' in the field, so '*' can be present; such numbers go
		// to the call-failed dialog instead of being dialed.
		if(selectedNumber.contains("*")){
			CallFailedDialogHelper.showCallFailedDialog(activity, selectedNumber);
			 return;
		 }
		
		if(!checkNumberLength())
			return;
		
		// Contacts with a user id above 0 skip all number checks below and end at the return after
		// this block.
		long userId = 0 ;
		if(contactModel != null)
			userId = contactModel.getUserId();

		if(userId > 0){
			if(!modeSwitcher.getIsInternetCallStatus()){
				TZLog.i(logTag, "Elrania user is trying to make a phone call with calling type callback");				
			}
		
			// phoneNumber is empty when the number field is hidden, as in the contact view that
			// onContactPicked sets for contacts without a pure-digit number; those start a free
			// call to the user.
			if (!phoneNumber.isEmpty()) {
				// The popup is built once, with a KeypadCallActions as its listener, and later
				// reused; a reused popup gets showCommonLayout before the call options are set.
				if (creditPopupWindow == null) {
					createCreditPopup();
				} else {
					creditPopupWindow.showCommonLayout();
				}
				creditPopupWindow.showCallOptions(true, phoneNumber);
				View parentView = activity.getWindow().getDecorView();
				creditPopupWindow.show(parentView);
			}else{
				CallStarter.startFreeCallAfterCheck(activity, contactModel.getUserId());
			}
			
			return;
		}
		
		String typedNumber = contactNumText.getText().toString();
		// With fewer than 3 characters in the field, the tap does nothing and shows no message.
		if (typedNumber.length() < 3) {
			return ;
		}

		// Without a country code, the guide points the user at the country label and no call
		// starts.
		if(countryCodeString == null || countryCodeString.isEmpty()) {		
		    showNoCountryCodeGuide();
		    return;
		}
				
		// Internet calls ask for the microphone permission; with the switcher off internet
		// calling, the phone-call permission is asked for instead.
		String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};
		if(!modeSwitcher.getIsInternetCallStatus()){
			permissions = new String[]{"android.permission.CALL_PHONE"};
		}
		
		// the call goes on right away only when the permission check does not defer it
        if(phoneNumber.length() > 0 && !act.runWithPermission("main_dail", true, permissions, new PermissionManager.ResultCallback(){
				@Override
				public void onSuccess(PermissionManager.PermissionResult result){
					// When the permission is granted later, placeCall starts again from the top
					// and re-reads the field.
					placeCall();
				}
				
				@Override
				public void onFail(PermissionManager.PermissionResult result, boolean isForbidden) {
				}
		})) {
            return;
        }
	
		// Code 1 with fewer than 10 typed characters has no area code. For exactly 7 characters on
		// a device whose system code is 1, an area code is suggested first from the stored whole
		// number, then from a US private number. Any other length, or a failed suggestion, ends at
		// the no-area-code dialog.
		if(countryCodeString.equals("1") && typedNumber.length() < 10) {
			TZLog.i("LayoutKeypad", "PhoneNum = " + typedNumber.length());
			if(DTSystemContext.getCountryCode() == 1 && typedNumber.length() == 7){
				// The value from getPendingAdInfo is parsed here as a whole phone number;
				// handleUsNumber returns true only if it could show an area-code dialog.
				String mainWholePhoneNum = DtAppInfo.getInstance().getPendingAdInfo();
				if (mainWholePhoneNum != null && !mainWholePhoneNum.equals("")) {
					TZLog.i("LayoutKeypad", "mainWholePhoneNum = " + mainWholePhoneNum);
					if (handleUsNumber(mainWholePhoneNum)) {
						TZLog.i("LayoutKeypad", "mainWholePhoneNum is a US User");
						return;
					}
				}
				 
				// This is the second source for the area code, used only when the stored whole
				// number gave none.
				if(PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()){
					PrivatePhoneItemOfMine privatePhone = PrivatePhoneNumberManager.getInstance().getCurrentNumber();
					if(null != privatePhone){
						TZLog.i("LayoutKeypad", "hasPrivatePhoneNumber, privatePhone.phoneNumber = " + privatePhone.phoneNumber);
						if(PhoneNumberParser.isAmericaNumber(privatePhone.phoneNumber) != null){
							TZLog.i("LayoutKeypad", "privatePhone is a US User");
							showAreaCodeDialog(activity, "" + privatePhone.areaCode, selectedNumber);
							return;
						}
					}
				}
			}
			
			// Reached for 8 or 9 typed characters, for 7 on a device whose code is not 1, and
			// whenever no area code could be suggested.
			CallFailDialogUtil.showNoAreaCodeDialog(activity);
			return;
		}
		String iddString = PhoneNumberUtils.hasIntePrefix(selectedNumber);
		
		// iddString is the international prefix found at the start of the number; a number that is
		// nothing but that prefix skips this block.
		if(iddString != null && iddString.length() != selectedNumber.length()) {
	    	// If the prefix is followed by the selected code, OK strips both. For example, with
	    	// code 44 and a prefix of "00", "00442071234567" becomes "2071234567".
	    	if(selectedNumber.startsWith(iddString + countryCodeString)) {
	    		final String prefix = iddString;	    		
	    		CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.important_notice), activity.getString(R.string.keypad_call_international_prefix), null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checked again at click time because selectedNumber may have changed
						// while the dialog was open.
						if(selectedNumber.length() >= (prefix + countryCodeString).length()) {
							selectedNumber = selectedNumber.substring((prefix + countryCodeString).length());
							contactNumText.setTextAndHideCursor(selectedNumber);
						}
						
						dialog.dismiss();
					}
				});
	    		
	    		return;
	    	}
	    	
	    	final String prefixNotInContactNum = iddString;
	    	CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.important_notice), activity.getString(R.string.keypad_call_international_prefix), null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {							
				@Override
				public void onClick(DialogInterface dialog, int which) {
	    			// Otherwise only the prefix is removed, and only if the number still starts
	    			// with it when OK is pressed; the field is updated but no call starts.
	    			String n = selectedNumber.startsWith(prefixNotInContactNum) ? selectedNumber.substring(prefixNotInContactNum.length()) : selectedNumber;
					contactNumText.setTextAndHideCursor(n);
					dialog.dismiss();
				}
			});
	    	
	    	return;
	    }
		
		// The typed number already begins with the selected code, so dialing would send the code
		// twice. For example, code 49 with "4930123" would dial "494930123".
		if(selectedNumber.startsWith(countryCodeString)) {
			String tmpNumber = selectedNumber;
			
			// For codes 1 and 86 the leading code is dropped without asking and the call goes
			// ahead. For example, code 1 with "12125550100" dials "1" + "2125550100".
			if("1".equals(countryCodeString) || "86".equals(countryCodeString)) {
				tmpNumber = selectedNumber.substring(countryCodeString.length());				
				selectedNumber = tmpNumber;
				contactNumText.setTextAndHideCursor(tmpNumber);
				dialNumber(getDialNumber());
				return;
			} else {	
				// For other codes the user chooses between phone 1, the number without the
				// repeated code, and phone 2, the number exactly as typed.
				final String codeStringNotInContactNum = codeText.getText().toString().replace("+", "");
				final String countryNotInContactNum = countryText.getText().toString();
				final String phoneNumContactNum = contactNumText.getText().toString();
				// The code label's length is cut from the front, so code 49 and field "4930123"
				// give "30123".
				final String phoneNumNotInContactNum = phoneNumContactNum.substring(codeStringNotInContactNum.length());
				
				// A number the user earlier confirmed as typed, through phone 2, is dialed as it
				// stands without the dialog.
				if (DupCDPhoneNumberMgr.getInstance().isDupCDPhoneNumberExist(phoneNumContactNum)) {
					selectedNumber = contactNumText.getText().toString();
					dialNumber(getDialNumber());
					return;
				}
				
				final KeypadWarningDuplicateCountryCodeDialog dupCDPhoneNumberDialog = new KeypadWarningDuplicateCountryCodeDialog(activity, R.style.KeyPadWarningDialog);
				dupCDPhoneNumberDialog.setHighlights(false, true);
				dupCDPhoneNumberDialog.setTitle(activity.getResources().getString(R.string.warning));
				dupCDPhoneNumberDialog.setPhone1(codeStringNotInContactNum, countryNotInContactNum, phoneNumNotInContactNum);
				dupCDPhoneNumberDialog.setPhone2(codeStringNotInContactNum, countryNotInContactNum, phoneNumContactNum);
				dupCDPhoneNumberDialog.show();
				dupCDPhoneNumberDialog.getCloseButton().setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						dupCDPhoneNumberDialog.dismiss();
					}
				});
				
				dupCDPhoneNumberDialog.getTryCallText().setVisibility(View.GONE);

				// Phone 1, by icon or by row, puts the shortened number in the field and dials it.
				dupCDPhoneNumberDialog.getCallIcon1().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dupCDPhoneNumberDialog.dismiss();
						
						selectedNumber = phoneNumNotInContactNum;
						contactNumText.setTextAndHideCursor(phoneNumNotInContactNum);
						dialNumber(getDialNumber());
					}
				});

				dupCDPhoneNumberDialog.getLayout1().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dupCDPhoneNumberDialog.dismiss();
						
						selectedNumber = phoneNumNotInContactNum;
						contactNumText.setTextAndHideCursor(phoneNumNotInContactNum);
						dialNumber(getDialNumber());
					}
				});

				// Phone 2, by icon or by row, records the number as confirmed so the dialog is
				// skipped next time, then dials it as typed.
				dupCDPhoneNumberDialog.getCallIcon2().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dupCDPhoneNumberDialog.dismiss();
						
						selectedNumber = contactNumText.getText().toString();
						DupCDPhoneNumberMgr.getInstance().insertDupCdPhoneNumber(selectedNumber);
						dialNumber(getDialNumber());
					}
				});

				dupCDPhoneNumberDialog.getLayout2().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dupCDPhoneNumberDialog.dismiss();
						
						selectedNumber = contactNumText.getText().toString();
						DupCDPhoneNumberMgr.getInstance().insertDupCdPhoneNumber(selectedNumber);
						dialNumber(getDialNumber());
					}
				});				
				
				return;
			}
		} else {
			// Mexico (52) numbers not starting with 1 raise a prompt unless already confirmed. No
			// records the number and dials it. Yes only puts "1" in front of it in the field.
			if("52".equals(countryCodeString) && !selectedNumber.startsWith("1")) {
				if (DupCDPhoneNumberMgr.getInstance().isMexicoPhoneNumberWithout1Exist(selectedNumber)) {
					dialNumber(getDialNumber());
					return;
				}

				CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.important_notice), activity.getString(R.string.mexico_phone_number_not_startwith_1), null, 
						activity.getString(R.string.no),  new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								DupCDPhoneNumberMgr.getInstance().insertMexicoPhoneNumberWithout1(selectedNumber);
								dialNumber(getDialNumber());
							}
						}, 
						activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                            	  dialog.dismiss();
                          		  // Only the field changes and no call starts; selectedNumber
                          		  // keeps the old value until the next call tap re-reads the
                          		  // field.
                          		  contactNumText.setTextAndHideCursor("1" + selectedNumber);
                              }
                        });
				
				return;
			}

			// Same prompt for Argentina (54) numbers not starting with 9: No records and dials,
			// Yes puts "9" in front of the number in the field.
			if("54".equals(countryCodeString) && !selectedNumber.startsWith("9")) {
				if (DupCDPhoneNumberMgr.getInstance().isArgentinaPhoneNumberWithout9Exist(selectedNumber)) {
					dialNumber(getDialNumber());
					return;
				}

				CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.important_notice), activity.getString(R.string.argentina_phone_number_not_startwith_9), null, 
						activity.getString(R.string.no),  new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								DupCDPhoneNumberMgr.getInstance().insertArgetinaPhoneNumberWithout9(selectedNumber);
								dialNumber(getDialNumber());
							}
						}, 
						activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                            	  dialog.dismiss();
                          		  contactNumText.setTextAndHideCursor("9" + selectedNumber);
                              }
                        });
				
				return;
			}
		}
		
		// Every check passed; getDialNumber reads the field again, so edits made above are
		// included.
		dialNumber(getDialNumber());
	}

	/**
	 * One step of held deletion, run by repeatRunnable, and it returns true in every case. An
	 * empty or hidden field is left alone. When the field becomes empty, contact, selection, match
	 * list and hints are reset the same way refreshMatchList does for an empty field.
	 */
	public final boolean handleDeleteKey() {
		
		if(contactNumText.getVisibility() == View.GONE || contactNumText.getText().toString().length() == 0) {
			return true;
		}
		
		contactNameView.setText("");
		contactNameView.setVisibility(View.GONE);
		contactNumText.deleteOnLongClick();
		if(contactNumText.getText().length()>0){
			refreshSearch();
		}else if(contactNumText.getText().length()==0){
			// The field is now empty, so the contact and the remembered number no longer apply.
			contactModel = null;
            selectedNumber = null;
            
            setTouchOffset(0, 0, false);
            updateForNetwork();
            applyTouchOffset(false);           
            smallMatchList.setVisibility(View.GONE);
            hideKeypadImage.setVisibility(View.GONE);
            hideKeypadLayout.setClickable(false);
            matchAdapter.clearSelection();   
            creditsHintLayout.setVisibility(View.VISIBLE);
            
            if(!isNumbersVisible()){
            	setResultListVisible(true);
            }
		}
		
		return true;
	}

	public void onTextChangedRefresh() {
		refreshSearch();
	}

	// Returns only the digits of a parsed phone number, or null if it cannot be used.
	public final String normalizeNumber(String number) {
		if (number == null) {
			return null;
		}
		
		String processedString;
		if (number.startsWith("+")) {
			processedString = PhoneNumberParser.getProcessedString(number);
			// A parse result of one character is dropped, so the pure-digit test below decides
			// instead.
			if (processedString != null && !"".equals(processedString) && processedString.length() <= 1) {
				processedString = null;
			}
		} else {
			processedString = PhoneNumberParser.parserPhoneNumber(number);
		}
		
		if (processedString == null) {
			// Input that could not be parsed is kept only if isPureDigitalOrStartWithPlus accepts
			// it; otherwise the result is null.
			if (!DtUtil.isPureDigitalOrStartWithPlus(number)) {
				number = null;
			}
		} else {
			number = processedString;
		}
		
		// Every non-digit is removed, so "+44" becomes "44".
		return number != null ? number.replaceAll("[^\\d]*", "") : number;
	}
	
	/**
	 * Queues restoreSelectedNumber on uiHandler instead of running it now.
	 */
	public void postRefresh() {
		if (uiHandler != null) {
			Message msg = Message.obtain();
			msg.what = messageRefresh;
			uiHandler.sendMessage(msg);
		}
	}
	
	public void onSearchRefresh(){
		refreshSearch();
	}
	
	/**
	 * The search manager fills the two vectors and then calls back with the query it answered.
	 * Results are posted only if that query still equals the digits now in the field, so a slower
	 * search for an older prefix is dropped. For example, a late result for "12" is ignored once
	 * the field reads "123". Exceptions inside the callback are swallowed.
	 */
	public final void searchContacts(String query) {		
		final Vector contacts = new Vector<>();
		final Vector otherMatches = new Vector<>();
		ContactSearchManager csm = ContactSearchManager.getInstance();
		csm.searchDefault(query, contacts, otherMatches, new ContactSearchManager.SearchCallback() {			
			@Override
			public void onSearchResult(String q) {
				try {
					String digits = contactNumText.getText().toString();
					digits = digits.trim();
					digits = digits.replaceAll("\\D", "");
					
					// Only the field's digits are compared, matching how refreshMatchList built
					// the query.
					if(q.equals(digits)) {
						Message msg = Message.obtain();
						msg.what = messageSearchResult;
						msg.obj = new SearchResult(digits, contacts, otherMatches);
				    	uiHandler.sendMessage(msg);
					}
				} catch(Exception e) {					
				}
			}
		});
	}

	public final void applyTouchOffset(boolean followTouch) {
		if(followTouch) {
			setTouchOffset(0, 0, false);
		}
	}

	/**
	 * Expects the picked contact under the "ContactModel" extra and shows a toast if it is
	 * missing. Contacts without a pure-digit number are shown by photo and name with the number
	 * field hidden. Other contacts get the code label from their number, and the field shows the
	 * number without that code.
	 */
	public void onContactPicked(Intent data) { 
		clearInput();
		setResultListVisible(true);
		contactModel = (ContactListItemModel)(data.getSerializableExtra("ContactModel"));
		
		if (contactModel == null) {
            Toast.makeText(DTApplication.getInstance(), "Can not get contact info!", Toast.LENGTH_SHORT).show();
            TZLog.e(logTag, "Can not get contact info!");
            return;
        }
		
		// A missing, empty or non-digit number leaves nothing dialable from the field, so
		// selectedNumber is cleared as well.
		if(contactModel.getContactNum()==null || contactModel.getContactNum().isEmpty() || !DtUtil.isPureDigital(contactModel.getContactNum())) {
			disconnectText.setVisibility(View.GONE);
            setContactViewMode(true);
            
            contactNumText.setVisibility(View.GONE);
        	
        	showCreditsInfo();
            
            HeadImgMgr.getInstance().displayHeadByIds(contactModel.getContactId(), contactModel.getUserId(), elraniaPhoto);
            elraniaName.setText(contactModel.getContactNameForUI());
            selectedNumber = null;
		}else {
			setContactViewMode(false);
	        setContactNameVisible(true);
	        
	        String contactNum = contactModel.getContactNum();
	        String s0 = DtUtil.getCountryCodeByPhoneNumber(contactNum);
			if(!"".equals(s0)) {
				short cc = Short.valueOf(s0);
	            // Codes 1, 7 and 44 are shared by several regions, so the region is resolved from
	            // the whole number; any other code maps to a single country name.
	            if(cc==1||cc==7||cc==44){
		            applyRegionCode(contactNum,Short.valueOf(s0));
	            }else{
				    applyCountryCode(Short.valueOf(s0));
	            }
	            
	            // selectedNumber keeps the full number with its code, but only when a code was
	            // found.
	            selectedNumber = contactNum;
			}
			
			disconnectText.setVisibility(View.GONE);	        
			contactNumText.setVisibility(View.VISIBLE);
			contactNumText.setTextAndHideCursor(stripCountryCode(contactNum));			

			contactNameText.setTag(false);
	        contactNameView.setVisibility(View.VISIBLE);
	        contactNameView.setText(contactModel.getContactNameForUI());
		}

        // Touch following is asked for only when both ids are positive and internet calling is
        // selected.
        if(contactModel.getElraniaId() > 0 && contactModel.getUserId() > 0 && modeSwitcher.getIsInternetCallStatus() ){
        	applyTouchOffset(true);           
        }else{
        	applyTouchOffset(false);
        }
	}

	/**
	 * Puts the credit line where the match list was. It clears the matches, shows the number pad,
	 * and tags contactNameText true so refreshCreditHint knows the label holds credits.
	 */
	public final void showCreditsInfo(){
		if(purchaseHintView != null) {
			purchaseHintView.setVisibility(View.GONE);
		}
							
		matchAdapter.clearMatches(); 
		matchAdapter.notifyDataSetChanged();

		setResultListVisible(true);
		
		creditRemainText = this.buildCreditText();
		contactNameText.setText(creditRemainText);
		// true marks the label as showing credits rather than a contact name; the contact paths
		// set false.
		contactNameText.setTag(true);
		contactNameText.setVisibility(View.VISIBLE);

		creditsHintLayout.setVisibility(View.VISIBLE);
		
		hideKeypadImage.setVisibility(View.GONE);
		
		smallMatchList.setVisibility(View.GONE);
	}
	
	/**
	 * false switches to the match list: the label, credits hint and purchase hint go, and the
	 * hide-keypad control becomes clickable. true only shows the label and leaves the list
	 * untouched.
	 */
	public final void setContactNameVisible(boolean visible) {
		if (visible) {
			contactNameText.setVisibility(View.VISIBLE);
		} else {
			contactNameText.setVisibility(View.GONE);
			smallMatchList.setVisibility(View.VISIBLE);
			hideKeypadImage.setVisibility(View.VISIBLE);
			hideKeypadLayout.setClickable(true);
			creditsHintLayout.setVisibility(View.GONE);
			if(purchaseHintView != null) {
			    purchaseHintView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Positive codes show the given country name next to the code; code 0 or less shows the
	 * placeholder and hides the code label. The final code is saved, and for code 1 the country's
	 * index is saved too.
	 */
	public void setCountryCode(short cc, String s2) {
		String defaultCountryName = DTApplication.getInstance().getResources().getString(R.string.default_country_name);
		if (cc > 0 ) {
			// A name equal to the default country name forces code 86, whatever code was passed
			// in.
			if(defaultCountryName.equals(s2)){
				cc = 86;
			}
			countryText.setText(s2);
			codeText.setText("+"+(int)cc);
			codeText.setVisibility(View.VISIBLE);
		}else{
			String contryName = activity.getString(R.string.keypad_contrycode_name);
			countryText.setText(contryName);
			codeText.setVisibility(View.GONE);
		}
			
		countryCode = cc;
		SharedPreferencesUtil.saveUserSelectedCountryCode(cc);
        // Code 1 is shared by several countries, so the chosen one is remembered by its index.
        if(cc==1){
        	int index = ToolsForCountryCode.GetIndexOfCountryName(s2);
	        SharedPreferencesUtil.saveUserSelectedCountry(index);
        }
	}
	
	public void setCountryCodeAndRefresh(short cc, String s2) {
		setCountryCode(cc, s2);
		
		refreshSearch();
	}
	
	/**
	 * Works like setCountryCode but looks the name up itself. For code 1 it prefers the index
	 * saved earlier, so a user keeps the country chosen among those sharing 1. Unknown codes fall
	 * back to the name for the code.
	 */
	public void applyCountryCode(short cc) {	
		String defaultCountryName = DTApplication.getInstance().getResources().getString(R.string.default_country_name);
		String s2;
		if (cc > 0 ) {
			if(cc==1){
			    int index = SharedPreferencesUtil.readUserSelectedCountry();
				if(index > -1){
					s2 = ToolsForCountryCode.GetCountryNameByIndex(index);
				}else{
				    s2 = ToolsForCountryCode.getCountryNameForCountryCode(cc);
				}
			}else {
				s2 = ToolsForCountryCode.getCountryNameForCountryCode(cc);
			}
			
			if(defaultCountryName.equals(s2)){
				cc = 86;
			}
			countryText.setText(s2);
			codeText.setText("+"+(int)cc);
			codeText.setVisibility(View.VISIBLE);
		}else {
			String contryName = activity.getString(R.string.keypad_contrycode_name);
			countryText.setText(contryName);
			codeText.setVisibility(View.GONE);
			s2 = "";
		}
		
		// Non-positive codes are saved too, for example -1, which restoreCountryCode later
		// ignores.
		countryCode = cc;
		SharedPreferencesUtil.saveUserSelectedCountryCode(cc);
		if(cc==1){
			int index = ToolsForCountryCode.GetIndexOfCountryName(s2);
			SharedPreferencesUtil.saveUserSelectedCountry(index);
		}
	}

	public final void appendDigits(String s) {
		if(!checkNumberLength())
			return;
		
		// A typed digit breaks any link to a picked contact: the model, name, tag and contact view
		// are cleared before the digit is added.
		contactModel = null;
        contactNameText.setTag(false);
        contactNameView.setText("");
		contactNameView.setVisibility(View.GONE);
		setContactViewMode(false);
		disconnectText.setVisibility(View.GONE);
		contactNumText.setVisibility(View.VISIBLE);
		
		if(s != null && s.length() > 0) {
			contactNumText.addText(s);
		}
		
		refreshSearch();

        String number = contactNumText.getText().toString();
        // Checked after each key press on the whole field text; only an exact "#102" opens the
        // call test screen.
        if ("#102".equals(number)) {
            Intent intent = new Intent(activity, CallTestActivity.class);
            activity.startActivity(intent);
        }
	}

	/**
	 * Loads a full number that already carries its country code. The code label is derived from
	 * it, selectedNumber keeps the full form, and the field shows it without the code. A null or
	 * empty number just leaves the cleared keypad.
	 */
	public void setDialNumber(String digits) {
		clearInput();
		
		setResultListVisible(true);
		
		if (digits == null || digits.isEmpty()) {
			return;
		}
		
		setContactViewMode(false);
		setContactNameVisible(true);	
		
		String s0 = DtUtil.getCountryCodeByPhoneNumber(digits);
		if(!"".equals(s0)){
			short cc = Short.valueOf(s0);
		    if(cc==1||cc==7||cc==44){
		        applyRegionCode(digits,Short.valueOf(s0));
		    }else{
		        applyCountryCode(Short.valueOf(s0));
		    }
		
		    // Set only when a code was recognised, so a number with no known code leaves
		    // selectedNumber as clearInput left it.
		    selectedNumber = digits;
		}
		
		disconnectText.setVisibility(View.GONE);
		contactNumText.setVisibility(View.VISIBLE);
        contactNumText.setTextAndHideCursor(stripCountryCode(digits));
		        
        if(modeSwitcher.getIsInternetCallStatus()){
        	applyTouchOffset(true);           
        }else{
			applyTouchOffset(false);
		}		
	}

	/**
	 * This layout is the click and touch listener for every control, and onClick and onTouch
	 * dispatch by view id. It then sets up the labels from the saved code and network state, and
	 * adds a watcher that strips non-dial characters.
	 */
	public final void initListeners() {
		smallMatchList.setOnClickListener(this);
		smallMatchList.setClickable(true);
		// A saved code of 0 or less shows the placeholder country here; restoreCountryCode runs
		// again afterwards in bindViews.
		applyCountryCode((short)SharedPreferencesUtil.readUserSelectedCountryCode());
		codeText.setOnClickListener(this);
		countryText.setOnClickListener(this);
		selectContactButton.setOnClickListener(this);
		resultListView.setOnItemClickListener(this);
		contactNumText.setOnClickListener(this);
		keypadOne.setOnTouchListener(this);
		keypadTwo.setOnTouchListener(this);
		keypadThree.setOnTouchListener(this);
		keypadFour.setOnTouchListener(this);
		keypadFive.setOnTouchListener(this);
		keypadSix.setOnTouchListener(this);
		keypadSeven.setOnTouchListener(this);
		keypadEight.setOnTouchListener(this);
		keypadZero.setOnTouchListener(this);
		keypadNine.setOnTouchListener(this);
		deleteImage.setOnTouchListener(this);
		historyLayout.setOnTouchListener(this);
		historyLayout.setOnClickListener(this);
		codeText.setOnTouchListener(this);
		countryText.setOnTouchListener(this);
		selectContactButton.setOnTouchListener(this);
		modeSwitcher.setOnTouchListener(this);
		contactNameText.setOnTouchListener(this);
		showHideLayout.setOnTouchListener(this);
		contactNameText.setOnClickListener(this);
		updateForNetwork();
		setTouchOffset(0, 0, false);
		contactNumText.addTextChangedListener(new TextWatcher() {
			public int previousLength = 0;

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0) {
					final String text = editable.toString().trim();
					// keep only dial characters, e.g. after a paste
					if (!text.matches("^[0-9*#]+$")) {
						// The rewrite is posted rather than done at once, because setting text
						// inside afterTextChanged would re-enter this watcher straight away. For
						// example, a pasted "+1 (212) 555" becomes "1212555".
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								contactNumText.setText(text.replaceAll("[^0-9#*]", ""));
								try {
									contactNumText.setSelection(contactNumText.length());
								} catch (Exception e) {
									e.printStackTrace();
									TZLog.e(logTag, "editText.setSelection error");
								}
							}
						});
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				previousLength = s.toString().trim().length();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * true swaps the code and country labels for the contact's photo and name. false reverses this
	 * and shows the code label only if it has text.
	 */
	public final void setContactViewMode(boolean isContactViewMode) {
		if (isContactViewMode) {
			elraniaPhoto.setVisibility(View.VISIBLE);
			elraniaName.setVisibility(View.VISIBLE);
			
			codeText.setVisibility(View.GONE);
			countryText.setVisibility(View.GONE);		
			return;
		}
		
		elraniaPhoto.setVisibility(View.GONE);
		elraniaName.setVisibility(View.GONE);
		
		// A code label with no text stays hidden, so an empty "+" area is not shown.
		if(TextUtils.isEmpty(codeText.getText())) {
			codeText.setVisibility(View.GONE);
		}else {
			codeText.setVisibility(View.VISIBLE);
		}
		
		countryText.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Removes a pending repeat step; deleteLongPressed is left for the touch handler to reset.
	 */
	public final void cancelRepeat() {
		if (repeatRunnable != null) {
			uiHandler.removeCallbacks(repeatRunnable);
			repeatViewId = 0;
		}
	}
	
	/**
	 * Shows a highlight on the country label and a dialog at the same time, and only one at a
	 * time. The dialog's button opens country selection with the current name and code, then hides
	 * the highlight and clears both references.
	 */
	public final void showNoCountryCodeGuide(){
		if (keypadGuide != null || guideDialog != null) {
			return;
		}
		
		GaTracker.getInstance().sendRoutedEvent("user_first_login", "keypad_guide_view_show", null, 0L);
		keypadGuide = new GuideView.Builder(activity).target(countryText).build();
		String content = activity.getString(R.string.keypad_no_country_code_dialog_content);
		// For US, Canadian and UK users the generic text is replaced by the country-specific tip,
		// which names that country twice; other users keep the generic content.
		if (UserIdentityCheckUtils.isUsOrUkOrCanadaUser()) {
			String countryIso = UserIdentityCheckUtils.getCountryIso();
			if (countryIso.equals("US")) {
				content = String.format(activity.getString(R.string.select_country_code_tips), activity.getString(R.string.us), activity.getString(R.string.us));
			} else if (countryIso.equals("CA")) {
				content = String.format(activity.getString(R.string.select_country_code_tips), activity.getString(R.string.canada), activity.getString(R.string.canada));
			} else if (countryIso.equals("GB")) {
				content = String.format(activity.getString(R.string.select_country_code_tips), activity.getString(R.string.united_kingdom), activity.getString(R.string.united_kingdom));
			}
		}
		
		guideDialog = DialogFactory.showCustomDialog(activity, activity.getString(R.string.keypad_no_country_code_dialog_title),
				content, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GaTracker.getInstance().sendRoutedEvent("user_first_login", "keypad_guide_view_select", null, 0L);
						SelectCountryActivity.start(activity, countryText.getText().toString(), codeText.getText().toString().replace("+", ""), 2030);
						
						if (keypadGuide!=null) {
							keypadGuide.hide();
							keypadGuide = null;
						}
						
						if (guideDialog != null) {
							guideDialog.dismiss();
							guideDialog = null;
						}
					}
				});
		
		// The highlight is shown 100 ms later through a new Handler; keypadGuide is checked again
		// because the dialog button may already have cleared it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (keypadGuide != null) {
					keypadGuide.show();
				}
			}
		}, 100);
	}

	/**
	 * Caps code plus typed text at 25 characters. For example, code "44" with 24 typed digits
	 * gives 26 and fails. The error dialog is created only when none is open, and false is
	 * returned either way.
	 */
	public final boolean checkNumberLength(){
		String countryCode = getCountryCodeDigits();
		String typedNumber = contactNumText.getText().toString();
		
		if((countryCode + typedNumber).length() > 25) {			
			String wholeNum = codeText.getText().toString() + " " + typedNumber;
			if(wrongNumberDialog == null) {
				Dialog dialog = CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.keypad_wrong_number_dialog_title), activity.getString(R.string.keypad_wrong_number_dialog_content, wholeNum), null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						wrongNumberDialog = null;
					}
				});
				wrongNumberDialog = dialog;
				// If the dialog factory returned null, wrongNumberDialog stays null, so the next
				// over-length check tries to create it again.
				if (dialog != null) {
					dialog.setCanceledOnTouchOutside(false);
					wrongNumberDialog.setCancelable(false);
				}
			}
			TZLog.i(logTag, "call process wholeNumber length > 25");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Only codes 1, 44 and 7 are handled, because their region must come from the full number. An
	 * unresolved region shows the placeholder and hides the code label. Unlike applyCountryCode,
	 * it does not update countryCode or save anything.
	 */
	public void applyRegionCode(String phoneNumber, short cc) {
		if(cc!=1 && cc!=44 && cc!=7)
			return;
		
		String region = PhoneNumberParser.getInstance().googleLibPhoneNumberGetRegionForSpecialCountryCode(phoneNumber,cc);
		if(region ==null || region.isEmpty()){
			String contryName = activity.getString(R.string.keypad_contrycode_name);
			countryText.setText(contryName);
			codeText.setVisibility(View.GONE);
		}else{
			String s = ToolsForCountryCode.GetCountryNameForIsoCode(region);
			countryText.setText(s);
			codeText.setText("+"+(int)cc);
			codeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Refreshes the status line only when it is stale. That means logged in while the disconnect
	 * text still shows, connecting while the connecting text is missing, or offline while the
	 * disconnected text is missing. Each test compares the label text, so a repeated call with no
	 * change does nothing.
	 */
	public void updateConnectionStatus() {
		if(AppConnectionManager.getInstance().isLoggedIn() && disconnectText.getVisibility() == View.VISIBLE) {
			this.updateForNetwork();
			return;
		}
		
		if(AppConnectionManager.getInstance().isConnecting() && 
				(!disconnectText.getText().toString().equals(activity.getResources().getString(R.string.dialog_disconnected_connecting)) || disconnectText.getVisibility() == View.GONE)) {
			this.showConnecting();
			return;
		}
		
		if(AppConnectionManager.getInstance().isDisconnectedOrFailed() && 
				(!disconnectText.getText().toString().equals(activity.getResources().getString(R.string.keypad_disconnected)) || disconnectText.getVisibility() == View.GONE)) {
			this.updateForNetwork();
		}				
	}

	/**
	 * The switcher is made its own click listener; the flag is not read.
	 */
	public void bindSwitcher(boolean isFreeCall) {
		modeSwitcher.setOnClickListener(modeSwitcher);
	}

	/**
	 * Empties the field, names and contact, and shows the credit line and status; setDialNumber,
	 * onContactPicked and setPrefilledNumber call it before loading their own number.
	 */
	public final void clearInput() {
		contactNumText.setTextAndHideCursor("");
		contactNameView.setText("");
		contactNameView.setVisibility(View.GONE);
		contactNameText.setText("");
		
		this.showCreditsInfo();		
		contactModel = null;
		
		applyTouchOffset(false);
        setTouchOffset(0, 0, false);
        updateForNetwork();
	}

	/**
	 * The badge shows the unread call-history count and is hidden at zero.
	 */
	public void updateMissedCount() {
		if (missNumButton == null) {
			return;
		}
		
		int missCount = CallHistoryManager.getInstance().getTotalUnreadCount();
		if(missCount > 0){
		    missNumButton.setText(""+missCount);
			missNumButton.setVisibility(View.VISIBLE);
		}else{
			missNumButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears the input 500 ms later through uiHandler; resetContactView uses this after leaving
	 * contact view.
	 */
	public final void postDelayedRefresh() {
		uiHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				clearInput();
			}
		}, 500);
	}

	/**
	 * Opens the full photo only when the contact's user has an HD image record or a head image
	 * file.
	 */
	public final void openElraniaPhoto() {
		if (contactModel == null) 
			return;
		
		boolean haveHdImg = HeadImgMgr.getInstance().hasHeadFile(contactModel.getUserId(), HeadImgMgr.HeaderType.Elrania, 1);
		DTHdImageInfo dtHdimageInfo = ContactDbManager.getHdImageInfo(contactModel.getUserId());
		if(dtHdimageInfo == null && !haveHdImg)
			return;
		
		PhotoLookImageActivity.start(activity, contactModel.getUserId());
	}
	
	/**
	 * Returns null without showing anything when the app is in the background or no activity is
	 * given. Otherwise it offers to put areaCode in front of the typed number; touching outside
	 * does not close it.
	 */
	public Dialog showAreaCodeDialog(final Activity activity, final String areaCode, final String phoneNumber) {

		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return null;
		}

		Dialog dialog = CustomDialog.createTwoButtonDialog(activity,
				activity.getString(R.string.warning), activity.getString(R.string.keypad_no_area_code_intelligent_prompt,  areaCode, phoneNumber), null,
				activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TZLog.i(logTag, "edit contact infomation, add area code for phone number.");
						// Yes sends the joined text through uiHandler as messageSetText. For
						// example, area code "212" and typed "5550100" become "2125550100" with
						// the cursor at the end. No call is placed, so the user taps call again.
						uiHandler.sendMessage(Message.obtain(uiHandler, messageSetText, areaCode + phoneNumber));
					}
				}, activity.getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
	
	/**
	 * true shows the number pad and hides the show-hide strip. If the pad was hidden and the
	 * number belongs to a known contact, the credit line comes back, with the credits hint shown
	 * only when the match list is gone. false hides the pad to make room for matches.
	 */
	public final void setResultListVisible(boolean visible) {
		if (visible) {
			if(numbersLayout.getVisibility() != View.VISIBLE){
			    numbersLayout.setVisibility(View.VISIBLE);
			    String digits = getDialNumber();
			    ContactListItemModel temp = ContactDataManager.getInstance().findContactByNumber(digits);	
			    if(temp != null){
			    	creditRemainText = buildCreditText();
					contactNameText.setText(creditRemainText);
					contactNameText.setTag(true);
					contactNameText.setVisibility(View.VISIBLE);
					if(smallMatchList.getVisibility() == View.GONE){
				        creditsHintLayout.setVisibility(View.VISIBLE);
					}else{
						creditsHintLayout.setVisibility(View.GONE);
					}
			    }
			}
			showHideLayout.setVisibility(View.GONE);
		} else {
	        // The pad stays up when there is nothing to show in its place: an empty result list,
	        // or a hidden number field as in contact view.
	        if(resultListView.getCount() == 0 || contactNumText.getVisibility() == View.GONE ){				
	        	return;
	        }
			numbersLayout.setVisibility(View.GONE);
			creditsHintLayout.setVisibility(View.GONE);
			showHideLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * In contact view, where the field is hidden, the first delete only leaves contact view and
	 * shows the empty field. Later presses remove one character and search again, and refresh the
	 * status line once the field is empty.
	 */
	public final void onDeletePressed() {
		if (contactNumText.getVisibility() == View.GONE) {
			contactModel = null;
			contactNameText.setTag(false);
			setContactViewMode(false);
			disconnectText.setVisibility(View.GONE);
			contactNumText.setVisibility(View.VISIBLE);
			return;
		}
			
		contactModel = null;
		contactNameView.setText("");
		contactNameView.setVisibility(View.GONE);
		disconnectText.setVisibility(View.GONE);
		
		contactNumText.deleteText();
		refreshSearch();	
		
		String text = contactNumText.getText().toString().trim();
        if (text.length() == 0) {
        	updateForNetwork();
        }	
	}
	
	/**
	 * An empty number is ignored. In internet mode a cheap call starts and is marked as coming
	 * from the keypad; otherwise the call goes through dialThroughService.
	 */
	public final void dialNumber(final String phoneNumber) {
		if (phoneNumber.isEmpty()) {
			return;
		}
		
		if (modeSwitcher.getIsInternetCallStatus()) {
			TZLog.i(logTag, "call process showNonElraniaCallSelector STATUS_IS_INTERNET_Call");
			GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_keypad", null, 0L);
			CallStarter.setFromKeypad(true);
			CallStarter.dialCheapCallWithCallback(activity, phoneNumber, contactModel, null);
		} else if(!modeSwitcher.getIsInternetCallStatus()) {
			TZLog.i(logTag, "call process showNonElraniaCallSelector STATUS_NOT_INTERNET_Call");
			// While roaming, the user confirms first, and only Continue reaches
			// dialThroughService.
			if (TelephonyUtil.isRoaming()) {
				CustomDialog.createTwoButtonDialog(activity, activity.getResources().getString(R.string.warning),
						activity.getResources().getString(R.string.roaming_alert),
						null, activity.getResources().getString(R.string.Continue_call),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg) {
							    dialog.dismiss();
								dialThroughService(phoneNumber);
							}
						}, activity.getResources().getString(R.string.Cancle_call),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

			} else {
				dialThroughService(phoneNumber);
			}
		}
	}

    /**
     * When shown, this may start a new network test, then refreshes the signal bar and the status
     * line for the current connection state. Exceptions from the status update are swallowed.
     */
    @Override
	public void setVisibility2(int visibility) {
		if(keypadFirst == null) {
			return;
		}
		
		keypadFirst.setVisibility(visibility);
		
		if(visibility == View.VISIBLE) {			
			// A new pre-call test starts only when logged in, a retest is due, and no test is
			// already running.
			if (AppConnectionManager.getInstance().isLoggedIn() && PreCallNetworkTest.getInstance().shouldRetest()) {
				if (!PreCallNetworkTest.getInstance().isPrecallTestRunning()) {
		    		PreCallNetworkTest.getInstance().startPreCallTest();
				}				
			}
			
			updateSignalHint();
			
			try {				
				if(AppConnectionManager.getInstance().isLoggedIn()){
					updateForNetwork();
				}else if(AppConnectionManager.getInstance().isConnecting()){
					showConnecting();
				}else{
					showOfflineState();
				}
			} catch (Exception e) {				
			}
		}
	}
	
	/**
	 * Does the same as placeCall's first step, run from the messageRefresh message: an empty field
	 * gets back the remembered number, which is then cleared.
	 */
	public final void restoreSelectedNumber() {
		if(contactNumText.length() == 0
				&& selectedNumber != null && !selectedNumber.isEmpty()) {
			contactNumText.setTextAndHideCursor(selectedNumber);
			contactNumText.setVisibility(View.VISIBLE);
			disconnectText.setVisibility(View.GONE);
			
			refreshSearch();
			
			selectedNumber = null;
		}		
	}
	
	/**
	 * In dial-in mode the call needs the user's own number. Without one, users with pending ad
	 * info are sent to pick a dial-in number, and others are asked to verify a phone. Outside
	 * dial-in mode a local call is made.
	 */
	public final void dialThroughService(String phoneNumber) {
		if (modeSwitcher.getIsDinMode()) {
			if (DtAppInfo.getInstance().hasPhoneNumber())
				CallActionHelper.makeDinCall(phoneNumber, null, null);
			else if(DtAppInfo.getInstance().hasPendingAdInfo()){
				Intent choosedin = new Intent(activity,ChooseDinActivity.class);
				activity.startActivity(choosedin);
			}else{
				DialogUtil.ShowDialogForKeypadVerifyPhone(activity);
			}
		} else {
			CallActionHelper.makeLocalCall(phoneNumber, null);
		}
	}
	
	/**
	 * Schedules one run of repeatRunnable 500 ms later and removes any pending run first, so quick
	 * repeated presses do not queue extra deletes.
	 */
	public final void startRepeat(int viewId) {
		if (repeatRunnable != null) {
			repeatViewId = viewId;
			uiHandler.removeCallbacks(repeatRunnable);
			uiHandler.postDelayed(repeatRunnable, 500);
		}
	}
	
	/**
	 * Only unregisters the popup's callbacks; the popup object is kept, and placeCall reuses it.
	 */
	public void dismissCreditPopup() {
		if (creditPopupWindow != null) {
			creditPopupWindow.unregisterCallbacks();
		}
	}
	
	/**
	 * Without a quality result the bar is hidden and nothing else changes. Otherwise the bar is
	 * created on first use and set to the measured quality level.
	 */
	public final void updateSignalHint() {
		PreCallNetworkTest.NetworkQuality nq = PreCallNetworkTest.getInstance().getLatestQuality();
		if (nq == null) {
			if (signalHintView != null) {
				signalHintView.setSignalBarVisible(false);
			}
			return;
		}
		
		// Debug string of round-trip time, jitter and loss rate scaled by 1000; for example, a
		// loss rate of 0.012 prints as 12.0. The label is visible only for build type 1.
		String qualityHint = "R:" + nq.rtt + " J:" + nq.jitter + " L:" + nq.lossRate * 1000.0f;

		if(signalHintView == null) {
			signalHintView = new NetworkSignalBar(keypadFirst);
		}
		
		signalHintView.setSignalBarVisible(true);
		signalHintView.setSignalLevel(nq.quality);
		
		qualityHintText.setText(qualityHint);
	}
	
	/**
	 * A negative balance counts as zero, and the balance is then divided by the credit ratio. For
	 * example, a balance of 7.5 with ratio 2.5 formats 3.0 into the credit string.
	 */
	public String buildCreditText(){
		float r = DtAppInfo.getInstance().getBalance();
		if(r < 0.0f)
			r = 0.0f;
		
		r = r/DtAppInfo.getInstance().getCreditRatio();
		return activity.getString(R.string.keypad_credit_remain, r);
	}
	
	/**
	 * Finds the area code of a parsed US number from its length. "+1" plus 10 digits (12 chars)
	 * uses chars 2-5, as do 11-character forms at 1-4, and a bare 10 digits uses 0-3. For example,
	 * "+12125550100" gives "212". Other lengths return false, so placeCall moves on to the next
	 * source.
	 */
	public final boolean handleUsNumber(String wholeUSPhoneNum){
		String parseUSNumber = PhoneNumberParser.isAmericaNumber(wholeUSPhoneNum);
		if (parseUSNumber != null) {
			if(parseUSNumber.startsWith("+")){
				if(parseUSNumber.length() == 12){
					String areaCode = parseUSNumber.substring(2, 5);
					showAreaCodeDialog(activity, areaCode, selectedNumber);
					
					return true;
				}else if(parseUSNumber.length() == 11){
					String areaCode = parseUSNumber.substring(1, 4);
					showAreaCodeDialog(activity, areaCode, selectedNumber);
					
					return true;
				}
			}else{
				if(parseUSNumber.length() == 11){
					String areaCode = parseUSNumber.substring(1, 4);
					showAreaCodeDialog(activity, areaCode, selectedNumber);
					
					return true;
				}else if(parseUSNumber.length() == 10){
					String areaCode = parseUSNumber.substring(0, 3);
					showAreaCodeDialog(activity, areaCode, selectedNumber);
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Removes the leading code found by getCountryCodeByPhoneNumber, so "4930123" becomes "30123".
	 * A number that is only the code comes back unchanged.
	 */
	public final String stripCountryCode(String phoneNo) {
		String code = DtUtil.getCountryCodeByPhoneNumber(phoneNo);
		if(phoneNo.startsWith(code) && phoneNo.length() > String.valueOf(code).length()) {
			phoneNo = phoneNo.substring(String.valueOf(code).length(), phoneNo.length());
		}

		return phoneNo;
	}
	
	public Switcher getSwitcher() {
		return modeSwitcher;
	}
	
	/**
	 * Joins the code label's digits and the field text, so "+49" and "30123" give "4930123". It
	 * returns an empty string when the field is hidden or empty, so contact view yields nothing to
	 * dial.
	 */
	public final String getDialNumber() {
		if(contactNumText.getVisibility() == View.VISIBLE){
			String phoneNo = contactNumText.getText().toString();
			if (phoneNo.length() <= 0) {
				return "";
			}
			
			String code = codeText.getText().toString().replace("+", "");
	        phoneNo = code + phoneNo;
			
			return phoneNo;
		}else{
			return "";
		}		
	}

	public void openContactPicker() {
		Intent contactIntent = new Intent(activity, KeypadSelectContactActivity.class);
        activity.startActivityForResult(contactIntent, 2050);
	}

	/**
	 * Shows the digits exactly as given with the placeholder country. Unlike setDialNumber, no
	 * country code is derived from them and selectedNumber is not set.
	 */
	public void setPrefilledNumber(String digits) {
		clearInput();

		setContactViewMode(false);
		contactModel = null;

        String contryName = activity.getString(R.string.keypad_contrycode_name);
		countryText.setText(contryName);
		codeText.setVisibility(View.GONE);
		
		disconnectText.setVisibility(View.GONE);
		contactNumText.setVisibility(View.VISIBLE);
		contactNumText.setTextAndHideCursor(digits);
		
		refreshSearch();
	}

	/**
	 * Rewrites the credit line only while the label is visible and tagged as credits, then
	 * re-evaluates the purchase hint.
	 */
	public void refreshCreditHint() {
		if(purchaseHintView != null) {
			purchaseHintView.setVisibility(View.GONE);
		}
		
		if (this.contactNameText == null || contactNameText.getVisibility() == View.GONE) {
			return;
		}
		
		// The tag is a Boolean: the credit paths set true and the contact paths false, and a
		// missing tag counts as not credits.
		Boolean isCreditsHint = (Boolean)contactNameText.getTag();
		if (isCreditsHint == null || !isCreditsHint) {
			return;
		}
		
		//update credit remain text
		creditRemainText = this.buildCreditText();
		contactNameText.setText(creditRemainText);
		contactNameText.setTag(true);
		                    		
		this.updateCreditsPromo();
	}
	
	public void updateSignalInfo() {
		updateSignalHint();
	}

	public void resetContactView() {
		this.setContactViewMode(false);
		this.postDelayedRefresh();
	}

	/**
	 * Keeps the system keyboard away so that input comes from the keypad. The window is told to
	 * hide the keyboard, and the field's focus no longer opens it.
	 */
	public void disableSoftKeyboard(EditText edittext) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		try {
			Class<EditText> cls = EditText.class;
			Method setSoftInputShownOnFocus;
			// getMethod finds the public setShowSoftInputOnFocus where the platform has it;
			// invoking it with false stops focus from opening the keyboard.
			setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
			setSoftInputShownOnFocus.setAccessible(false);
			setSoftInputShownOnFocus.invoke(edittext, false);
		} catch (NoSuchMethodException e) {
			// Platforms without that method fall back to an input type of TYPE_NULL on the field.
			edittext.setInputType(InputType.TYPE_NULL);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the point only when followTouch is true; with false, touchX and touchY keep their old
	 * values.
	 */
	public final void setTouchOffset(float x, float y, boolean followTouch) {
		if(followTouch) {
			this.touchX = x;
			this.touchY = y;
		}
	}

	/**
	 * Every clickable control shares this listener, and the action is picked by view id.
	 */
	@Override
	public void onClick(View v) {
		int num = v.getId();
		if (num == R.id.keypad_first_top_contact_num) {
			contactNumText.setCursorVisible(true);
			
			setResultListVisible(true);
		}else 
		if(num == R.id.keypad_first_top_code_text || num == R.id.keypad_first_top_country_text) {
			SelectCountryActivity.start(activity, countryText.getText().toString(), codeText.getText().toString().replace("+", ""), 2030);
			GaTracker.getInstance().sendEvent("keypad", "keypad_select_country", null, 0L);
		}else if(num == R.id.keypad_first_select_contact) {			
			openContactPicker();
			GaTracker.getInstance().sendEvent("keypad", "keypad_select_contact", null, 0L);
		}else if(num == R.id.keypad_call_btn_big_img) {			
			startCallFromButton();
		}else if(num == R.id.keypad_del_image){
			onDeletePressed();
		}else
		if(num == R.id.keypad_histroy) {
			// Ignored while the host is animating, so repeated taps do not start a second switch
			// to history.
			if (!host.isAnimating()) {
				host.switchToHistoryWithAnimation();
				activity.showBigCallButton(false);
				activity.showBigHistoryButton(true);
				host.bringBottomLayoutToFront();
				OverlayPermissionDialog.showHistoryDialog();
			}
		}else if(num == R.id.ll_small_match_list){
			showCreditsInfo();
			
            setResultListVisible(false);
		}else if(num == R.id.hide_keypad_layout){
			setResultListVisible(false);
		}else if(num == R.id.tv_contact_name){
			final String contactName = contactNameText.getText().toString();
        	// Only when the label holds the credit text, not a contact name, does a tap offer the
        	// choice between the get-credits screen (item 0) and the purchase screen (item 1).
        	if(creditRemainText.equalsIgnoreCase(contactName)){
        		String[] listItems = new String[] {activity.getString(R.string.keypad_pop_text), activity.getString(R.string.more_get_credits_purchase)};
        		DialogFactory.showDialogWithDismiss(activity, null, null, listItems, null,
        	                new DialogFactory.ItemClickListener() {		                   
        	                    @Override
        	                    public void onClick(int idx) {
        	                        if (idx == 0) { 
        	                        	Intent k = new Intent(activity, GetCreditsActivity.class);
        	                        	activity.startActivity(k);
        	                        } else if (idx == 1) { 
        	                        	Intent inva = new Intent(activity, PurchaseActivity.class);
        	    						activity.startActivity(inva);
        	                        }
        	                    }
        	                }
        	                , new DialogInterface.OnCancelListener() {
        	                    
        	                    @Override
        	                    public void onCancel(DialogInterface dialog) {
        	                        if (dialog != null) {
        	                            dialog.dismiss();
        	                        }
        	                    }
        	                }, null);

        	}
		}else if(num == R.id.keypad_first_top_elrania_photo){
			openElraniaPhoto();
		}
		
	}

	/**
	 * Picking a match fills the field from it and then starts a call. The picked data is
	 * normalized to digits and its country code decides how the labels and field are filled.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int parentId = parent.getId();
		if(parentId == R.id.keypad_first_result_small) {
			final InviteContactListItemModel iClm = (InviteContactListItemModel) matchAdapter.getItem(position);
			if (iClm == null) {
				return;
			}

			String nameAsNumber = iClm.getRawData();
			final String normalizedNumber = normalizeNumber(iClm.getData());
			String codeString = DtUtil.getCountryCodeByPhoneNumber(normalizedNumber);
			
			String wholePhoneNum = normalizedNumber;
			// No recognised code: applyCountryCode(-1) shows the placeholder country and saves -1,
			// and the raw data text goes into the field.
			if("".equals(codeString)){
				short c = -1;
				applyCountryCode(c);
				
				disconnectText.setVisibility(View.GONE);
				contactNumText.setVisibility(View.VISIBLE);
				String originalText = nameAsNumber;
				contactNumText.setTextAndHideCursor(originalText);
				contactNameText.setTag(false);
			}else{
				short cc = Short.valueOf(codeString);
				if(cc==1||cc==7||cc==44){
					applyRegionCode(wholePhoneNum,Short.valueOf(codeString));
				}else{
					applyCountryCode(cc);
				}			
				
			    // The code is cut from the front, so "4930123" with code "49" leaves "30123"; a
			    // number equal to its code leaves the field empty.
			    if (normalizedNumber.length() > codeString.length()) {
				    wholePhoneNum = normalizedNumber.substring(codeString.length());
				} else {
					wholePhoneNum = "";
				}
			    
			    final String wholePhoneNumTmp = wholePhoneNum;
			    // The contact lookup runs on the background thread and its model is applied
			    // through uiHandler. startCallFromButton below does not wait for it.
			    DTBackgroundThread.getInstance().post(new Runnable() {					
					@Override
					public void run() {						
						final ContactListItemModel model = ContactListItemFinder.getSystemContactListItemModel(iClm.getContactId(), normalizedNumber);
						uiHandler.post(new Runnable() {							
							@Override
							public void run() {
								contactModel = model;
								if(contactModel!= null){
						            if(contactModel.getUserId() > 0){
							            applyTouchOffset(true);
						            }else{
							            applyTouchOffset(false);
						            }
						            
						            contactNameView.setText(contactModel.getContactNameForUI());
						        }
							}
						});
					}
				});
			    
				disconnectText.setVisibility(View.GONE);
				contactNumText.setVisibility(View.VISIBLE);
				contactNumText.setTextAndHideCursor(wholePhoneNumTmp);
				contactNameText.setTag(false);
			}
			
			// A tap on a match goes straight into the call flow, with the privilege check first.
			startCallFromButton();
		}
		
	}
	
	/**
	 * Digit keys play their tone on press and add the digit on release or cancel, and consume the
	 * event. The delete key schedules the held-delete step on press. Branches that only restyle a
	 * control return false, so its click listener still gets the tap.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int num = view.getId();
		// A touch on the result list while the pad is up hides the pad, so more matches fit, and
		// the event is consumed.
		if (num == R.id.keypad_first_result_small && isNumbersVisible()){
			setResultListVisible(false);
			return true;
		}else     
		if(num == R.id.keypad_numbers) {
			// Touches on the pad background are consumed here.
			return true;
		}else if(num == R.id.keypad_one) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dtmfPlayer.playTone(1);
			} else
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				appendDigits("1");
			}
			return true;
		}else 
		if(num == R.id.keypad_two) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dtmfPlayer.playTone(2);
			} else
			if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
				appendDigits("2");
			}
			return true;
		}else 
		if(num == R.id.keypad_three) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dtmfPlayer.playTone(3);
			} else
			if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
				appendDigits("3");
			}
			return true;
		}else 
		if(num == R.id.keypad_four) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dtmfPlayer.playTone(4);
			} else
			if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
				appendDigits("4");
			}
			return true;
		}else 
		if(num == R.id.keypad_five) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dtmfPlayer.playTone(5);
			} else
			if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
				appendDigits("5");
			}
			return true;
		}else 
		if(num == R.id.keypad_six) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dtmfPlayer.playTone(6);
			} else
			if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
				appendDigits("6");
			}
			return true;
		}else 
		if(num == R.id.keypad_seven) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dtmfPlayer.playTone(7);
			} else 
			if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
				appendDigits("7");
			}
			return true;
		}else 
		if(num == R.id.keypad_eight) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dtmfPlayer.playTone(8);
			} else
			if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
				appendDigits("8");
			}
			return true;
		}else 
		if(num == R.id.keypad_nine) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dtmfPlayer.playTone(9);
			} else
			if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
				appendDigits("9");
			}
			return true;
		}else 
		if(num == R.id.keypad_zero) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dtmfPlayer.playTone(0);
			} else
			if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
				appendDigits("0");
			}
			return true;
		}else 
		if(num == R.id.keypad_del_image) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ImageView imageView = (ImageView)view;
				imageView.setImageResource(R.drawable.icon_keypad_del_pressed);				
				startRepeat(view.getId());
			} else
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				cancelRepeat();															
				ImageView imageView = (ImageView)view;
				imageView.setImageResource(R.drawable.icon_keypad_del_normal);
				// If the key was held, repeatRunnable has already deleted, so the release does not
				// delete a second time; the flag is reset for the next press.
				if (!deleteLongPressed) {
					onDeletePressed();
		    	}
				
				deleteLongPressed = false;
			}		
			return true;
		}else 
		if(num == R.id.keypad_histroy) {
			ImageView history = (ImageView) view.findViewById(R.id.keypad_histroy_iv);
			TextView histroyInfo = (TextView)view.findViewById(R.id.recent_text);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				history.setImageResource(R.drawable.btn_keypad_history_pressed);
				histroyInfo.setTextColor(Color.parseColor("#666666"));
			} else 
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				history.setImageResource(R.drawable.btn_keypad_history_normal);
				histroyInfo.setTextColor(Color.parseColor("#8D8D94"));
			}
		}else if(num == R.id.keypad_show_hide){
			// The show-hide strip passes its touches to gestureDetector, whose tap and upward
			// fling bring the pad back.
			gestureDetector.onTouchEvent(event);
			return true;
		}else if(num == R.id.keypad_first_top_country_text || num == R.id.keypad_first_top_code_text
				|| num == R.id.keypad_first_select_contact || num == R.id.tv_contact_name) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setAlpha(0.2f);
			} else 
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setAlpha(1.0f);
			}
		}else if(num == R.id.keypad_mode) {
			// The switcher dims the signal area while pressed; returning false lets it still
			// receive its own click.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				signalContent.setAlpha(0.2f);
			} else 
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				signalContent.setAlpha(1.0f);
			}
		}
		return false;
	}

	public final void createPurchaseHint() {
	}
	
	/**
	 * Skipped in contact view, while the photo is visible; otherwise the number field gives way to
	 * the connecting text.
	 */
	public void showConnecting() {
		if (elraniaPhoto.getVisibility() == View.VISIBLE) {
			return;
		}
		
		contactNumText.setVisibility(View.GONE);

		disconnectText.setVisibility(View.VISIBLE);
		setContactNameVisible(true);
		disconnectText.setText(R.string.dialog_disconnected_connecting);
	}
	
	/**
	 * Call actions from the popup go through a new KeypadCallActions bound to this layout.
	 */
	public final void createCreditPopup() {
		creditPopupWindow = new CreditCallPopupWindow(activity);
		KeypadCallActions keypadCallActions = new KeypadCallActions(this);
		creditPopupWindow.setCallActionListener(keypadCallActions);
	}

	/**
	 * Skipped in contact view. Otherwise it shows the disconnected text in place of the number
	 * field and puts the credit line, tagged as credits, in the label.
	 */
	public final void showDisconnected() {
		if (elraniaPhoto.getVisibility() == View.VISIBLE) {
			return;
		}
		
		contactNumText.setVisibility(View.GONE);

		disconnectText.setVisibility(View.VISIBLE);
		setContactNameVisible(true);
		disconnectText.setText(R.string.keypad_disconnected);

		creditRemainText = this.buildCreditText();
		contactNameText.setText(creditRemainText);
		contactNameText.setTag(true);
	}

	/**
	 * Order matters here. Views are found first, initSwitchUi needs modeSwitcher, firstTimeSwitch
	 * is loaded before any mode change, and initListeners needs the views. matchAdapter is created
	 * only after initListeners and restoreCountryCode, so the methods they call must not touch it.
	 */
	public final void bindViews(ViewGroup root) {
		keypadFirst = (ViewGroup) root.findViewById(R.id.keypad_first);
		root.findViewById(R.id.keypad_call_btn_big_img).setOnClickListener(this);
		signalContent = (LinearLayout) keypadFirst.findViewById(R.id.signal_content);
		smallMatchList = (LinearLayout) keypadFirst.findViewById(R.id.ll_small_match_list);
		codeText = (TextView) keypadFirst.findViewById(R.id.keypad_first_top_code_text);
		countryText = (TextView) keypadFirst.findViewById(R.id.keypad_first_top_country_text);
		elraniaPhoto = (ImageView) keypadFirst.findViewById(R.id.keypad_first_top_elrania_photo);
		elraniaPhoto.setOnClickListener(this);
		elraniaName = (TextView) keypadFirst.findViewById(R.id.keypad_first_top_elrania_name);
		contactNumText = (KeypadNumberTextView) keypadFirst.findViewById(R.id.keypad_first_top_contact_num);
		contactNumText.setTextIsSelectable(true);
		// Paste and cut do not pass through appendDigits, so they start the debounced search
		// instead; other operations are ignored.
		contactNumText.setOperationListener(new KeypadNumberTextViewOperationListener() {
			@Override
			public void onOperation(KeypadNumberTextViewOperationListener.OperationCode code) {
				if (code != KeypadNumberTextViewOperationListener.OperationCode.PASTE
						&& code != KeypadNumberTextViewOperationListener.OperationCode.CUT) {
					return;
				}
				scheduleTimer();
			}
		});
		disconnectText = (TextView) keypadFirst.findViewById(R.id.keypad_first_top_disconnect);
		contactNameText = (TextView) keypadFirst.findViewById(R.id.tv_contact_name);
		qualityHintText = (TextView) keypadFirst.findViewById(R.id.tv_quality_hint);
		// The quality debug text is shown only for build type 1.
		if (TpClient.getBuildType() == 1) {
			qualityHintText.setVisibility(View.VISIBLE);
		} else {
			qualityHintText.setVisibility(View.GONE);
		}
		contactNameView = (TextView) keypadFirst.findViewById(R.id.keypad_contact_name);
		selectContactButton = (ImageView) keypadFirst.findViewById(R.id.keypad_first_select_contact);
		resultListView = (ListView) keypadFirst.findViewById(R.id.keypad_first_result_small);
		keypadOne = (KeypadNumView) keypadFirst.findViewById(R.id.keypad_one);
		keypadTwo = (KeypadNumView) keypadFirst.findViewById(R.id.keypad_two);
		keypadThree = (KeypadNumView) keypadFirst.findViewById(R.id.keypad_three);
		keypadFour = (KeypadNumView) keypadFirst.findViewById(R.id.keypad_four);
		keypadFive = (KeypadNumView) keypadFirst.findViewById(R.id.keypad_five);
		keypadSix = (KeypadNumView) keypadFirst.findViewById(R.id.keypad_six);
		keypadSeven = (KeypadNumView) keypadFirst.findViewById(R.id.keypad_seven);
		keypadEight = (KeypadNumView) keypadFirst.findViewById(R.id.keypad_eight);
		keypadNine = (KeypadNumView) keypadFirst.findViewById(R.id.keypad_nine);
		historyLayout = (LinearLayout) keypadFirst.findViewById(R.id.keypad_histroy);
		keypadZero = (KeypadNumView) keypadFirst.findViewById(R.id.keypad_zero);
		gestureDetector = new GestureDetector(DTApplication.getInstance().getBaseContext(), gestureListener);
		deleteImage = (ImageView) keypadFirst.findViewById(R.id.keypad_del_image);
		showHideLayout = (LinearLayout) keypadFirst.findViewById(R.id.keypad_show_hide);
		hideKeypadLayout = (LinearLayout) keypadFirst.findViewById(R.id.hide_keypad_layout);
		hideKeypadLayout.setOnClickListener(this);
		hideKeypadImage = (ImageView) keypadFirst.findViewById(R.id.hide_keypad);
		modeSwitcher = (Switcher) keypadFirst.findViewById(R.id.keypad_mode);
		dtmfPlayer = new DTMFPlayer(activity);
		numbersLayout = (LinearLayout) keypadFirst.findViewById(R.id.keypad_numbers);
		numbersLayout.setOnTouchListener(this);
		creditsHintLayout = (RelativeLayout) keypadFirst.findViewById(R.id.keypad_signal_credits_hint);
		// runs while the delete key stays pressed
		repeatRunnable = new Runnable() {
			@Override
			public void run() {
				// The flag is set before deleting so that the ACTION_UP handler in onTouch sees
				// the press as held; deletion happens only when the pending press was on the
				// delete key.
				deleteLongPressed = true;
				if (repeatViewId == R.id.keypad_del_image) {
					handleDeleteKey();
				}
			}
		};
		missNumButton = (Button) keypadFirst.findViewById(R.id.keypad_miss_num);
		updateMissedCount();
		resultListView.setOnTouchListener(this);
		// initSwitchUi needs modeSwitcher bound above; firstTimeSwitch is then read from
		// preferences before the user can change mode.
		initSwitchUi();
		firstTimeSwitch = SharedPreferencesUtil.readIsFirstTimeSwitch();
		initListeners();
		restoreCountryCode();
		matchAdapter = new KeypadMatchContactSmallListAdapter(activity, matchResults);
		resultListView.setAdapter(matchAdapter);
		disableSoftKeyboard(contactNumText);
	}
	
	public final void refreshSearch(){
		refreshMatchList();
	}

	/**
	 * Restarting the timer on each paste or cut means that a burst of edits triggers one search
	 * after the last one.
	 */
	public final void scheduleTimer() {
		if(repeatTimer==null){
			repeatTimer = new DTTimer(200, false, new DTTimer.TimerListener() {				
				@Override
				public void onTimer(DTTimer t) {
					refreshSearch();
				}
			});		
			
			repeatTimer.start();
		}else{
			repeatTimer.stop();
			repeatTimer.start();
		}
	}

	/**
	 * Searches with the field's digits only, so "*12#3" searches "123". With no digits, the list
	 * and hide control disappear, the credit line and hint show, and the pad is brought back if it
	 * was hidden.
	 */
	public final void refreshMatchList() {
		String digits = contactNumText.getText().toString();
		digits = digits.trim();
		digits = digits.replaceAll("\\D", "");			
		
		if (digits.length() >= 1) {				
			if(Float.compare(this.touchX, 0f) == 0){
				setTouchOffset(0, 0, false);
			}
			else{
				setTouchOffset(this.touchX, this.touchY, true);
			}
					
			// Emptied before searching; new matches reach the adapter later through uiHandler, not
			// through this list.
			matchResults.clear();
			searchContacts(digits);
		}else {
			showCreditsInfo();
			setTouchOffset(this.touchX, this.touchY, false);
			applyTouchOffset(false);
			smallMatchList.setVisibility(View.GONE);
			hideKeypadImage.setVisibility(View.GONE);
			hideKeypadLayout.setClickable(false);
			creditsHintLayout.setVisibility(View.VISIBLE);
            contactNumText.setCursorVisible(false);
			
			if(!isNumbersVisible()){
				setResultListVisible(true);
			}
			
			matchAdapter.clearSelection(); 
		}
	}

	/**
	 * When the logged-in network check passes, the number field comes back unless contact view is
	 * on, and the contact display is refreshed. Otherwise the offline state is shown.
	 */
	public void updateForNetwork() {
		if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
			if (elraniaName.getVisibility() == View.GONE) {
				contactNumText.setVisibility(View.VISIBLE);
			}
			this.updateContactDisplay();
			return;
		}
		
		showOfflineState();
	}

	/**
	 * Without a contact, the label shows the credit line. With a contact that has a number, the
	 * field is refilled from it outside contact view, and the label is tagged as a name. The
	 * purchase hint is then re-evaluated.
	 */
	public void updateContactDisplay() {
		disconnectText.setVisibility(View.GONE);
		
		if (contactModel == null) {
			creditRemainText = this.buildCreditText();
			contactNameText.setText(creditRemainText);
			contactNameText.setTag(true);
		} else {							
			if(this.contactModel.getContactNum() != null && !this.contactModel.getContactNum().isEmpty()){
				String contactNum = contactModel.getContactNum();
				disconnectText.setVisibility(View.GONE);
		        if (elraniaName.getVisibility() == View.GONE) {
		        	contactNumText.setVisibility(View.VISIBLE);
		            contactNumText.setTextAndHideCursor(stripCountryCode(contactNum));		    			    		    
		        }

				contactNameText.setTag(false);
			}
		}
		
		setContactNameVisible(true);
		
		this.updateCreditsPromo();
	}
	
	public final void showOfflineState() {
		if (purchaseHintView != null) {
			purchaseHintView.setVisibility(View.GONE);
		}
		
		this.showDisconnected();
	}
    
	/**
	 * Pairs a finished search with the query it answered; it travels to uiHandler in a
	 * messageSearchResult message.
	 */
	public class SearchResult {
		public String query;
	    public Vector contacts;
		public Vector otherMatches;

		public SearchResult(String q, Vector cs, Vector o) {
			query = q;
			contacts = cs;
			otherMatches = o;
		}
	}
}
