/*
 * A full-screen dialog that offers a free phone number or reports an expired one; onCreate picks
 * the variant from ApplyPhoneFreeChanceManager state. Opening it records in shared preferences
 * that it was shown and marks the phone as in the pool. The get button opens area-code search,
 * dismisses the dialog and updates several flags, including clearing phone-in-pool again. Skip
 * only dismisses and logs an event. Back presses do not close it.
 */
package app.telbezo.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.util.Utils;

import app.stats.GaTracker;
import me.core.app.im.activity.PrivatePhoneAreaCodeSearchActivity;
import me.core.app.im.manager.ApplyPhoneFreeChanceManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class GetFreeNumberDialog extends Dialog
{
	public GetFreeNumberDialog(Context context) 
	{
		super(context, R.style.dialog);
		// The context must be an Activity. The cast throws otherwise, and the activity is later
		// used for strings and to start the search screen.
		this.activity = (Activity)context;
	}

	public Button getNumberButton;
	public TextView skipView;
	public TextView titleView;
	public TextView hintView;
	public TextView bottomTipView;
	public ImageView imageView;
	public Activity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.view_get_free_number_chance);

		TZLog.i("GetFreeChanceDialog", "GetFreeChanceDialog onCreate");

		AppSeeUtil.addGetFreePhone();

		getNumberButton = (Button) findViewById(R.id.activity_real_number_get);
		skipView = (TextView) findViewById(R.id.activity_real_number_skip);
		titleView = (TextView) findViewById(R.id.activity_real_number_title);
		hintView = (TextView) findViewById(R.id.activity_real_number_hint);
		bottomTipView = (TextView) findViewById(R.id.tv_bottom_tip);
		imageView = (ImageView) findViewById(R.id.iv_img);
		
		// These two writes happen on every onCreate, before either variant is chosen and whether
		// or not one is chosen.
		SharedPreferencesUtil.saveShowedGetFreePhoneDialogForUs(true);
		ApplyPhoneFreeChanceManager.getInstance().setPhoneInPool(true);
        // There are two variants. The free-number offer is shown when getDialogShown is true.
        // Otherwise the expired-number notice is shown when apply status is 1, the stored phone
        // number passes the StringUtils.isEmpty check negated here, and no free chance remains. If neither
        // condition holds, the layout's own texts stay as they are.
        if ((ApplyPhoneFreeChanceManager.getInstance()).getDialogShown()) // show the free number dialog
        {
            titleView.setText(activity.getString(R.string.private_num_want_get));
            // The app name fills the format argument of the description string.
            hintView.setText(activity.getString(R.string.private_num_describe, activity.getString(R.string.app_name)));
            getNumberButton.setText(activity.getString(R.string.private_num_get_free_num));
            bottomTipView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.free_chance_popup_global);
            // Sets the manager's public dialogShown field directly, apart from the getDialogShown
            // call that chose this branch.
            ApplyPhoneFreeChanceManager.getInstance().dialogShown = true;
            GaTracker.getInstance().sendRoutedEvent("private_phone", "show_35_dialog",null, 0);
        } else if (ApplyPhoneFreeChanceManager.getInstance().getApplyStatus() == 1 && !org.apache.commons.lang.StringUtils.isEmpty(ApplyPhoneFreeChanceManager.getInstance().getPhoneNumber())
                && !ApplyPhoneFreeChanceManager.getInstance().getHasFreeChance()) // show the expired number dialog
        {
            // Example: the hint becomes the expired text, a space, then the stored number
            // formatted by DtUtil. The title is hidden, and a 24dp top margin moves the hint down
            // into its space.
            hintView.setText(activity.getString(R.string.private_num_expired) + " " + DtUtil.getFormatedPrivatePhoneNumber(ApplyPhoneFreeChanceManager.getInstance().getPhoneNumber()));
            // The cast needs the hint's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hintView.getLayoutParams();
            params.topMargin = Utils.dp2px(activity, 24);
            hintView.setLayoutParams(params);
            titleView.setVisibility(View.GONE);
            bottomTipView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.free_chance_popup_expired);
            // Set only in the expired branch; the free-offer branch leaves it alone.
            ApplyPhoneFreeChanceManager.getInstance().autoBuyPending = true;
            GaTracker.getInstance().sendRoutedEvent("private_phone", "show_expired_dialog",null, 0);
        }
        getNumberButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The search activity receives apply type 1 and two boolean flags set to true.
                Intent intent = new Intent(activity, PrivatePhoneAreaCodeSearchActivity.class);
                intent.putExtra("applyPhoneType",  1);
                intent.putExtra("from_register_activity", true);
                intent.putExtra("from_get_free_chance_dialog", true);
				activity.startActivity(intent);
				// dismiss does not end this method, so the tracking and flag updates below still
				// run after the dialog closes.
				GetFreeNumberDialog.this.dismiss();
                GaTracker.getInstance().sendRoutedEvent("private_phone", "get_free_phone_for_us_dialog_go_choose_phone",null, 0);
                DtAppInfo.getInstance().setExpired(true);
                SharedPreferencesUtil.saveAmericanUserHasClickedGetAElraniaPhoneNumber(true);
                // Undoes the setPhoneInPool(true) from onCreate, but only on this path; skip
                // leaves it true.
                ApplyPhoneFreeChanceManager.getInstance().setPhoneInPool(false);
                GaTracker.getInstance().trackLoadView("PrivatePhoneAreaCodeSearchActivity", "3");
			}
		});


		skipView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetFreeNumberDialog.this.dismiss();
				GaTracker.getInstance().sendRoutedEvent("private_phone", "get_free_phone_for_us_dialog_close",null, 0);
			}
		});
		setTitle(null);
		// With cancelable false, neither back nor an outside tap cancels the dialog; only the two
		// buttons dismiss it.
		setCancelable(false);
		setOnCancelListener(null);
		// The current attributes are copied first so that only width and height change, to
		// MATCH_PARENT, making the dialog fill the screen.
		WindowManager.LayoutParams layoutparams=new WindowManager.LayoutParams();
		Window window = getWindow();
		layoutparams.copyFrom(window.getAttributes());
		layoutparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutparams);
	}
	
}
