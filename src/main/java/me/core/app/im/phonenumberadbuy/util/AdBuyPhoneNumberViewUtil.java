/*
 * Shows or hides the remove-ad entry inside a given banner view, based on whether the user is an
 * ad-buy user, and wires its click to one of two purchase screens.
 */
package me.core.app.im.phonenumberadbuy.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.elrania.app.im.core.R;

import app.stats.GaTracker;
import app.stats.TrackingEvents;

public class AdBuyPhoneNumberViewUtil {
    /**
     * Returns without change when the activity is null or finishing, the view is null, or the view
     * has no fl_remove_ad child. On click, it logs a tracking action with the placement formatted
     * in. It then opens PackagePurchaseActivity for an ad-buy user whose US new free number is
     * unsubscribed, and PurchaseActivity otherwise.
     */
    public static void updateAdBannerNumberPackageEntrance(Activity activity, View view, int placement){
        if(activity == null || activity.isFinishing() || view == null){
            return;
        }
        final FrameLayout mFlRemoveAd = view.findViewById(R.id.fl_remove_ad);
        if(mFlRemoveAd != null){
            if(!AdBuyPhoneNumberManager.getInstance().isAdBuyUser()){
                // GONE removes the entry from layout, and any listener set by an earlier call
                // stays attached.
                mFlRemoveAd.setVisibility(View.GONE);
                return;
            }

            mFlRemoveAd.setVisibility(View.VISIBLE);
            mFlRemoveAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    GaTracker.getInstance().trackClickAction("ad_buy_guide",
                            String.format(TrackingEvents.adRemoveClickFormat, placement));
                    if(AdBuyPhoneNumberManager.getInstance().isAdBuyUserWithUSNewFreeNumberUnSubscribed()){
                        PackagePurchaseActivity.start(activity, true);
                    } else {
                        PurchaseActivity.launch(activity);
                    }
                }
            });
        }
    }
}
