/*
 * Shows the details of a single offer: image, name, description, reward, and a hint line for type
 * 1 offers. Views are bound and filled from the offer in onCreate. The action button closes the
 * dialog and passes the offer to the offer manager, then records the click time and sends a
 * tracking event. show() is guarded so the dialog appears only while the app is in the foreground
 * and the owning activity is still alive.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.util.DTOfferHelperUtil;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

import org.apache.commons.lang.exception.ExceptionUtils;

public class SuperOfferwallDialog extends Dialog implements View.OnClickListener {

    public ImageView closeImage;

    public ImageView photo;

    public TextView titleView;

    public TextView detailText;

    public TextView hintText;

    public LinearLayout btnLayout;

    public TextView btnText;

    public TextView tipText;

    public Activity activity;

    public DTSuperOfferWallObject offer;

    /**
     * The offertype argument is not kept; onCreate reads the type from the offer itself.
     */
    public SuperOfferwallDialog(Activity a, int offertype, DTSuperOfferWallObject offer) {
        super(a, R.style.dialog_new);
        this.activity = a;
        this.offer = offer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sponsorpay_dialog_for_sow);

        closeImage = (ImageView) findViewById(R.id.dialog_close_image);
        photo = (ImageView) findViewById(R.id.dialog_photo);
        titleView = (TextView) findViewById(R.id.dialog_title);
        detailText = (TextView) findViewById(R.id.dialog_text_detail);
        hintText = (TextView) findViewById(R.id.dialog_text_hint);
        btnLayout = (LinearLayout) findViewById(R.id.dialog_btn);
        btnText = (TextView) findViewById(R.id.dialog_btn_text);
        tipText = (TextView) findViewById(R.id.tv_tip_1);

        closeImage.setOnClickListener(this);
        btnLayout.setOnClickListener(this);

        FacebookHeadImageFetcher.displayImage(offer.getImageUrl(), photo);

        titleView.setText(offer.getName());

        tipText.setText(activity.getString(R.string.superofferwall_dialog_tip1, offer.getName()));

        // The extra hint appears only for offers of type 1.
        hintText.setVisibility(
                offer.getOffertype() == 1 ? View.VISIBLE : View.GONE);

        // The description is turned from HTML and placed after a "1. " prefix.
        detailText.setText("1. "
                + Html.fromHtml(SuperOfferwallUtils.getOfferDescription(activity, offer)));
        detailText.setGravity(Gravity.LEFT);

        // The reward is cast to int, which truncates, so a reward of 2.7 shows as 2.
        btnText.setText(activity.getString(R.string.more_get_credits_sponsorpay_earn_dialog_btn_text, (int) offer.getRewardFloat()));
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.dialog_close_image) {
            this.dismiss();
        } else if (i == R.id.dialog_btn) {
            // The dialog is dismissed before the offer is handled, so it closes even if the
            // handling below throws.
            this.dismiss();
            // Any exception from handling, storing the click time or tracking is logged and
            // otherwise ignored; steps after the failing one are skipped.
            try {
                handleOfferClick();
                SharedPreferencesUtilUserWakeUp.setLastTimeClickSuperOfferWallDialogButton();
                GaTracker.getInstance().sendEvent("super_offerwall",
                        "click_offer_url", offer.getAdProviderType() + "", 0);
            } catch (Exception ee) {
                TZLog.e("SuperofferwallDialog", ExceptionUtils.getStackTrace(ee));
            }
        }
    }

    public void handleOfferClick() {
        TZLog.i("SuperofferwallDialog", "dealUserClickedOffer handleUserClickedOffer");
        SuperOfferwallMgr.getInstance().handleUserClickedOffer(activity, offer);
        // Runs after the manager has handled the click, with the same offer.
        DTOfferHelperUtil.checkAppInGooglePlay(offer);
    }

    @Override
    public void show() {
        // Skips showing when the app is in the background or the activity is null or finishing,
        // since a dialog cannot be attached to a finishing activity's window.
        if (!DTApplication.getInstance().isAppInBackground() && activity != null && !activity.isFinishing()) {
            super.show();
        }
    }
}
