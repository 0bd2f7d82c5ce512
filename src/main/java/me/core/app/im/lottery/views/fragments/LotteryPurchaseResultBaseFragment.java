/*
 * Serves as the base for the screen shown after tickets are bought. It inflates the
 * purchase-result layout once, binds its widgets and writes the lottery's ticket count. Subclasses
 * override refreshTicketCount to set up the rest of the screen, and onCreateView calls that
 * override through the normal Java dynamic dispatch. refreshIfCreated lets other code trigger a
 * refresh only after the view exists. The native ad banner is hidden when the widgets are bound
 * and is shown only through showAdBanner. The lifecycle hooks log each transition and pass resume
 * and stop on to the banner.
 */
package me.core.app.im.lottery.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdListManager;
import me.core.app.im.ad.banner.NativeAdBannerView;
import me.core.app.im.util.Global;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public abstract class LotteryPurchaseResultBaseFragment  extends LotteryFragment {
    /**
     * Inflated once and reused; it is also the flag refreshIfCreated checks to see whether the
     * widgets are bound.
     */
    public View rootView;
    public LinearLayout appWallLayout;
    public LinearLayout goodLuckLayout;
    public NativeAdBannerView adBanner;
    public LinearLayout boostLuckLayout;
    public Button taskButton;
    public TextView closeTimeText;
    public LinearLayout checkResultLayout;
    public TextView tipInfoText;
    public Button checkResultButton;
    public TextView bottomTipText;
    public TextView purchaseMoreText;
    public TextView ticketCountText;
    public RelativeLayout ticketRightLayout;
    public TextView ticketText;
    public TextView boostLuckText;
    public ImageView boostIcon;

    /**
     * Converts the screen size to density-independent units, truncating toward zero. For example,
     * 720x1280 px at 2.0 gives 360x640, which is not small; 640x960 px at 2.0 gives 320x480, which
     * is small.
     */
    public static boolean isSmallScreen() {
        // screen size in density-independent units
        final int widthDp = (int) (Global.WidthPixels / Global.ScaledDensity);
        final int heightDp = (int) (Global.HeightPixels / Global.ScaledDensity);
        // Either dimension at or below its limit is enough to count the screen as small.
        if (widthDp <= 320 || heightDp <= 480) {
            return true;
        }
        return false;
    }


    private void bindViews(View rootView) {
        checkResultLayout = (LinearLayout) rootView.findViewById(R.id.ll_check_result);
        appWallLayout = rootView.findViewById(R.id.ll_app_wall);
        goodLuckLayout = rootView.findViewById(R.id.ll_good_luck_container);
        boostLuckLayout = rootView.findViewById(R.id.btn_boost_luck);
        taskButton = (Button) rootView.findViewById(R.id.btn_lottery_task);

        closeTimeText = (TextView) rootView.findViewById(R.id.tv_lottery_tip_close_time);

        tipInfoText = (TextView) rootView.findViewById(R.id.tv_tip_lottery_info);
        checkResultButton = (Button) rootView.findViewById(R.id.btn_check_result);

        bottomTipText = (TextView) rootView.findViewById(R.id.tv_lottery_tip_bottom);
        purchaseMoreText = (TextView) rootView.findViewById(R.id.tv_purchase_more_tickets);
        ticketCountText = (TextView) rootView.findViewById(R.id.tv_lottery_count);
        ticketRightLayout = (RelativeLayout) rootView.findViewById(R.id.rl_ticket_right);
        adBanner = (NativeAdBannerView) rootView.findViewById(R.id.lottery_ad_banner);

        // The banner starts hidden and appears only when showAdBanner is called.
        adBanner.setVisibility(View.GONE);
        ticketText = (TextView) rootView.findViewById(R.id.tv_ticket);
        boostLuckText = (TextView) rootView.findViewById(R.id.tv_boost_your_lucky);
        boostIcon = (ImageView) rootView.findViewById(R.id.iv_boostluck);

        // In compliance mode the boost-luck label is replaced with the recommended-apps text.
        if (AdConfig.getInstance().isCompliance()) {
            boostLuckText.setText(R.string.lottery_recommended_apps);
        }
    }

    /**
     * Does nothing without a lottery. Each widget is checked separately, so this is safe to call
     * before binding.
     */
    public void refreshTicketCount() {
        if (null != lottery) {
            if(null != ticketCountText) {
                ticketCountText.setText(lottery.getTotalCount() + "");
            }
            if (ticketText != null) {
                // A total of 2 or more uses the plural ticket text; 1 or 0 uses the singular.
                if (lottery.getTotalCount() > 1) {
                    ticketText.setText(R.string.lottery_big_tickets);
                } else {
                    ticketText.setText(R.string.ticket);
                }
            }
        }
    }

    /**
     * Before the first onCreateView, rootView is null and nothing is refreshed.
     */
    public void refreshIfCreated() {
        if(null != rootView) {
            refreshTicketCount();
        }
    }

    /**
     * Needs bindViews to have run. The same position value, 24, chooses the ad list and is passed
     * to the banner.
     */
    public void showAdBanner() {
        adBanner.setVisibility(View.VISIBLE);
        adBanner.startShow(AdListManager.getAdListByPosition(24), 24, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only the first time; later calls reuse the kept view.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_lottery_purchase_result, container, false);
        }

        // A reused view may still have its old parent, and returning it while attached would make
        // addView throw.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }

        bindViews(rootView);
        // In a subclass this runs the override, so the whole screen is set up here on every view
        // creation.
        refreshTicketCount();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        TZLog.i("LotteryPurchaseResultBaseFragment", ".....onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // adBanner is null until the view has been bound.
        if (adBanner != null) {
            adBanner.onResume();
        }
        TZLog.i("LotteryPurchaseResultBaseFragment", ".....onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        TZLog.i("LotteryPurchaseResultBaseFragment", ".....onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The stop is passed to the banner through its onDestroy, guarded for a view that was
        // never bound.
        if (adBanner != null) {
            adBanner.onDestroy();
        }
        TZLog.i("LotteryPurchaseResultBaseFragment", ".....onStop");
    }
}
