/*
 * A custom view that lets the user switch between internet calling and a second mode, local
 * dial-in or callback, chosen by setMode and shown as a text label. onClick opens a three-item
 * menu: internet call, the second mode and help. Picking the second mode switches at once when a
 * pending ad caller number is stored; otherwise it first needs call privilege through the current
 * activity, and may then ask which caller number to use. Each mode is written to AccountManager2
 * through setFirstOpen and reported to the optional ActionListener. setMode must run before
 * setCallStatus or onClick, since they read the resources it sets.
 */
package me.core.app.im.localcall;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.uikit.CustomAlertWithCancel;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.dialog3.DialogFactory;

public class Switcher extends LinearLayout implements View.OnClickListener {

	/**
	 * onModeChanged fires after either mode switch; onHelpClicked fires for the third menu item.
	 */
	public interface ActionListener
	{
		public void onModeChanged();
		public void onHelpClicked();
	}

	public Context context;

	public static final int localCallIcon = R.drawable.icon_localcall;
	public static final int callbackIcon = R.drawable.icon_action_callback;
	public static final int internetCallIcon= R.drawable.icon_action_internetcall;
	public static final int localCallText = R.string.keypad_localcall;
	public static final int callbackText = R.string.keypad_callback;
	public static final int internetText= R.string.keypad_internet;
	public static final int helpText= R.string.keypad_help;
	public TextView textView;
	public  boolean dinMode;
	public boolean internetCallMode;

	public ActionListener myActionListener;
	
	/**
	 * Icon and label of the second mode, set by setMode and used by resetResource and by the menu
	 * in onClick.
	 */
	public int iconResId, textResId;

