/*
 * Shows the current balance in red inside a prompt that offers to open GetCreditsActivity.
 * onCreate inflates the layout, registers balanceReceiver on the owning activity for
 * GET_BALANCE_SUCCESS, binds the close and continue buttons, writes the balance text and hides the
 * coupon area. onStop unregisters the receiver, so the two lifecycle calls have to stay paired.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.checkin.net.CouponManager;

import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.util.Android13ToolsKt;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForCallRate;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.log.TZLog;

public class CallQualityToGetCreditsDialog extends SuperDialog implements View.OnClickListener{
    public Activity activity;
    public ImageView closeImage;
    public LinearLayout couponLayout;
    public TextView topText;
    public Button continueButton;
    public String couponText;
    
    public BroadcastReceiver balanceReceiver;
    
    protected CallQualityToGetCreditsDialog() {
        super(null, 0);
    }
    
    /**
     * Formats the getFontScale value with the same credit formatter that the call-rate screens
     * use.
     */
    public String getMyBalanceText() {
        float myBalance = AccountManager2.getInstance().getFontScale();
        TZLog.d("CallQualityToGetCreditsDialog", "setMyBalanceText...myBalance=" + myBalance);
        String balanceStr = ToolsForCallRate.GetCreditStrForCallRate(myBalance);
        return balanceStr;
    }
    
    /**
     * The three parts are joined as HTML so that only the balance is colored red; couponText fills
     * the placeholder in the second format string.
     */
    public void setBalanceText(String balanceStr) {
        String text1 = activity.getString(R.string.more_get_credits_dialog_fot_call_out_text1);
        String text2 = "<font color=\"#ff0000\">" + balanceStr + "</font>";
        String text3 = String.format(activity.getString(R.string.more_get_credits_dialog_fot_call_out_text2), couponText);
        topText.setText(Html.fromHtml(text1+text2+text3));  
    }
    
    /**
     * Hides the coupon area in every case, whatever the basic coupon lookup returns.
     */
    public void hideCouponLayout() {
        couponLayout.setVisibility(View.GONE);
        DTCouponType basicCoupon = CouponManager.getInstance().getBasicCoupon();
        if (basicCoupon == null) {
            return;
        }
        if (!basicCoupon.canUse()) {
            return;
        }
    }
    
    /**
     * Both buttons dismiss the dialog; continue also starts GetCreditsActivity from the stored
     * activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_close_image) {
            this.dismiss();
            return;
            
        } else if (id == R.id.dialog_continue_button) {
            this.dismiss();
            Intent goToGetCredits = new Intent(activity, GetCreditsActivity.class);
            activity.startActivity(goToGetCredits);
            return;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 

        this.setContentView(R.layout.call_quality_to_get_credits_dialog);
        // The receiver is registered on the activity, not on the dialog, which is why onStop
        // unregisters it through the same activity.
        Android13ToolsKt.registerReceiver(activity, balanceReceiver, new IntentFilter(BroadcastAction.GET_BALANCE_SUCCESS));
        closeImage = (ImageView) this.findViewById(R.id.dialog_close_image);
        continueButton = (Button) this.findViewById(R.id.dialog_continue_button);
        closeImage.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        topText = (TextView) this.findViewById(R.id.dialog_top_text);
        couponLayout = (LinearLayout) this.findViewById(R.id.dialog_coupon_layout);
        String balanceStr = getMyBalanceText();
        setBalanceText(balanceStr);
        hideCouponLayout();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Unregistering a receiver that is no longer registered throws IllegalArgumentException,
        // so this relies on onCreate having registered it.
        this.activity.unregisterReceiver(balanceReceiver);
    }

}