	public Switcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ls_switcherlayout, this);
		textView = (TextView)findViewById(R.id.textview_1_switch);
		// Caps the label at 28% of the screen width; for example 1080 px gives (int) 302.4 = 302
		// px.
		textView.setMaxWidth((int)(Global.WidthPixels * 0.28));

		this.context = context;
		this.setClickable(true);
	}

	public void setMyActionListener(ActionListener actionListener)
	{
		this.myActionListener = actionListener;
	}

	/**
	 * Stores the current mode through setFirstOpen, then shows either the internet label or the
	 * second mode's label.
	 */
	private void resetResource(){

		AccountManager2.getInstance().setFirstOpen(internetCallMode);

		TZLog.d("Switcher", "isInterner??" +AccountManager2.getInstance().isFirstOpen());
		
		if (!internetCallMode) {
			textView.setText(textResId);
		} else {
			textView.setText(internetText);
		}
	}
	
	/**
	 * Gathers caller numbers in order: the pending ad number first, then the campaign number,
	 * skipping null or empty ones. Tapping a dialog row saves the raw number at that index from
	 * items, not the formatted text shown.
	 */
	private void showCallBackNumberSelectorDialog() {
		
		String items [];
		
		final ArrayList<String> keyArrayList = new ArrayList<String>();
		int keyItemCount = 0;
		
		String pendingAdCallerNumber = AccountManager2.getInstance().getPendingAdInfo();
		if (pendingAdCallerNumber != null && !pendingAdCallerNumber.isEmpty()) {
			keyArrayList.add(pendingAdCallerNumber);
			++keyItemCount;
		}
		
		String CampaignCallerNumber = AccountManager2.getInstance().getAdwordsCampaign();
		if (CampaignCallerNumber != null && !CampaignCallerNumber.isEmpty()) {
			++keyItemCount;
			keyArrayList.add(CampaignCallerNumber);
		}

		items = new String[keyArrayList.size()];
		
		for (int i=0; i<keyArrayList.size(); ++i) {
			items[i] = keyArrayList.get(i);
		}

		String callbacknumbs[] = new String[keyArrayList.size()];
		
                for (int i = 0; i < keyArrayList.size(); i++) {
        			callbacknumbs[i] = DtUtil.getFormatedPrivatePhoneNumber(keyArrayList.get(i)) + PrivatePhoneDataManager.getInstance().getDisplayNameSuffix(keyArrayList.get(i));
		}

		// keyItemCount always equals the list size, so the dialog appears only when both numbers
		// are present; otherwise the pending ad number is saved directly.
		if(keyItemCount >= 2) {
			DialogFactory.showIconDialog(context
					, context.getResources().getString(R.string.callback_phone_number_select_tip)
					, null
					, callbacknumbs
					, null
					, null, new DialogFactory.ItemClickListener() {
				@Override
				public void onClick(int pos) {
					AccountManager2.getInstance().saveCallerWholeNumber(items[pos]);
					TZLog.d("Switcher", "callback phone number...." + AccountManager2.getInstance().getCallerWholeNumber());
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// On cancel, an existing saved caller number is kept; only a null or empty one
					// is replaced with the pending ad number.
					String callerNumber = AccountManager2.getInstance().getCallerWholeNumber();

					if (callerNumber == null || callerNumber.isEmpty()){
						AccountManager2.getInstance().saveCallerWholeNumber(AccountManager2.getInstance().getPendingAdInfo());
					}
					dialog.dismiss();
				}

			});
		}else {
			AccountManager2.getInstance().saveCallerWholeNumber(AccountManager2.getInstance().getPendingAdInfo());
		}
	}
	
	/**
	 * Sets the flag and label before telling the listener, and skips the number dialog when the
	 * account is disabled.
	 */
	private void switchToNonInternetCallMode() {
			internetCallMode = false;

			resetResource();

			if (myActionListener != null) {
				myActionListener.onModeChanged();
			}

			if (!AccountManager2.getInstance().isDisabled()) {
				showCallBackNumberSelectorDialog();
			}
	}

	public boolean getIsDinMode(){
		return this.dinMode;
	}

	public boolean getIsInternetCallStatus() {return internetCallMode; }
	
	@Override
	public void onClick(View v) {

		// Positions match the menu rows: 0 is internet, 1 the second mode, 2 help; the icon array
		// uses the same order.
		String[] array = { context.getResources().getString(internetText), context.getResources().getString(textResId), context.getResources().getString(helpText)};
		int [] iconArray = {internetCallIcon, iconResId, R.drawable.icon_action_how};

		CustomAlertWithCancel.ItemClickListener listener = new CustomAlertWithCancel.ItemClickListener() {
			@Override
			public void onClick(int position) {
				if(position == 2) {
					if(myActionListener != null) {
						myActionListener.onHelpClicked();
					}
				} else if (position == 0) {
					internetCallMode = true;
					refreshResource(Switcher.this);
					if (myActionListener != null) {
						myActionListener.onModeChanged();
					}
				} else if (position == 1) {
					// Without a pending ad number, the switch waits for ensureCallPrivilege to run
					// the callback. With no current activity, a dial-in or callback verification
					// dialog is shown instead, and the mode stays unchanged.
					if(AccountManager2.getInstance().getPendingAdInfo() != null && !AccountManager2.getInstance().getPendingAdInfo().isEmpty()){
						switchToNonInternetCallMode();
					} else {
						DTActivity activity = DTApplication.getInstance().getCurrentActivity();
						if(activity != null){
							CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
								@Override
								public void run() {
									switchToNonInternetCallMode();
								}
							});
						}else {
							if (dinMode) {
								DialogUtil.isShowDialogFOrKeypadVerifyLocalDailIn(context);
							} else {
								DialogUtil.isShowDialogFOrKeypadVerifyCallback(context);
							}
						}

					}
				}
			}
		};

		CustomAlertWithCancel dialog = new CustomAlertWithCancel(context, array, iconArray, listener) ;
		dialog.show();

	}
	
	/**
	 * Returns this for chaining, as in setMode(true).setCallStatus(false).
	 */
	public Switcher setMode(boolean callin) {
		TZLog.i("Switcher", "setMode local dialin is available " + callin);
		this.dinMode = callin;
		if (callin) {
			this.iconResId = localCallIcon;
			this.textResId = localCallText;
		} else {
			this.iconResId = callbackIcon;
			this.textResId = callbackText;
		}
		return this;
	}
	
	/**
	 * Without a pending ad number, internet mode is forced whatever the argument; for example
	 * setCallStatus(false) with empty pending info still sets internetCallMode to true.
	 */
	public Switcher setCallStatus(boolean callInternet) {

		if(AccountManager2.getInstance().getPendingAdInfo() == null || AccountManager2.getInstance().getPendingAdInfo().isEmpty()){
			this.internetCallMode = true;
		} else {
			this.internetCallMode = callInternet;
		}
		resetResource();
		return this;
	}
	



	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
	}
	
	/**
	 * Static entry points for callers outside the class, forwarding to the private methods on the
	 * given instance.
	 */
	public static void refreshResource(final Switcher sim) {
		sim.resetResource();
	}

	public static void switchToNonInternetCall(final Switcher sim) {
		sim.switchToNonInternetCallMode();
	}
}
